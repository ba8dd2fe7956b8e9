/*
 * Part of the io.github.skyhacker2.pay stand-in (see PaySDK): a plain page that shows the pay URL
 * of an order. No payment can be made here.
 */
package io.github.skyhacker2.pay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import io.github.skyhacker2.pay.PaySDK;

public class PaymentActivity extends Activity {
    private static final String EXTRA_ORDER_ID = "order_id";

    public static Intent getCallingIntent(Context context, String orderId) {
        return new Intent(context, PaymentActivity.class).putExtra(EXTRA_ORDER_ID, orderId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(PaySDK.getInstance(this).getPayUrl(getIntent().getStringExtra(EXTRA_ORDER_ID)));
        setContentView(text);
    }
}
