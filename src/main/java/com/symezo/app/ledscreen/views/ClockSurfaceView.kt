/*
 * Draws a digital clock, with an optional date line below it, onto a translucent SurfaceView. Two
 * threads call drawFrame. A DrawThread started in surfaceCreated redraws about once a second, and
 * a HandlerThread redraws at once whenever clockConfig is set or the surface changes. Both threads
 * share running, frameCount, blink, the offsets and textPaint, so drawFrame holds the holder's
 * lock for the whole frame. Nothing is drawn until surfaceCreated sets running; surfaceDestroyed,
 * onDetachedFromWindow or a drawing error clears it again.
 */
package com.symezo.app.ledscreen.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import app.common.StringRes
import app.priderel.model.ClockConfig
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Random

class ClockSurfaceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : SurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {

    /**
     * A new one is created on each surfaceCreated, and only its own flag ends its loop.
     */
    private var drawThread: DrawThread? = null

    /**
     * Gate checked by drawFrame, both before and after taking the holder's lock.
     */
    private var running = false

    /**
     * Set only by the clockConfig setter, for non-null configs, so it keeps the last pattern if
     * the config is set back to null.
     */
    private var dateFormat: SimpleDateFormat? = null

    /**
     * Flips after each drawn frame; the hour-minute layout draws its colon only while this is
     * true, so the colon flashes at the frame rate.
     */
    private var blink = false

    /**
     * Last random shift of the clock text, kept across frames and recomputed once per moveInterval
     * frames.
     */
    private var offsetX = 0f
    private var offsetY = 0f
    private var frameCount = 0
    /**
     * Counted in drawn frames, not seconds: redraws sent through the handler also advance
     * frameCount.
     */
    private val moveInterval = 30

    private val textPaint = Paint()
    private val handlerThread: HandlerThread
    /**
     * Setting this picks the time pattern from showSecond and queues an immediate redraw on the
     * handler thread; with null, later frames are posted with nothing drawn on them.
     */
    var clockConfig: ClockConfig? = null
        set(clockConfig) {
            if (clockConfig != null) {
                dateFormat = if (clockConfig.showSecond) {
                    SimpleDateFormat("HH:mm:ss", Locale.US)
                } else {
                    // The space lets drawFrame split hours from minutes and place its own blinking
                    // colon between them.
                    SimpleDateFormat("HH mm", Locale.US)
                }
            }
            field = clockConfig
            handler?.sendEmptyMessage(0)
        }

    private val clearPaint = Paint()

    private var handler: Handler? = null

    /**
     * These replace the alpha of the config's colors; changing them queues no redraw, so they show
     * up on the next frame.
     */
    var bgAlpha = 255
    var fontAlpha = 255

