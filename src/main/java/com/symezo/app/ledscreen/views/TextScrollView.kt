/*
 * Renders user text as an LED-style marquee on a SurfaceView. A background HandlerThread lays out
 * the lines and paints them into an off-screen bitmap with plain, glow or gradient styling. A
 * RenderThread paced to the display refresh rate scrolls that bitmap across the surface each
 * frame. Setters only mark the view dirty; drawFrame turns that into a rebuild request, and the
 * finished bitmap comes back through compositeBitmap and the volatile frameReady flag. Each frame
 * also draws the border marquee, can alternate with a flash bitmap, and, when a listener is set,
 * copies the frame into frameBitmap and reports progress and wrap-around.
 */
package com.symezo.app.ledscreen.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.WindowManager
import app.priderel.gradient.ColorUtils
import app.priderel.model.BorderMarqueeData
import app.priderel.model.TextScrollData
import java.util.Timer
import java.util.TimerTask
import kotlin.math.roundToInt

@Suppress("UNCHECKED_CAST")
class TextScrollView : SurfaceView, SurfaceHolder.Callback {
    companion object {
        private val TAG: String = TextScrollView::class.java.simpleName
    }

    /**
     * Receives each composed frame when a listener is set; duration is 16 ms scaled by timeScale,
     * progress is a 0–100 percentage and isWrapAround is the end-of-cycle flag.
     */
    interface OnFrameListener {
        fun onFrame(bitmap: Bitmap?, duration: Long, progress: Int, isWrapAround: Boolean)
    }

    /**
     * Alpha 0–255 applied to bgColor on the surface only; the frame handed to onUpdateListener
     * fills with bgColor unchanged.
     */
    var bgAlpha: Int = 255
        set(value) {
            field = value
            dirty = true
        }

    /**
     * Alpha for the text colour and the glow core; changing it forces a rebuild of the text
     * bitmap.
     */
    var fontAlpha: Int = 255
        set(value) {
            field = value
            dirty = true
        }

    /**
     * Replacing the data restarts or stops the colour-cycling timer and regenerates the gradient
     * stops only when isGradient is set, so otherwise the earlier colors stay. It then picks the
     * border gradient style and the typeface and marks the view dirty.
     */
    var textScrollData: TextScrollData = TextScrollData()
        set(value) {
            field = value
            if (value.changeColorEnable) {
                stopColorTimer()
                startColorTimer()
            } else {
                stopColorTimer()
            }
            if (textScrollData.isGradient) {
                colors = ColorUtils.generateGradient(
                    textScrollData.startColor,
                    textScrollData.endColor,
                    textScrollData.isLongGradient
                )
            }
            // Brush 2 gives a linear border gradient; every other brush value gives a sweep.
            mBorderMarquee.style =
                if (textScrollData.brush == 2) BorderMarqueeView.GradientStyle.LINEAR
                else BorderMarqueeView.GradientStyle.SWEEP
            typeface = Typeface.create(
                Typeface.DEFAULT,
                if (!textScrollData.isItalic) Typeface.NORMAL else Typeface.ITALIC
            )
            dirty = true
        }

    var borderMarqueeData: BorderMarqueeData?
        get() = mBorderMarquee.config
        set(value) {
            mBorderMarquee.config = value
        }

    var typeface: Typeface? = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        set(value) {
            field = value
            dirty = true
        }

    var onUpdateListener: OnFrameListener? = null

    /**
     * Size of the exported frame bitmap; 0 until drawFrame has allocated one on a dirty frame.
     */
    val bitmapWidth: Int
        get() = frameBitmap?.width ?: 0

    val bitmapHeight: Int
        get() = frameBitmap?.height ?: 0

