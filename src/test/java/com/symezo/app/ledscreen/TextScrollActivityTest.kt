/*
 * Robolectric tests of the text-scroll editor, opened through the home screen's button. Edits made
 * through its controls reach the live preview and the saved TextScrollData. Tapping the preview
 * starts the player, which draws the text, while the border option blocks playback without VIP.
 * The lock-screen switch toggles the text type, and the floating window follows the alpha sliders
 * and closes on pause. Controls are found by a recursive search inside their rows and driven as a
 * user would. The controller and activity are lazy, so each test builds the screen only when first
 * used. The window is hidden after each test because FloatViewManager keeps it beyond one test.
 */
package com.symezo.app.ledscreen

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.priderel.model.BorderMarqueeData
import app.priderel.model.DataId
import app.priderel.model.FloatViewData
import app.priderel.model.TextScrollData
import com.sevenheaven.iosswitch.ShSwitchView
import com.symezo.app.ledscreen.views.ShadowBitmapSurfaceView
import com.symezo.app.ledscreen.views.TextScrollView
import floatview.FloatViewManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class TextScrollActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /** The screen as the home screen's text-scroll button starts it. */
    private val controller by lazy {
        val home = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // Pops every launch the home screen made at startup, so the next popped intent is the one
        // from the button click.
        while (shadowOf(home).nextStartedActivity != null) Unit
        home.findViewById<View>(R.id.textScrollButton).performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(TextScrollActivity::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(TextScrollActivity::class.java, intent)
    }
    /**
     * The first access starts the screen; later accesses, and controller.pause, act on that same
     * instance.
     */
    private val activity by lazy { controller.setup().get() }
    private val preview get() = activity.findViewById<TextScrollView>(R.id.textScrollView)

    @After
    fun closeWindow() = FloatViewManager.getView(TextScrollActivity.FLOAT_VIEW_ID)?.hide() ?: Unit

    /**
     * Depth-first search: returns the view itself when it has the type, otherwise the first match
     * among its children in order, or null for a leaf that does not match.
     */
    private fun <T : View> find(v: View, type: Class<T>): T? = if (type.isInstance(v)) type.cast(v)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), type) } }

    /** Taps the switch of a SwitchRow, as the user does. */
    private fun tap(id: Int) = find(activity.findViewById(id), ShSwitchView::class.java)!!.performClick()

    /** Drags the seek bar of a SeekBarRow to the progress, as the user does. */
    private fun drag(id: Int, progress: Int) {
        val bar = find(activity.findViewById(id), SeekBar::class.java)!!
        bar.progress = progress
        // The listener is called directly with fromUser = true, as a real drag reports it; setting
        // progress alone is not relied on to reach the screen's handler.
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, progress, true)
    }

    @Test
    fun aChangeReachesThePreviewAndIsSaved() {
        activity.findViewById<EditText>(R.id.textEdit).setText("你好")
        drag(R.id.fontSizeSeekBar, 40)
        drag(R.id.changeColorIntervalSeekBar, 1)
        tap(R.id.gradientSwitch)
        // The same values are checked both in the preview's live data and in what
        // TextScrollData.load reads back from storage.
        for (d in listOf(preview.textScrollData, TextScrollData.load(app))) {
            assertEquals("你好", d.text)
            // Pins the screen's slider mapping: font slider 40 becomes fontSize 70, and interval
            // slider 1 becomes changeColorInterval 200.
            assertEquals(70, d.fontSize)
            assertEquals(200, d.changeColorInterval)
            assertTrue(d.isGradient)
        }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.gradientColorRow).visibility)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = [ShadowBitmapSurfaceView::class])
    fun thePreviewTapPlaysTheSavedDataAndTheBorderNeedsVip() {
        // A returning user, who agreed to the privacy dialog at an earlier start, sees no dialog before the player.
        app.getSharedPreferences("PrivacyDialog", 0).edit().putBoolean("agreed", true).commit()
        activity.findViewById<EditText>(R.id.textEdit).setText("HI")
        preview.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        val player = Robolectric.buildActivity(TextScrollPlayActivity::class.java, intent).setup().get()
        val view = player.findViewById<TextScrollView>(R.id.textScrollButton)
        assertEquals("HI", view.textScrollData.text)
        // The system creates the surface; the player's render thread draws the text in its font colour.
        val surface = view.holder as ShadowBitmapSurfaceView.BitmapHolder
        // The test plays the system's part and announces the surface to every registered callback,
        // which starts the render thread.
        surface.callbacks.forEach { it.surfaceCreated(surface) }
        val drawn = { f: Bitmap -> (0 until f.width).any { x -> (0 until f.height).any { f.getPixel(x, it) == view.textScrollData.fontColor } } }
        // Polls every 50 ms for up to 20 s, because drawing happens on another thread; the
        // assertion fails the test once the deadline passes.
        val deadline = System.currentTimeMillis() + 20000
        while (surface.snapshot()?.let(drawn) != true) {
            assertTrue(System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        }
        // Reporting the surface destroyed stops the drawing before the border part of the test.
        surface.callbacks.forEach { it.surfaceDestroyed(surface) }

        tap(R.id.borderSwitch)
        // Turning the border on is saved even without VIP; only playing is blocked, so no activity
        // is started and the locked message is shown instead.
        assertTrue(BorderMarqueeData.loadTextScroll(app).enabled)
        preview.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.border_marquee_locked),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun theLockScreenSwitchSetsTheTextType() {
        // Each tap flips the switch: the first sets the lock-screen type to Text, and the second
        // sets it back to None.
        tap(R.id.lockScreenSwitch)
        assertEquals(LedScreenConfig.LockScreenType.Text, LedScreenConfig.getLockScreenType(app))
        tap(R.id.lockScreenSwitch)
        assertEquals(LedScreenConfig.LockScreenType.None, LedScreenConfig.getLockScreenType(app))
    }

    @Test
    fun theFloatWindowFollowsTheAlphaSlidersAndHidesOnPauseWithoutVip() {
        // Overlay permission is granted so the float switch can open its window.
        ShadowSettings.setCanDrawOverlays(true)
        tap(R.id.floatViewSwitch)
        val window = FloatViewManager.getView(TextScrollActivity.FLOAT_VIEW_ID)!!
        val view = window.contentView as TextScrollView
        drag(R.id.floatViewFontAlphaSeekBar, 100)
        drag(R.id.floatViewBgAlphaSeekBar, 50)
        assertEquals(100, view.fontAlpha)
        assertEquals(50, view.bgAlpha)
        // The alphas are saved under the text screen's DataId and read back as the pair (100, 50).
        val saved = FloatViewData.load(app, DataId.TextDataId())
        assertEquals(100 to 50, saved.fontAlpha to saved.bgAlpha)
        activity.findViewById<EditText>(R.id.textEdit).setText("悬浮")
        assertEquals("悬浮", view.textScrollData.text)
        // Without VIP, pausing closes the float window and hides its sliders.
        controller.pause()
        assertNull(FloatViewManager.getView(TextScrollActivity.FLOAT_VIEW_ID))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.floatViewFontAlphaSeekBar).visibility)
    }
}
