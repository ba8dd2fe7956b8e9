/*
 * Shows three kinds of AlertDialog and returns each one after it is on screen. The activation
 * dialog registers its three buttons with null listeners, then replaces their click handling in an
 * on-show callback through bindActivationButtons. This is needed because getButton only yields
 * buttons once the dialog is shown, and a listener set this way keeps the dialog open after a copy
 * or screenshot. The message and unlock dialogs use ordinary builder listeners, which close the
 * dialog on click.
 */
package app.priderel.gradient

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.common.StringRes
import com.symezo.app.ledscreen.LedScreenConfig
import dialogs.StartupDialogs
import io.github.skyhacker2.pay.PayUtils
import java.io.File

object DialogHelper {

    /**
     * dialog and di are the same dialog here. Only the neutral button dismisses, so copying and
     * saving can be repeated.
     */
    private fun bindActivationButtons(context: Context, activeCode: String, dialog: AlertDialog, di: DialogInterface) {
        val alertDialog = di as AlertDialog
        // Copy button
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener { view ->
            copyActivationCode(context, activeCode, view)
        }

        // Save screenshot button
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { view ->
            saveScreenshot(context, activeCode, dialog, view)
        }

        // Close button
        val closeButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL)
        closeButton.setOnClickListener { view ->
            dismissDialog(di, view)
        }
    }

    private fun copyActivationCode(context: Context, activeCode: String, view: View) {
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("", activeCode)
        clipboardManager.setPrimaryClip(clipData)
        Toast.makeText(context, "已复制激活码", Toast.LENGTH_LONG).show()
    }

    /**
     * The screenshot is written to the app folder, named after the activation code plus .jpg.
     * context must be an Activity or the cast throws, and the window exists because this runs only
     * after the dialog is shown.
     */
    private fun saveScreenshot(context: Context, activeCode: String, dialog: AlertDialog, view: View) {
        val screenshotFile = File(LedScreenConfig.getAppFolder(context), "$activeCode.jpg")
        PayUtils.takeScreenshot(context as Activity, dialog.window!!.decorView, screenshotFile)
        Toast.makeText(context, "保存成功：${screenshotFile.absolutePath}", Toast.LENGTH_LONG).show()
    }

    private fun dismissDialog(di: DialogInterface, view: View) {
        (di as AlertDialog).dismiss()
    }

    /**
     * Dismisses first, then hands off to StartupDialogs.showStartupDialog with the same context.
     */
    private fun unlockAndDismiss(context: Context, di: DialogInterface, i: Int) {
        di.dismiss()
        StartupDialogs.showStartupDialog(context)
    }

    private fun dismissOnClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }

    fun showMessageDialog(context: Context, title: String, message: String): AlertDialog {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
            .setMessage(message)
            .setPositiveButton("关闭") { di, i ->
                dismissOnClick(di, i)
            }
        val dialog = builder.create()
        dialog.show()
        return dialog
    }

    fun showActivationDialog(context: Context, activeCode: String): AlertDialog {
        val builder = AlertDialog.Builder(context)
        val message = "你的激活码: $activeCode"
        // The dialog is not cancelable, so Back and outside taps do nothing, and the neutral
        // button is the only way to close it.
        builder.setCancelable(false)
        builder.setTitle("\uD83C\uDF89\uD83C\uDF89\uD83C\uDF89激活成功")
            .setMessage("你已获得高级版本\n请重新打开App\n$message\n\n请复制或截图保存你的激活码")

        builder.setPositiveButton("截图保存", null)
        builder.setNegativeButton("复制激活码", null)
        builder.setNeutralButton("关闭", null)

        val dialog = builder.create()
        dialog.setOnShowListener { di ->
            bindActivationButtons(context, activeCode, dialog, di)
        }
        dialog.show()
        return dialog
    }

    /**
     * Cancelable by default, so Back closes it without running the unlock action.
     */
    fun showUnlockDialog(context: Context, content: String): AlertDialog {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(StringRes.unlock_title)
            .setMessage(content)
        builder.setPositiveButton("解锁") { di, i ->
            unlockAndDismiss(context, di, i)
        }
        val dialog = builder.create()
        dialog.show()
        return dialog
    }
}