    init {
        holder.addCallback(this)
        // Together with the CLEAR pass in drawFrame, this lets a bgAlpha below 255 show what lies
        // behind the surface.
        holder.setFormat(PixelFormat.TRANSLUCENT)
        textPaint.isDither = true
        textPaint.isAntiAlias = true

        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        handlerThread = HandlerThread("draw clock")
        handlerThread.start()
        // Any message, whatever its what, draws one frame on this thread.
        handler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                drawFrame()
            }
        }
    }

    /**
     * Draws one whole frame: it clears the surface, fills the background, lays out the time digit
     * by digit so colons can be placed and blinked on their own, then adds the date line. Any
     * exception stops all later drawing.
     */
    @SuppressLint("DrawAllocation")
    fun drawFrame() {
        if (!running) {
            return
        }
        synchronized(holder) {
            // Catches running being cleared by another thread while this one waited for the lock.
            if (!running) {
                return
            }

            var canvas: Canvas? = null
            try {
                canvas = holder.lockCanvas()
                if (canvas == null) {
                    // The surface is not ready, so no frame is drawn.
                    return
                }
                frameCount++
                // read once so the whole frame uses the same config
                val clockConfig = this.clockConfig
                if (clockConfig != null) {

                    // CLEAR wipes the previous frame to full transparency before the possibly
                    // translucent background is painted.
                    canvas.drawRect(0f, 0f, this@ClockSurfaceView.width.toFloat(), this@ClockSurfaceView.height.toFloat(), clearPaint)

                    // background
                    val transparentBg = Color.argb(bgAlpha, Color.red(clockConfig.bgColor), Color.green(clockConfig.bgColor), Color.blue(clockConfig.bgColor))
                    canvas.drawColor(transparentBg)

                    canvas.save()
                    // random offset
                    if (frameCount >= moveInterval) {
                        frameCount = 0
                        val random = Random()
                        offsetX = random.nextFloat() * (this@ClockSurfaceView.width * 0.1f) * if (random.nextBoolean()) 1 else -1
                        offsetY = random.nextFloat() * (this@ClockSurfaceView.height * 0.14f) * if (random.nextBoolean()) 1 else -1
                    }
                    if (clockConfig.randomPosition) {
                        canvas.translate(offsetX, offsetY)

                    }

                    val now = Calendar.getInstance().time
                    // The setter builds dateFormat for every non-null config, so it exists
                    // whenever this branch runs.
                    var date = dateFormat!!.format(now)


                    textPaint.textSize = if (clockConfig.showSecond) this@ClockSurfaceView.height * 0.4f else this@ClockSurfaceView.height * 0.5f
                    textPaint.color = Color.argb(fontAlpha, Color.red(clockConfig.textColor), Color.green(clockConfig.textColor), Color.blue(clockConfig.textColor))
                    textPaint.style = Paint.Style.FILL_AND_STROKE
                    textPaint.textAlign = Paint.Align.CENTER
                    val maxW = this@ClockSurfaceView.width * 0.9f
                    val dateW = textPaint.measureText(date)
                    // Shrinks to 90% of the width: with maxW 900 and a measured width of 1200, the
                    // size is scaled by 0.75.
                    if (dateW > maxW) {
                        textPaint.textSize *= maxW / dateW
                    }
                    val rect = Rect()
                    val baseY: Float
                    // Raised a little when a date line sits below, at 0.8 of the height.
                    if (clockConfig.showDate) {
                        baseY = this@ClockSurfaceView.height * 0.45f
                    } else {
                        baseY = 0.5f * this@ClockSurfaceView.height
                    }
                    if (!clockConfig.showSecond) {

                        val hourMinute = date.split(" ")
                        if (hourMinute.size == 2) {
                            textPaint.getTextBounds("0", 0, 1, rect)
                            // A digit's bounds lie above the baseline, so exactCenterY is
                            // negative, and subtracting it centers the digit on baseY; the colon
                            // gets its own baseline the same way.
                            val offset = baseY - rect.exactCenterY()

                            val blinkR = Rect()
                            textPaint.getTextBounds(":", 0, 1, blinkR)
                            val blinkBaseY = baseY - blinkR.exactCenterY()

                            val hourW = textPaint.measureText(hourMinute[0])
                            val blinkW = textPaint.measureText(":")
                            val minuteW = textPaint.measureText(hourMinute[1])
                            // The colon's width is reserved even on frames that hide it, so the
                            // hours and minutes never shift.
                            val start = this@ClockSurfaceView.width / 2.0f - (hourW + blinkW + minuteW) / 2.0f
                            textPaint.textAlign = Paint.Align.LEFT
                            canvas.drawText(hourMinute[0], start, offset, textPaint)
                            val blinkX = start + hourW
                            if (blink) {
                                canvas.drawText(":", blinkX, blinkBaseY, textPaint)
                            }
                            val minuteX = blinkX + blinkW
                            canvas.drawText(hourMinute[1], minuteX, offset, textPaint)
                            // Puts back center alignment, which the date line relies on.
                            textPaint.textAlign = Paint.Align.CENTER
                        } else {

                            // If the text doesn't split into two parts, it is drawn whole and
                            // centered, with no blinking.
                            textPaint.getTextBounds(date, 0, date.length, rect)
                            canvas.drawText(date, this@ClockSurfaceView.width.toFloat() / 2, baseY - rect.exactCenterY(), textPaint)
                        }
                    } else {
                        val hms = date.split(":")
                        // Both colons are always drawn here; if the split doesn't give three
                        // parts, no time is drawn.
                        if (hms.size == 3) {
                            textPaint.getTextBounds("0", 0, 1, rect)
                            val offset = baseY - rect.exactCenterY()
                            val blinkR = Rect()
                            textPaint.getTextBounds(":", 0, 1, blinkR)
                            val blinkBaseY = baseY - blinkR.exactCenterY()

                            val hourW = textPaint.measureText(hms[0])
                            val minW = textPaint.measureText(hms[1])
                            val blinkW = textPaint.measureText(":")
                            val secW = textPaint.measureText(hms[2])
                            val start = this@ClockSurfaceView.width / 2.0f - (hourW + blinkW + minW + blinkW + secW) / 2.0f
                            textPaint.textAlign = Paint.Align.LEFT
                            canvas.drawText(hms[0], start, offset, textPaint)
                            val blinkXstart = start + hourW
                            canvas.drawText(":", blinkXstart, blinkBaseY, textPaint)
                            val minuteStart = blinkXstart + blinkW
                            canvas.drawText(hms[1], minuteStart, offset, textPaint)
                            val secondBlinkStart = minuteStart + minW
                            canvas.drawText(":", secondBlinkStart, blinkBaseY, textPaint)
                            canvas.drawText(hms[2], secondBlinkStart + blinkW, offset, textPaint)
                            textPaint.textAlign = Paint.Align.CENTER
                        }

                    }

                    if (clockConfig.showDate) {
                        // The same instant is passed three times, so the template can take several
                        // fields from it.
                        date = String.format(Locale.getDefault(), resources.getString(StringRes.dateTemplate), now, now, now)
                        textPaint.textSize = this@ClockSurfaceView.height * 0.1f
                        val dateMaxW = this@ClockSurfaceView.width * 0.9f
                        val dateTextW = textPaint.measureText(date)
                        if (dateTextW > dateMaxW) {
                            textPaint.textSize *= dateMaxW / dateTextW
                        }
                        textPaint.getTextBounds(date, 0, date.length, rect)
                        canvas.drawText(date, this@ClockSurfaceView.width.toFloat() / 2, this@ClockSurfaceView.height * 0.8f - rect.exactCenterY(), textPaint)
                    }
                    blink = !blink
                    canvas.restore()
                }
                // A locked canvas is always posted, even once running is cleared, or the surface
                // stays locked.
                holder.unlockCanvasAndPost(canvas)
            } catch (ex: Exception) {
                // Later drawFrame calls then return at once; the DrawThread keeps looping on its
                // own flag but draws nothing.
                running = false
                if (canvas != null) {
                    // Tries to release the locked canvas; a second failure here is ignored.
                    try {
                        holder.unlockCanvasAndPost(canvas)
                    } catch (e: Exception) {

                    }
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        running = false
        // Pending redraws are dropped before the handler's thread is quit.
        handler?.removeCallbacksAndMessages(null)
        if (drawThread != null) {
            drawThread!!.setRunning(false)
        }
        try {
            handlerThread.quit()
        } catch (e: Exception) {

        }

    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // Redraws at once for the new size instead of waiting for the next second.
        handler?.sendEmptyMessage(0)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Must be set before the thread starts, or its first drawFrame returns without drawing.
        running = true
        drawThread = DrawThread()
        drawThread!!.start()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        running = false
        if (drawThread != null) {
            drawThread!!.setRunning(false)
        }
    }

    /**
     * Redraws once a second while its own flag is set.
     */
    inner class DrawThread : Thread() {
        private var running = true

        fun setRunning(running: Boolean) {
            this.running = running
        }

        override fun run() {
            while (running) {
                drawFrame()
                // A setRunning(false) call is seen only at the next loop check, up to a second
                // later.
                Thread.sleep(1000)
            }
        }

    }

}
