/* Part of the io.github.skyhacker2.pay stand-in (see PaySDK): the state of an order. */
package io.github.skyhacker2.pay.models;

public class OrderInfo {
    private final String orderId;
    private final boolean pay;
    private final String activeCode;

    public OrderInfo(String orderId, boolean pay, String activeCode) {
        this.orderId = orderId;
        this.pay = pay;
        this.activeCode = activeCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public boolean isPay() {
        return pay;
    }

    public String getActiveCode() {
        return activeCode;
    }
}
