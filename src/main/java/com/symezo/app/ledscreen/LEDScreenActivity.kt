/*
 * Shows one stored LED text full screen: it picks the text by the id in the launching intent, or
 * falls back to the newest stored one, copies each of its settings onto the LED surface view and
 * then starts the animation. Before that it may raise the window to full brightness. It also
 * builds six preset font colours, each with a dark background, which the view cycles through when
 * colour changing is on. All of this happens in onCreate. restartAnimation comes last so that the
 * view starts with every property already in place.
 */
package com.symezo.app.ledscreen

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log

import app.common.ImmersiveActivity
import app.init.LedDbHelper
import app.priderel.gradient.ColorUtils
import app.priderel.model.BrightnessPrefs
import app.priderel.model.LedConfig
import com.symezo.app.ledscreen.views.LEDScreenSurfaceView

open class LEDScreenActivity : ImmersiveActivity() {

    companion object {
        private val TAG = LEDScreenActivity::class.java.simpleName
    }

    private lateinit var mLEDScreenSurfaceView: LEDScreenSurfaceView
    private var savedBrightness: Float = 0f
    private lateinit var mPersetFontColors: IntArray
    private lateinit var mPersetBgColors: IntArray

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(com.symezo.app.ledscreen.R.layout.activity_ledscreen)

        // set screen brightness
        val pref = getSharedPreferences(BrightnessPrefs.prefsName, Context.MODE_PRIVATE)
        val brightness = pref.getInt(BrightnessPrefs.key, BrightnessPrefs.defaultValue)
        // The window goes to full brightness only while the stored brightness still equals
        // BrightnessPrefs.defaultValue; any other stored value leaves the window brightness as it
        // is.
        if (brightness == BrightnessPrefs.defaultValue) {
            val attrs = window.attributes
            savedBrightness = attrs.screenBrightness
            attrs.screenBrightness = 1.0f
            window.attributes = attrs
        }

        mLEDScreenSurfaceView = findViewById(com.symezo.app.ledscreen.R.id.ledscreen)

        // An id of -1 means the intent carried no id. Then the last entry of allLedText is shown,
        // which needs that list to be non-null and non-empty. Otherwise getLedText looks the id
        // up.
        val ledTextId = intent.getIntExtra(LedScreenConfig.ledTextIdExtra, -1)
        val ledText : LedConfig? = if (ledTextId == -1) {
            val ledTextList = LedDbHelper.obtain(this).allLedText!!
            ledTextList[ledTextList.size - 1]
        } else {
            LedDbHelper.obtain(this).getLedText(ledTextId)
        }

        mPersetFontColors = IntArray(6)
        mPersetFontColors[0] = resources.getColor(com.symezo.app.ledscreen.R.color.color0)
        mPersetFontColors[1] = resources.getColor(com.symezo.app.ledscreen.R.color.color1)
        mPersetFontColors[2] = resources.getColor(com.symezo.app.ledscreen.R.color.color2)
        mPersetFontColors[3] = resources.getColor(com.symezo.app.ledscreen.R.color.color3)
        mPersetFontColors[4] = resources.getColor(com.symezo.app.ledscreen.R.color.color4)
        mPersetFontColors[5] = resources.getColor(com.symezo.app.ledscreen.R.color.color5)

        mPersetBgColors = IntArray(6)
        run {
            val hsv = FloatArray(3)
            for (i in mPersetFontColors.indices) {
                val r = Color.red(mPersetFontColors[i])
                val g = Color.green(mPersetFontColors[i])
                val b = Color.blue(mPersetFontColors[i])
                Color.RGBToHSV(r, g, b, hsv)
                // Each background keeps the hue and saturation of its font colour, with the HSV
                // value set to 0.2. For example, red (255, 0, 0) is HSV (0, 1, 1) and becomes (51,
                // 0, 0). Font and background colours pair up by index.
                hsv[2] = 0.2f
                mPersetBgColors[i] = Color.HSVToColor(hsv)
            }
        }

        // 设置字颜色循环
        if (ledText!!.changeColorEnable) {
            // The interval and both six-entry arrays go to the view only when colour changing is
            // enabled; otherwise the view keeps fontColor and bgColor set below.
            mLEDScreenSurfaceView.setColorCycle(ledText.changeColorInterval, mPersetFontColors, mPersetBgColors)
        }

        mLEDScreenSurfaceView.text = ledText.text
        mLEDScreenSurfaceView.interval = ledText.speed
        mLEDScreenSurfaceView.resolution = ledText.resolution
        // The stored orientation is used as an ordinal of Orientation, so it must lie within the
        // range of values().
        mLEDScreenSurfaceView.orientation = LEDScreenSurfaceView.Orientation.values()[ledText.orientation]
        mLEDScreenSurfaceView.bgColor = ledText.bgColor
        mLEDScreenSurfaceView.foregroundColor = ledText.fontColor
        mLEDScreenSurfaceView.antiAlias = ledText.antiAlias
        mLEDScreenSurfaceView.textSize = ledText.textSize
        mLEDScreenSurfaceView.blurRadius = ledText.blurRadius
        mLEDScreenSurfaceView.neonMode = ledText.neonMode
        // The stored shape code is matched against every PointType. If none matches, the view
        // keeps its current point type; if several match, the last one wins.
        for (pointType in LEDScreenSurfaceView.PointType.values()) {
            if (pointType.code == ledText.shape) {
                mLEDScreenSurfaceView.pointType = pointType
            }
        }
        mLEDScreenSurfaceView.flash = ledText.flash
        mLEDScreenSurfaceView.singleRowMode = ledText.singleRow
        mLEDScreenSurfaceView.changeRowInterval = ledText.changeRowInterval
        mLEDScreenSurfaceView.gradientMode = ledText.isGradient
        // The gradient colours are built from the start and end colours and the long-gradient
        // flag; gradientMode decides whether the view uses them.
        mLEDScreenSurfaceView.colors = ColorUtils.generateGradient(ledText.startColor, ledText.endColor, ledText.isLongGradient)

        // Runs only after every property above is set, so the animation starts with the complete
        // configuration.
        mLEDScreenSurfaceView.restartAnimation()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
        System.gc()
    }

}
