package com.symezo.app.ledscreen.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.symezo.app.ledscreen.LedScreenConfig
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Receives WeChat's answer to a payment (PayResp): success, cancel or failure goes to the pay
 * listener.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent) {
        if (!WXAPIFactory.createWXAPI(this, LedScreenConfig.wechatAppId, false).handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onReq(req: BaseReq) {
        finish()
    }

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
