/*
 * One shared instance holds at most one login listener and one pay listener. The setListener
 * overloads pick the slot by the argument's interface, and each call replaces that slot's previous
 * listener.
 */
package com.symezo.app.ledscreen.wxapi

/**
 * Hands WeChat's answers from WXEntryActivity (login) and WXPayEntryActivity (payment) to the sheet
 * that waits for them. The two listeners are set and cleared on their own.
 */
class WxCallbackRegistry private constructor() {
    interface Listener {
        fun onCodeReceived(code: String, retry: Boolean)
    }

    interface WxCallbackListener {
        fun onPayFailed()
        fun onPaySuccess()
        fun onPayCancelled()
    }

    var loginListener: Listener? = null
    var payListener: WxCallbackListener? = null

    fun setListener(listener: Listener) {
        loginListener = listener
    }

    fun setListener(listener: WxCallbackListener) {
        payListener = listener
    }

    companion object {
        val instance = WxCallbackRegistry()
    }
}
