/*
 * Robolectric tests of saved settings and the gradient helper. They cover TextScrollData defaults,
 * saving and its colour-interval index, and clock, border-marquee and float-window settings each
 * kept apart. They also check the hue path that ColorUtils.generateGradient takes.
 */
package app.priderel

import android.content.Context
import android.graphics.Color
import app.common.ColorRes
import app.common.StringRes
import app.priderel.gradient.ColorUtils
import app.priderel.model.BorderMarqueeData
import app.priderel.model.ClockConfigLoader
import app.priderel.model.DataId
import app.priderel.model.FloatViewData
import app.priderel.model.TextScrollData
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ModelsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun textScrollDataStartsFromItsDefaultsAndKeepsWhatIsSaved() {
        val d = TextScrollData.load(context)
        assertEquals(context.getString(StringRes.defaultScrollText), d.text)
        assertEquals(context.getColor(ColorRes.scrollFont), d.fontColor)
        assertEquals(65, d.fontSize)
        assertEquals(4, d.getChangeColorIntervalIndex())

        // Saved with interval 300, which must read back as index 2.
        d.text = "滚动"; d.speed = 0.5f; d.changeColorInterval = 300; d.isLongGradient = false; d.isItalic = true
        d.save(context)
        val back = TextScrollData.load(context)
        assertEquals("滚动", back.text)
        // A delta of 0 requires the float speed to round-trip exactly.
        assertEquals(0.5f, back.speed, 0f)
        assertEquals(2, back.getChangeColorIntervalIndex())
        assertTrue(back.isItalic && !back.isLongGradient)
        // Setting the interval alone changes the index, with no save: 250 gives 0.
        back.changeColorInterval = 250
        assertEquals(0, back.getChangeColorIntervalIndex())
    }

    @Test
    fun clockBorderAndFloatSettingsAreSavedEachInTheirOwnPlace() {
        val clock = ClockConfigLoader.loadClockConfig(context)
        assertEquals(context.getColor(ColorRes.clockText), clock.textColor)
        assertTrue(clock.showDate && clock.randomPosition && !clock.showSecond)
        // copy leaves clock as loaded, so the same copy serves as the expected value, and the
        // reload must equal it in every field.
        clock.copy(textColor = Color.RED, showSecond = true, randomPosition = false).save(context)
        assertEquals(clock.copy(textColor = Color.RED, showSecond = true, randomPosition = false),
            ClockConfigLoader.loadClockConfig(context))

        // Only the art-scroll entry is saved. The text-scroll entry must still read its defaults,
        // off and speed 3, so the two are stored apart.
        BorderMarqueeData.saveArtScroll(context, BorderMarqueeData().apply { enabled = true; speed = 7f; accentColor = Color.GREEN })
        val art = BorderMarqueeData.loadArtScroll(context)
        assertTrue(art.enabled)
        assertEquals(7f, art.speed, 0f)
        assertEquals(Color.GREEN, art.accentColor)
        val text = BorderMarqueeData.loadTextScroll(context)
        assertFalse(text.enabled)
        assertEquals(3f, text.speed, 0f)

        // Alphas 10 and 20 are saved for the LED window only; the clock window still loads 255 for
        // both.
        FloatViewData(10, 20, DataId.LedDataId()).save(context)
        val led = FloatViewData.load(context, DataId.LedDataId())
        assertEquals(10 to 20, led.fontAlpha to led.bgAlpha)
        val clockAlpha = FloatViewData.load(context, DataId.ClockDataId())
        assertEquals(255 to 255, clockAlpha.fontAlpha to clockAlpha.bgAlpha)
    }

    @Test
    fun generateGradientGoesTheLongWayRoundWhenTheFlagIsSet() {
        // The long way round the hue wheel runs from red at 0 down through magenta 300, blue 240,
        // cyan 180 and green 120 to yellow 60. That gives six stops, 0.2 apart.
        val long = ColorUtils.generateGradient(Color.RED, Color.YELLOW, true)
        assertArrayEquals(floatArrayOf(0f, 0.2f, 0.4f, 0.6f, 0.8f, 1f), long.map { it.second }.toFloatArray(), 1e-6f)
        assertEquals(listOf(Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW), long.map { it.first })

        // The short way has one midpoint at 0.5 whose hue is 30, halfway between red 0 and yellow
        // 60.
        val short = ColorUtils.generateGradient(Color.RED, Color.YELLOW, false)
        assertArrayEquals(floatArrayOf(0f, 0.5f, 1f), short.map { it.second }.toFloatArray(), 1e-6f)
        val hsv = FloatArray(3).also { Color.colorToHSV(short[1].first, it) }
        assertEquals(30f, hsv[0], 1f)
        assertEquals(listOf(Color.RED, Color.YELLOW), listOf(short[0].first, short[2].first))
    }
}
