/*
 * Stand-in for the io.github.skyhacker2.pay billing and licence SDK, which no registry serves.
 * It answers unpaid: the app is not active and has no activation code, orders stay unpaid and
 * activation codes are refused. Only a test's own call (setActiveForTest) switches it to paid.
 */
package io.github.skyhacker2.pay;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import io.github.skyhacker2.pay.models.OrderInfo;
import io.github.skyhacker2.pay.models.PayInfo;
import io.reactivex.Observable;

public class PaySDK {
    private static final String PREFS = "PaySDK";
    private static final String KEY_ORDER_ID = "order_id";
    private static final String KEY_ACTIVE_CODE = "active_code";
    private static final String PAY_URL = "https://pay.example/pay?orderId=";

    private final SharedPreferences prefs;

    private PaySDK(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static PaySDK getInstance(Context context) {
        return new PaySDK(context);
    }

    public boolean isActive() {
        return getActiveCode() != null;
    }

    public String getActiveCode() {
        return prefs.getString(KEY_ACTIVE_CODE, null);
    }

    /** The order whose pay URL was handed out last, or null. */
    public String getOrderId() {
        return prefs.getString(KEY_ORDER_ID, null);
    }

    /** Makes a new order. */
    public Observable<PayInfo> getPayUrlParams() {
        return Observable.fromCallable(() -> new PayInfo(UUID.randomUUID().toString().replace("-", "")));
    }

    /** The page where the order is paid; the order is remembered as the one being paid. */
    public String getPayUrl(String orderId) {
        prefs.edit().putString(KEY_ORDER_ID, orderId).apply();
        return PAY_URL + orderId;
    }

    /** No payment reaches this stand-in, so every order is unpaid. */
    public Observable<OrderInfo> queryOrder(String orderId) {
        return Observable.just(new OrderInfo(false, null));
    }

    /** The licence check always refuses. */
    public Observable<Boolean> activeApp(String activeCode) {
        return Observable.just(false);
    }

    /** For tests only: marks the app as bought with the given activation code. */
    public void setActiveForTest(String activeCode) {
        prefs.edit().putString(KEY_ACTIVE_CODE, activeCode).apply();
    }
}
