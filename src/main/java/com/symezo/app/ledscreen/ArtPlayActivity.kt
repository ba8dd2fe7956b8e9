/*
 * Shows a saved artwork full screen on an ArtPlaySurfaceView. onCreate decodes the image from the
 * ArtData extra and gives it to the view, with a step length from the speed extra (0 when absent)
 * and a scroll flag (true when absent). A border marquee from BorderMarqueeData.loadArtScroll is
 * set only when LedScreenConfig.hasVipAccess returns true. onPause and onResume report to
 * MobclickAgent.
 */
package com.symezo.app.ledscreen

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import app.common.ImmersiveActivity
import app.common.LayoutIds
import app.common.ViewIds
import app.priderel.model.ArtData
import app.priderel.model.BorderMarqueeData
import com.symezo.app.ledscreen.views.ArtPlaySurfaceView
import com.umeng.analytics.MobclickAgent

open class ArtPlayActivity : ImmersiveActivity() {

    private lateinit var surfaceView: ArtPlaySurfaceView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.ART_PLAY)
        surfaceView = findViewById<View>(ViewIds.SURFACE_VIEW) as ArtPlaySurfaceView

        // This is a hard cast, so a missing artData extra throws. imagePath is the image file.
        val data = intent.getSerializableExtra("artData") as ArtData
        val border = BorderMarqueeData.loadArtScroll(this)
        val speed = intent.getIntExtra("speed", 0)
        val scroll = intent.getBooleanExtra("scroll", true)
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, and
        // that null is passed on to the view.
        val bitmap = BitmapFactory.decodeFile(data.imagePath)
        surfaceView.bitmap = bitmap
        surfaceView.stepLength = speed
        surfaceView.setScroll(scroll)
        if (LedScreenConfig.hasVipAccess(this)) {
            surfaceView.setBorderMarqueeData(border)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    companion object {
        private val TAG = ArtPlayActivity::class.java.simpleName
    }
}
