/*
 * Stand-in for the io.github.skyhacker2.privacy consent dialog, which no registry serves. It asks
 * once with agree and decline buttons and remembers an agreement, so later calls answer true at once.
 */
package io.github.skyhacker2.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public class PrivacyDialog {
    private static final String PREFS = "PrivacyDialog";
    private static final String KEY_AGREED = "agreed";

    public interface Callback {
        void onResult(boolean agreed);
    }

    public static void show(Activity activity, String title, String message, Callback callback) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_AGREED, false)) {
            callback.onResult(true);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("同意", (d, w) -> {
                    prefs.edit().putBoolean(KEY_AGREED, true).apply();
                    callback.onResult(true);
                })
                .setNegativeButton("不同意", (d, w) -> callback.onResult(false))
                .show();
    }
}
