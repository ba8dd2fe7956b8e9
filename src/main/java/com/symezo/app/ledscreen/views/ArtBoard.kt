/*
 * Provides a horizontally scrollable drawing area, wider than the view, painted onto a
 * SurfaceView. A touch either starts a brush stroke or, when it lands in the translucent window of
 * the bottom thumbnail, drags that window to scroll. A stroke in progress is drawn into the
 * foreground bitmap through a canvas shifted by -offsetX. On release it is composited into the
 * backup bitmap and the foreground is cleared. Every redraw paints the background colour, then
 * both bitmaps at offsetX, then the thumbnail overlay. The canvas size must be set and initBitmaps
 * called before any touch, undo or clearAll, since those dereference the bitmaps and canvases with
 * !!.
 */
package com.symezo.app.ledscreen.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import brushes.Brush
import brushes.EraserBrush
import app.common.ColorRes

class ArtBoard : SurfaceView, SurfaceHolder.Callback {
    /**
     * Holds only the stroke being drawn. It is emptied after each stroke is committed.
     */
    private var foregroundBitmap: Bitmap? = null
    /**
     * Holds every committed stroke. Undo wipes it and rebuilds it from undoStack.
     */
    private var backupBitmap: Bitmap? = null
    private var foregroundCanvas: Canvas? = null
    private var backupCanvas: Canvas? = null
    private val holder: SurfaceHolder?

    private val srcOverMode: PorterDuffXfermode
    private val eraseMode: PorterDuffXfermode
    private val bitmapPaint: Paint
    private val strokePaint: Paint
    private val layerPaint: Paint
    /**
     * Set only to 0 in this code, so every event reads the first pointer's coordinates.
     */
    private var pointerIndex: Int = 0

    /**
     * One brush object serves all strokes. Its path, colour and size are overwritten at each
     * stroke start and during undo replay.
     */
    private var brush: Brush = EraserBrush()

    /**
     * Opens a save on foregroundCanvas translated by -offsetX, which endStroke later restores, so
     * touch x maps to bitmap x. Example: with offsetX = -300, a touch at x = 50 is drawn at bitmap
     * x = 350. The brush receives a fresh path plus the current brushColor and brushSize.
     */
    private fun beginStroke(paramEvent: MotionEvent) {
        run {
            clearArea(foregroundCanvas!!, brush.getDirty())
            val drawPath: Path = Path()
            strokePaths.add(drawPath)
            brush.setDrawPath(drawPath)
            brush.setColor(brushColor)
            brush.setSize(brushSize.toFloat())
            brush.reset()
            foregroundCanvas!!.save()
            foregroundCanvas!!.translate(-offsetX, 0f)
            brush.beginStroke(
                foregroundCanvas!!, paramEvent.getX(pointerIndex), paramEvent.getY(pointerIndex)
            )
            redraw()
            onChangedListener?.onChanged()
        }
    }

    /**
     * Clears scroll position, stroke lists and both bitmaps. The empty dirty rect still produces a
     * full-width repaint in redraw.
     */
    fun clearAll() {
        strokePaths.clear()
        undoStack.clear()
        offsetX = 0f
        clearArea(backupCanvas!!, Rect(0, 0, backupBitmap!!.width, backupBitmap!!.height))
        clearArea(
            foregroundCanvas!!, Rect(0, 0, foregroundBitmap!!.width, foregroundBitmap!!.height)
        )
        brush.getDirty().setEmpty()
        redraw()
    }

    /**
     * The thumbnail is 15% of the view height, keeps the bitmap's aspect and is centred. Example:
     * view 1000x600, bitmap 3000x600 gives thumbHeight = 90 and thumbWidth = 450, so visibleRect
     * spans 275..725. The window is 150 wide, and offsetX = -300 puts its left edge at 320.
     */
    fun drawOverlay(paramCanvas: Canvas) {
        val thumbHeight: Float = (getHeight() * 0.15f)
        val ratio: Float = (thumbHeight / getHeight())
        val thumbWidth: Float =
            ((thumbHeight * 1.0f / backupBitmap!!.height) * backupBitmap!!.width)
        val visibleRect: RectF = RectF()
        visibleRect.bottom = getHeight().toFloat()
        visibleRect.top = (getHeight() - thumbHeight)
        visibleRect.left = (getWidth() / 2.0f - thumbWidth / 2.0f)
        visibleRect.right = (visibleRect.left + thumbWidth)
        this.visibleRect = visibleRect

        val visibleWidthScaled: Float = (ratio * getWidth())
        val visibleOffset: Float = (ratio * offsetX)
        val currentRect: RectF = RectF()
        currentRect.left = (visibleRect.left - visibleOffset)
        currentRect.right = (currentRect.left + visibleWidthScaled)
        currentRect.top = visibleRect.top
        currentRect.bottom = visibleRect.bottom
        this.currentRect = currentRect
        Log.d(TAG, "currentRect left ${currentRect.left}")
        paramCanvas.save()
        paramCanvas.clipRect(visibleRect)
        paramCanvas.drawColor(Color.BLACK)
        paramCanvas.drawBitmap(
            backupBitmap!!, Rect(0, 0, backupBitmap!!.width, backupBitmap!!.height),
            visibleRect, null
        )
        paramCanvas.drawBitmap(
            foregroundBitmap!!, Rect(0, 0, foregroundBitmap!!.width, foregroundBitmap!!.height),
            visibleRect, null
        )
        paramCanvas.drawRect(this.visibleRect, thumbnailFramePaint)
        paramCanvas.drawRect(currentRect, windowPaint)
        paramCanvas.restore()
    }

