/*
 * Renders LEDScreenSurfaceView on its own render thread through a bitmap-backed surface shadow and
 * samples the finished frames at the centre of each dot. frames() sets up the view and starts
 * drawing by announcing the surface. It gathers frames in OnUpdateListener, which runs on the
 * render thread, and a latch tells the test thread when enough have arrived. The tests check which
 * dots are lit, drawing after the view is re-attached, row changes in single-row mode, blank text
 * and the effect of each mode. They also check the scroll direction.
 */
package com.symezo.app.ledscreen.views

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.FrameLayout
import app.priderel.gradient.ColorUtils
import com.symezo.app.ledscreen.views.LEDScreenSurfaceView.Orientation
import com.symezo.app.ledscreen.views.LEDScreenSurfaceView.PointType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowBitmapSurfaceView::class])
class LedScreenSurfaceViewTest {
    private val fg = Color.RED
    private val bg = Color.rgb(0x20, 0x20, 0x80)
    /**
     * At the 640×320 layout used below, this gives a grid of 32×16 = 512 dots.
     */
    private val cell = 20 // 320 px high at resolution 16 gives r = 10

    /** Runs the view on its own render thread and returns [count] consecutive composed frames. */
    private fun frames(count: Int = 1, given: LEDScreenSurfaceView? = null, setup: LEDScreenSurfaceView.() -> Unit = {}): List<Bitmap> {
        // Builds a fresh view in a started activity unless the test passes one it has already
        // prepared.
        val view = given ?: LEDScreenSurfaceView(Robolectric.buildActivity(Activity::class.java).setup().get())
        view.layout(0, 0, 640, 320)
        // Anti-aliasing is off so the sampled dot centres hold exact colours for the equality
        // checks.
        view.antiAlias = false
        view.foregroundColor = fg
        view.bgColor = bg
        view.orientation = Orientation.CNETER
        view.text = "H"
        view.setup()
        val frames = ArrayList<Bitmap>()
        val done = CountDownLatch(1)
        view.onUpdateListener = object : LEDScreenSurfaceView.OnUpdateListener {
            override fun onUpdate(backendBitmap: Bitmap?, delay: Long, progress: Int, isStep: Boolean) {
                // Frames count once they show text; the frame before a wrap ends the run.
                if (done.count == 0L) return
                // A frame counts only when some dot is neither the background nor black.
                if (dots(backendBitmap!!).any { it != bg && it != Color.BLACK }) {
                    // A copy is kept so the stored frame no longer depends on the view's bitmap
                    // once the callback returns.
                    frames += backendBitmap.copy(Bitmap.Config.ARGB_8888, false)
                    if (frames.size == count) done.countDown()
                }
                // A step that comes before enough frames are collected drops the ones gathered so
                // far, so the returned frames are consecutive within one pass.
                if (isStep && done.count != 0L) frames.clear()
            }
        }
        view.surfaceCreated(view.holder)
        // Fails the test if the requested frames are not collected within 20 s.
        assertTrue(done.await(20, TimeUnit.SECONDS))
        view.surfaceDestroyed(view.holder)
        return frames
    }

    private fun frame(setup: LEDScreenSurfaceView.() -> Unit = {}) = frames(1, setup = setup)[0]

    /** The colour at the centre of each dot. */
    private fun dots(b: Bitmap) = (0 until b.height / cell).flatMap { y ->
        (0 until b.width / cell).map { x -> b.getPixel(x * cell + cell / 2, y * cell + cell / 2) }
    }

    /**
     * Returns the mean left edge of the columns with at least one dot in the foreground colour;
     * with no such column, average gives NaN.
     */
    private fun litX(b: Bitmap): Double {
        val xs = (0 until b.width step cell).filter { x -> (0 until b.height step cell).any { b.getPixel(x + cell / 2, it + cell / 2) == fg } }
        return xs.average()
    }

    @Test
    fun rendersTextAsLitDotsOnTheBackground() {
        val dots = dots(frame())
        val lit = dots.count { it == fg }
        // Every dot must be either lit or background, and between 5 and 100 of the 512 dots are
        // lit.
        assertTrue(lit in 5..100)
        assertEquals(dots.size, lit + dots.count { it == bg })
    }

    @Test
    fun aViewAttachedAgainStillDrawsItsText() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity)
        activity.setContentView(root)
        val view = LEDScreenSurfaceView(activity)
        root.addView(view)
        root.removeView(view)
        root.addView(view)
        assertTrue(dots(frames(given = view)[0]).contains(fg))
    }

    @Test
    fun singleRowModeMovesToTheNextRowAfterEachIntervalOfPasses() {
        val view = LEDScreenSurfaceView(Robolectric.buildActivity(Activity::class.java).setup().get())
        view.layout(0, 0, 640, 320)
        view.text = "H\nI"
        view.singleRowMode = true
        view.changeRowInterval = 2
        view.orientation = Orientation.LEFT
        view.step = 8
        val rows = ArrayList<Int>()
        val done = CountDownLatch(5)
        view.onUpdateListener = object : LEDScreenSurfaceView.OnUpdateListener {
            override fun onUpdate(backendBitmap: Bitmap?, delay: Long, progress: Int, isStep: Boolean) {
                // Records the current line once per pass; with changeRowInterval 2, the line
                // advances after every two passes, giving 0, 0, 1, 1, 2.
                if (isStep && done.count > 0) rows += view.currentLine.also { done.countDown() }
            }
        }
        view.surfaceCreated(view.holder)
        assertTrue(done.await(20, TimeUnit.SECONDS))
        view.surfaceDestroyed(view.holder)
        assertEquals(listOf(0, 0, 1, 1, 2), rows)
    }

    @Test
    fun textOfSpacesLightsNoDot() {
        val view = LEDScreenSurfaceView(Robolectric.buildActivity(Activity::class.java).setup().get())
        view.text = " "
        val b = view.textBitmap!!
        // Only the bitmap's top row is checked, and each of its pixels must be fully transparent,
        // with a value of 0.
        assertTrue((0 until b.width).all { b.getPixel(it, 0) == 0 })
    }

    @Test
    fun eachModeChangesThePicture() {
        val plain = frame()
        val shapes = listOf(PointType.RECT, PointType.HEART, PointType.STAR).map { t -> frame { pointType = t } }
        (shapes + plain).forEachIndexed { i, a -> shapes.drop(i + 1).forEach { assertFalse(a.sameAs(it)) } }
        assertFalse(plain.sameAs(shapes[0]))

        val gradient = dots(frame {
            colors = ColorUtils.generateGradient(Color.GREEN, Color.BLUE, false)
            gradientMode = true
        }).filter { it != bg }
        // In gradient mode, no lit dot has the plain foreground colour, and the lit dots have more
        // than one colour.
        assertFalse(gradient.contains(fg))
        assertTrue(gradient.toSet().size > 1)

        // For two-line text, single-row mode gives a different picture from the default mode.
        assertFalse(frame { text = "H\nI" }.sameAs(frame { text = "H\nI"; singleRowMode = true }))
    }

    @Test
    fun orientationSetsTheScrollDirection() {
        // With a 100 interval, the lit columns' mean position moves left between two consecutive
        // frames for LEFT and right for RIGHT.
        val left = frames(2) { orientation = Orientation.LEFT; interval = 100 }
        assertTrue(litX(left[1]) < litX(left[0]))
        val right = frames(2) { orientation = Orientation.RIGHT; interval = 100 }
        assertTrue(litX(right[1]) > litX(right[0]))
    }
}
