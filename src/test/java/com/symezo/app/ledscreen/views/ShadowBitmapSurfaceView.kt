/*
 * Robolectric gets a SurfaceView whose holder hands the view's render code a Canvas over an
 * ARGB_8888 bitmap of the view's laid-out size, reused while that size holds, and a test copies
 * the bitmap out afterwards to check its pixels.
 */
package com.symezo.app.ledscreen.views

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.SurfaceHolder
import android.view.SurfaceView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowSurfaceView

/**
 * Plays the surface that Robolectric lacks: the holder's canvas draws into a bitmap the size of
 * the view, which a test reads with [BitmapHolder.snapshot].
 */
@Implements(SurfaceView::class)
class ShadowBitmapSurfaceView : ShadowSurfaceView() {
    @RealObject
    private lateinit var view: SurfaceView
    private val bitmapHolder by lazy { BitmapHolder(view) }

    @Implementation
    override fun getHolder(): SurfaceHolder = bitmapHolder

    class BitmapHolder(private val view: SurfaceView) : FakeSurfaceHolder() {
        private var frame: Bitmap? = null

        override fun lockCanvas(): Canvas? {
            if (view.width == 0 || view.height == 0) return null
            val bitmap = frame?.takeIf { it.width == view.width && it.height == view.height }
                ?: Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            frame = bitmap
            return Canvas(bitmap)
        }

        override fun lockCanvas(dirty: Rect?): Canvas? = lockCanvas()

        /** A copy of the last frame, taken while no frame is being drawn. */
        fun snapshot(): Bitmap? = synchronized(this) { frame?.copy(Bitmap.Config.ARGB_8888, false) }
    }
}
