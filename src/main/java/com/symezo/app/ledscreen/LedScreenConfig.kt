/*
 * Holds app-wide constants and helpers for the LED screen app: intent extra keys, a color palette,
 * storage folder helpers, a persisted device id and the lock-screen settings. Settings live in the
 * SharedPreferences file named after the package, which getDeviceId, the lock-screen type
 * accessors and the lock-screen dialog all share. showLockScreenDialog reads a suppression flag
 * from those preferences. Its three buttons open the FAQ page, open a permission settings screen,
 * or write that flag so later calls return early. The folder helpers create their directories on
 * demand, so callers get back a folder that has been created if it was missing.
 */
package com.symezo.app.ledscreen

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Log

import androidx.core.content.FileProvider
import androidx.core.content.edit

import app.common.StringRes

import com.symezo.app.ledscreen.repo.UserRepo

import io.github.skyhacker2.pay.PaySDK

import java.io.File
import java.util.UUID

object LedScreenConfig {

    private val TAG = LedScreenConfig::class.java.simpleName

    private const val FAQ_URL =
        "https://faq.example/blog/index.html?projects/LEDScreenFAQ.md"

    private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

    val wechatAppId: String
        get() = WECHAT_APP_ID

    /**
     * Stored by ordinal, so reordering or inserting entries changes what saved values mean; None
     * is ordinal 0, which is also the value read when nothing has been stored.
     */
    enum class LockScreenType {
        None,
        LEDText,
        ArtText,
        Text,
    }

    private const val PREFS_NAME = "LED_SCREEN"

    private const val TEXT_KEY = "PREF_TEXT"
    private const val RESOLUTION_KEY = "PREF_RESOLUTION"
    private const val ORIENTATION_KEY = "PREF_ORIENTATION"
    private const val SPEED_KEY = "PREF_SPEED"
    private const val FONT_COLOR_KEY = "PREF_FONT_COLOR"
    private const val BG_COLOR_KEY = "PREF_BG_COLOR"

    private const val LOCK_SCREEN_TYPE_KEY = "PREF_LOCK_SCREEN_TYPE"
    private const val LOCK_SCREEN_DIALOG_NOT_SHOW_KEY = "PREF_LOCK_SCREEN_DIALOG_NOT_SHOW"

    private const val MAX_SPEED = 100
    private const val DEFAULT_SPEED = 50
    private const val MIN_SPEED = 10

    private val DEFAULT_BG_COLOR = Color.parseColor("#233333")
    private val DEFAULT_FONT_COLOR = Color.parseColor("#00ff00")

    /**
     * Key for the LedConfig id that LockScreenLEDScreenActivity.createIntent puts into its intent.
     */
    private const val LED_TEXT_ID_EXTRA = "com.symezo.app.ledscreen.LEDTEXT_ID"

    val ledTextIdExtra: String
        get() = LED_TEXT_ID_EXTRA

    /**
     * Boolean extra that each lock-screen activity's createIntent sets to true.
     */
    private const val SHOW_ON_LOCK_SCREEN_EXTRA =
        "com.symezo.app.ledscreen.SHOW_ON_LOCK_SCREEN"

    val showOnLockScreenExtra: String
        get() = SHOW_ON_LOCK_SCREEN_EXTRA

    private const val ID_PART_A = "YOUR_ID_PART_A"
    private const val ID_PART_B = "YOUR_ID_PART_B"

    private const val ART_DIR_NAME = "arts"

    private const val DEFAULT_VERSION = 1

    /**
     * Uses the app-specific external files directory; the !! throws if getExternalFilesDir returns
     * null.
     */
    fun getAppFolder(context: Context): File {
        val dir = context.getExternalFilesDir(null)!!
        if (!dir.exists()) {
            dir.mkdirs()
        }

        Log.d(TAG, "app folder path: ${dir.absolutePath}")
        return dir
    }

    /**
     * Goes through getAppFolder, so both the app folder and its arts subfolder are created if
     * missing.
     */
    fun getArtFolder(context: Context): File {
        val dir = getAppFolder(context)
        val artFolder = File(dir, "$ART_DIR_NAME/")
        if (!artFolder.exists()) {
            artFolder.mkdirs()
        }

        return artFolder
    }

    /**
     * Ten fixed colors; the palette getter returns this same array instance, so a caller writing
     * into it changes it for every other caller.
     */
    private var PALETTE = intArrayOf(
        Color.parseColor("#00ccae"),
        Color.parseColor("#455a64"),
        Color.parseColor("#607d8b"),
        Color.parseColor("#3f51b5"),
        Color.parseColor("#ff7043"),
        Color.parseColor("#E91E63"),
        Color.parseColor("#9C27B0"),
        Color.parseColor("#673AB7"),
        Color.parseColor("#009688"),
        Color.parseColor("#5D4037"),
    )

    val palette: IntArray
        get() = PALETTE

