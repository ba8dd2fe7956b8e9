/*
 * Signs the user in through WeChat, either by handing off to the installed WeChat app or by
 * showing a QR code that is fetched from the server and then scanned. Both paths end in
 * loginWithWeChatCode, which sends the code with the device id, then checks or unlocks VIP and
 * opens a follow-up dialog before closing the sheet. Callbacks from QrAuthHelper and
 * WxCallbackRegistry are re-posted to a main-dispatcher scope, so view changes run on the main
 * thread. That scope, the QR helper and the registry listener are all torn down when the sheet
 * detaches from its window.
 */
package dialogs

import android.content.Context
import android.graphics.BitmapFactory
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.Toast
import app.binding.DeviceItemBinding
import app.common.ColorRes
import app.common.StringRes
import com.symezo.app.ledscreen.LedScreenConfig
import com.symezo.app.ledscreen.repo.PayRepo
import com.symezo.app.ledscreen.repo.UserRepo
import com.symezo.app.ledscreen.repo.models.WeChatLoginRequest
import com.symezo.app.ledscreen.repo.models.WeChatScanAuthParams
import com.symezo.app.ledscreen.wxapi.WxCallbackRegistry
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.github.skyhacker2.pay.PaySDK
import io.github.skyhacker2.privacy.PrivacyAndTermsOfUserActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import qrlogin.QrAuthHelper
import span.LinkSpan

class LoginBottomSheet(context: Context) : BottomSheetDialog(context) {
    private val _tag = "LoginBottomSheet"
    /**
     * SupervisorJob keeps one failed coroutine from cancelling its siblings, and cancelling it on
     * detach abandons every pending launch, including an in-flight login.
     */
    private val _job = SupervisorJob()
    private val _scope = CoroutineScope(Dispatchers.Main + _job)
    private val _binding = DeviceItemBinding.inflate(layoutInflater)
    /**
     * Each callback relaunches on _scope, so the views are touched on the main dispatcher whatever
     * thread QrAuthHelper calls from.
     */
    private val _authHelper = QrAuthHelper(object : QrAuthHelper.Callback {
        override fun onQrCodeImage(image: ByteArray) {
            _scope.launch {
                _binding.progress.visibility = View.GONE
                // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, and in
                // that case the image view is left empty.
                _binding.image.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.size))
                _binding.status.text = context.getString(StringRes.qr_scan_prompt)
            }
        }

        override fun onQrCodeScanned() {
            _scope.launch {
                _binding.status.text = context.getString(StringRes.qr_scanned)
            }
        }

        override fun onAuthError(errorCode: OAuthErrCode) {
            _scope.launch {
                showError(StringRes.login_failed)
                Log.e(_tag, "WeChat scan auth failed: $errorCode")
            }
        }

