/*
 * Both a first launch and each later intent go through handle, where the WeChat SDK, built with
 * the app id, calls onReq or onResp.
 */
package com.symezo.app.ledscreen.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.symezo.app.ledscreen.LedScreenConfig
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * The part both WeChat entry activities share: the SDK hands each intent to onResp, then the page closes.
 */
abstract class WxHandlerActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return this newest intent.
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent) {
        // When the SDK cannot handle the intent, no callback follows, so the page closes here.
        if (!WXAPIFactory.createWXAPI(this, LedScreenConfig.wechatAppId, false).handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onReq(req: BaseReq) {
        finish()
    }
}
