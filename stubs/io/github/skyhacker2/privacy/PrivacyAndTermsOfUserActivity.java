/*
 * Stand-in for the io.github.skyhacker2.privacy policy page, which no registry serves: a plain page
 * showing the privacy policy or, when its Boolean says so, the user agreement.
 */
package io.github.skyhacker2.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class PrivacyAndTermsOfUserActivity extends Activity {
    private static final String EXTRA_SHOW_TERMS = "show_terms";
    private static final String EXTRA_PRIVACY_TITLE = "privacy_title";
    private static final String EXTRA_TERMS_TITLE = "terms_title";

    public static Intent createIntent(Context context, boolean showTerms, String privacyTitle, String termsTitle) {
        return new Intent(context, PrivacyAndTermsOfUserActivity.class)
                .putExtra(EXTRA_SHOW_TERMS, showTerms)
                .putExtra(EXTRA_PRIVACY_TITLE, privacyTitle)
                .putExtra(EXTRA_TERMS_TITLE, termsTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(
                getIntent().getBooleanExtra(EXTRA_SHOW_TERMS, false) ? EXTRA_TERMS_TITLE : EXTRA_PRIVACY_TITLE);
        setTitle(title);
        TextView text = new TextView(this);
        text.setText(title);
        setContentView(text);
    }
}