        override fun onAuthSuccess(code: String) {
            _scope.launch {
                _binding.status.text = context.getString(StringRes.logging_in)
                // showRetry is true on the QR path, so a failed login keeps the sheet open with
                // the retry button instead of dismissing it.
                loginWithWeChatCode(code, true)
            }
        }
    })

    init {
        // The sheet cannot be dragged closed and is closed through the controls button or by
        // dismiss calls in the login flow.
        behavior.isDraggable = false
        setContentView(_binding.root)

        _binding.apply {
            controls.label.text = context.getString(StringRes.login_title)
            controls.button.setOnClickListener {
                this@LoginBottomSheet.dismiss()
            }
            val eula = context.getString(StringRes.eula)
            val privacy = context.getString(StringRes.privacy)
            val agreementText = context.getString(StringRes.agreement_text)
            val eulaItem = context.getString(StringRes.eula_link)
            val privacyItem = context.getString(StringRes.privacy_link)
            val linkColor = context.resources.getColor(ColorRes.link)
            val sb = SpannableStringBuilder()

            sb.append(agreementText)
            // Precondition: agreement_text must contain eula_link and privacy_link. Each span
            // covers only the first occurrence found by indexOf, and a missing link text gives a
            // start of -1.
            sb.setSpan(LinkSpan(
                {
                    // The true passed here, against false for the privacy span, is the only
                    // difference between the two link handlers.
                    PrivacyAndTermsOfUserActivity.createIntent(context, true, privacy, eula).let {
                        context.startActivity(it)
                    }
                },
                linkColor,
                true
            ), agreementText.indexOf(eulaItem), agreementText.indexOf(eulaItem) + eulaItem.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.setSpan(
                LinkSpan({
                    PrivacyAndTermsOfUserActivity.createIntent(context, false, privacy, eula).let {
                        context.startActivity(it)
                    }
                }, linkColor, true),
                agreementText.indexOf(privacyItem),
                agreementText.indexOf(privacyItem) + privacyItem.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            title.text = sb
            // LinkMovementMethod lets the TextView send taps to the click spans in its text.
            title.movementMethod = LinkMovementMethod.getInstance()

            buttonPrimary.setOnClickListener {
                if (isAgreementChecked()) {
                    // Any running QR session is stopped first, so the login code then arrives only
                    // through the WeChat app callback.
                    _authHelper.stop()
                    if (!launchWeChatAuth(context)) {
                        // launchWeChatAuth returns false only when WeChat is not installed.
                        Toast.makeText(context, StringRes.wechat_not_installed, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(context, StringRes.agree_terms_first, Toast.LENGTH_SHORT).show()
                }
            }
            buttonSecondary.setOnClickListener {
                if (isAgreementChecked()) restartQrScan() else Toast.makeText(context, StringRes.agree_terms_first, Toast.LENGTH_SHORT).show()
            }
            // The retry button skips the agreement check and is visible only after showError.
            buttonTertiary.setOnClickListener {
                restartQrScan()
            }

            // The footer is shown only when the device has VIP access.
            if (!LedScreenConfig.hasVipAccess(context)) {
                footerLayout.visibility = View.GONE
            } else {
                footerLayout.visibility = View.VISIBLE
            }
        }
    }

    private fun isAgreementChecked(): Boolean {
        return _binding.checkBox.isChecked
    }

    /**
     * Shared failure display: it hides the spinner, shows the message and reveals the retry
     * button.
     */
    private fun showError(res: Int) {
        _binding.apply {
            progress.visibility = View.GONE
            status.text = context.getString(res)
            buttonTertiary.visibility = View.VISIBLE
        }
    }

    /**
     * Both buttons stay disabled while the request is pending, which blocks a second login from
     * starting. They are re-enabled before the result is handled. When showRetry is false (the app
     * path), a failure dismisses the sheet.
     */
    private fun loginWithWeChatCode(code: String, showRetry: Boolean = false) {
        _scope.launch {
            _binding.buttonPrimary.isEnabled = false
            _binding.buttonSecondary.isEnabled = false
            val req = WeChatLoginRequest(code, LedScreenConfig.getDeviceId(context))
            val resp = UserRepo.login(context, req)
            _binding.buttonPrimary.isEnabled = true
            _binding.buttonSecondary.isEnabled = true
            // On failure, the toast includes the response code, for example 401, and then either
            // the retry state or a dismiss follows.
            if (!resp.isSuccessful) {
                Log.d(_tag, "登录失败: ${resp.message}")
                Toast.makeText(context, context.getString(StringRes.login_failed_code, resp.code), Toast.LENGTH_SHORT).show()
                if (showRetry) {
                    showError(StringRes.login_failed)
                } else {
                    dismiss()
                }
                return@launch
            }
            // VIP users get the notice dialog, others get the pay dialog. The sheet closes in
            // both cases.
            if (checkOrUnlockVip()) {
                StartupDialogs.showNoticeDialog(context)
            } else {
                StartupDialogs.showPayDialog(context)
                Toast.makeText(context, StringRes.login_success, Toast.LENGTH_SHORT).show()
                Log.d(_tag, "登录成功")
            }
            dismiss()
        }
    }

    /**
     * Resets the sheet to its loading state and clears the previous QR image before fetching new
     * scan parameters.
     */
    private fun restartQrScan() {
        _authHelper.stop()
        _binding.apply {
            frame.visibility = View.GONE
            footerLayout.visibility = View.GONE
            buttonSecondary.visibility = View.GONE
            container.visibility = View.VISIBLE
            progress.visibility = View.VISIBLE
            buttonTertiary.visibility = View.GONE
            image.setImageDrawable(null)
            status.text = context.getString(StringRes.qr_loading)

            // Disabled until the parameter fetch returns, so overlapping restarts cannot be
            // triggered from this button.
            buttonSecondary.isEnabled = false
            _scope.launch {
                val resp = UserRepo.getWeChatScanAuthParams()
                buttonSecondary.isEnabled = true
                val params = resp.data
                // Success needs a successful response, data of type WeChatScanAuthParams (the is
                // check also rejects null), and start returning true. Otherwise qr_load_failed is
                // shown.
                val success = if (resp.isSuccessful && params is WeChatScanAuthParams) {
                    _authHelper.start(params)
                } else false
                if (!success) {
                    showError(StringRes.qr_load_failed)
                }
            }
        }
    }

    // True when the user is already VIP, or a stored activation code unlocks VIP.
    private suspend fun checkOrUnlockVip(): Boolean {
        // The local VIP flag is checked first with no network call. A stored activation code is
        // tried only when PaySDK reports it is active.
        val user = UserRepo.currentUser(context)
        if (user != null && user.isVip) return true
        if (!PaySDK.getInstance(context).isActive) return false
        val resp = PayRepo.unlockVipWithActiveCode(PaySDK.getInstance(context).activeCode)
        return resp.isSuccessful
    }

    fun launchWeChatAuth(context: Context): Boolean {
        // The third argument of createWXAPI turns on signature checking in the WeChat SDK.
        val api = WXAPIFactory.createWXAPI(context, LedScreenConfig.wechatAppId, true)
        if (api.isWXAppInstalled) {
            val req = SendAuth.Req()
            // snsapi_userinfo asks for user-info authorization, and WeChat echoes state back in
            // its auth response.
            req.scope = "snsapi_userinfo"
            req.state = "demo_led_screen"
            api.sendReq(req)
            // Returns true once the request has been sent, without looking at sendReq's result.
            return true
        }
        return false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is set on every attach. The retry flag is ignored, so app-path codes always
        // use the dismiss-on-failure behaviour.
        WxCallbackRegistry.instance.setListener(object : WxCallbackRegistry.Listener {
            override fun onCodeReceived(code: String, retry: Boolean) {
                loginWithWeChatCode(code)
            }
        })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Teardown stops QR polling, drops the bitmap reference, cancels all scope work and clears
        // the registry listener so later codes do not reach a detached sheet.
        _authHelper.stop()
        _binding.image.setImageDrawable(null)
        _job.cancel()
        WxCallbackRegistry.instance.loginListener = null
    }
}
