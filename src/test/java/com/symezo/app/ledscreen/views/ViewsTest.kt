/*
 * Robolectric tests with native graphics that draw the app's custom views into real bitmaps and
 * check pixels or listener calls. Surface views get ShadowBitmapSurfaceView's holder, so a test
 * lays a view out, calls its surface callbacks itself to draw, and reads the frame with snapshot.
 * Other views draw onto canvases the test makes, or take touch and key events passed in directly.
 */
package com.symezo.app.ledscreen.views

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import app.priderel.model.BorderMarqueeData
import app.priderel.model.ClockConfig
import app.priderel.model.TextScrollData
import brushes.BrushFactory
import com.symezo.app.ledscreen.views.widget.BorderMarqueeConfigRow
import com.symezo.app.ledscreen.views.widget.TextSegmentedControlRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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
class ViewsTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Dark blue, unlike the yellow text and transparent 0, so exact-colour counts see only text.
     */
    private val bg = Color.rgb(0, 0, 0x60)

    /**
     * Counts pixels exactly equal to color in a band given as fractions of height; at height 200,
     * 0.3 to 0.7 is rows 60 to 139. Antialiased edge pixels don't match exactly and aren't
     * counted.
     */
    private fun rows(b: Bitmap, color: Int, from: Float, to: Float) =
        (0 until b.width).sumOf { x -> ((b.height * from).toInt() until (b.height * to).toInt()).count { b.getPixel(x, it) == color } }

    private fun clockFrame(config: ClockConfig): Bitmap {
        val view = ClockSurfaceView(activity)
        // Layout comes first: at zero width or height the holder's lockCanvas returns null and
        // nothing is drawn.
        view.layout(0, 0, 400, 200)
        view.surfaceCreated(view.holder)
        view.clockConfig = config
        view.drawFrame()
        view.surfaceDestroyed(view.holder)
        return (view.holder as ShadowBitmapSurfaceView.BitmapHolder).snapshot()!!
    }

    @Test
    fun clockDrawsTheTimeInItsConfigColoursAndTheDateWhenAsked() {
        val config = ClockConfig(Color.YELLOW, bg, showSecond = true, showDate = false, randomPosition = false)
        val time = clockFrame(config)
        assertEquals(bg, time.getPixel(2, 2))
        assertTrue(rows(time, Color.YELLOW, 0.3f, 0.7f) > 200)
        // At height 200 the band 0.72 to 1 is rows 144 to 199. It holds no yellow without the
        // date, while showDate puts over 50 yellow pixels into rows 144 to 179.
        assertEquals(0, rows(time, Color.YELLOW, 0.72f, 1f))
        assertTrue(rows(clockFrame(config.copy(showDate = true)), Color.YELLOW, 0.72f, 0.9f) > 50)
    }

    @Test
    fun staticTextScrollEndsAPassEveryFortyFrames() {
        val view = TextScrollView(activity)
        view.layout(0, 0, 400, 200)
        view.textScrollData = TextScrollData().apply { text = "A\nB"; direction = 2; singleRow = true; changeRowInterval = 1; fontSize = 50 }
        // Counted down on wrap-around frames; the await fails the test unless three arrive within
        // 20 seconds.
        val passes = CountDownLatch(3)
        view.onUpdateListener = object : TextScrollView.OnFrameListener {
            override fun onFrame(bitmap: Bitmap?, duration: Long, progress: Int, isWrapAround: Boolean) {
                if (isWrapAround) passes.countDown()
            }
        }
        view.surfaceCreated(view.holder)
        assertTrue(passes.await(20, TimeUnit.SECONDS))
        view.surfaceDestroyed(view.holder)
    }

    @Test
    fun borderMarqueeRedrawsItsBorderForANewCanvasSize() {
        fun marquee() = BorderMarqueeView().apply { config = BorderMarqueeData().apply { enabled = true; speed = 0f; widthRatio = 0.1f }; start() }
        fun frame(m: BorderMarqueeView, w: Int, h: Int): Bitmap {
            repeat(3) { m.draw(Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888))); Thread.sleep(200) }
            return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { m.draw(Canvas(it)) }
        }
        val resized = marquee().also { frame(it, 200, 100) }
        val fresh = marquee()
        // A marquee that drew at 200x100 must then draw at 400x200 exactly as one that never drew
        // smaller. sameAs compares every pixel, so anything left over from the old size fails it.
        assertTrue(frame(fresh, 400, 200).sameAs(frame(resized, 400, 200)))
        resized.stop(); fresh.stop()
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) =
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    @Test
    fun artBoardRecordsAStrokeIntoItsBackupAndUndoRemovesIt() {
        val board = ArtBoard(activity, Robolectric.buildAttributeSet().build())
        board.layout(0, 0, 300, 200)
        board.setCanvasWidth(900)
        board.setCanvasHeight(200)
        board.initBitmaps()
        board.setBrush(BrushFactory.createBrush(BrushFactory.defaultBrushId()))
        board.setBrushColor(Color.GREEN)
        board.setBrushSize(10f)
        touch(board, MotionEvent.ACTION_DOWN, 40f, 50f)
        touch(board, MotionEvent.ACTION_MOVE, 120f, 50f)
        // The stroke runs along y = 50 from x 40 to 200. Because x 180 lies past the last move,
        // the up event's segment must be drawn too, while (100, 80) is 30 pixels off a size-10
        // brush.
        touch(board, MotionEvent.ACTION_UP, 200f, 50f)
        assertEquals(Color.GREEN, board.getBackupBitmap()!!.getPixel(100, 50))
        assertEquals(Color.GREEN, board.getBackupBitmap()!!.getPixel(180, 50))
        assertEquals(0, board.getBackupBitmap()!!.getPixel(100, 80))
        board.undo()
        assertEquals(0, board.getBackupBitmap()!!.getPixel(100, 50))
    }

    /**
     * Walks depth first in child order; the destructuring below relies on this to get speed, width
     * and radius in layout order.
     */
    private fun seekBars(v: View): List<SeekBar> = when (v) {
        is SeekBar -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { seekBars(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun rowValuesSetFromCodeReachListenersAsTheCodeIntends() {
        val row = BorderMarqueeConfigRow(activity)
        val data = BorderMarqueeData().apply { speed = 3f; widthRatio = 0.05f; radiusRatio = 0.2f }
        var heard: BorderMarqueeData? = null
        row.setBorderMarqueeDataChanged { heard = it }
        row.setBorderMarqueeData(data)
        val (speed, width, radius) = seekBars(row)
        // Speed 3 shows as progress 2. This is the reverse of the key-press check below, which
        // stores progress plus one back into speed.
        assertEquals(listOf(2, 4, 20), listOf(speed.progress, width.progress, radius.progress))
        assertNull(heard)
        // A right key press counts as a user change; the row writes it into the data object it was
        // given and passes that same object on.
        speed.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        assertSame(data, heard)
        assertEquals(speed.progress + 1f, data.speed)

        val segments = TextSegmentedControlRow(activity)
        segments.segmentedTextArr = arrayOf("左", "中", "右")
        var index: Int? = null
        segments.onSegmentedSelected = { index = it }
        // Unlike the border row, setting the index from code here does notify the listener.
        segments.selectedIndex = 2
        assertNotNull(index)
        assertEquals(2, index)
    }
}
