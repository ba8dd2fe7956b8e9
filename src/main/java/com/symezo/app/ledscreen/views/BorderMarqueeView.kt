/*
 * Renders an animated gradient border into offscreen bitmaps on a background HandlerThread, and
 * copies the latest finished frame onto whatever canvas is passed to draw(). draw() runs on the
 * caller's thread: it records the canvas size, queues one redraw message and blits readyBitmap
 * while holding bitmapLock. drawFrame() runs on the handler thread: it rebuilds paints and shaders
 * when dirty, advances the sweep rotation, renders into drawBuffer, publishes that buffer as
 * readyBitmap and then swaps buffers. start() must run before draw() can produce anything, and
 * stop() ends the thread.
 */
package com.symezo.app.ledscreen.views

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import app.priderel.gradient.ColorUtils
import app.priderel.model.BorderMarqueeData

class BorderMarqueeView {

    private lateinit var mHandlerThread: HandlerThread
    private lateinit var mHandler: Handler

    /**
     * Reused for every frame and reset at the start of each one, because the LINEAR pass insets it
     * in place.
     */
    private val borderRect = RectF()
    private var shader: Shader? = null
    /**
     * Rotation in degrees, advanced by speed on each SWEEP frame; for example 350 + 15 wraps to 5.
     */
    private var sweepAngle = 0f

    private val borderPaint = Paint()
    /**
     * Erases pixels to transparent; drawFrame uses it to punch the inside out of a black fill.
     */
    private val clearPaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    private var glowPaints: List<Paint> = emptyList()
    private var glowFilter: BlurMaskFilter? = null

    private val rotationMatrix: Matrix = Matrix()

    private var viewWidth = 0
    private var viewHeight = 0

    /**
     * Set by the setters and by a size change in draw(); cleared by drawFrame once shaders match
     * the current config and size.
     */
    private var dirty = true

    private var offscreenCanvas: Canvas? = null
    /**
     * bufferA and bufferB are the same size; drawFrame renders into drawBuffer while draw() reads
     * readyBitmap, and after each swap the two point at different bitmaps.
     */
    private var bufferA: Bitmap? = null
    private var bufferB: Bitmap? = null
    private var drawBuffer: Bitmap? = null
    private var readyBitmap: Bitmap? = null
    /**
     * Guards readyBitmap between the handler thread and the thread that calls draw().
     */
    private val bitmapLock = Any()

    var style: GradientStyle = GradientStyle.SWEEP
        set(value) {
            field = value
            dirty = true
        }

    enum class GradientStyle {
        LINEAR, SWEEP,
    }

    var config: BorderMarqueeData? = null
        set(value) {
            field = value
            dirty = true
        }

    private fun drawFrame() {
        // Nothing is rendered until draw() has seen a real canvas size, and Bitmap.createBitmap
        // rejects zero dimensions.
        if (viewWidth == 0 || viewHeight == 0) return

        // The config may have been cleared on the UI thread since this frame was queued.
        val config = this.config ?: return
        // Both sizes scale with the view height; with widthRatio 0.02 and height 1000, stroke is
        // 20 and offset is 10, so a stroke centred on borderRect reaches exactly to the bitmap
        // edge.
        val stroke = config.widthRatio * viewHeight
        val radius = config.radiusRatio * viewHeight
        val offset = stroke / 2

        borderRect.set(
            offset,
            offset,
            viewWidth - offset,
            viewHeight - offset,
        )

        // Paints and shaders are rebuilt only after style or config is assigned or the canvas size
        // changes, not on every frame.
        if (dirty) {
            dirty = false
            borderPaint.apply {
                isDither = true
                isAntiAlias = true
                style = Paint.Style.STROKE
                color = config.primaryColor
                strokeWidth = stroke
                xfermode = null
            }

            when (style) {
                GradientStyle.SWEEP -> {

                    // The stops go from primary at 0 to accent by 0.5, hold accent until 0.75,
                    // then return to primary at 1, so the colours meet without a seam at 360
                    // degrees.
                    shader = SweepGradient(
                        (viewWidth / 2).toFloat(),
                        (viewHeight / 2).toFloat(),
                        intArrayOf(
                            config.primaryColor,
                            config.accentColor,
                            config.accentColor,
                            config.primaryColor,
                        ),
                        floatArrayOf(0f, 0.5f, 0.75f, 1f),
                    )
                }

                GradientStyle.LINEAR -> {
                    val colors = ColorUtils.generateGradient(
                        config.primaryColor,
                        config.accentColor,
                        true,
                    )
                    shader = LinearGradient(
                        0f,
                        0f,
                        viewWidth.toFloat(),
                        viewHeight.toFloat(),
                        colors.map { it.first }.toIntArray(),
                        colors.map { it.second }.toFloatArray(),
                        Shader.TileMode.CLAMP,
                    )

                    // The glow paints and the blur are built only for LINEAR and are sized from
                    // the current stroke.
                    glowPaints = createGlowPaints(stroke)

                    glowFilter = BlurMaskFilter(
                        offset,
                        BlurMaskFilter.Blur.NORMAL,
                    )
                }

                else -> {

                    shader = SweepGradient(
                        (viewWidth / 2).toFloat(),
                        (viewHeight / 2).toFloat(),
                        intArrayOf(
                            config.primaryColor,
                            config.accentColor,
                            config.accentColor,
                            config.primaryColor,
                        ),
                        floatArrayOf(0f, 0.5f, 0.75f, 1f),
                    )
                }
            }

            borderPaint.shader = shader
        }

        when (style) {
            GradientStyle.SWEEP -> {
                sweepAngle = (sweepAngle + config.speed) % 360

                rotationMatrix.reset()
                // Rotating the shader around the view centre moves the colour band around the
                // border.
                rotationMatrix.setRotate(sweepAngle, (viewWidth / 2).toFloat(), (viewHeight / 2).toFloat())
                shader!!.setLocalMatrix(rotationMatrix)
            }

            // LINEAR has no per-frame motion; its gradient stays still.
            GradientStyle.LINEAR -> {
            }
        }

        // The buffers are reallocated on the first frame and whenever the canvas size changes.
        val changed = bufferA == null ||
            bufferA?.width != viewWidth ||
            bufferA?.height != viewHeight

        if (changed) {
            bufferA = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
            bufferB = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)

            offscreenCanvas = Canvas()
            // After a reallocation, drawing starts again in bufferA.
            drawBuffer = bufferA
        }

