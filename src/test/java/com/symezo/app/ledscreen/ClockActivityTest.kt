/*
 * Checks the clock screen, started with the intent the home button sends. One test shows that a
 * toggled setting is stored on pause and that tapping the clock view starts ClockPlayActivity. The
 * other opens the floating clock window, pushes colour and alpha changes into it, then closes it
 * from its own frame and checks that the screen resets.
 */
package com.symezo.app.ledscreen

import android.view.View
import app.common.ViewIds
import app.priderel.model.ClockConfigLoader
import com.symezo.app.ledscreen.views.ClockSurfaceView
import com.symezo.app.ledscreen.views.widget.ColorListRow
import com.symezo.app.ledscreen.views.widget.SwitchRow
import floatview.FloatViewManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSettings
import android.widget.SeekBar
import android.widget.TextView

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ClockActivityTest {
    /**
     * Built from the home button's intent and set up on first use; a reads the same activity.
     */
    private val controller by lazy { Robolectric.buildActivity(ClockActivity::class.java, fromHome(R.id.clockButton)).setup() }
    private val a by lazy { controller.get() }

    @Test
    fun settingsSaveOnPauseAndThePreviewStartsThePlayer() {
        // The stored value is read before the toggle, so the test checks a flip rather than a
        // fixed value.
        val showSecond = ClockConfigLoader.loadClockConfig(a).showSecond
        tapSwitch(a.findViewById(ViewIds.switchD))
        controller.pause()
        assertEquals(!showSecond, ClockConfigLoader.loadClockConfig(a).showSecond)

        a.findViewById<View>(ViewIds.clockView).performClick()
        assertEquals(ClockPlayActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun floatSwitchShowsTheClockWindowAndClosingResetsIt() {
        ShadowSettings.setCanDrawOverlays(true)
        val switch = a.findViewById<SwitchRow>(ViewIds.switchC)
        tapSwitch(switch)
        val shown = FloatViewManager.getView(3)!!.contentView as ClockSurfaceView
        // The hue3 colour chosen in the colour row must reach the floating clock's config as its
        // text colour.
        val hue = a.getColor(common.R.color.hue3)
        a.findViewById<ColorListRow>(ViewIds.colorListRow).onColorSelected(hue)
        assertEquals(hue, shown.clockConfig!!.textColor)
        val fontAlpha = findIn(a.findViewById(ViewIds.speedRow), SeekBar::class.java)!!
        // The listener is called directly with progress 128 and fromUser true; the window's
        // fontAlpha must become 128.
        shadowOf(fontAlpha).onSeekBarChangeListener.onProgressChanged(fontAlpha, 128, true)
        assertEquals(128, shown.fontAlpha)

        // The close control is the first TextView found in the frame that holds the clock view.
        val frame = shown.parent as View
        findIn(frame, TextView::class.java)!!.performClick()
        assertNull(FloatViewManager.getView(3))
        assertFalse(switch.isOn)
        // After closing, the switch is off and the brightness row is hidden.
        assertEquals(View.GONE, a.findViewById<View>(ViewIds.brightnessRow).visibility)
    }
}
