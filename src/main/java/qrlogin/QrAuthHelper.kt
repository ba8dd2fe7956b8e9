/*
 * Uses one DiffDevOAuth from the SDK factory. start passes the server's appId, scope, nonceStr,
 * timestamp and signature with a listener that forwards each SDK event to Callback. stop ends the
 * auth and removes all listeners from that object.
 */
package qrlogin

import com.symezo.app.ledscreen.repo.models.WeChatScanAuthParams
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.diffdev.OAuthListener

/**
 * QR login on another device through the WeChat SDK's DiffDevOAuth: the QR image, the scan and the
 * resulting auth code or error go to the callback.
 */
class QrAuthHelper(private val callback: Callback) {
    interface Callback {
        fun onQrCodeImage(image: ByteArray)
        fun onQrCodeScanned()
        fun onAuthError(errorCode: OAuthErrCode)
        fun onAuthSuccess(code: String)
    }

    private val oauth = DiffDevOAuthFactory.getDiffDevOAuth()

    private val listener = object : OAuthListener {
        override fun onAuthGotQrcode(path: String?, image: ByteArray) {
            // The path argument is dropped; only the image bytes go on.
            callback.onQrCodeImage(image)
        }

        override fun onQrcodeScanned() {
            callback.onQrCodeScanned()
        }

        override fun onAuthFinish(errCode: OAuthErrCode, code: String?) {
            // Success needs both the OK code and a non-null code. OK with a null code reaches
            // onAuthError carrying WechatAuth_Err_OK.
            if (errCode == OAuthErrCode.WechatAuth_Err_OK && code != null) {
                callback.onAuthSuccess(code)
            } else {
                callback.onAuthError(errCode)
            }
        }
    }

    fun start(params: WeChatScanAuthParams): Boolean {
        return oauth.auth(params.appId, params.scope, params.nonceStr, params.timestamp, params.signature, listener)
    }

    fun stop() {
        oauth.stopAuth()
        oauth.removeAllListeners()
    }
}
