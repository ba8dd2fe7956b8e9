/* Part of the io.github.skyhacker2.pay stand-in (see PaySDK): the state of an order. */
package io.github.skyhacker2.pay.models;

public class OrderInfo {
    private final boolean pay;
    private final String activeCode;

    public OrderInfo(boolean pay, String activeCode) {
        this.pay = pay;
        this.activeCode = activeCode;
    }

    public boolean isPay() {
        return pay;
    }

    public String getActiveCode() {
        return activeCode;
    }
}
