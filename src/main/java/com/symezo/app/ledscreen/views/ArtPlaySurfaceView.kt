/*
 * Scrolls a bitmap from right to left across a SurfaceView on a background thread and draws a
 * border marquee over each frame. RenderThread loops redraw() then step(). redraw locks the
 * surface, rescales a newly set bitmap to the content height, draws the slice chosen by
 * scrollOffset and, when an OnUpdateListener is set, repeats the frame into an off-screen bitmap
 * and reports it with a progress percentage. step then moves scrollOffset left and wraps it. The
 * holder object is the frame lock shared by redraw, the bitmap setter and resetScroll, and
 * surfaceCreated and surfaceDestroyed start and stop the thread.
 */
package com.symezo.app.ledscreen.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import app.priderel.model.BorderMarqueeData

class ArtPlaySurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    SurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {
    private val holder = getHolder()

    // Setting a new bitmap requests a rescale on the next redraw
    var bitmap: Bitmap? = null
        set(value) {
            // Under the frame lock, so a rescale in progress cannot overwrite the new bitmap.
            synchronized(holder) {
                field = value
                needsRescale = true
            }
        }
    /**
     * Pixels scrollOffset moves left on each step(), which runs once per rendered frame.
     */
    var stepLength = 3

    /**
     * When false, step() pins scrollOffset to 0 on every frame, so the bitmap stays still.
     */
    var isScrolling: Boolean = true

    fun setScroll(scroll: Boolean) {
        isScrolling = scroll
    }

    var onUpdateListener: OnUpdateListener? = null

    private var renderThread: RenderThread? = null

    private val paint = Paint()
    private val bounds = RectF()
    private val path = Path()

    private var needsRescale = false
    /**
     * The bitmap's x maps to screen x = bitmapX - paddingLeft + scrollOffset; the offset starts at
     * width - paddingRight and decreases until the whole bitmap has passed.
     */
    private var scrollOffset = 0
    /**
     * Off-screen copy of each frame handed to onUpdateListener; the same instance is redrawn and
     * passed on every frame until resetScroll drops it.
     */
    private var backendBitmap: Bitmap? = null
    private var backendCanvas: Canvas? = null

    /**
     * Set only by the step() that wrapped; since run() calls redraw() before step(), the following
     * frame reports it and the next step() clears it.
     */
    private var wrapped: Boolean = false

    private val bitmapPaint = Paint()

    private val clearMode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

    // Handler on the main looper
    private val mainHandler = Handler(context.mainLooper)

    // Border Marquee View for rendering border animations
    private val borderMarquee = BorderMarqueeView()

    init {
        holder.addCallback(this)
        holder.setFormat(PixelFormat.RGBA_8888)

        bitmapPaint.setDither(false)
    }

    /**
     * Example: width 200, paddingRight 0, bitmap width 300, stepLength 3: the offset falls 200,
     * 197, … to -301, the first value <= -300, then jumps back to 200 with wrapped set.
     */
    private fun step() {
        wrapped = false
        if (isScrolling) {
            scrollOffset -= stepLength
            bitmap?.run {
                if (scrollOffset <= -width) {
                    scrollOffset = this@ArtPlaySurfaceView.width - paddingRight
                    wrapped = true
                }
            }
        } else {
            scrollOffset = 0
        }
    }

