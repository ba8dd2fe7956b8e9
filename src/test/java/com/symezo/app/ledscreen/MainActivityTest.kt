/*
 * Tests the caption editor screen and holds shared helpers that the other screen tests call. The
 * helpers cover finding views in a tree, building the intent the home button sends, tapping a
 * row's switch, and waiting on worker threads or conditions while running the main looper. The
 * tests edit text and settings and check that each change reaches the LED preview and is saved on
 * pause. They also check the preview tap's guards, the floating LED window, and GIF export with
 * cancel, a failed write and sharing. For the export tests, a bitmap-backed SurfaceHolder plays
 * the system's surface.
 */
package com.symezo.app.ledscreen

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.common.ColorRes
import app.common.StringRes
import app.common.ViewIds
import app.init.LedDbHelper
import app.init.freshLedDbHelper
import app.priderel.gradient.ColorUtils
import com.sevenheaven.iosswitch.ShSwitchView
import com.symezo.app.ledscreen.views.LEDScreenSurfaceView
import com.symezo.app.ledscreen.views.widget.SeekBarRow
import com.symezo.app.ledscreen.views.widget.SwitchRow
import com.symezo.app.ledscreen.views.widget.TextSegmentedControlRow
import com.symezo.app.ledscreen.views.widget.TwoColorSelectionRow
import floatview.FloatViewManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import javax.imageio.ImageIO

/**
 * Depth-first and pre-order: the root is tested first, then each child subtree in order. It
 * returns the first view of the type that passes test, or null when none does.
 */
fun <T : View> findIn(root: View, type: Class<T>, test: (T) -> Boolean = { true }): T? {
    if (type.isInstance(root) && test(type.cast(root)!!)) return type.cast(root)
    if (root is ViewGroup) for (i in 0 until root.childCount) findIn(root.getChildAt(i), type, test)?.let { return it }
    return null
}

/** The intent the home screen's button sends, so a screen starts as the app starts it. */
fun fromHome(buttonId: Int): Intent {
    val home = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
    // Drains the intents the home screen starts by itself during setup, so the intent read below
    // is the button's.
    while (shadowOf(home.get()).nextStartedActivity != null) Unit
    home.get().findViewById<View>(buttonId).performClick()
    val intent = shadowOf(home.get()).nextStartedActivity
    // The home activity is torn down so it does not stay alive next to the screen under test.
    home.pause().stop().destroy()
    return intent
}

/** A user's tap on a row's switch. */
fun tapSwitch(row: SwitchRow) {
    findIn(row, ShSwitchView::class.java)!!.performClick()
}

