package app.common

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

object AndroidUtils {

    /** Opens the uri in whatever app handles it; a uri nothing handles (mqqapi:// without QQ) only toasts. */
    fun openUri(uri: Uri, context: Context) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "没有可以打开的应用", Toast.LENGTH_SHORT).show()
        }
    }

    fun openMarketPage(context: Context) {
        openUri(Uri.parse("market://details?id=" + context.packageName), context)
    }

    fun copyToClipboard(text: String, context: Context) {
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setPrimaryClip(ClipData.newPlainText("", text))
        Toast.makeText(context, "已复制：$text", Toast.LENGTH_SHORT).show()
    }
}