    private val mHolder: SurfaceHolder = holder
    private lateinit var mPaint: Paint
    private lateinit var mWhitePaint: Paint
    private lateinit var mFlashPaint: Paint
    private var bgPaint: Paint? = null
    /**
     * MULTIPLY multiplies both alpha and colour, so filling a whole canvas with the gradient tints
     * only pixels already drawn and leaves transparent areas transparent.
     */
    private val multiplyPaint = Paint().also {
        it.xfermode = PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)
    }
    private var flashBitmap: Bitmap? = null
    private var flashSourceBitmap: Bitmap? = null
    private lateinit var mHandlerThread: HandlerThread
    private var handler: Handler? = null
    /**
     * Set from setters on any thread and read by the render thread, which turns it into a rebuild
     * request.
     */
    @Volatile
    private var dirty = false
    private var fontSize = 0f
    private var maxFontSize = 0f
    private var fontColorIndex = 0
    /**
     * The bitmap currently scrolled on screen; replaced by compositeBitmap when frameReady is
     * seen.
     */
    private var textBitmap: Bitmap? = null
    private var outlineBitmap: Bitmap? = null
    private var innerBlur: BlurMaskFilter? = null
    private var outerBlur: BlurMaskFilter? = null
    var fontColors: IntArray? = null
    /**
     * Left edge of the text bitmap in view coordinates, moved each frame by drawFrame.
     */
    private var scrollX = 0f
    /**
     * Message code shared by postUpdate and handleMessage.
     */
    private var updateWhat = 0
    private var timer: Timer? = null
    /**
     * Counts row changes; in single-row mode textIndex modulo the line count selects the shown
     * line.
     */
    private var textIndex = 0
    private var renderThread: RenderThread? = null
    /**
     * Scroll cycles finished since the last row change, compared with changeRowInterval.
     */
    private var cycleCounter = 0
    private var flashTicks = 0
    private var flashOn = false
    private lateinit var mBorderMarquee: BorderMarqueeView
    private var lineCount: Int = 1
    private var textWidth = 0f
    /**
     * Raised by the handler thread after the composite bitmaps are rebuilt and cleared by the
     * render thread once it takes them.
     */
    @Volatile
    private var frameReady = false
    /**
     * Full-view copy of each frame sent to onUpdateListener; reallocated at view size on every
     * dirty frame.
     */
    private var frameBitmap: Bitmap? = null
    private var frameCanvas: Canvas? = null
    private var frameNumber = 0L
    private var glowPaints: List<Paint> = emptyList()

    /**
     * Gradient stops as colour and position in 0..1, spread by a LinearGradient across the text
     * bitmap width.
     */
    var colors: Array<Pair<Int, Float>> = arrayOf(
        Pair(Color.parseColor("#1CD2FF"), 0f),
        Pair(Color.parseColor("#2b46ff"), 0.18f),
        Pair(Color.parseColor("#a63aff"), 0.35f),
        Pair(Color.parseColor("#ff4ad7"), 0.55f),
        Pair(Color.parseColor("#ff596a"), 0.76f),
        Pair(Color.parseColor("#FFBE68"), 1f)
    )

    private var flashCompositeBitmap: Bitmap? = null
    private var compositeBitmap: Bitmap? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    /**
     * Sets up the paints and border marquee, then starts the handler thread whose looper runs all
     * text layout and bitmap building away from the UI and render threads.
     */
    private fun init(context: Context) {
        mPaint = Paint().apply {
            isDither = true
            isAntiAlias = true
        }
        mWhitePaint = Paint(mPaint)
        mFlashPaint = Paint(mPaint)

        // CLEAR erases to transparent; every canvas is wiped with this paint before drawing.
        bgPaint = Paint().apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        mBorderMarquee = BorderMarqueeView()

        fontColors = ColorUtils.getRainbowColors()

        mHandlerThread = HandlerThread(TextScrollView::class.java.simpleName)
        mHandlerThread.start()

        handler = object : Handler(mHandlerThread.looper) {
            override fun handleMessage(message: Message) {
                if (message.what == updateWhat) {
                    val text = textScrollData.text
                    // A limit of 0 means no limit, so every line break splits. Example: "a\nb\n\n"
                    // gives a, b, "", "" and dropping trailing empties leaves a, b; empty text
                    // leaves no lines, width stays 0 and the builders set compositeBitmap to null.
                    val seq = Regex("\n").split(text!!, 0)
                    // Drop trailing empty lines
                    val lines = seq.indexOfLast { it.isNotEmpty() }
                        .takeIf { it >= 0 }
                        ?.let { seq.take(it + 1) } ?: emptyList()
                    var lineArray = lines.toTypedArray()

                    if (textScrollData.singleRow && lineArray.isNotEmpty()) {
                        lineArray = arrayOf(lineArray[textIndex % lineArray.size])
                    }
                    lineCount = lineArray.size

                    maxFontSize = getMaxFontSize()
                    // Scales the chosen size against the largest allowed size. Example: height 300
                    // at density 3 gives maxFontSize 60, and half the max size gives fontSize 30.
                    fontSize =
                        textScrollData.fontSize * 1.0f / TextScrollData.maxFontSize * maxFontSize
                    mPaint.textSize = fontSize
                    // Stroke thickens the glyphs by weight: fontWeight 50 at textSize 40 gives 50
                    // / 100 × 40 × 0.2 = 4 px.
                    val strokeWidth =
                        textScrollData.fontWeight * 1.0f / 100 * mPaint.textSize * 0.2f
                    mPaint.typeface = typeface
                    // Outline mode draws only the glyph strokes; otherwise the glyphs are filled
                    // and stroked.
                    mPaint.style = if (textScrollData.isFontOutline) Paint.Style.STROKE else Paint.Style.FILL_AND_STROKE
                    mPaint.strokeWidth = strokeWidth

                    mWhitePaint.typeface = typeface
                    mWhitePaint.style = mPaint.style
                    mWhitePaint.strokeWidth = strokeWidth

                    mFlashPaint.typeface = typeface
                    mFlashPaint.style = mPaint.style

                    var width = 0f
                    var height = 0f
                    var baseLineY = 0f

                    // Width ends as the widest line and height as the sum of line heights;
                    // baseLineY keeps the bounds centre of the last measured line, and every line
                    // is placed with it.
                    for (line in lineArray) {
                        val bound = Rect()
                        mPaint.getTextBounds(line, 0, line.length, bound)
                        if (bound.width() > width) width = bound.width().toFloat()
                        height += bound.height()
                        baseLineY = bound.exactCenterY()
                    }

                    textWidth = width

                    // Padding leaves room for the widest blur. Example: fontSize 30 gives
                    // glowRadius 3, so 24 px is added to each dimension.
                    val glowPadding = glowRadius(fontSize) * 8
                    val w = (width + glowPadding).roundToInt()
                    val h = (height + glowRadius(fontSize) * 8).roundToInt()

                    val color = textScrollData.fontColor
                    mPaint.color = Color.argb(fontAlpha, Color.red(color), Color.green(color), Color.blue(color))

                    val matrix = Matrix().apply { reset() }
                    when {
                        textScrollData.brush == 2 || textScrollData.brush == 1 ->
                            buildGlowFrame(width, w, h, lineArray, baseLineY, matrix)
                        textScrollData.brush == 0 ->
                            buildPlainFrame(width, w, h, lineArray, baseLineY, matrix)
                    }

                    // Raised only after the bitmaps are assigned, so the render thread reads
                    // finished results.
                    frameReady = true
                }
            }
        }

        mHolder.addCallback(this)
        mHolder.setFormat(PixelFormat.RGBA_8888)
    }

    /**
     * Base blur unit, a tenth of the font size; the other blur radii and the padding are multiples
     * of it.
     */
    private fun glowRadius(fontSize: Float): Float {
        return fontSize * 0.1f
    }

    private fun fillCanvas(canvas: Canvas, paint: Paint) {
        canvas.drawRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), paint)
    }

    /**
     * Centres the line horizontally by its measured advance. Subtracting baseLineY, the bounds
     * centre measured from the baseline and negative for glyphs above it, puts the glyph centre on
     * centerY.
     */
    private fun drawCenteredText(
        text: String,
        canvas: Canvas,
        paint: Paint,
        centerY: Float,
        baseLineY: Float,
    ) {
        val x = (canvas.width - paint.measureText(text)) / 2
        canvas.drawText(text, x, centerY - baseLineY, paint)
    }

    /**
     * Builds the glow bitmap. Solid colour: each line is drawn with the wide outer blur, then the
     * narrow inner blur, then a sharp core. Gradient: five white blurred layers form a halo; brush
     * 1 adds the core before the MULTIPLY fill so it is tinted, brush 2 adds it after so it stays
     * white, and a faint blurred pass softens the edges.
     */
    private fun buildGlowFrame(
        width: Float,
        w: Int,
        h: Int,
        lineArray: Array<String>,
        baseLineY: Float,
        matrix: Matrix,
    ) {
        if (width <= 0) {
            compositeBitmap = null
            return
        }

        val whiteTextAlpha = fontAlpha
        val blurRadius = glowRadius(fontSize)
        innerBlur = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL)
        outerBlur = BlurMaskFilter(glowRadius(fontSize) * 4, BlurMaskFilter.Blur.NORMAL)

        mPaint.maskFilter = innerBlur

        // The sharp core is white for brush 2 or gradient text, and the font colour for solid
        // brush 1.
        mWhitePaint.color = if (textScrollData.brush == 1) {
            if (textScrollData.isGradient) {
                Color.argb(whiteTextAlpha, 255, 255, 255)
            } else {
                val c = textScrollData.fontColor
                Color.argb(whiteTextAlpha, Color.red(c), Color.green(c), Color.blue(c))
            }
        } else {
            Color.argb(whiteTextAlpha, 255, 255, 255)
        }

        mWhitePaint.textSize = mPaint.textSize

        outlineBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val offCanvas = Canvas(outlineBitmap!!)

        offCanvas.drawRect(0f, 0f, offCanvas.width.toFloat(), offCanvas.height.toFloat(), bgPaint!!)

        // Faint white pass with a blur of 5% of the font size, drawn last on gradient lines.
        antiAliasPaint.maskFilter = BlurMaskFilter(fontSize * 0.05f, BlurMaskFilter.Blur.NORMAL)
        antiAliasPaint.color = Color.argb(100, 255, 255, 255)
        antiAliasPaint.textSize = mPaint.textSize
        antiAliasPaint.typeface = mPaint.typeface

        // Each line gets an equal band of the padded height. Example: h 120 with two lines gives
        // 60 px bands centred at 30 and 90.
        val lineHeight = offCanvas.height.toFloat() / lineCount

        generateGlowPaints(0f)
        // The gradient runs across the bitmap width from left to right; CLAMP holds the end
        // colours beyond the stops.
        multiplyPaint.shader = LinearGradient(
            0f,
            0f,
            offCanvas.width.toFloat(),
            0f,
            colors.map { it.first }.toIntArray(),
            colors.map { it.second }.toFloatArray(),
            Shader.TileMode.CLAMP
        )

        for (i in lineArray.indices) {
            val centerY = i * lineHeight + lineHeight / 2

            if (!textScrollData.isGradient) {
                mPaint.maskFilter = outerBlur
                drawCenteredText(
                    lineArray[i],
                    offCanvas,
                    mPaint,
                    centerY,
                    baseLineY
                )
                mPaint.maskFilter = innerBlur
                drawCenteredText(
                    lineArray[i],
                    offCanvas,
                    mPaint,
                    centerY,
                    baseLineY
                )
                drawCenteredText(
                    lineArray[i],
                    offCanvas,
                    mWhitePaint,
                    centerY,
                    baseLineY
                )
            } else {
                for (paint in glowPaints) {
                    paint.textSize = mPaint.textSize
                    paint.typeface = mPaint.typeface
                    drawCenteredText(
                        lineArray[i],
                        offCanvas,
                        paint,
                        centerY,
                        baseLineY
                    )
                }
                if (textScrollData.brush == 1) {
                    drawCenteredText(
                        lineArray[i],
                        offCanvas,
                        mWhitePaint,
                        centerY,
                        baseLineY
                    )
                }
                // Multiplies everything drawn so far on the canvas by the gradient, not only the
                // current line.
                fillCanvas(offCanvas, multiplyPaint)
                if (textScrollData.brush == 2) {
                    drawCenteredText(
                        lineArray[i],
                        offCanvas,
                        mWhitePaint,
                        centerY,
                        baseLineY
                    )
                }
                drawCenteredText(
                    lineArray[i],
                    offCanvas,
                    antiAliasPaint,
                    centerY,
                    baseLineY
                )
            }
        }

        compositeBitmap = Bitmap.createBitmap(
            outlineBitmap!!,
            0,
            0,
            outlineBitmap!!.width,
            outlineBitmap!!.height,
            matrix,
            true
        )
        // When flashing is off, flashCompositeBitmap is not rebuilt, and drawFrame does not use
        // it.
        if (isFlashEnabled()) {
            buildFlashFrame(w, h, offCanvas, bgPaint, lineHeight, lineArray, baseLineY, matrix)
        }
    }

    /**
     * Brush 0 draws each line once with mPaint and no blur; for gradients the text is drawn white
     * and then multiplied by the gradient.
     */
    private fun buildPlainFrame(
        width: Float,
        w: Int,
        h: Int,
        lineArray: Array<String>,
        baseLineY: Float,
        matrix: Matrix,
    ) {
        if (width <= 0) {
            compositeBitmap = null
            return
        }
        mPaint.maskFilter = null

        outlineBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val offCanvas = Canvas(outlineBitmap!!)
        offCanvas.drawRect(0f, 0f, offCanvas.width.toFloat(), offCanvas.height.toFloat(), bgPaint!!)

        val lineHeight = offCanvas.height.toFloat() / lineCount

        if (textScrollData.isGradient) {
            multiplyPaint.shader = LinearGradient(
                0f,
                0f,
                offCanvas.width.toFloat(),
                0f,
                colors.map { it.first }.toIntArray(),
                colors.map { it.second }.toFloatArray(),
                Shader.TileMode.CLAMP
            )
            // White text times the gradient gives exactly the gradient colour; mPaint.color is
            // reset to the font colour at the start of each rebuild.
            mPaint.color = Color.WHITE
        }

        for (i in lineArray.indices) {
            val centerY = i * lineHeight + lineHeight / 2
            drawCenteredText(lineArray[i], offCanvas, mPaint, centerY, baseLineY)
            if (textScrollData.isGradient) {
                fillCanvas(offCanvas, multiplyPaint)
            }
        }

        compositeBitmap = Bitmap.createBitmap(
            outlineBitmap!!,
            0,
            0,
            outlineBitmap!!.width,
            outlineBitmap!!.height,
            matrix,
            true
        )
        if (isFlashEnabled()) {
            buildFlashFrame(w, h, offCanvas, bgPaint, lineHeight, lineArray, baseLineY, matrix)
        }
    }

    /**
     * Draws the lines with an OUTER blur, which paints only the halo outside the glyph shapes, so
     * the flash bitmap shows a thin glowing outline in white or the font colour. It uses its own
     * bitmap and canvas and leaves offCanvas as it was.
     */
    private fun buildFlashFrame(
        w: Int,
        h: Int,
        offCanvas: Canvas,
        bgPaint: Paint?,
        lineHeight: Float,
        lineArray: Array<String>,
        baseLineY: Float,
        matrix: Matrix,
    ): Canvas {
        flashSourceBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        if (textScrollData.isGradient) {
            mFlashPaint.color = Color.WHITE
        } else {
            mFlashPaint.color = textScrollData.fontColor
        }
        mFlashPaint.maskFilter = BlurMaskFilter(2f, BlurMaskFilter.Blur.OUTER)
        mFlashPaint.textSize = mPaint.textSize
        val flashCanvas = Canvas(flashSourceBitmap!!)
        flashCanvas.drawRect(
            0f,
            0f,
            flashSourceBitmap!!.width.toFloat(),
            flashSourceBitmap!!.height.toFloat(),
            bgPaint!!
        )

        for (i in lineArray.indices) {
            val centerY = i * lineHeight + lineHeight / 2
            drawCenteredText(lineArray[i], flashCanvas, mFlashPaint, centerY, baseLineY)
        }
        flashCompositeBitmap = Bitmap.createBitmap(
            flashSourceBitmap!!,
            0,
            0,
            flashSourceBitmap!!.width,
            flashSourceBitmap!!.height,
            matrix,
            true
        )
        return flashCanvas
    }

    private val antiAliasPaint: Paint = Paint().apply {
        isAntiAlias = true
    }

    /**
     * Screens at density 2 or less allow a third of the view height, denser ones a fifth. Example:
     * height 600 at density 2 gives 200. Before layout the height is 0, and so is the result.
     */
    private fun getMaxFontSize(): Float {
        val scale = resources.displayMetrics.density
        return if (scale <= 2) height * 1f / 3
        else {
            height * 1f / 5
        }
    }

    /**
     * Five white layers from widest to narrowest: two at 6 radii, one at 4, then 2 and 1 radii
     * plus extraRadius, so the widest halo is painted twice. The call in buildGlowFrame passes 0f.
     */
    private fun generateGlowPaints(extraRadius: Float = 0f) {
        Log.d(TAG, "generateGlowPaints ${glowRadius(fontSize) * 8}")
        val radius = glowRadius(fontSize)
        val paint1 = Paint().apply {
            color = Color.WHITE
            maskFilter = BlurMaskFilter(radius * 6, BlurMaskFilter.Blur.NORMAL)
        }

        val paint2 = Paint().apply {
            color = Color.WHITE
            maskFilter = BlurMaskFilter(radius * 6, BlurMaskFilter.Blur.NORMAL)
        }

        val paint3 = Paint().apply {
            color = Color.WHITE
            maskFilter = BlurMaskFilter(radius * 4, BlurMaskFilter.Blur.NORMAL)
        }

        val paint4 = Paint().apply {
            color = Color.WHITE
            maskFilter = BlurMaskFilter(radius * 2 + extraRadius, BlurMaskFilter.Blur.NORMAL)
        }

        val paint5 = Paint().apply {
            color = Color.WHITE
            maskFilter = BlurMaskFilter(radius + extraRadius, BlurMaskFilter.Blur.NORMAL)
        }

        // Сохранение всех слоев свечения
        glowPaints = listOf(paint1, paint2, paint3, paint4, paint5)
    }

    /**
     * Flashing applies only to static text in direction 2; the scrolling directions ignore the
     * flash setting.
     */
    private fun isFlashEnabled(): Boolean {
        return textScrollData.flash && textScrollData.direction == 2
    }

    /**
     * Drops any queued rebuild first, so requests made close together collapse into one
     * handleMessage pass.
     */
    private fun postUpdate() {
        handler!!.removeMessages(updateWhat)
        handler!!.sendEmptyMessage(updateWhat)
    }

    /**
     * Cycles the solid font colour through fontColors every changeColorInterval ms, starting at
     * once. The task posts to the UI thread, and Timer rejects a period of zero or less with
     * IllegalArgumentException. Example: with 7 colours and index 6, ++6 % 7 wraps to 0.
     */
    private fun startColorTimer() {
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                post {
                    // Gradient text keeps its gradient, so the cycle is skipped.
                    if (textScrollData.isGradient) return@post
                    val index = ++fontColorIndex % fontColors!!.size
                    fontColorIndex = index
                    textScrollData.fontColor = fontColors!![index]
                    dirty = true
                }
            }
        }, 0, textScrollData.changeColorInterval.toLong())
    }

    private fun stopColorTimer() {
        timer?.run {
            cancel()
            timer = null
        }
    }

    /**
     * Clears pending rebuilds, stops the timer and ends the handler thread's looper; the render
     * thread is stopped separately in surfaceDestroyed.
     */
    override fun onDetachedFromWindow() {
        handler!!.removeCallbacksAndMessages(null)
        stopColorTimer()
        mHandlerThread.quit()
        super.onDetachedFromWindow()
    }

    /**
     * An empty view-sized bitmap lets frames run and progress count before the first rebuild, and
     * scrollX starts at the right edge inside the padding.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        textBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        scrollX = width - paddingRight.toFloat()
        dirty = true
    }

    /**
     * Runs on the render thread once per tick under a lock on mHolder. A dirty flag becomes a
     * rebuild request and a fresh export bitmap, and finished rebuilds are picked up through
     * frameReady. It then moves scrollX for the direction, clears and fills the background, draws
     * the text or flash bitmap and the border, reports to the listener, and advances the row after
     * enough cycles.
     */
    fun drawFrame(timeScale: Float) {
        synchronized(mHolder) {
            // No canvas means the surface is not ready, so the frame is skipped.
            val canvas = mHolder.lockCanvas() ?: return
            textScrollData.text ?: run {
                mHolder.unlockCanvasAndPost(canvas)
                return
            }

            // A setter that fires after this check is caught on the next frame, because dirty is
            // read again then.
            if (dirty) {
                postUpdate()
                dirty = false
                frameBitmap = null
                frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                frameCanvas = Canvas(frameBitmap!!)
            }

            frameNumber++

            if (frameReady) {
                textBitmap = compositeBitmap
                flashBitmap = flashCompositeBitmap
                frameReady = false
            }

            textBitmap?.let { bitmap ->
                val progress: Int
                var end = false

                when (textScrollData.direction) {
                    0 -> {
                        // Leftward: each frame moves width × speed × timeScale. Example: width
                        // 1000 and speed 0.005 at 120 Hz (timeScale 0.5) move 2.5 px; once the
                        // bitmap's right edge passes the left edge it restarts at the right and
                        // end is set.
                        scrollX -= width * textScrollData.speed * timeScale
                        if (scrollX < -bitmap.width) {
                            scrollX = (width - paddingRight).toFloat()
                            end = true
                        }
                        // Share of the full path travelled. Example: width 1000, no padding,
                        // bitmap 500 and scrollX 250 give 750 / 1500 × 100 = 50.
                        progress = ((width.toFloat() - paddingRight - scrollX) * 1.0f /
                                (width - paddingRight + bitmap.width) * 100).toInt()
                    }
                    1 -> {
                        // Rightward: once past the right edge the bitmap restarts just off the
                        // left edge at -bitmap.width.
                        scrollX += width * textScrollData.speed * timeScale
                        if (scrollX > width) {
                            scrollX = -bitmap.width.toFloat()
                            end = true
                        }
                        progress = ((scrollX + bitmap.width) * 1.0f /
                                (width - paddingRight + bitmap.width) * 100).toInt()
                    }
                    2 -> {
                        progress = 100
                        // Static mode keeps the bitmap centred. The end flag is raised on frame
                        // 40 counted since frameNumber was last reset, and the count restarts.
                        scrollX = (width / 2 - bitmap.width / 2).toFloat()
                        end = frameNumber == 40L
                        if (end) frameNumber = 0L
                    }
                    else -> {
                        // Unknown directions leave scrollX where it is and report progress 0.
                        progress = 0
                    }
                }

                // Vertically centres the bitmap; a bitmap taller than the view gets a negative
                // top.
                val bitmapTop = (height / 2 - bitmap.height / 2).toFloat()

                // Clearing first lets bgAlpha below 255 show through the surface.
                canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), bgPaint!!)
                val bgColor = textScrollData.bgColor
                canvas.drawColor(Color.argb(bgAlpha, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor)))

                if (!isFlashEnabled()) {
                    canvas.drawBitmap(bitmap, scrollX, bitmapTop, null)
                    onUpdateListener?.let { listener ->
                        val frameCanvas = this.frameCanvas!!
                        frameCanvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), bgPaint!!)
                        frameCanvas.drawColor(textScrollData.bgColor)
                        frameCanvas.drawBitmap(bitmap, scrollX, bitmapTop, null)
                        mBorderMarquee.draw(frameCanvas)
                        // Example: timeScale 0.5 reports (16 × 0.5) = 8 ms.
                        listener.onFrame(frameBitmap, (16 * timeScale).toInt().toLong(), progress, end)
                    }
                } else {
                    // Toggle the flash state roughly once per second
                    flashTicks++
                    if (flashTicks * 16 > 1000) {
                        // The first product over 1000 is 63 × 16 = 1008, so the toggle comes every
                        // 63 frames, about one second at 60 Hz and half a second at 120 Hz.
                        flashTicks = 0
                        flashOn = !flashOn
                    }

                    // Local copy so the null check holds while it is drawn.
                    val flashBitmap = flashBitmap
                    if (flashOn && flashBitmap != null) {
                        canvas.drawBitmap(flashBitmap, scrollX, bitmapTop, null)
                        onUpdateListener?.let { listener ->
                            val frameCanvas = this.frameCanvas!!
                            frameCanvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), bgPaint!!)
                            frameCanvas.drawColor(textScrollData.bgColor)
                            frameCanvas.drawBitmap(flashBitmap, scrollX, bitmapTop, null)
                            mBorderMarquee.draw(frameCanvas)
                            listener.onFrame(frameBitmap, (16 * timeScale).toInt().toLong(), progress, end)
                        }
                    } else {
                        canvas.drawBitmap(bitmap, scrollX, bitmapTop, null)
                        onUpdateListener?.let { listener ->
                            val frameCanvas = this.frameCanvas!!
                            frameCanvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), bgPaint!!)
                            frameCanvas.drawColor(textScrollData.bgColor)
                            frameCanvas.drawBitmap(bitmap, scrollX, bitmapTop, null)
                            mBorderMarquee.draw(frameCanvas)
                            listener.onFrame(frameBitmap, (16 * timeScale).toInt().toLong(), progress, end)
                        }
                    }
                }

                // The border is drawn last so it sits over the text.
                mBorderMarquee.draw(canvas)

                // The counter rises only on frames where end is set. Example: with
                // changeRowInterval 3 the third wrap advances textIndex and requests a rebuild, so
                // single-row mode moves to the next line.
                if (end && ++cycleCounter >= textScrollData.changeRowInterval) {
                    textIndex++
                    cycleCounter = 0
                    postUpdate()
                }
            } ?: run {
                // Without a text bitmap only the background colour is shown.
                canvas.drawColor(textScrollData.bgColor)
            }

            mHolder.unlockCanvasAndPost(canvas)
        }
    }

    /**
     * Places the text just off-screen for the direction, four frames of movement at timeScale 1
     * beyond the edge, or centred for static mode. It then forces a rebuild and restarts the
     * 40-frame count.
     */
    fun resetScrollPosition() {
        when (textScrollData.direction) {
            0 -> scrollX = width + width * textScrollData.speed * 4
            1 -> scrollX = -textWidth - width * textScrollData.speed * 4
            2 -> {
                if (textBitmap != null) {
                    scrollX = (width / 2 - textBitmap!!.width / 2).toFloat()
                } else {
                    scrollX = (width / 2 - textWidth / 2)
                }
            }
        }
        dirty = true
        frameNumber = 0L
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        dirty = true
    }

    /**
     * The render thread starts with the surface, and dirty makes its first frame request a
     * rebuild.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        renderThread = RenderThread()
        renderThread!!.start()
        dirty = true
        mBorderMarquee.start()
    }

    /**
     * setRunning ends the loop, interrupt wakes a sleeping thread and join waits, so no render
     * frame is running when this callback returns.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        mBorderMarquee.stop()
        renderThread?.run {
            setRunning(false)
            interrupt()
            try {
                join()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            renderThread = null
        }
    }

    /**
     * Calls drawFrame in a loop and sleeps the rest of each frame slot.
     */
    inner class RenderThread : Thread() {
        @Volatile
        private var running = true
        fun setRunning(running: Boolean) {
            this.running = running
        }

        override fun run() {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val refreshRate = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                context.display.refreshRate
            } else {
                windowManager.defaultDisplay.refreshRate
            }
            // Pace frames to the display refresh rate, scaled against 60 fps
            val maxFps = refreshRate.coerceIn(30f, 240f)
            // Example: 90 Hz gives frameTime 11 ms after truncation and timeScale 0.667, so
            // movement per second matches 60 Hz.
            val frameTime = (1000f / maxFps).toLong()
            val timeScale = 60f / maxFps

            while (running) {
                val start = System.currentTimeMillis()
                drawFrame(timeScale)
                val elapsed = System.currentTimeMillis() - start
                val wait = frameTime - elapsed
                // A frame that overruns its slot starts the next one at once; an interrupt during
                // sleep ends the loop.
                if (wait > 0) {
                    try {
                        sleep(wait)
                    } catch (e: InterruptedException) {
                        break
                    }
                }
            }
        }
    }
}
