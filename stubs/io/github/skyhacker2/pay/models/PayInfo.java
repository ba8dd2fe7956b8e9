/* Part of the io.github.skyhacker2.pay stand-in (see PaySDK): the order a payment is made for. */
package io.github.skyhacker2.pay.models;

public class PayInfo {
    private final String orderId;

    public PayInfo(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