/** A tap that starts a worker thread, waiting until that thread has ended and the main looper ran what it posted. */
fun tapAndJoin(view: View) {
    // Threads alive before the click are excluded, so only those the tap started are joined, each
    // for at most 10 s.
    val before = Thread.getAllStackTraces().keys
    view.performClick()
    (Thread.getAllStackTraces().keys - before).forEach { it.join(10000) }
    // Runs whatever the joined threads posted to the main looper, so their results show up in the
    // views.
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Up to 1000 rounds of idling the main looper, checking, then sleeping 10 ms, which is about 10 s
 * plus looper time. It throws AssertionError when the condition never holds.
 */
fun waitFor(condition: () -> Boolean) {
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    /**
     * Only built here; start() sets it up after the database has been reset.
     */
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java, fromHome(R.id.captionScrollButton)) }
    private val a: MainActivity get() = controller.get()
    private val led get() = a.findViewById<LEDScreenSurfaceView>(ViewIds.ledScreenView)
    private val edit get() = a.findViewById<EditText>(ViewIds.editText)
    /**
     * Reads the first stored row again on each call, so it reflects what the last pause saved.
     */
    private fun storedConfig() = LedDbHelper.obtain(a).allLedText!![0]

    @Before
    fun start() {
        freshLedDbHelper()
        controller.setup()
    }

    @Test
    fun typingChangesThePreviewAndTheSavedConfig() {
        // Non-ASCII text must reach the preview and be stored unchanged.
        edit.setText("你好 LED")
        assertEquals("你好 LED", led.text)
        controller.pause()
        assertEquals("你好 LED", storedConfig().text)
    }

    @Test
    fun withNoStoredTextTheEditorStillWorksAndSavesIt() {
        // The first activity is torn down and the led_text table emptied, so the second activity
        // starts with no stored row.
        controller.pause().stop().destroy()
        LedDbHelper.obtain(a).writableDatabase.delete("led_text", null, null)
        val second = Robolectric.buildActivity(MainActivity::class.java, fromHome(R.id.captionScrollButton)).setup()
        second.get().findViewById<EditText>(ViewIds.editText).setText("新")
        assertEquals("新", second.get().findViewById<LEDScreenSurfaceView>(ViewIds.ledScreenView).text)
        second.pause()
        // Saving creates exactly one row holding the typed text.
        assertEquals("新", LedDbHelper.obtain(a).allLedText!!.single().text)
    }

    @Test
    fun basicAndColourSettingsReachThePreview() {
        val speed = findIn(a.findViewById<SeekBarRow>(ViewIds.speedSeekBar), SeekBar::class.java)!!
        shadowOf(speed).onSeekBarChangeListener.onProgressChanged(speed, 10, true)
        // Progress 10 is expected to give an interval of 100, and on pause it is stored as speed
        // 100.
        assertEquals(100, led.interval)

        // The short gradient direction holds when colour 1 changes.
        a.findViewById<TextSegmentedControlRow>(ViewIds.gradientDirectionGroup).selectedIndex = 1
        a.findViewById<TwoColorSelectionRow>(ViewIds.gradientColorRow).onColor1Changed(Color.RED)
        // The expected gradient runs from red to the fixed second colour with the long-gradient
        // flag false, which is what direction index 1 selects.
        assertTrue(ColorUtils.generateGradient(Color.RED, Color.parseColor("#FFBE68"), false).contentEquals(led.colors))

        a.findViewById<View>(ViewIds.colorSettingsButton).performClick()
        // Idling lets the colour settings view appear before its preset is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        a.findViewById<View>(ViewIds.colorPreset2).performClick()
        val preset = a.getColor(ColorRes.preset2Foreground)
        assertEquals(preset, led.foregroundColor)
        controller.pause()
        assertEquals(100, storedConfig().speed)
        assertEquals(preset, storedConfig().fontColor)
        assertFalse(storedConfig().isLongGradient)
    }

    @Test
    fun previewTapChecksTextAndGradientThenStartsThePlayer() {
        edit.setText("")
        led.performClick()
        // Empty text shows the hint toast instead of starting the player.
        assertEquals(a.getString(StringRes.emptyTextHint), ShadowToast.getTextOfLatestToast())

        edit.setText("A")
        val gradient = a.findViewById<SwitchRow>(ViewIds.gradientSwitch)
        // With the gradient switch on, the tap shows the VIP-only dialog and starts no activity.
        tapSwitch(gradient)
        led.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(a.getString(StringRes.gradientVipOnly), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        assertNull(shadowOf(a).nextStartedActivity)

        tapSwitch(gradient)
        led.performClick()
        // With the gradient off again, the tap starts LEDScreenActivity with the stored row's id.
        val started = shadowOf(a).nextStartedActivity
        assertEquals(LEDScreenActivity::class.java.name, started.component!!.className)
        assertEquals(storedConfig().id, started.getIntExtra(LedScreenConfig.ledTextIdExtra, -1))
    }

    @Test
    fun floatSwitchShowsTheLedWindowAndClosingResetsIt() {
        // Overlay permission is granted so the float window can be created.
        ShadowSettings.setCanDrawOverlays(true)
        edit.setText("FLOAT")
        val switch = a.findViewById<SwitchRow>(ViewIds.floatViewSwitch)
        tapSwitch(switch)
        val shown = FloatViewManager.getView(0)!!.contentView as LEDScreenSurfaceView
        assertEquals("FLOAT", shown.text)
        assertEquals(led.foregroundColor, shown.foregroundColor)
        edit.setText("MIRROR")
        // Later edits mirror into the already open window.
        assertEquals("MIRROR", shown.text)
        // Colour cycling turned off stops in the window too.
        val cycle = a.findViewById<SwitchRow>(ViewIds.changeColorSwitch)
        // Sleeps in 100 ms steps and idles the main looper after each, so 300 gives three rounds.
        fun wait(ms: Long) = repeat((ms / 100).toInt()) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }
        tapSwitch(cycle)
        wait(300)
        tapSwitch(cycle)
        val colour = shown.foregroundColor
        wait(1500)
        // With cycling off, the window's colour stays the same through 1.5 s of idling.
        assertEquals(colour, shown.foregroundColor)

        findIn(shown.parent as View, TextView::class.java)!!.performClick()
        assertNull(FloatViewManager.getView(0))
        assertFalse(switch.isOn)

        tapSwitch(switch)
        controller.pause()
        // A window opened again is removed when the screen pauses.
        assertNull(FloatViewManager.getView(0))
    }

    /** Plays the system's part: a surface whose canvas draws into a bitmap. */
    private class BitmapHolder(val w: Int, val h: Int) : SurfaceHolder {
        private val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        /**
         * Each call wraps the same bitmap in a new Canvas, so every frame is drawn into one
         * bitmap; unlockCanvasAndPost does nothing.
         */
        override fun lockCanvas() = Canvas(bitmap)
        override fun lockCanvas(dirty: Rect?) = Canvas(bitmap)
        override fun unlockCanvasAndPost(canvas: Canvas) {}
        override fun addCallback(callback: SurfaceHolder.Callback?) {}
        override fun removeCallback(callback: SurfaceHolder.Callback?) {}
        override fun isCreating() = false
        override fun setType(type: Int) {}
        override fun setFixedSize(width: Int, height: Int) {}
        override fun setSizeFromLayout() {}
        override fun setFormat(format: Int) {}
        override fun setKeepScreenOn(screenOn: Boolean) {}
        override fun getSurfaceFrame() = Rect(0, 0, w, h)
        /**
         * No real Surface exists; only the canvas calls are served.
         */
        override fun getSurface(): Surface? = null
    }

    @Test
    fun gifButtonWritesAnAnimatedGifAndASecondTapCancels() {
        edit.setText("GIF")
        led.interval = 100
        val holder = BitmapHolder(led.width, led.height)
        led.surfaceCreated(holder)
        // Waits until getBackendBitmap stops throwing, that is, until the preview has something to
        // export.
        waitFor { runCatching { led.getBackendBitmap() }.isSuccess }
        val button = a.findViewById<Button>(ViewIds.saveImageButton)
        val folder = LedScreenConfig.getPicturesFolder(a)
        // Lists only the .gif files in the pictures folder, so a cancelled run must leave none.
        fun gifs() = folder.listFiles()!!.filter { it.name.endsWith(".gif") }

        button.performClick()
        // A percent sign on the button means encoding is running; the second tap then cancels it.
        waitFor { button.text.endsWith("%") }
        button.performClick()
        waitFor { button.text == a.getString(StringRes.saveGif) }
        assertEquals(a.getString(StringRes.gifCancelled), ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<Any>(), gifs())

        led.orientation = LEDScreenSurfaceView.Orientation.RIGHT
        val progress = ArrayList<Int>()
        // Collects each percentage the button shows, to check afterwards that progress was
        // reported in the range 0 to 100.
        button.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (s.endsWith("%")) progress.add(s.toString().removeSuffix("%").toInt())
            }
        })
        button.performClick()
        waitFor { a.fragmentManager.findFragmentByTag("GifShareDialog") != null }
        led.surfaceDestroyed(holder)
        // As on a device, the public Pictures folder lies in the external storage the share URI is built from.
        ShadowEnvironment.setExternalStorageDirectory(folder.parentFile!!.parentFile!!.toPath())
        val dialog = a.fragmentManager.findFragmentByTag("GifShareDialog") as android.app.DialogFragment
        dialog.dialog!!.findViewById<View>(ViewIds.shareButton).performClick()
        // The started chooser wraps the real share intent in EXTRA_INTENT, and its stream must be
        // a content URI.
        val shared = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content", shared.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.scheme)
        assertTrue(progress.isNotEmpty() && progress.all { it in 0..100 })
        val reader = ImageIO.getImageReadersByFormatName("gif").next()
        reader.input = ImageIO.createImageInputStream(gifs().single())
        // More than one frame shows the GIF is animated.
        assertTrue(reader.getNumImages(true) > 1)
    }

    @Test
    fun aGifThatCannotBeWrittenGivesTheEditorBackAndTheNextTapEncodes() {
        edit.setText("GIF")
        val holder = BitmapHolder(led.width, led.height)
        led.surfaceCreated(holder)
        waitFor { runCatching { led.getBackendBitmap() }.isSuccess }
        val button = a.findViewById<Button>(ViewIds.saveImageButton)
        val folder = LedScreenConfig.getPicturesFolder(a)
        // The pictures folder is replaced by an empty file of the same name, so no GIF can be
        // created inside it.
        folder.deleteRecursively()
        folder.writeText("")
        tapAndJoin(button)
        // After the failed write, the editor is enabled again and the loading view hidden.
        assertTrue(edit.isEnabled)
        assertEquals(View.GONE, a.findViewById<View>(ViewIds.loadingView).visibility)

        // With the file removed, the next tap starts encoding again; the second tap cancels so no
        // run is left going.
        folder.delete()
        button.performClick()
        waitFor { button.text.endsWith("%") }
        button.performClick()
        waitFor { button.text == a.getString(StringRes.saveGif) }
        led.surfaceDestroyed(holder)
    }
}