    /**
     * The id is created on the first call as "android-" plus a random UUID and saved under
     * deviceId, so later calls return the same value until the app's data is cleared.
     */
    fun getDeviceId(context: Context): String {
        val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        var id = prefs.getString("deviceId", null)
        if (id == null) {
            id = "android-${UUID.randomUUID()}"
            prefs.edit().putString("deviceId", id).apply()
        }
        return id
    }

    /**
     * Each step uses integer division by 1024 and stops at the first unit whose next step would be
     * zero. For example, 1023 bytes gives "1023B", and 1,572,864 bytes gives kb 1536, then mb 1,
     * then gb 0, so the result is "1MB" with the fraction dropped.
     */
    fun formatFileSize(file: File): String {
        val bytes = file.length()
        val unit = 1024L
        val kb = bytes / unit
        if (kb <= 0) {
            return "${bytes}B"
        }
        val mb = kb / unit
        if (mb <= 0) {
            return "${kb}KB"
        }
        val gb = mb / unit
        if (gb <= 0) {
            return "${mb}MB"
        }
        return "${gb}GB"
    }

    fun getFileUri(context: Context, file: File): Uri {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        }
        return Uri.parse("file://" + file.absolutePath)
    }

    val faqUrl: String
        get() = FAQ_URL

    /**
     * Subfolder of the shared public Pictures directory, named by a string resource and created if
     * absent.
     */
    fun getPicturesFolder(context: Context): File {
        val folder = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            context.getString(StringRes.picturesFolderName)
        )

        if (!folder.exists()) {
            folder.mkdirs()
        }

        return folder
    }

    /**
     * Asks the media scanner to index the file so that gallery apps can list it.
     */
    fun scanMediaFile(context: Context, file: File) {
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
    }

    /**
     * Access is granted if PaySDK reports an active state, or else if the current user has isVip
     * true; a null user counts as not VIP.
     */
    fun hasVipAccess(context: Context): Boolean {
        val isActive = PaySDK.getInstance(context).isActive
        if (!isActive) {
            val user = UserRepo.currentUser(context)
            if (user?.isVip != true) {
                return false
            }
        }

        return true
    }

    fun setLockScreenType(context: Context, lockScreenType: LockScreenType) {
        val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        prefs.edit {
            putInt(LOCK_SCREEN_TYPE_KEY, lockScreenType.ordinal)
        }
    }

    /**
     * Reads the ordinal written by setLockScreenType and maps it back through values(); with no
     * stored value it returns None.
     */
    fun getLockScreenType(context: Context): LockScreenType {
        val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        val t = prefs.getInt(LOCK_SCREEN_TYPE_KEY, 0)
        return LockScreenType.values()[t]
    }

    /**
     * Does nothing below API 23, or once the user has chosen the neutral "not show" button.
     */
    fun showLockScreenDialog(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }

        val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        val notShow = prefs.getBoolean(LOCK_SCREEN_DIALOG_NOT_SHOW_KEY, false)
        if (notShow) {
            return
        }

        val builder = AlertDialog.Builder(context)
        // Negative opens the FAQ, positive opens permission settings, and neutral stores the
        // not-show flag so later calls return before building the dialog.
        builder.setTitle(StringRes.lockScreenDialogTitle)
            .setMessage(StringRes.lockScreenDialogMessage)
            .setNegativeButton(StringRes.lockScreenDialogFaq) { dialog, _ ->
                dialog.dismiss()
                openFaq(context)
            }
            .setPositiveButton(StringRes.lockScreenDialogSettings) { _, _ ->
                openPermissionSettings(context)
            }
            .setNeutralButton(StringRes.lockScreenDialogNotShow) { _, _ ->
                disableLockScreenDialog(prefs)
            }
        builder.create().show()
    }

    private fun disableLockScreenDialog(prefs: SharedPreferences) {
        prefs.edit {
            putBoolean(LOCK_SCREEN_DIALOG_NOT_SHOW_KEY, true)
        }
    }

    private fun openPermissionSettings(context: Context) {
        val intent = Intent()

        // 优先尝试跳转MIUI的应用权限编辑页面，找不到该页面时跳转到系统的应用详情设置页
        intent.action = "miui.intent.action.APP_PERM_EDITOR"
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.putExtra("extra_pkgname", context.packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Resolving the action first means the vendor-specific screen is started only when some
        // activity handles it; otherwise the standard app details page for this package is opened.
        val list = context.packageManager.queryIntentActivities(
            intent,
            PackageManager.MATCH_DEFAULT_ONLY
        )
        if (list.size > 0) {
            context.startActivity(intent)
        } else {
            val i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            i.data = Uri.fromParts("package", context.packageName, null)
            context.startActivity(i)
        }
    }

    /**
     * Opens the FAQ URL with ACTION_VIEW, leaving the choice of handler, usually a browser, to the
     * system.
     */
    private fun openFaq(context: Context) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(faqUrl)))
    }
}
