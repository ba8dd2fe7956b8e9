/*
 * Sells a VIP unlock from a bottom sheet. On creation it fetches the price and keeps the pay
 * button disabled until the price arrives. The pay button asks the server for a WeChat order and
 * hands it to the WeChat SDK, and a second entry opens a dialog for an activation code. Payment
 * outcomes come back later through a listener registered on WxCallbackRegistry, and a reported
 * success is checked with PayRepo.queryOrder before user info is refreshed. All network calls run
 * in a Main-dispatched scope owned by the sheet, which is cancelled when the sheet leaves the
 * window.
 */
package dialogs

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.binding.TextRowBinding
import app.common.LayoutIds
import app.common.StringRes
import app.common.ViewIds
import com.symezo.app.ledscreen.LedScreenConfig
import com.symezo.app.ledscreen.repo.PayRepo
import com.symezo.app.ledscreen.repo.UserRepo
import com.symezo.app.ledscreen.repo.models.WeChatPayOrder
import com.symezo.app.ledscreen.wxapi.WxCallbackRegistry
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.github.skyhacker2.privacy.PrivacyAndTermsOfUserActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class PayBottomSheet(context: Context) : BottomSheetDialog(context) {

    /**
     * With a SupervisorJob, a failure in one launched coroutine does not cancel the others;
     * cancelling the job in onDetachedFromWindow ends any request still pending.
     */
    private val job = SupervisorJob()
    /**
     * The Main dispatcher lets each coroutine update views directly after the repository calls
     * return.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)
    private lateinit var binding: TextRowBinding

    init {
        // Swipe-to-dismiss is off, so the sheet closes only through the close button or a
        // dismiss() call.
        behavior.isDraggable = false
        binding = TextRowBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.controls.label.setText(context.getString(StringRes.pay_sheet_title))
        binding.controls.button.setOnClickListener { close(it) }
        val privacyTitle = context.getString(StringRes.privacy_title)
        val termsTitle = context.getString(StringRes.terms_title)
        binding.note.setOnClickListener { openPrivacyPolicy(context, privacyTitle, termsTitle, it) }
        binding.detail.setOnClickListener { openUserAgreement(context, privacyTitle, termsTitle, it) }
        // loadPrice disables the pay button until a price arrives; the click listener is attached
        // after it.
        loadPrice()
        binding.button.setOnClickListener { onPayClicked(it) }
        binding.title.setOnClickListener { onActivateClicked(it) }
        // Results of the WeChat payment are reported back through the registry
        WxCallbackRegistry.instance.setListener(object : WxCallbackRegistry.WxCallbackListener {
            override fun onPayFailed() {
                scope.launch {
                    // Re-enables the button that startWechatPay disabled so the user can try
                    // again.
                    binding.button.isEnabled = true
                    Toast.makeText(context, "付款失败，请联系开发者", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onPaySuccess() {
                scope.launch {
                    // Confirm the order with the server before refreshing the user
                    val resp = PayRepo.queryOrder()
                    // A failed or empty order query returns silently, so the sheet stays open and
                    // the pay button stays disabled.
                    if (!resp.isSuccessful || resp.data == null) return@launch
                    if (!resp.data!!.isPaid()) {
                        Toast.makeText(context, "订单未支付，请联系开发者", Toast.LENGTH_SHORT).show()
                        return@launch
                    }
                    // The steps run in a fixed order: refresh the user, show the toast, close this
                    // sheet, then show the notice dialog.
                    UserRepo.getUserInfo(context)
                    Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show()
                    dismiss()
                    StartupDialogs.showNoticeDialog(context)
                }
            }

            override fun onPayCancelled() {
                scope.launch {
                    binding.button.isEnabled = true
                    Toast.makeText(context, "付款取消", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun submitActivationCode(input: TextInputEditText, inputLayout: TextInputLayout, dialog: DialogInterface, view: View) {
        // The !! throws if the field's text is null.
        val value = input.text!!.toString()
        // Setting an error keeps the dialog open because the positive button's default click
        // handling was replaced in showActivationDialog.
        if (TextUtils.isEmpty(value)) {
            inputLayout.error = "激活码不能为空"
            return
        }
        scope.launch {
            val resp = PayRepo.unlockVipWithActiveCode(value)
            if (!resp.isSuccessful) {
                // The server's message is shown under the field and the dialog stays open for
                // another try.
                inputLayout.error = resp.message
                return@launch
            }
            UserRepo.getUserInfo(context)
            (dialog as AlertDialog).dismiss()
            dismiss()
            StartupDialogs.showNoticeDialog(context)
        }
    }

    private fun dismissDialog(dialog: DialogInterface, view: View) {
        dialog.dismiss()
    }

    private fun startWechatPay() {
        // The button stays disabled until the failure or cancel callback re-enables it.
        binding.button.isEnabled = false
        scope.launch {
            val resp = PayRepo.createWechatOrder()
            if (resp.isSuccessful && resp.data != null) {
                // A false result means the WeChat app is not installed and no request was sent.
                if (!launchWechatPay(context, resp.data!!)) {
                    Toast.makeText(context, "微信未安装", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun close(view: View) {
        dismiss()
    }

    private fun openPrivacyPolicy(context: Context, privacyTitle: String, termsTitle: String, view: View) {
        context.startActivity(PrivacyAndTermsOfUserActivity.createIntent(context, false, privacyTitle, termsTitle))
    }

    private fun openUserAgreement(context: Context, privacyTitle: String, termsTitle: String, view: View) {
        context.startActivity(PrivacyAndTermsOfUserActivity.createIntent(context, true, privacyTitle, termsTitle))
    }

    private fun onPayClicked(view: View) {
        startWechatPay()
    }

    private fun onActivateClicked(view: View) {
        showActivationDialog()
    }

    private fun loadPrice() {
        // The button stays disabled if the price request fails, so payment can't start without a
        // shown price.
        binding.button.isEnabled = false
        binding.subtitle.text = "获取中..."
        scope.launch {
            val resp = PayRepo.getPrice()
            if (resp.isSuccessful) {
                binding.button.isEnabled = true
                // The price is divided by 100 for display, so 990 becomes "9.9 元". Missing data
                // falls back to 0, which shows "0.0 元".
                val price = resp.data?.price ?: 0
                val amount = price / 100f
                Log.d("PayBottomSheet", "getPrice: $amount")
                binding.subtitle.text = "$amount 元"
            } else {
                binding.subtitle.text = "获取失败"
            }
        }
    }

    private fun showActivationDialog() {
        val dialogBuilder = AlertDialog.Builder(context)
        val view = LayoutInflater.from(context).inflate(LayoutIds.dialog_activation, null)
        val inputLayout = view.findViewById<View>(ViewIds.activation_code_layout) as TextInputLayout
        val input = view.findViewById<View>(ViewIds.activation_code_input) as TextInputEditText
        // The buttons get null listeners here and real ones in the show listener, because the
        // buttons exist only after show(). Replacing their click listeners there stops the dialog
        // from closing by itself on click.
        dialogBuilder.setTitle("激活操作").setView(view).setPositiveButton("激活", null).setNegativeButton("取消", null)
        val dialog = dialogBuilder.create()
        dialog.setOnShowListener {
            val alertDialog = it as AlertDialog
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).apply {
                setOnClickListener { view -> submitActivationCode(input, inputLayout, it, view) }
            }
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).apply {
                setOnClickListener { view -> dismissDialog(it, view) }
            }
        }
        dialog.show()
    }

    /**
     * Copies the server's order fields into a PayReq and sends it through the SDK. Returning true
     * means only that the request was sent, not that payment succeeded.
     */
    fun launchWechatPay(context: Context, payOrder: WeChatPayOrder): Boolean {
        val api = WXAPIFactory.createWXAPI(
            context,
            LedScreenConfig.wechatAppId,
            true
        )
        if (api.isWXAppInstalled) {
            val req = PayReq()
            req.appId = payOrder.appid
            req.partnerId = payOrder.partnerid
            req.prepayId = payOrder.prepayid
            req.nonceStr = payOrder.noncestr
            req.timeStamp = payOrder.timestamp
            req.packageValue = payOrder.packageValue
            req.sign = payOrder.sign
            api.sendReq(req)
            return true
        }
        return false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling the job and clearing the registry's payListener stops late callbacks from
        // touching this sheet's views after it closes.
        job.cancel()
        WxCallbackRegistry.instance.payListener = null
    }
}
