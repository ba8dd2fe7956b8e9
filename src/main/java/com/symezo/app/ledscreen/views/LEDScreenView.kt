/*
 * Shows text as an LED dot matrix on a plain View. Each draw fills the view black, paints a grid
 * of background dots in bgColor, rasterizes the text into a bitmap exactly resolution pixels tall
 * and draws one dot per bitmap pixel, in that pixel's color. getR sizes the dots so resolution
 * rows fill the view height. The setters only store a value and post an invalidate; onDraw
 * rebuilds every bitmap from the current fields.
 */
package com.symezo.app.ledscreen.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View

class LEDScreenView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private var bgColor: Int = 0

    /**
     * Number of dot rows, and also the text bitmap's height and text size in pixels.
     */
    private var resolution: Int = 0
    private var textBitmap: Bitmap? = null
    /**
     * Row-major ARGB copy of textBitmap, filled by renderText and read by onDraw at index j + i *
     * width.
     */
    private var textPixels: IntArray? = null
    private var moving = false // is moving char, false if static

    private var startColumn: Int = 0
    private // is left to right if true, otherwise right to left
    var isLeft2Right: Boolean = false

    private var backgroundBitmap: Bitmap? = null

    private val mPaint = Paint()

    private var mText: String? = null

    /**
     * Used only when rasterizing text; edge pixels then carry partial alpha and come out as dimmer
     * dots.
     */
    private var isAntiAlias = true

    private var interval: Int = 0
    private var isDirty = false// flag of repainting

    init {
        mPaint.style = Paint.Style.FILL
        // Each dot is a hard-edged circle.
        mPaint.isAntiAlias = false
    }

    fun getBgColor(): Int {
        return bgColor
    }

    fun setBgColor(bgColor: Int) {
        this.bgColor = bgColor
        postInvalidate()
    }

    fun getResolution(): Int {
        return resolution
    }

    fun setResolution(resolution: Int) {
        this.resolution = resolution
        postInvalidate()
    }

    private var foregroundColor: Int = 0

    fun getForegroundColor(): Int {
        return foregroundColor
    }

    fun setForegroundColor(foregroundColor: Int) {
        this.foregroundColor = foregroundColor
        postInvalidate()
    }

    fun getInterval(): Int {
        return interval
    }

    fun setInterval(interval: Int) {
        this.interval = interval
        postInvalidate()
    }

    fun getText(): String? {
        return mText
    }

    fun setText(mText: String?) {
        this.mText = mText
        postInvalidate()
    }

    /**
     * render text to bitmap
     *
     * @param text which will to render
     * @return bitmap
     */
    private fun renderText(text: String?): Bitmap? {
        // Null or empty text yields no bitmap, and onDraw then draws only the background dots.
        if (TextUtils.isEmpty(text) || text!!.length == 0) {
            return null
        }
        val height = resolution
        val paint = Paint()
        // With the text size equal to the bitmap height, each pixel row of the glyphs becomes one
        // row of dots.
        paint.setTextSize(height.toFloat())
        paint.setTextAlign(Paint.Align.LEFT)
        paint.setAntiAlias(isAntiAlias)

        val rect = Rect()
        paint.getTextBounds(text, 0, text.length, rect)
        Log.d(TAG, "WIDTH: " + rect.width())
        // Text of spaces alone has no ink, hence no width: it still gets one column, with no dot lit.
        val bm = Bitmap.createBitmap(rect.width().coerceAtLeast(1), height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bm)

        paint.setColor(foregroundColor)

        // A baseline of height / 2 - exactCenterY puts the middle of the ink on the middle row of
        // the bitmap.
        canvas.drawText(text, 0f, (height / 2 - rect.exactCenterY()), paint)

        // recode color of pixels in bitmap
        val pixels = IntArray(bm.width * bm.height)
        bm.getPixels(pixels, 0, bm.width, 0, 0, bm.width, bm.height)
        textPixels = pixels
        return bm
    }

    //init background bitmap with circle
    private fun createBackgroundBitmap(): Bitmap {
        val bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bm)

        val paint = Paint()
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = false
        paint.color = bgColor
        // Circles of radius r are packed edge to edge, with centers at r, 3r, 5r and so on, across
        // and down; r = 10 gives 10, 30, 50.
        val circleMargin = getR()
        var y = circleMargin
        // draw circles
        for (i in 0 until resolution) {
            var x = circleMargin
            for (j in 0 until width / circleMargin * 2) {
                canvas.drawCircle(x.toFloat(), y.toFloat(), circleMargin.toFloat(), paint)
                x += circleMargin * 2
            }
            y += circleMargin * 2
        }
        Log.d(TAG, "r: " + getR())
        Log.d(TAG, "y: " + y)
        return bm
    }

    private fun getR(): Int {
        // Half of one row's height, rounded to the nearest integer: a height of 320 at resolution
        // 16 gives 10 + 0.5, so 10, and a height of 300 gives 9.375 + 0.5, so 9.
        val d = height * 1.0f / (resolution * 1.0f) / 2.0f + 0.5f
        return d.toInt()
    }

    override fun isDirty(): Boolean {
        return isDirty
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.BLACK)

        if (backgroundBitmap == null) {
            backgroundBitmap = createBackgroundBitmap()
        }
        backgroundBitmap = createBackgroundBitmap()
        canvas.drawBitmap(backgroundBitmap!!, 0f, 0f, null)

        textBitmap = renderText(mText)

        if (textBitmap == null) {
            Log.d(TAG, "mTextBitmap is null")
            return
        } else {
            // Shifts the text one dot to the right, leaving the first column of background dots
            // bare.
            startColumn = 1
        }

        val r = getR()
        // draw text
        var dotMargin = r
        // With r = 10, text column 0 lands at x = 30 and column 1 at x = 50.
        var x = dotMargin + startColumn * dotMargin * 2
        var y = r
        for (i in 0 until textBitmap!!.height) {
            for (j in 0 until textBitmap!!.width) {
                // Pixels that would fall past the right edge are skipped for the rest of the row.
                if (x > width) {
                    break
                }
                // A transparent pixel draws an invisible dot, so the background dot under it stays
                // visible.
                mPaint.color = textPixels!![j + i * textBitmap!!.width]
                canvas.drawCircle(x.toFloat(), y.toFloat(), r.toFloat(), mPaint)
                x += dotMargin * 2
            }
            dotMargin = r
            // Each row starts again at the first text column.
            x = dotMargin + startColumn * dotMargin * 2
            y += dotMargin * 2
        }
    }

    fun setAntiAlias(antiAlias: Boolean) {
        isAntiAlias = antiAlias
        postInvalidate()
    }

    fun setIsDirty(dirty: Boolean) {
        isDirty = dirty
        postInvalidate()
    }

    fun setLeft2Right(left2Right: Boolean) {
        isLeft2Right = left2Right
        postInvalidate()
    }

    fun setMoving(moving: Boolean) {
        this.moving = moving
        postInvalidate()
    }

    companion object {
        private val TAG = LEDScreenView::class.java.simpleName
    }
}
