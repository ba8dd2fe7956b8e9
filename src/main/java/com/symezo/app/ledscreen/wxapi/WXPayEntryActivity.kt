/*
 * Responses of other types are ignored. For a pay response, any code other than OK or user-cancel
 * is reported as a failure. Nothing is reported when no pay listener is set, and the page always
 * finishes.
 */
package com.symezo.app.ledscreen.wxapi

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp

/**
 * Receives WeChat's answer to a payment (PayResp): success, cancel or failure goes to the pay
 * listener.
 */
class WXPayEntryActivity : WxHandlerActivity() {
    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            val listener = WxCallbackRegistry.instance.payListener
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> listener?.onPaySuccess()
                BaseResp.ErrCode.ERR_USER_CANCEL -> listener?.onPayCancelled()
                else -> listener?.onPayFailed()
            }
        }
        finish()
    }
}