    /**
     * Records the stroke with -offsetX, the same shift it was drawn under, so undo can replay it
     * at the same bitmap x. The restore closes the save that beginStroke opened.
     */
    private fun endStroke(paramEvent: MotionEvent) {
        run {
            // For the eraser, the whole foreground is wiped first, so it holds only what the
            // brush's endStroke draws.
            if (brush.isEraser()) {
                clearArea(foregroundCanvas!!, Rect(0, 0, foregroundCanvas!!.width, foregroundCanvas!!.height))
            }
            brush.endStroke(
                foregroundCanvas!!, paramEvent.getX(pointerIndex), paramEvent.getY(
                    pointerIndex
                )
            )
            val path: Path = brush.getDrawPath()
            undoStack.add(BrushStroke(brush, path, -offsetX))
            foregroundCanvas!!.restore()
            redraw()
        }
    }

    /**
     * Call after setCanvasWidth and setCanvasHeight, because Bitmap.createBitmap throws when
     * either size is zero.
     */
    fun initBitmaps() {
        // 初始化 foreground bitmap
        foregroundBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888)
        // 初始化 backup (background) bitmap
        backupBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888)

        // 初始化前景 Canvas，并清除内容
        foregroundCanvas = Canvas(foregroundBitmap!!)
        clearArea(foregroundCanvas!!, Rect(0, 0, foregroundBitmap!!.width, foregroundBitmap!!.height))

        // 初始化背景 Canvas
        backupCanvas = Canvas(backupBitmap!!)

        redraw()
    }

    private fun moveStroke(paramEvent: MotionEvent) {
        // For the eraser, the previous dirty area is wiped so the foreground shows only what
        // continueStroke draws now. The surface repaints only when continueStroke reports a
        // change.
        if (brush.isEraser()) {
            clearArea(foregroundCanvas!!,  brush.getDirty())
        }
        if (brush.continueStroke(
                foregroundCanvas!!, paramEvent.getX(pointerIndex), paramEvent.getY(pointerIndex)
            )
        ) {
            redraw()
        }
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // The property initializers run before this body, so the values set here replace their
        // defaults.
        strokePaths = ArrayList<Path?>()
        undoStack = ArrayList<BrushStroke?>()
        holder = getHolder()
        srcOverMode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        // DST_OUT keeps the destination only where the source is transparent, so an eraser
        // stroke's pixels remove whatever lies beneath them.
        eraseMode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        bitmapPaint = Paint()
        strokePaint = Paint()
        layerPaint = Paint()
        pointerIndex = 0
        brushColor = Color.BLUE
        brushSize = 20.0f
        backgroundColor = Color.BLACK
        offsetX = 0f
        downPoint = PointF()
        lastPoint = PointF()
        // redraw's full dirty rect spans getWidth() * canvasSizeRatio. The bitmap size itself
        // comes from canvasWidth.
        canvasSizeRatio = 3

        brush.setSize(20.0f)
        brush.setColor(Color.GREEN)
        strokePaint.setColor(Color.WHITE)
        strokePaint.setStrokeWidth(DEFAULT_STROKE_WIDTH)
        strokePaint.setStyle(Paint.Style.STROKE)
        layerPaint.setXfermode(srcOverMode)

        thumbnailFramePaint = Paint()
        thumbnailFramePaint.setAntiAlias(true)
        thumbnailFramePaint.setColor(context.resources.getColor(ColorRes.WHITE))
        thumbnailFramePaint.setStrokeWidth(2f)
        thumbnailFramePaint.setStrokeCap(Paint.Cap.ROUND)
        thumbnailFramePaint.setStrokeJoin(Paint.Join.ROUND)
        thumbnailFramePaint.setStyle(Paint.Style.STROKE)

        windowPaint = Paint()
        windowPaint.setAntiAlias(true)
        windowPaint.setStyle(Paint.Style.FILL)
        windowPaint.setColor(Color.argb(0x80, 0xff, 0xff, 0xff))
        // Registering this callback lets surfaceCreated trigger the first real paint.
        getHolder().addCallback(this)
    }

    private var thumbnailFramePaint: Paint = Paint()
    private var windowPaint: Paint = Paint()
    private var visibleRect: RectF = RectF()
    private var currentRect: RectF = RectF()

    private var debug: Boolean = false
    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    interface OnChangedListener {
        fun onChanged()
    }

    fun getBackgroundColor(): Int {
        return backgroundColor
    }

    fun getBackupBitmap(): Bitmap? {
        return backupBitmap
    }

    /**
     * Requires initBitmaps to have run. Re-pointing backupCanvas makes later commits and undo
     * replays draw into the new bitmap.
     */
    fun setBackupBitmap(backupBitmap: Bitmap?) {
        this.backupBitmap = backupBitmap
        backupCanvas!!.setBitmap(backupBitmap)
    }

    fun getBrush(): Brush {
        return brush
    }

    fun setBrush(brush: Brush) {
        this.brush = brush
    }

    fun getBrushColor(): Int {
        return this.brushColor
    }

    fun setBrushColor(color: Int) {
        brushColor = color
    }

    /**
     * Stored only; beginStroke applies it to the brush when the next stroke starts.
     */
    private var brushColor: Int = 0

    fun getBrushSize(): Float {
        return this.brushSize
    }

    fun setBrushSize(size: Float) {
        brushSize = size
    }

    /**
     * Like brushColor, this reaches the brush only at the next stroke start.
     */
    private var brushSize: Float = 0f

    fun getCanvasHeight(): Int {
        return canvasHeight
    }

    fun setCanvasHeight(canvasHeight: Int) {
        this.canvasHeight = canvasHeight
    }

    private var canvasHeight: Int = 0

    fun getCanvasSizeRatio(): Int {
        return canvasSizeRatio
    }

    fun setCanvasSizeRatio(canvasSizeRatio: Int) {
        this.canvasSizeRatio = canvasSizeRatio
    }

    private var canvasSizeRatio: Int = 0

    fun getCanvasWidth(): Int {
        return canvasWidth
    }

    fun setCanvasWidth(canvasWidth: Int) {
        this.canvasWidth = canvasWidth
    }

    private var canvasWidth: Int = 0

    fun getDebug(): Boolean {
        return debug
    }

    private var onChangedListener: OnChangedListener? = null
    fun getOnChangedListener(): OnChangedListener? {
        return onChangedListener
    }

    fun setOnChangedListener(onChangedListener: OnChangedListener?) {
        this.onChangedListener = onChangedListener
    }

    /**
     * Moves the thumbnail window by the finger's x delta, clamps it inside the thumbnail, and
     * scales its position back up by view height over thumbnail height. Example: view 1000x600
     * with the thumbnail at 275..725 and a window 150 wide. left is clamped to 275..575, so
     * currentOffsetX is at most 300, giving offsetX = -300 * 600/90 = -2000, which shows bitmap x
     * 2000..3000.
     */
    fun scrollBy(event: MotionEvent) {
        val dx = event.getX(pointerIndex) - lastPoint.x
        Log.d(TAG, (("x: " + event.getX(pointerIndex)))
        )
        lastPoint.set(event.getX(pointerIndex), event.getY(pointerIndex))
        var left: Float = this.currentRect.left + dx
        Log.d(TAG, ("left " + left))

        if (left < visibleRect.left) {
            left = visibleRect.left
        }
        if ((left + currentRect.width()) > visibleRect.right) {
            Log.d(TAG, "bigger than right")
            left = visibleRect.right - currentRect.width()
        }
        val currentOffsetX: Float = left - visibleRect.left
        val ratio: Float = (getHeight() / visibleRect.height())
        Log.d(TAG, ("ration = " + ratio + " offset = " + currentOffsetX))
        offsetX = -currentOffsetX * ratio
        redraw()
    }

    private var backgroundColor: Int = 0

    /**
     * Both bitmaps are drawn at this x, so screen x = bitmap x + offsetX. scrollBy sets it and
     * clearAll resets it to 0.
     */
    private var offsetX: Float = 0f
    private var downPoint: PointF = PointF()
    /**
     * The previous touch position, used by scrollBy to compute the drag delta.
     */
    private var lastPoint: PointF = PointF()

    /**
     * Paints while holding the holder's lock. Returns early before initBitmaps has created the
     * backup canvas, or when no surface can be locked.
     */
    fun redraw() {
        synchronized(holder!!) {
            if (backupCanvas == null) {
                return
            }
            val dirty: Rect = Rect(0, 0, getWidth() * canvasSizeRatio, getHeight())
            // Rect.intersect leaves the rect unchanged when there is no overlap, so an empty brush
            // dirty rect still yields the full-width repaint.
            if (!needsFullRedraw) {
                dirty.intersect(brush.getDirty())
            } else {
                needsFullRedraw = false
            }
            Log.d(TAG, ("dirty left " + dirty.left + " top " + dirty.top + " right " + dirty.right + " bottom " + dirty.bottom))
            // lockCanvas returns null while no surface is available.
            val canvas: Canvas? = holder.lockCanvas(dirty)
            if (canvas == null) {
                return
            }
            // The eraser's foreground is composited with DST_OUT, which removes what it covers;
            // every other brush uses SRC_OVER.
            bitmapPaint.setXfermode((if (brush is EraserBrush) eraseMode else srcOverMode)
            )

            canvas.save()
            canvas.clipRect(dirty)

            canvas.drawColor(backgroundColor)
            val backupCanvasStartX: Float = offsetX
            // Drawing both bitmaps at the same offsetX keeps the stroke in progress aligned with
            // the committed strokes.
            canvas.drawBitmap(backupBitmap!!, backupCanvasStartX, 0f, null)
            Log.d(TAG, ("canvas offset " + offsetX))
            canvas.drawBitmap(foregroundBitmap!!, backupCanvasStartX, 0f, bitmapPaint)
            if (debug) {
                canvas.drawRect(dirty, strokePaint)
            }
            // Besides drawing, this refreshes visibleRect and currentRect, which the next touch
            // hit-tests and scrollBy clamps against.
            drawOverlay(canvas)
            canvas.restore()
            holder.unlockCanvasAndPost(canvas)
        }
    }

    /**
     * Set only by undo and consumed by the next redraw, which then skips the dirty intersection.
     */
    private var needsFullRedraw: Boolean = false

    /**
     * With an empty stack this does nothing. Otherwise it drops the newest stroke, wipes the
     * backup bitmap, and replays the remaining strokes oldest first, then forces a full repaint.
     */
    fun undo() {
        run {
            if (undoStack.size > 0) {
                undoStack.removeAt(undoStack.size - 1)
                clearArea(
                    backupCanvas!!, Rect(0, 0, backupBitmap!!.width, backupBitmap!!.height)
                )
                val localIterator: MutableIterator<BrushStroke?> = undoStack.iterator()
                while (localIterator.hasNext()) {
                    val stroke: BrushStroke? = localIterator.next()
                    // An eraser stroke is replayed on a layer composited with DST_OUT, so it erases as
                    // it did; other strokes draw straight onto the bitmap.
                    if (stroke!!.brush.isEraser()) {
                        layerPaint.setXfermode(eraseMode)
                        backupCanvas!!.saveLayer(null, layerPaint)
                    } else {
                        backupCanvas!!.save()
                    }
                    // stroke.offset is -offsetX from when the stroke was drawn, so this repeats
                    // the translate it was drawn under.
                    backupCanvas!!.translate(stroke.offset, 0f)
                    stroke.brush.setDrawPath(stroke.path)
                    // The stored colour and size are reapplied because the brush object is shared
                    // and may have changed since.
                    stroke.brush.setColor(stroke.color)
                    stroke.brush.setSize(stroke.size)
                    stroke.brush.reset()
                    stroke.brush.draw(backupCanvas!!)
                    backupCanvas!!.restore()
                }

                brush.setDirty(Rect())
                needsFullRedraw = true
                redraw()
            }
        }
    }

    /**
     * Only stores the colour that redraw fills with. The View's own background is left untouched,
     * since super is not called.
     */
    override fun setBackgroundColor(color: Int) {
        backgroundColor = color
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    /**
     * Redraws made before the surface existed returned at lockCanvas, so the first visible paint
     * happens here.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        redraw()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Log.d(TAG, "surfaceDestroyed")
    }

    @SuppressLint("ClickableViewAccessibility")
    public override fun onTouchEvent(paramMotionEvent: MotionEvent): Boolean {
        Log.d(
            TAG, ("x: " + paramMotionEvent.getX(pointerIndex) +
                    " y: " + paramMotionEvent.getY(pointerIndex) +
                    " pointer count " + paramMotionEvent.getPointerCount())
        )
        when (paramMotionEvent.getAction()) {
            MotionEvent.ACTION_DOWN -> {
                run {
                    pointerIndex = 0
                    val index: Int = paramMotionEvent.findPointerIndex(0)
                    // Returning false on a down stops this view from receiving the rest of the
                    // gesture.
                    if ((index == -1) || (index >= paramMotionEvent.getPointerCount())) {
                        return false
                    }
                    lastPoint.set(paramMotionEvent.getX(pointerIndex), paramMotionEvent.getY(pointerIndex))
                    // The coordinates are truncated to whole pixels before the hit test.
                    if (currentRect.contains(
                            paramMotionEvent.getX(pointerIndex).toInt().toFloat(),
                            paramMotionEvent.getY(pointerIndex).toInt().toFloat()
                        )
                    ) {
                        dragging = true
                    } else {
                        beginStroke(paramMotionEvent)
                    }
                }
            }

            MotionEvent.ACTION_MOVE -> {
                run {
                    if (dragging) {
                        scrollBy(paramMotionEvent)
                    } else {
                        moveStroke(paramMotionEvent)
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                run {
                    if (dragging) {
                        dragging = false
                        scrollBy(paramMotionEvent)
                    } else {
                        endStroke(paramMotionEvent)
                    }
                    Log.d(
                        TAG,
                        "draw bitmap"
                    )
                    backupCanvas!!.save()
                    backupCanvas!!.translate(-offsetX, 0f)
                    backupCanvas!!.clipRect(brush.getDirty())
                    backupCanvas!!.restore()
                    // Commits the foreground into the backup bitmap at 0,0, since both share size
                    // and draw offset. bitmapPaint keeps the mode set by the last redraw, which is
                    // DST_OUT when the brush is an eraser, so erasing removes committed pixels.
                    backupCanvas!!.save()
                    backupCanvas!!.drawBitmap(foregroundBitmap!!, 0.0f, 0.0f, bitmapPaint)
                    backupCanvas!!.restore()
                    // Emptying the foreground and the dirty rect means the next stroke starts
                    // clean, and the following redraw covers the full width.
                    clearArea(
                        foregroundCanvas!!, Rect(0, 0, foregroundBitmap!!.width, foregroundBitmap!!.height))
                    brush.getDirty().setEmpty()
                    redraw()
                }
            }
        }
        return true
    }

    /**
     * Uses whatever sizes the specs carry, whatever their modes.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width: Int = View.MeasureSpec.getSize(widthMeasureSpec)
        val height: Int = View.MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, height)
        Log.d(TAG, ("width: " + width))
        Log.d(TAG, ("height: " + height))
    }

    /**
     * Captures colour and size at construction, because later strokes change the shared brush. The
     * path is kept by reference.
     */
    class BrushStroke(brush: Brush, path: Path, offset: Float) {
        val brush: Brush
        val color: Int
        val offset: Float
        val path: Path
        val size: Float

        init {
            this.brush = brush
            this.color = brush.getColor()
            this.size = brush.getSize()
            this.path = path
            this.offset = offset
        }
    }

    /**
     * beginStroke appends each new stroke's path here, and clearAll empties it.
     */
    private var strokePaths: MutableList<Path?>
    /**
     * Holds one entry per finished stroke, oldest first. undo removes from the end.
     */
    private var undoStack: MutableList<BrushStroke?>
    /**
     * True from a down inside the thumbnail window until the matching up or cancel.
     */
    private var dragging: Boolean = false

    companion object {
        private val TAG: String = ArtBoard::class.java.getSimpleName()
        private const val DEFAULT_STROKE_WIDTH: Float = 2f
        private val MASK_PAINT: Paint = Paint()
        private val CLEAR_RECT: RectF = RectF()
        private val CLEAR_PATH: Path = Path()
        private val CLEAR_XFERMODE: PorterDuffXfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        // Erases the given area of the canvas to transparent.
        fun clearArea(paramCanvas: Canvas, paramRect: Rect) {
            // CLEAR mode writes transparent pixels whatever the paint colour. The paint, rect and
            // path are shared companion objects that are reset on every call.
            MASK_PAINT.setColor(0)
            MASK_PAINT.setAntiAlias(true)
            MASK_PAINT.setStyle(Paint.Style.FILL)
            MASK_PAINT.setXfermode(CLEAR_XFERMODE)
            CLEAR_RECT.set(paramRect)
            CLEAR_PATH.reset()
            CLEAR_PATH.addRect(CLEAR_RECT, Path.Direction.CW)
            paramCanvas.drawPath(CLEAR_PATH, MASK_PAINT)
        }
    }
}
