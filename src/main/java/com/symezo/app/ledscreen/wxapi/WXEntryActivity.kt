/*
 * Only a successful SendAuth response reaches the login listener, with retry false. Cancels,
 * errors and other responses are dropped, and the page always finishes.
 */
package com.symezo.app.ledscreen.wxapi

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth

/**
 * Receives WeChat's answer to a login request (SendAuth) and hands its code to the login listener.
 */
class WXEntryActivity : WxHandlerActivity() {
    override fun onResp(resp: BaseResp) {
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            WxCallbackRegistry.instance.loginListener?.onCodeReceived(resp.code, false)
        }
        finish()
    }
}
