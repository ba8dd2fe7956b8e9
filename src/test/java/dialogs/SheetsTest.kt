/*
 * Robolectric tests that drive the app's startup, login, pay, account and activation dialogs
 * against TestBackend, which each test starts and tells to forgetUser before building its
 * activity. WeChat is played by sending SDK response objects through MMessageActV2 into the app's
 * entry activities, and QR login by calling the SDK listener that QrAuthHelper holds. Repository
 * calls answer from IO threads, so tests poll with waitFor, which idles the main looper between
 * checks. shownSheet idles once, then takes the latest dialog.
 */
package dialogs

import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.priderel.gradient.DialogHelper
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.symezo.app.ledscreen.LedScreenConfig
import com.symezo.app.ledscreen.R
import com.symezo.app.ledscreen.TestBackend
import com.symezo.app.ledscreen.repo.UserRepo
import com.symezo.app.ledscreen.repo.models.WeChatLoginRequest
import com.symezo.app.ledscreen.wxapi.WXEntryActivity
import com.symezo.app.ledscreen.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.diffdev.OAuthListener
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import io.github.skyhacker2.pay.PaySDK
import io.github.skyhacker2.privacy.PrivacyAndTermsOfUserActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import qrlogin.QrAuthHelper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SheetsTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        TestBackend.start()
        TestBackend.forgetUser()
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    /** Runs the main looper until the condition holds (the repos answer from IO threads). */
    private fun waitFor(condition: () -> Boolean) {
        // A 30-second deadline; past it, check throws IllegalStateException with "timed out", so
        // the test fails instead of hanging.
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            // Idling first runs the callbacks that IO threads posted to the main looper, so the
            // condition sees their effects; the 10 ms sleep lets those threads progress.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    private fun login(code: String) {
        // Runs on an IO thread so this thread stays free to idle the main looper inside waitFor.
        // isCompleted also turns true when login throws, so a failed login shows up only in later
        // assertions.
        val done = CoroutineScope(Dispatchers.IO).async {
            UserRepo.login(activity, WeChatLoginRequest(code, LedScreenConfig.getDeviceId(activity)))
        }
        waitFor { done.isCompleted }
    }

    private inline fun <reified T : Dialog> shownSheet(): T {
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        // The reified T makes the is check work at runtime. On failure the message names the class
        // actually shown, or null when no dialog exists.
        assertTrue("${dialog?.javaClass} shown", dialog is T && dialog.isShowing)
        return dialog as T
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /** Plays WeChat: its answer reaches the app's entry activity through the SDK's message channel. */
    private fun weChatAnswers(resp: BaseResp, entry: Class<out Activity>) {
        // Robolectric records the activity the SDK starts instead of launching it. The test takes
        // that intent, adds the token extra and builds the entry activity from it, so the response
        // reaches the app's handler.
        MMessageActV2.send(activity, MMessageActV2.Args().apply {
            targetPkgName = activity.packageName
            targetClassName = entry.name
            bundle = Bundle().also { resp.toBundle(it) }
        })
        val intent = shadowOf(activity).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        Robolectric.buildActivity(entry, intent).setup()
    }

    @Test
    fun weChatLoginCodeLogsInAndShowsThePaySheet() {
        StartupDialogs.showStartupDialog(activity)
        val sheet = shownSheet<LoginBottomSheet>()
        // The first clickable span in this text opens the terms page; the test launches that
        // started intent by hand to check the page's title.
        val terms = sheet.findViewById<TextView>(R.id.itemTitle)!!
        (terms.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java)[0].onClick(terms) }
        val page = Robolectric.buildActivity(PrivacyAndTermsOfUserActivity::class.java,
            shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals(activity.getString(R.string.eula), page.title)

        sheet.findViewById<android.view.View>(R.id.primaryButton)!!.performClick()
        assertEquals(activity.getString(R.string.agree_terms_first), toast())
        sheet.findViewById<android.widget.CheckBox>(R.id.checkBox)!!.isChecked = true
        sheet.findViewById<android.view.View>(R.id.primaryButton)!!.performClick()
        // With the box checked, the tap gets past the terms check and then fails on WeChat, which
        // is not installed under Robolectric.
        assertEquals(activity.getString(R.string.wechat_not_installed), toast())

        // WeChat answers the login request with an auth code.
        weChatAnswers(SendAuth.Resp().apply { code = "wx-login-code" }, WXEntryActivity::class.java)
        // The auth code logs in through the backend, after which the pay sheet replaces the login
        // sheet.
        waitFor { ShadowDialog.getLatestDialog() is PayBottomSheet }
        assertFalse(sheet.isShowing)
        assertTrue(UserRepo.currentUser(activity)!!.token!!.isNotEmpty())
        assertEquals(activity.getString(R.string.login_success), toast())
    }

    @Test
    fun qrLoginShowsTheCodeThenLogsInWithTheScannedAuthCode() {
        StartupDialogs.showLoginDialog(activity)
        val sheet = shownSheet<LoginBottomSheet>()
        // WeChat's QR service answers through the SDK's listener, which QrAuthHelper hands to the sheet.
        val helper = LoginBottomSheet::class.java.getDeclaredField("_authHelper").apply { isAccessible = true }.get(sheet)
        // Private fields are reached by reflection, so renaming _authHelper or listener breaks
        // this test only at run time.
        val wechat = QrAuthHelper::class.java.getDeclaredField("listener").apply { isAccessible = true }
            .get(helper) as OAuthListener
        val status = sheet.findViewById<TextView>(R.id.statusText)!!
        wechat.onAuthFinish(OAuthErrCode.WechatAuth_Err_Timeout, null)
        waitFor { status.text == activity.getString(R.string.login_failed) }
        assertTrue(sheet.findViewById<android.view.View>(R.id.tertiaryButton)!!.isShown)

        wechat.onQrcodeScanned()
        waitFor { status.text == activity.getString(R.string.qr_scanned) }
        wechat.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, "qr-auth-code")
        waitFor { ShadowDialog.getLatestDialog() is PayBottomSheet }
        assertTrue(UserRepo.currentUser(activity) != null)
    }

    @Test
    fun paySheetShowsThePriceAndReportsWeChatsPaidOrderAsUnpaid() {
        // A fresh code gives a new user without VIP, so the startup dialog is the pay sheet.
        login("pay-sheet")
        StartupDialogs.showStartupDialog(activity)
        val sheet = shownSheet<PayBottomSheet>()
        val price = sheet.findViewById<TextView>(R.id.subtitleText)!!
        // The backend's price is 1990 fen; 1990 / 100 shows as "19.9 元", with no trailing zero.
        waitFor { price.text == "19.9 元" }
        val payButton = sheet.findViewById<android.view.View>(R.id.rowButton)!!
        payButton.performClick()
        waitFor { toast() == "微信未安装" }
        // The button stays disabled after the failed tap until a WeChat answer arrives; the cancel
        // answer below enables it again.
        assertFalse(payButton.isEnabled)

        // WeChat reports the payment as done; the backend still has the order unpaid.
        weChatAnswers(PayResp(), WXPayEntryActivity::class.java)
        // A PayResp keeps its default error code 0, which is WeChat's success. The app therefore
        // checks the order with the backend and, finding it unpaid, keeps the sheet open.
        waitFor { toast() == "订单未支付，请联系开发者" }
        assertTrue(sheet.isShowing)
        weChatAnswers(PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }, WXPayEntryActivity::class.java)
        waitFor { toast() == "付款取消" }
        assertTrue(payButton.isEnabled)
    }

    @Test
    fun activationCodeDialogShowsTheBackendsRefusal() {
        login("pay-activate")
        StartupDialogs.showPayDialog(activity)
        shownSheet<PayBottomSheet>().findViewById<android.view.View>(R.id.rowTitle)!!.performClick()
        val dialog = shownSheet<AlertDialog>()
        val layout = dialog.findViewById<TextInputLayout>(R.id.activation_code_layout)!!
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // An empty code is refused with a field error, and the dialog stays open.
        assertEquals("激活码不能为空", layout.error)
        dialog.findViewById<TextInputEditText>(R.id.activation_code_input)!!.setText("ABCD-1234")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The backend refuses every activation code with code 403 and msg 激活码无效, and the dialog
        // shows that msg as the field error.
        waitFor { layout.error == "激活码无效" }
        assertTrue(dialog.isShowing)
    }

    @Test
    fun startupShowsTheNoticeToVipAndTheAccountSheetLogsOut() {
        login("vip-user")
        // With the pay SDK active, startup shows the notice sheet rather than the pay sheet.
        PaySDK.getInstance(activity).setActiveForTest("CODE-1")
        StartupDialogs.showStartupDialog(activity)
        shownSheet<NoticeBottomSheet>().findViewById<android.view.View>(R.id.actionButton)!!.performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        StartupDialogs.showSettingsDialog(activity)
        val sheet = shownSheet<UserActionBottomSheet>()
        assertEquals(UserRepo.currentUser(activity)!!.nickname, sheet.findViewById<TextView>(R.id.labelText)!!.text)
        // The logout answer comes back on an IO thread, so the test waits for the sheet to close
        // before it checks the toast and the cleared user.
        sheet.findViewById<android.view.View>(R.id.labelButton)!!.performClick()
        waitFor { !sheet.isShowing }
        assertEquals("退出成功", toast())
        assertNull(UserRepo.currentUser(activity))
    }

    @Test
    fun accountSheetDeletesTheUserAfterConfirming() {
        login("delete-user")
        // Kept to compare with the id after logging in again with the same code.
        val deleted = UserRepo.currentUser(activity)!!.id
        StartupDialogs.showSettingsDialog(activity)
        val sheet = shownSheet<UserActionBottomSheet>()
        sheet.findViewById<android.view.View>(R.id.rowLabel)!!.performClick()
        shownSheet<AlertDialog>().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { !sheet.isShowing }
        assertEquals(activity.getString(R.string.deleteUserSuccess), toast())
        assertNull(UserRepo.currentUser(activity))
        // The backend forgot the user: the same WeChat account logs in as a new user.
        login("delete-user")
        // The backend maps each login code to a user, so the same code yields a new id only once
        // the old user record is gone.
        assertNotEquals(deleted, UserRepo.currentUser(activity)!!.id)
    }

    @Test
    fun unlockDialogLeadsToTheLoginSheet() {
        // The unlock dialog's positive button opens the login sheet; shownSheet fails if any other
        // dialog is on top.
        DialogHelper.showUnlockDialog(activity, "解锁后可用").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shownSheet<LoginBottomSheet>()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun activationDialogCopiesItsCodeAndSavesAScreenshot() {
        val dialog = DialogHelper.showActivationDialog(activity, "CODE-42")
        shadowOf(Looper.getMainLooper()).idle()
        // Neither button dismisses the dialog: copying leaves it open for the save, and it is
        // still showing at the end.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("CODE-42", clipboard.primaryClip!!.getItemAt(0).text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The screenshot is saved in the app folder, named after the code plus .jpg.
        assertTrue(File(LedScreenConfig.getAppFolder(activity), "CODE-42.jpg").length() > 0)
        assertTrue(dialog.isShowing)
    }
}
