/*
 * Shows the text-scroll playback screen. onCreate inflates the layout and hands the saved text
 * scroll settings to the TextScrollView. It adds the saved border marquee data only when
 * LedScreenConfig grants VIP access, and may force the window to full brightness. The resume and
 * pause hooks report the page session to the Umeng analytics agent.
 */
package com.symezo.app.ledscreen

import android.os.Bundle
import app.common.ImmersiveActivity
import app.common.LayoutIds
import app.common.ViewIds
import app.priderel.model.BorderMarqueeData
import app.priderel.model.BrightnessPrefs
import app.priderel.model.TextScrollData
import com.symezo.app.ledscreen.views.TextScrollView
import com.umeng.analytics.MobclickAgent

open class TextScrollPlayActivity : ImmersiveActivity() {

    private var textScrollView: TextScrollView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.textScrollPlay)

        textScrollView = findViewById(ViewIds.textScrollButton)

        // 加载文字滚动设置
        val textScrollData = TextScrollData.load(this)
        textScrollView!!.textScrollData = textScrollData

        // 加载边框跑马灯数据
        if (LedScreenConfig.hasVipAccess(this)) {
            val borderMarqueeData = BorderMarqueeData.loadTextScroll(this)
            textScrollView!!.borderMarqueeData = borderMarqueeData
        }

        // 应用屏幕亮度
        val prefs = getSharedPreferences(BrightnessPrefs.prefsName, MODE_PRIVATE)
        val brightness = prefs.getInt(BrightnessPrefs.key, BrightnessPrefs.defaultValue)
        // Full brightness (1.0f) is applied only when the stored value equals
        // BrightnessPrefs.defaultValue; any other stored value leaves the window's brightness
        // attribute as it was.
        if (brightness == BrightnessPrefs.defaultValue) {
            val lp = window.attributes
            lp.screenBrightness = 1.0f
            window.attributes = lp
        }
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }
}