    /**
     * Holds the holder lock for the whole frame, so changes from the bitmap setter and resetScroll
     * land between frames, never mid-frame.
     */
    fun redraw() {
        synchronized(holder) {
            var lockedCanvas: Canvas? = null
            try {
                holder.lockCanvas()?.let { holderCanvas ->
                    lockedCanvas = holderCanvas
                    // Check if bitmap is not null before dereferencing
                    if (bitmap == null) {
                        // If bitmap is null, just fill the canvas with black and return
                        holderCanvas.drawColor(Color.BLACK)
                        holder.unlockCanvasAndPost(holderCanvas)
                        // This return leaves redraw itself, because let and synchronized are
                        // inline, so the unlock further down is not reached a second time.
                        return
                    }

                    // Scale bitmap only if needed and not null
                    if (needsRescale) {
                        bitmap?.let { currentBitmap ->
                            if (currentBitmap.height != height) {
                                needsRescale = false
                                // A newly scaled bitmap restarts scrolling from the right edge.
                                scrollOffset = width - paddingRight

                                // Log before rescaling
                                Log.d(TAG, "scale mBitmap height $height")

                                // Rescale the bitmap and update it
                                bitmap = scaleBitmap(currentBitmap, height - paddingBottom - paddingTop)
                                // The bitmap setter above has just set needsRescale back to true;
                                // clearing it again stops the next frame from scaling the already
                                // scaled bitmap.
                                needsRescale = false

                                // Log the new height after scaling
                                Log.d(TAG, "new bitmap height ${bitmap?.height ?: -1}")
                            }
                        }
                    }

                    if (onUpdateListener != null && backendBitmap == null) {
                        // Lazily create the backend bitmap for the update listener
                        backendBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                        backendBitmap?.let {
                            backendCanvas = Canvas(it)
                        }
                    }

                    // Proceed with drawing if bitmap is valid
                    val currentBitmap = bitmap
                    holderCanvas.drawColor(Color.BLACK)

                    holderCanvas.save()
                    val src = Rect()
                    // Source and destination have the same size, so the copy is 1:1, only shifted
                    // by scrollOffset.
                    src.set(paddingLeft - scrollOffset, 0, paddingLeft - scrollOffset + width, height)
                    val dst = Rect(0, 0, width, height)
                    currentBitmap?.let { bmp ->
                        holderCanvas.drawBitmap(bmp, src, dst, bitmapPaint)
                    }
                    holderCanvas.restore()

                    // Draw border marquee on top of everything
                    try {
                        borderMarquee.draw(holderCanvas)
                    } catch (e: Exception) {
                        Log.w(TAG, "Error drawing border marquee: ${e.message}")
                    }

                    // Ensure progress calculation only when bitmap is valid
                    if (currentBitmap != null) {
                        // Reduces to (width - paddingRight - scrollOffset) / (width - paddingRight
                        // + bitmapWidth) * 100. Example: width 200, padding 0, bitmap 300 gives
                        // offset 200 → 0%, 0 → 40%, -300 → 100%.
                        val progress =
                            (width - paddingRight + currentBitmap.width - (scrollOffset + currentBitmap.width)) * 1f /
                                    (width - paddingRight + currentBitmap.width) * 100

                        // Draw backend only if everything is valid
                        if (onUpdateListener != null && backendCanvas != null && backendBitmap != null) {
                            backendCanvas!!.drawColor(Color.BLACK)

                            val backendSrc = Rect()
                            backendSrc.set(paddingLeft - scrollOffset, 0, paddingLeft - scrollOffset + width, height)
                            val backendDst = Rect(0, 0, width, height)
                            backendCanvas!!.drawBitmap(currentBitmap, backendSrc, backendDst, bitmapPaint)

                            // Draw border marquee on backend canvas too
                            try {
                                borderMarquee.draw(backendCanvas!!)
                            } catch (e: Exception) {
                                Log.w(TAG, "Error drawing border marquee to backend: ${e.message}")
                            }

                            backendBitmap?.let { it ->
                                onUpdateListener!!.onUpdate(it, 33, progress.toInt(), wrapped)
                            }
                        }
                    }

                    holder.unlockCanvasAndPost(holderCanvas)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error in redraw: ${e.message}", e)
                // The surface stays locked unless the canvas is posted.
                lockedCanvas?.let { runCatching { holder.unlockCanvasAndPost(it) } }
            }
        }
    }

    fun resetScroll() {
        // Under the frame lock, so the render thread never sees the backend half dropped.
        synchronized(holder) {
            if (isScrolling) {
                scrollOffset = width - paddingRight
            } else {
                scrollOffset = 0
            }
            // Forces the current bitmap through the rescale check again and drops the backend
            // pair, so a view whose size changed gets a backend of the new size.
            needsRescale = true
            backendBitmap = null
            backendCanvas = null
        }
    }

    /**
     * When no backend bitmap exists yet, bitmap must be set, or the !! throws.
     */
    fun getBackendBitmap(): Bitmap {
        if (backendBitmap == null) {
            backendBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            backendCanvas = Canvas(backendBitmap!!)
            backendCanvas!!.drawColor(Color.BLACK)
            // Draws the unscrolled bitmap at the origin without the marquee; a later redraw with a
            // listener set overwrites it.
            backendCanvas!!.drawBitmap(bitmap!!, 0f, 0f, null)
        }
        return backendBitmap!!
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Puts the bitmap back at its start position, just right of the content.
        scrollOffset = width - paddingRight
    }

    /**
     * 设置边框跑马灯数据
     *
     * @param borderMarqueeData 跑马灯数据
     */
    fun setBorderMarqueeData(borderMarqueeData: BorderMarqueeData) {
        borderMarquee.config = borderMarqueeData
    }

    interface OnUpdateListener {
        fun onUpdate(bitmap: Bitmap, time: Long, percent: Int, wrapped: Boolean)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // 开启渲染线程
        renderThread = RenderThread().apply {
            // Each surface creation starts a new RenderThread, whose running flag begins as true.
            start()
        }

        // 启动边框跑马灯动画
        borderMarquee.start()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {

        Log.d(TAG, "surfaceDestroyed")

        // 停止渲染线程
        renderThread!!.setRunning(false)
        // After setRunning(false) the loop stops once its current frame ends; join waits at most
        // 100 ms, so the thread may still be finishing a redraw when this returns.
        try {
            renderThread!!.join(100)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        Log.d(TAG, "surfaceDestroyed finished")

        // 停止边框跑马灯动画
        borderMarquee.stop()
    }


    inner class RenderThread : Thread() {

        /**
         * Volatile so that setRunning(false), called from surfaceDestroyed on another thread, is
         * seen by the loop.
         */
        @Volatile
        private var isRunning = true

        fun setRunning(isRunning: Boolean) {
            this.isRunning = isRunning
        }

        override fun run() {
            while (isRunning) {
                redraw()
                step()
                try {
                    // The frame rate, and with it the scroll speed, depends on how long redraw
                    // takes plus this 1 ms sleep.
                    sleep(1)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
    }

    companion object {
        private val TAG: String = ArtPlaySurfaceView::class.java.getSimpleName()

        fun scaleBitmap(origin: Bitmap, newHeight: Int): Bitmap {
            val matrix = Matrix()
            // Uniform scale that keeps the aspect ratio: a 400×100 bitmap with newHeight 50 gets
            // scale 0.5 and becomes 200×50, with filtering on.
            val scale = newHeight * 1.0f / origin.height
            matrix.postScale(scale, scale)
            return Bitmap.createBitmap(origin, 0, 0, origin.width, origin.height, matrix, true)
        }
    }
}