        offscreenCanvas?.apply {
            // One Canvas is reused and pointed at whichever buffer is current.
            setBitmap(drawBuffer)
            drawColor(Color.BLACK)
            drawRect(borderRect, clearPaint)

            if (style == GradientStyle.LINEAR) {
                // This mutates borderRect: with height 1000 and stroke 20, an edge at 10 moves to
                // 30, and the black fill and clear are redone around the smaller rect.
                borderRect.inset(stroke, stroke)

                drawColor(Color.BLACK)
                drawRect(borderRect, clearPaint)

                // Stacked white strokes blurred by 8, 6 and 4 times the stroke (inner) and 2 and 1
                // times the stroke (normal).
                for (entry in glowPaints) {
                    entry.apply {
                        style = Paint.Style.STROKE
                        strokeWidth = stroke
                        isAntiAlias = true
                    }
                    drawRoundRect(borderRect, radius, radius, entry)
                }

                // Tint the white glow with the gradient.
                borderPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)
                // Filling the whole bitmap with MULTIPLY keeps the glow's shape but takes its
                // colour from the gradient.
                borderPaint.style = Paint.Style.FILL_AND_STROKE
                borderPaint.shader = shader
                drawRoundRect(
                    0f,
                    0f,
                    viewWidth.toFloat(),
                    viewHeight.toFloat(),
                    radius,
                    radius,
                    borderPaint,
                )
                // Later strokes must draw normally rather than multiply.
                borderPaint.xfermode = null

                borderPaint.apply {
                    color = Color.WHITE
                    style = Paint.Style.STROKE
                    maskFilter = glowFilter
                    shader = null
                }
                drawRoundRect(borderRect, radius, radius, borderPaint)

                // A sharp core stroke on top of the blurred halo drawn just before it.
                borderPaint.maskFilter = null
                drawRoundRect(borderRect, radius, radius, borderPaint)
            } else {
                drawRoundRect(borderRect, radius, radius, borderPaint)
            }
        }

        synchronized(bitmapLock) {
            // After this, the bitmap draw() may be blitting is never the one the next frame
            // renders into.
            readyBitmap = drawBuffer
        }

        // Next frame draws into the buffer that is not being shown.
        drawBuffer = if (readyBitmap == bufferA) bufferB else bufferA
    }

    fun stop() {
        // Requires start() first, otherwise accessing the lateinit property throws.
        mHandlerThread.quit()
    }

    fun draw(canvas: Canvas) {
        val config = this.config
        // A missing or disabled config draws nothing and queues no frames.
        if (config == null || !config.enabled) return

        // Returns before start() has created the handler.
        if (!::mHandler.isInitialized) return

        // A new size makes the next frame rebuild its shaders for the new canvas.
        if (viewWidth != canvas.width || viewHeight != canvas.height) dirty = true
        viewWidth = canvas.width
        viewHeight = canvas.height

        // Each call queues one render, so the bitmap drawn below is the frame finished for an
        // earlier call, and the animation advances only as often as draw() is called.
        mHandler.sendEmptyMessage(REDRAW_WHAT)

        // The lock is held during the blit so drawFrame cannot switch readyBitmap partway through.
        synchronized(bitmapLock) {
            this.readyBitmap?.also {
                canvas.drawBitmap(it, 0f, 0f, null)
            }
        }
    }

    /**
     * The blur radii scale with the stroke; a stroke of 20 gives 160, 120, 80, 40 and 20.
     */
    private fun createGlowPaints(width: Float): List<Paint> {
        return listOf(
            Paint().apply {
                color = Color.WHITE
                maskFilter = BlurMaskFilter(width * 8, BlurMaskFilter.Blur.INNER)
            },
            Paint().apply {
                color = Color.WHITE
                maskFilter = BlurMaskFilter(width * 6, BlurMaskFilter.Blur.INNER)
            },
            Paint().apply {
                color = Color.WHITE
                maskFilter = BlurMaskFilter(width * 4, BlurMaskFilter.Blur.INNER)
            },
            Paint().apply {
                color = Color.WHITE
                maskFilter = BlurMaskFilter(width * 2, BlurMaskFilter.Blur.NORMAL)
            },
            Paint().apply {
                color = Color.WHITE
                maskFilter = BlurMaskFilter(width * 1, BlurMaskFilter.Blur.NORMAL)
            },
        )
    }

    fun start() {
        mHandlerThread = HandlerThread("BorderMarquee").apply { start() }
        // The handler is bound to the background looper, so drawFrame never runs on the caller's
        // thread.
        mHandler = object : Handler(mHandlerThread.looper) {
            override fun handleMessage(msg: Message) {
                if (msg.what == REDRAW_WHAT) {
                    drawFrame()
                }
            }
        }
    }

    companion object {
        private const val REDRAW_WHAT = 0x00
    }
}
