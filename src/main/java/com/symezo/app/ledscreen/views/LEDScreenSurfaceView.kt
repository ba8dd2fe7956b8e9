/*
 * Draws text as a dot-matrix LED sign on a SurfaceView. Setters record changes in `dirty`, and
 * some of them also rebuild the one-pixel-per-dot `textBitmap` under `textLock`. The render thread
 * turns `dirty` into a message for a HandlerThread. That thread decodes the icon, builds the
 * dotted background and the enlarged dotted text layer, recomputes the scroll range and then sets
 * `textChanged`. The render thread, paced by `frameDelay`, swaps those layers in and composes them
 * into `backendBitmap`, with the text shifted by `currentIndex` dot cells. It then copies the
 * result to the surface and advances the scroll through `updateScroll`. Surface callbacks start
 * and stop the render thread, window attach and detach stop and restart the handler thread, and an
 * optional Timer cycles the text and background colors.
 */
package com.symezo.app.ledscreen.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Bitmap.Config
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import app.common.IconResources
import java.util.Timer
import java.util.TimerTask
import kotlin.math.roundToInt

/**
 * Registers itself as the holder's callback in `init`, so surface creation and destruction start
 * and stop the render thread.
 */
class LEDScreenSurfaceView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) :
    SurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {



    companion object {
        private val TAG = LEDScreenSurfaceView::class.java.simpleName
        /**
         * `getPointBitmap` keeps at most this many tinted point bitmaps and drops the oldest entry
         * when the list is full.
         */
        private const val MAX_CACHE_SIZE = 10
    }

    /**
     * CIRCLE and RECT are drawn as shapes. Every other value is drawn from a cached bitmap, built
     * from the decoded icon tinted to the dot's color, or as a plain circle when no icon is set.
     */
    enum class PointType(val code: Int) {
        CIRCLE(0), RECT(1), HEART(2), STAR(3), FLOWER(4), CHECKEN(5), FISH(6),
        TREE(7);
    }

    /**
     * LEFT lowers `currentIndex` every frame and RIGHT raises it. CNETER pins it to a centred
     * index and only raises `isStep` every fifth frame.
     */
    enum class Orientation {
        LEFT, RIGHT, CNETER
    }

    interface OnUpdateListener {
        /**
         * Called on the render thread, not the main thread. `progress` is a 0–100 percentage
         * through the current pass for LEFT and RIGHT, and is 0 for CNETER.
         */
        fun onUpdate(backendBitmap: Bitmap?, delay: Long, progress: Int, isStep: Boolean)
    }

    /**
     * A cache entry matches on bitmap width (the dot diameter), color and point type.
     */
    inner class CachedBitmap {
        var bitmap: Bitmap? = null
        var color: Int = 0
        var pointType: PointType? = null
    }

    /**
     * Each surface creation gets a new instance. The loop draws while `running` is true and holds
     * the holder's lock for the whole of each frame.
     */
    inner class RenderThread(private val holder: SurfaceHolder) : Thread() {
        @Volatile
        private var running = false
        private var lastFrameTime: Long = 0
        private val tag = RenderThread::class.java.simpleName
        private val clipRect = Rect(0, 0, 0, 0)
        /**
         * Reused for the text layer and for the final copy to the surface, so an alpha set by
         * flash also applies to the whole frame.
         */
        private val paint = Paint()

        fun setRunning(running: Boolean) {
            this.running = running
        }

        /**
         * update scroll position and display text
         */
        fun updateScroll() {
            // Skips scrolling when there is no text, the dot radius is 0 (the view is shorter than
            // `resolution` pixels, for example before layout), `moving` is off, or a restart is
            // waiting for the handler to reset the index.
            if (textBitmap == null || r == 0 || !moving || restart) {
                return
            }
            var isStep = false
            // Counts drawn frames. CNETER uses it for its every-fifth-frame step, and
            // `restartAnimation` resets it to 0.
            frameCount++
            var progress = 0
            if (orientation == Orientation.LEFT) {
                // Example: width 320 and r 10 give startIndex 320/10/2 = 16. A text bitmap 40 wide
                // gives endIndex -40. The index runs 16, 15, … down past -40 and then wraps to 16.
                currentIndex -= step
                if (currentIndex < endIndex) {
                    currentIndex = startIndex
                    isStep = true
                }
                // With that range, currentIndex 0 gives (16-0)/(16+40)*100 = 28 percent.
                progress = ((startIndex - currentIndex) * 1.0f / (startIndex - endIndex) * 100).toInt()
            } else if (orientation == Orientation.RIGHT) {
                // Mirror of LEFT. The index starts at minus the text width (fully off the left
                // edge) and wraps once it passes the screen width in cells.
                currentIndex += step
                if (currentIndex > endIndex) {
                    currentIndex = startIndex
                    isStep = true
                }
                progress = ((currentIndex - startIndex) * 1.0f / (endIndex - startIndex) * 100).toInt()
            } else if (orientation == Orientation.CNETER) {
                // Centred text never moves, so the listener's step is driven only by frame count.
                if (frameCount % 5 == 0L) {
                    isStep = true
                }
            }

            if (onUpdateListener != null) {
                // Receives the frame just composed, because this runs after drawing and before the
                // canvas is posted.
                onUpdateListener!!.onUpdate(backendBitmap, frameDelay.toLong(), progress, isStep)
            }

            if (isStep && orientation != Orientation.CNETER) {
                // Every changeRowInterval completed passes advance currentLine; with the default
                // of 0, every pass does.
                scrollCount++
                if (scrollCount >= changeRowInterval) {
                    scrollCount = 0
                    // `createTextBitmap` reads `currentLine`, so in single-row mode the rebuild
                    // that follows shows the next row. Without that mode the same bitmap is
                    // rebuilt.
                    currentLine++
                    synchronized(textLock) {
                        textBitmap = createTextBitmap(text)
                        dirty = true
                        // Posted directly, and also flagged as dirty, so the handler rebuilds the
                        // enlarged text layer from the new bitmap.
                        postDirtyMessage()
                    }
                }
            }
        }



        override fun run() {
            while (running) {
                // Setters on any thread only set the flag. Turning it into a handler message here
                // keeps the slow layer rebuilds off both the caller's thread and the render
                // thread.
                if (dirty) {
                    postDirtyMessage()
                    dirty = false
                }

                val now = System.currentTimeMillis()

                // Zero delay (interval 0) pauses drawing entirely. The loop polls every 100 ms
                // until a delay is set.
                if (frameDelay == 0) {
                    try {
                        sleep(100)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    continue
                }

                // Sleeps out the rest of the frame period. While a restart is pending it polls
                // every 50 ms until the handler resets the index and clears the flag.
                if (now - lastFrameTime < frameDelay || restart) {
                    try {
                        if (restart) {
                            sleep(50)
                        } else {
                            sleep(frameDelay - (now - lastFrameTime))
                        }
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    continue
                }

                lastFrameTime = now

                synchronized(holder) {
                    // draw
                    val canvas = holder.lockCanvas() ?: return

                    // The handler sets `textChanged` once both new layers are ready. Swapping them
                    // here means a frame never mixes a half-built layer.
                    if (textChanged) {
                        backgroundLayer = backgroundBitmap
                        textLayer = textDisplayBitmap
                        textChanged = false
                    }

                    // The backend is recreated at the view's size when it is missing or when its
                    // width differs from the background layer, which is built at the view's size,
                    // for example after a resize.
                    if (backendBitmap == null || backgroundLayer == null || backendBitmap!!.width != backgroundLayer!!.width) {
                        backendBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888)
                        backendCanvas = Canvas(backendBitmap!!)
                    }

                    // Indexed assignment on a Rect calls `set(0, 0, width, height)`.
                    clipRect[0, 0, backendBitmap!!.width] = backendBitmap!!.height
                    backendCanvas!!.clipRect(clipRect)

                    // `getBackendBitmap` copies under the same lock, so a copy can fall between
                    // these draw blocks but never inside one.
                    synchronized(backendLock) {
                        backendCanvas?.also {
                            // The CLEAR transfer mode wipes the backend to transparent. Black at
                            // `bgAlpha` is then laid over it, followed by the dotted background.
                            it.drawRect(clipRect, clearPaint)
                        }
                        backendCanvas!!.drawColor(Color.argb(bgAlpha, 0, 0, 0))
                        backgroundLayer?.also {
                            backendCanvas!!.drawBitmap(it, 0f, 0f, null)
                        }
                    }


                    if (textBitmap == null) {
                        Log.d(tag, "mTextBitmap is null")
                    } else {
                        val r = r
                        // `currentIndex` counts text pixels, and each becomes a 2r-wide cell. With
                        // r 10 and index -5, the layer starts at x = -100.
                        val startX = r * 2 * currentIndex
                        var startY = 0
                        if (textSize < resolution) {
                            // Centres short text vertically in whole cells. With resolution 16, a
                            // text bitmap 8 high and r 10, that is (16-8)/2 = 4 cells, so y = 80.
                            startY = (resolution - textBitmap!!.height) / 2 * r * 2
                        }
                        val paint = paint
                        if (flash) {
                            // Alpha alternates with the parity of the index, so the flashing
                            // follows the scroll steps rather than time.
                            paint.alpha = if (currentIndex % 2 == 0) 128 else 255
                        }

                        synchronized(backendLock) {
                            textLayer?.also {
                                backendCanvas!!.drawBitmap(
                                    it, startX.toFloat(), startY.toFloat(), paint
                                )
                            }
                        }

                    }

                    // The surface is translucent, so it is cleared before the backend is copied
                    // onto it.
                    clipRect.set(0, 0, this@LEDScreenSurfaceView.width, this@LEDScreenSurfaceView.height)
                    canvas.clipRect(clipRect)
                    canvas.drawRect(clipRect, clearPaint)
                    canvas.drawBitmap(backendBitmap!!, 0f, 0f, paint)

                    // Advances the index after drawing, so each frame shows the position from
                    // before its step.
                    updateScroll()

                    holder.unlockCanvasAndPost(canvas)
                }
            }

            Log.d(tag, "destroy!!!")
        }
    }

    /**
     * Used only by `getPointBitmap`, which runs on the handler thread through the background and
     * text-layer builders.
     */
    private val bitmapCache = ArrayList<CachedBitmap>()
    private val maxInterval = 500
    /**
     * `interval` maps onto frame delays between these bounds, in milliseconds.
     */
    private val minInterval = 30
    private var dirty = false
    /**
     * Set by the handler thread when new layers are ready, and cleared by the render thread once
     * it swaps them in.
     */
    private var textChanged = false
    private var animating = false

    /**
     * Shared by every dot drawn in `getTextDisplayBitmap`. Its color and mask filter are reset for
     * each dot.
     */
    private val pixelPaint = Paint()

    private var renderThread: RenderThread? = null

    /**
     * Recomputed as a quarter of the radius whenever `r` is read. The value 2 set in `init` only
     * lasts until the first read.
     */
    private var pointInset = 0

    var pointType: PointType? = PointType.CIRCLE
        set(value) {
            // Icon point types also select their icon resource. CIRCLE and RECT leave `iconRes` as
            // it was, because they are drawn as shapes.
            dirty = true
            field = value
            when (value) {
                PointType.CHECKEN -> iconRes = IconResources.chicken
                PointType.FLOWER -> iconRes = IconResources.flower
                PointType.STAR -> iconRes = IconResources.star
                PointType.FISH -> iconRes = IconResources.fish
                PointType.TREE -> iconRes = IconResources.tree
                PointType.HEART -> iconRes = IconResources.heart
                else -> {

                }
            }
        }

    /**
     * Decoded from `iconRes` on the handler thread for each rebuild, and read under `iconLock`
     * while point bitmaps are drawn.
     */
    private var iconBitmap: Bitmap? = null
    private val iconLock = Any()

    /**
     * 0 means no icon, in which case non-shape point types are drawn as plain filled circles.
     */
    var iconRes: Int = 0
        set(value) {
            field = value
            dirty = true
        }

    /**
     * Set by `restartAnimation`. It holds the render loop and freezes scrolling until the handler
     * moves `currentIndex` back to `startIndex` and clears it.
     */
    private var restart = false
    private var frameCount: Long = 0

    /**
     * Horizontal offset of the text, in dot cells. The render thread changes it as the text
     * scrolls, and the handler thread resets it on a restart or for CNETER.
     */
    var currentIndex: Int = 0
    /**
     * resolution
     */
    var resolution: Int = 16
        set(value) {
            // Number of dot rows across the view's height. It sets the dot radius through `r`.
            field = value
            dirty = true
        }
    /**
     * whether the text flashes
     */
    var flash: Boolean = false
        set(value) {
            dirty = true
            field = value
        }


    var orientation: Orientation? = Orientation.RIGHT
        set(value) {
            dirty = true
            field = value
        }

    /**
     * text
     */
    var text: String? = null
        set(value) {
            field = value
            synchronized(textLock) {
                // Rebuilt on the caller's thread under `textLock`. The enlarged layer follows only
                // when the render thread sees `dirty`.
                textBitmap = createTextBitmap(value)
            }
            dirty = true
        }
    /**
     * whether text move from left to right;
     */
    var left2Right = false
        set(value) {
            field = value
            dirty = true
        }

    /**
     * Pixel size used to render the text into the small bitmap. Each rendered pixel becomes one
     * dot, so this sets the text's height in dots relative to `resolution`.
     */
    var textSize: Int = 11
        set(value) {
            dirty = true
            field = value
            synchronized(textLock) {
                textBitmap = createTextBitmap(text)
            }
        }

    var antiAlias = true
        set(value) {
            field = value
            synchronized(textLock) {
                textBitmap = createTextBitmap(text)
            }
            dirty = true
        }
    /**
     * text color
     */
    var foregroundColor: Int = 0
        set(value) {
            // Only the RGB channels are used. The text's alpha comes from `fontAlpha`, and this
            // color is ignored in gradient mode.
            field = value
            synchronized(textLock) {
                textBitmap = createTextBitmap(text)
            }
            dirty = true
        }


    var moving = false
        set(value) {
            // When off, `updateScroll` returns early and the handler sets `startIndex` to 1.
            field = value
            dirty = true
        }

    var neonMode = false
        set(value) {
            // With a blur radius above 0, lit dots get a white core while their glow keeps the
            // dot's own color.
            field = value
            dirty = true
        }

    var interval = 0
        set(value) {
            field = value
            if (value == 0) {
                frameDelay = 0
            } else {
                // Maps 0–100 onto a delay that falls as the value rises. 50 gives delayTime
                // 0.5*470+30 = 265 and frameDelay 500-265 = 235 ms. 100 gives max(30, 0) = 30 ms.
                // 1 gives 466 ms.
                val ratio = value.toFloat() / 100
                val delayTime = (ratio * (maxInterval - minInterval)).toInt() + minInterval
                frameDelay = Math.max(minInterval, maxInterval - delayTime)
            }
            Log.d(TAG, "mInterval = $frameDelay interval = $value")
            dirty = true
        }

    var blurRadius: Int = 0
        set(value) {
            // Multiplied by the dot radius to give the OUTER blur radius of the glow drawn around
            // each lit dot.
            field = value
            dirty = true
        }
    /**
     * background color
     */
    var bgColor: Int = 0
        set(value) {
            field = value
            dirty = true
        }

    var bgAlpha: Int = 255
        set(value) {
            // Used twice: for the black fill behind the background, and for the alpha of the
            // background dots.
            field = value
            dirty = true
        }

    var fontAlpha: Int = 255
        set(value) {
            field = value
            dirty = true
        }

    var singleRowMode: Boolean = false
        set(value) {
            // Forces a rebuild so the bitmap holds either every row or only row `currentLine`
            // modulo the number of rows.
            field = value
            synchronized(textLock) {
                textBitmap = createTextBitmap(text)
            }
            dirty = true
        }

    // 主色调
    private var fontColors: IntArray? = null
    /**
     * Parallel to `fontColors`. `setColorCycle` starts the timer only when both arrays have the
     * same length.
     */
    private var bgColors: IntArray? = null
    // 颜色变化周期
    private var colorChangeInterval = 2
    // 颜色变化定时器
    private var colorTimer: Timer? = null
    private var colorIndex = 0
    // 渐变色
    var colors: Array<Pair<Int, Float>> = arrayOf(
        Pair(Color.parseColor("#1CD2FF"), 0.0f),
        Pair(Color.parseColor("#2b46ff"), 0.18f),
        Pair(Color.parseColor("#a63aff"), 0.35f),
        Pair(Color.parseColor("#ff4ad7"), 0.55f),
        Pair(Color.parseColor("#ff596a"), 0.76f),
        Pair(Color.parseColor("#FFBE68"), 1.0f)
    )
        set(value) {
            // Each pair is a gradient color and its stop position, from 0 to 1 across the text
            // bitmap's width.
            field = value
            synchronized(textLock) {
                textBitmap = createTextBitmap(text)
            }
            dirty = true
        }
    private val gradientPaint = Paint().apply {
        // MULTIPLY keeps the destination's alpha factor, so the gradient tints the white glyphs
        // while transparent pixels stay transparent.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)
    }
    /**
     * Faint white used for the small highlight spot on lit circular dots.
     */
    private val highlightPaint = Paint()
    private val clearPaint = Paint()
    /**
     * One pixel per LED dot. `textPixels` holds a copy of its pixels made when it was built.
     */
    var textBitmap: Bitmap? = null
        private set
    /**
     * Guards the rebuilding of `textBitmap` on setter threads against the handler reading it to
     * build layers and scroll bounds.
     */
    private val textLock = Any()

    private var backgroundLayer: Bitmap? = null
    /**
     * `backgroundBitmap` and `textDisplayBitmap` are produced by the handler. `backgroundLayer`
     * and `textLayer` are what the render thread draws, and are replaced only when `textChanged`
     * is set.
     */
    private var backgroundBitmap: Bitmap? = null
    private var textPixels: IntArray? = null
    private var textLayer: Bitmap? = null
    private var textDisplayBitmap: Bitmap? = null
    private var backendBitmap: Bitmap? = null
    private var backendCanvas: Canvas? = null
    private val backendLock = Any()

    /**
     * Scroll bounds in dot cells, recomputed by the handler for each orientation.
     */
    private var startIndex = 0
    private var endIndex = 0

    /**
     * frame interval delay
     */
    private var frameDelay = 0
    /**
     * The only message code. Posting removes pending copies first, so a burst of changes leads to
     * one rebuild.
     */
    private var dirtyMessage = 0
    var gradientMode = false
        set(value) {
            field = value
            synchronized(textLock) {
                textBitmap = createTextBitmap(text)
            }
            dirty = true
        }

    /**
     * Number of dot cells `currentIndex` moves per drawn frame.
     */
    var step = 1


    var scrollCount = 0
    /**
     * Number of completed passes before `currentLine` advances. Any value of 1 or less advances it
     * every pass.
     */
    var changeRowInterval = 0
        set(value) {
            field = value
            dirty = true
        }

    /**
     * Current line
     */
    var currentLine = 0

    private lateinit var handlerThread: HandlerThread
    private lateinit var handler: Handler
    /**
     * Set on detach once the looper has quit, so the next attach knows to start a new handler
     * thread.
     */
    private var handlerQuit = false


    var onUpdateListener: OnUpdateListener? = null



    /**
     * Runs after every property initializer above it, so the locks and paints exist before any
     * setter rebuilds the text. Setters here only set `dirty`, so the handler is never used before
     * `startHandlerThread` creates it.
     */
    init {
        pixelPaint.style = Paint.Style.FILL
        pixelPaint.isAntiAlias = true

        highlightPaint.style = Paint.Style.FILL
        highlightPaint.isAntiAlias = true
        highlightPaint.isDither = true
        highlightPaint.color = Color.argb(20, 255, 255, 255)

        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)



        this.resolution = 16
        this.textSize = 11
        // Assigned directly rather than through `interval`, so frames are paced 1 ms apart until
        // `interval` is set.
        this.frameDelay = 1
        this.moving = true
        this.pointInset = 2
        this.pointType = PointType.CIRCLE
        this.flash = false
        orientation = Orientation.RIGHT
        text = "我 I Love You"
        left2Right = false

        holder.addCallback(this)
        // A translucent surface lets areas cleared to transparent show what lies behind the view.
        holder.setFormat(PixelFormat.TRANSLUCENT)

        startHandlerThread()
    }

    /**
     * Layer rebuilds run on their own thread. A view attached again after a detach starts a new one.
     */
    private fun startHandlerThread() {
        handlerThread = HandlerThread(LEDScreenSurfaceView.TAG)
        handlerThread.start()
        // Rebuilds run on this looper. `postDirtyMessage` needs `handler` to be initialised first.
        handler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                handleDirtyMessage(msg)
            }
        }
    }

    /**
     * draw point
     *
     * @param canvas
     * @param rect
     * @param paint
     * @param pointInset
     */
    private fun drawPoint(canvas: Canvas, rect: Rect, paint: Paint, pointInset: Int) {
        if (pointType == PointType.CIRCLE) {
            canvas.drawCircle(
                (rect.left + rect.width() / 2).toFloat(),
                (rect.top + rect.height() / 2).toFloat(),
                (rect.width() / 2 - pointInset).toFloat(),
                paint
            )
            // Adds a highlight spot at a quarter of the radius, placed up and to the right of
            // centre, but only on dots that are not fully transparent.
            if (Color.alpha(paint.color) != 0) {
                canvas.drawCircle(
                    rect.left + rect.width() * 0.6f,
                    rect.top + rect.height() * 0.4f,
                    (rect.width() / 2 - pointInset) * 0.25f,
                    highlightPaint
                )
            }
        } else if (pointType == PointType.RECT) {
            canvas.drawRect(
                (rect.left + pointInset).toFloat(), (rect.top + pointInset).toFloat(),
                (rect.left + rect.width() - pointInset)
                    .toFloat(),
                (rect.top + rect.height() - pointInset).toFloat(),
                paint
            )
        } else {
            // The cached bitmap carries the tint. Its pixels are drawn with the caller's paint, so
            // that paint's alpha still applies, and unlit dots with alpha 0 stay invisible.
            val bitmap = getPointBitmap(paint.color)
            canvas.drawBitmap(
                bitmap!!,
                (rect.left + pointInset).toFloat(), (rect.top + pointInset).toFloat(), paint
            )
        }
    }

    /**
     * get point bitmap
     *
     * @param color
     * @return
     */
    private fun getPointBitmap(color: Int): Bitmap? {
        // Scans the at most 10 cached entries in order. A change in size, color or point type
        // misses the cache and builds a new bitmap.
        val r = this.r
        run {
            var i = 0
            val size = bitmapCache.size
            while (i < size) {
                val cachedBitmap = bitmapCache[i]
                if (cachedBitmap.bitmap!!.width == r * 2
                    && cachedBitmap.color == color
                    && cachedBitmap.pointType == this.pointType
                ) {
                    return cachedBitmap.bitmap
                }
                i++
            }
        }

        val bitmap = Bitmap.createBitmap(r * 2, r * 2, Config.ARGB_8888)

        val canvas = Canvas(bitmap)
        val paintPoint = Paint()
        // LightingColorFilter multiplies the icon's RGB channels by the color's, which tints it. A
        // white icon pixel becomes exactly the dot color.
        paintPoint.colorFilter = LightingColorFilter(color, 0x00000000)
        paintPoint.isAntiAlias = true
        synchronized(iconLock) {
            if (iconBitmap != null) {

                canvas.drawBitmap(iconBitmap!!, Rect(0, 0, iconBitmap!!.width, iconBitmap!!.height), Rect(0, 0, r * 2, r * 2), paintPoint)
            } else {
                paintPoint.color = color
                paintPoint.style = Paint.Style.FILL
                canvas.drawCircle(r.toFloat(), r.toFloat(), r.toFloat(), paintPoint)
            }
        }

        // Evicts in insertion order: the oldest entry is dropped before the new one is added.
        if (this.bitmapCache.size == LEDScreenSurfaceView.MAX_CACHE_SIZE) {
            this.bitmapCache.removeAt(0)
        }

        val cachedBitmap = CachedBitmap()
        cachedBitmap.bitmap = bitmap
        cachedBitmap.color = color
        cachedBitmap.pointType = this.pointType

        this.bitmapCache.add(cachedBitmap)

        return bitmap
    }

    /**
     * create text bitmap
     *
     * @return
     */
    private fun createTextBitmap(text: String?): Bitmap? {
        // Null or empty text gives no bitmap. The render loop then logs and draws only the
        // background, and the handler leaves the scroll range unchanged.
        if (TextUtils.isEmpty(text) || text!!.isEmpty()) {
            return null
        }

        // Empty lines become a single space, so they keep their place as rows.
        var textRows = Regex("\n").split(text, 0).map { if (it.length == 0) " " else it }.toTypedArray()

        if (singleRowMode && textRows.size > 1) {
            // Single-row mode keeps only one row, chosen by `currentLine` modulo the row count, so
            // the rows cycle as lines advance.
            textRows = arrayOf(textRows[currentLine % textRows.size])
        }

        val textPaint = Paint().apply {
            this.textSize = this@LEDScreenSurfaceView.textSize.toFloat()
            this.textAlign = Paint.Align.LEFT
            this.isAntiAlias = antiAlias
        }
        var bitmapWidth = 0f
        var bitmapHeight = 0
        val rect = Rect()
        textRows.forEach {
            // The ink bounds are measured over the whole text rather than the row, so every row
            // adds the same height. The width is that of the widest row.
            textPaint.getTextBounds(text, 0, text.length, rect)
            bitmapHeight += rect.height()
            bitmapWidth =
                    textPaint.measureText(it).let { textWidth ->
                        if (textWidth > bitmapWidth) textWidth else bitmapWidth
                    }
        }
        // Text of spaces alone has no ink, hence no height: it still gets one row, with no dot lit.
        val bitmap = Bitmap.createBitmap(bitmapWidth.roundToInt(), bitmapHeight.coerceAtLeast(1), Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        if (gradientMode) {
            // White glyphs make the MULTIPLY pass below produce the gradient's colors unchanged.
            textPaint.color = Color.WHITE
        } else {
            textPaint.color = Color.argb(fontAlpha, Color.red(foregroundColor), Color.green(foregroundColor), Color.blue(foregroundColor))
        }

        textRows.forEachIndexed { index, s ->
            textPaint.getTextBounds(text, 0, text.length, rect)
            val characterHeight = rect.height()
            // Centres each row's ink in its band. With bounds from -10 to 2 (height 12, centre
            // -4), row 0 has its baseline at 6+4 = 10, so the ink spans 0 to 12.
            canvas.drawText(s, 0f, characterHeight / 2 + characterHeight * index - rect.exactCenterY(), textPaint)
        }

        if (gradientMode) {
            gradientPaint.shader = LinearGradient(
                0f, 0f, canvas.width.toFloat(), 0f,
                colors.map { it.first }.toIntArray(),
                colors.map { it.second }.toFloatArray(), Shader.TileMode.CLAMP
            )
            canvas.drawRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), gradientPaint)
        }

        // These pixels are read one per dot when the enlarged layer is built.
        val pixels = IntArray(bitmap.width * bitmap.height)

        // 得到这个图片上的所有像素点
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        textPixels = pixels
        return bitmap

    }

    /**
     * receive handle message
     *
     * @param msg
     */
    private fun handleDirtyMessage(msg: Message) {
        if (msg.what == dirtyMessage) {
            synchronized(iconLock) {
                // The icon is decoded again on every rebuild, so a change to `iconRes` takes
                // effect here.
                iconBitmap = if (iconRes != 0) {
                    BitmapFactory.decodeResource(resources, iconRes)
                } else {
                    null
                }
            }

            backgroundBitmap = createBackgroundBitmap()

            synchronized(textLock) {
                // With no text, only the background is rebuilt and the scroll state is left as it
                // was.
                textBitmap?.also { bitmap ->
                    textDisplayBitmap = getTextDisplayBitmap()

                    val r = r
                    when (orientation) {
                        Orientation.RIGHT -> {
                            startIndex = -bitmap.width
                            // RIGHT starts with the text just off the left edge and ends once it
                            // has passed the screen width in cells.
                            endIndex = width / r / 2
                        }
                        Orientation.LEFT -> {
                            startIndex = width / r / 2
                            endIndex = -bitmap.width
                        }
                        Orientation.CNETER -> {
                            // Half the screen's width in cells, minus half the text's width. With
                            // width 320, r 10 and text 10 wide, that is 8 - 5 = 3.
                            val index = width / r / 2 / 2 - bitmap.width / 2
                            startIndex = index
                            endIndex = index
                            currentIndex = index
                        }
                        else -> {
                        }
                    }
                    if (!moving) {
                        // `currentIndex` only moves to this value on a restart, because
                        // `updateScroll` does nothing while `moving` is off.
                        startIndex = 1
                    }
                    if (restart) {
                        // Clearing `restart` here releases the render loop, which waits on it.
                        currentIndex = startIndex
                        restart = false
                    }
                }
            }
            // Set even without text, so a rebuilt background is still swapped in.
            textChanged = true
        }
    }

    /**
     * send dirty message
     */
    private fun postDirtyMessage() {
        handler.removeMessages(dirtyMessage)
        handler.sendEmptyMessage(dirtyMessage)
        Log.d(TAG, "sendDirty")
    }

    /**
     * Timer color
     */
    private fun startColorTimer() {
        colorTimer = Timer()
        // Runs at once and then every `colorChangeInterval` seconds. Each tick posts to the UI
        // thread and moves to the next index before applying it, so with three colors the order is
        // 1, 2, 0, 1.
        colorTimer!!.schedule(object : TimerTask() {
            override fun run() {
                post {
                    colorIndex++
                    colorIndex %= fontColors!!.size
                    // Goes through the setters, so each tick rebuilds the text bitmap and marks
                    // the layers dirty.
                    foregroundColor = fontColors!![colorIndex]
                    bgColor = bgColors!![colorIndex]
                }
            }
        }, 0, (colorChangeInterval * 1000).toLong())
    }

    /**
     * stop color timer
     */
    private fun stopColorTimer() {
        if (colorTimer != null) {
            colorTimer!!.cancel()
            colorTimer = null
        }
    }

    private fun createBackgroundBitmap(): Bitmap {
        // Built at the view's current size. Each cell is 2r square, filled with `bgColor` at
        // `bgAlpha` and drawn in the current point style.
        val result = Bitmap.createBitmap(width, height, Config.ARGB_8888)
        val canvas = Canvas(result)
        val paintPoint = Paint()
        paintPoint.style = Paint.Style.FILL
        paintPoint.isAntiAlias = true
        paintPoint.color = Color.argb(bgAlpha, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor))
        val r = this.r
        var y = 0
        while (y <= height) {
            var x = 0
            // Draws width / r * 2 dots per row, for example 64 with width 320 and r 10. Dots past
            // the bitmap's edge leave no pixels in it.
            val count = width / r * 2
            repeat(count) {

                drawPoint(canvas, Rect(x, y, x + r * 2, y + r * 2), paintPoint, pointInset)
                x += r * 2

            }
            y += r * 2
        }
        return result
    }

    /**
     * get round radius
     *
     * @return
     */
    private val r: Int
        get() {
            // Rounds half the cell height to the nearest pixel. Height 320 and resolution 16 give
            // 10 + 0.5, so 10. Reading it also sets `pointInset`, to 2 in that case.
            val r = (height * 1.0f / (resolution * 1.0f) / 2.0f + 0.5f).toInt()
            pointInset = (r * 0.25).toInt()
            return r
        }

    /**
     * Get drawBitmap
     *
     * @return
     */
    private fun getTextDisplayBitmap(): Bitmap {
        val r = r
        val textBitmap = textBitmap
        val textBitmapPixs = textPixels
        // One 2r cell per text pixel. A 40×12 text bitmap with r 10 becomes 800×240.
        val resultBitmap = Bitmap.createBitmap(
            textBitmap!!.width * (r * 2),
            textBitmap.height * (r * 2),
            Config.ARGB_8888
        )
        val canvas = Canvas(resultBitmap)
        val blurMaskFilter = if (blurRadius > 0) BlurMaskFilter((r * blurRadius).toFloat(), BlurMaskFilter.Blur.OUTER) else null

        // The first pass draws every dot, including transparent ones, so that icon dots and the
        // highlight follow each pixel's alpha.
        var my = 0
        for (y in 0 until textBitmap.height) {
            var mx = 0
            for (x in 0 until textBitmap.width) {
                if (neonMode) {
                    if (blurMaskFilter != null) {
                        // In neon mode with glow, lit dots are drawn white. The second pass adds
                        // their colored glow around them.
                        pixelPaint.color = if (Color.alpha(textBitmapPixs!![x + y * textBitmap.width]) > 0) Color.WHITE else textBitmapPixs[x + y * textBitmap.width]
                    } else {
                        pixelPaint.color = textBitmapPixs!![x + y * textBitmap.width]
                    }
                } else {
                    pixelPaint.color = textBitmapPixs!![x + y * textBitmap.width]
                }
                pixelPaint.maskFilter = null

                drawPoint(canvas, Rect(mx, my, mx + r * 2, my + r * 2), pixelPaint, pointInset)
                mx += r * 2

            }
            my += r * 2
        }

        my = 0
        // The second pass draws only the blurred OUTER halo of lit dots on top, leaving the dots
        // from the first pass untouched.
        for (y in 0 until textBitmap.height) {
            var mx = 0
            for (x in 0 until textBitmap.width) {
                pixelPaint.color = textBitmapPixs!![x + y * textBitmap.width]
                pixelPaint.maskFilter = null
                if (blurMaskFilter != null
                    && Color.alpha(pixelPaint.color) > 0
                ) {
                    pixelPaint.maskFilter = blurMaskFilter
                    drawPoint(canvas, Rect(mx, my, mx + r * 2, my + r * 2), pixelPaint, pointInset)
                }

                mx += r * 2

            }
            my += r * 2
        }

        return resultBitmap
    }


    /**
     * Stop color transformation
     */
    fun stopColorCycle() {
        animating = false
        stopColorTimer()
    }

    /**
     * set color cycle
     *
     * @param interval
     * @param fontColors
     * @param bgColors
     */
    fun setColorCycle(interval: Int, fontColors: IntArray, bgColors: IntArray) {
        // `interval` is in seconds. The colors and index are stored even when the timer is not
        // started.
        animating = true
        colorChangeInterval = interval
        this.fontColors = fontColors
        this.bgColors = bgColors
        colorIndex = 0
        if (interval == 0) { // interval为0则不轮转了
            stopColorTimer()
            return
        }

        // Without both arrays of equal length, no new timer is started.
        if (this.fontColors == null || this.bgColors == null || this.fontColors!!.size != this.bgColors!!.size) return

        stopColorTimer()
        startColorTimer()
    }

    fun restartAnimation() {
        // Sets a flag that the render loop waits on and requests a rebuild, so the handler thread
        // resets the index and releases the render loop.
        restart = true
        dirty = true
        frameCount = 0
    }

    fun getBackendBitmap(): Bitmap {
        return synchronized(backendLock) {
            // The copy is made under the same lock as the backend's draw blocks. It throws if no
            // frame has been composed yet.
            Bitmap.createBitmap(backendBitmap!!)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Attached again after a detach, the view gets a new handler thread and rebuilds its layers.
        if (handlerQuit) {
            handlerQuit = false
            startHandlerThread()
            dirty = true
        }
    }

    override fun onDetachedFromWindow() {
        stopColorTimer()
        // Drops pending rebuilds before the looper quits. `onAttachedToWindow` restarts the thread
        // and requests a rebuild.
        handler.removeCallbacksAndMessages(null)
        // After the looper quits, dirty rebuilds are no longer processed until the view is
        // attached again.
        handlerThread.quit()
        handlerQuit = true
        super.onDetachedFromWindow()
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        super.onRestoreInstanceState(state)
        Log.d(TAG, "onRestoreInstanceState")
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The dot radius, background and text layer all depend on the view's size, so they are
        // rebuilt.
        dirty = true
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Each new surface gets a fresh render thread, because a finished Thread cannot be started
        // again.
        renderThread = RenderThread(holder)
        renderThread!!.setRunning(true)
        renderThread!!.start()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Log.d(TAG, "surfaceDestroyed")
        if (renderThread != null) {
            // Stops the loop and waits for it, so nothing draws to the surface after this returns.
            // `dirty` makes the next render thread request a rebuild.
            renderThread!!.setRunning(false)
            try {
                renderThread!!.join()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            renderThread = null
        }
        dirty = true
    }
}
