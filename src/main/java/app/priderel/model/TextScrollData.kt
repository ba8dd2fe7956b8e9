/*
 * Holds every setting of the scrolling text display and persists them to the "TextScrollData"
 * preferences file. load in the companion builds an instance key by key, supplying a default for
 * each missing key, and save writes the same nineteen keys back through one editor in a single
 * apply. The companion also holds the allowed color-change intervals and the font size bounds that
 * load uses for its default size, and getChangeColorIntervalIndex maps the stored interval onto a
 * position in that step list.
 */
package app.priderel.model

import android.content.Context
import android.graphics.Color
import app.common.ColorRes
import app.common.StringRes

/**
 * A directly constructed instance holds zeros and nulls for most fields; load is what fills in
 * working defaults such as speed 0.01 and brush 2.
 */
class TextScrollData {
    var text: String? = null
    var speed = 0f
    var fontColor = 0
    var bgColor = 0
    var direction = 0
    var brush = 0
    var flash = false
    var fontSize = 0
    var changeColorEnable = false
    var changeColorInterval = 0

    // 取值到100~500
    var isGradient = false
    /**
     * These defaults match the ones load uses, so gradient colors are the same whether an instance
     * is constructed or loaded from empty preferences.
     */
    var startColor = Color.parseColor("#1CD2FF")
    var endColor = Color.parseColor("#FFBE68")
    var isLongGradient = true
    var singleRow = false
    var changeRowInterval = 0
    var fontWeight = 0
    var isFontOutline = false
    var isItalic = false
    /**
     * Returns the position of changeColorInterval in changeColorIntervalSteps, for example 500
     * gives 4. A value not in the list gives 0.
     */
    fun getChangeColorIntervalIndex(): Int {
        val steps = changeColorIntervalSteps
        for (i in steps.indices) {
            if (steps[i] == changeColorInterval) {
                return i
            }
        }
        return 0
    }

    fun save(context: Context) {
        val edit = context.getSharedPreferences("TextScrollData", Context.MODE_PRIVATE).edit()
        // Putting a null string removes the key, so after saving a null text the next load returns
        // the default scroll string from resources.
        edit.putString("text", text)
        edit.putInt("direction", direction)
        edit.putFloat("speed", speed)
        edit.putInt("fontColor", fontColor)
        edit.putInt("bgColor", bgColor)
        edit.putInt("brush", brush)
        edit.putBoolean("flash", flash)
        edit.putInt("fontSize", fontSize)
        edit.putBoolean("changeColorEnable", changeColorEnable)
        edit.putInt("changeColorInterval", changeColorInterval)
        edit.putBoolean("isGradient", isGradient)
        edit.putInt("startColor", startColor)
        edit.putInt("endColor", endColor)
        edit.putBoolean("isLongGradient", isLongGradient)
        edit.putBoolean("singleRow", singleRow)
        edit.putInt("changeRowInterval", changeRowInterval)
        edit.putInt("fontWeight", fontWeight)
        edit.putBoolean("isFontOutline", isFontOutline)
        edit.putBoolean("isItalic", isItalic)
        edit.apply()
    }

    companion object {
        fun load(context: Context): TextScrollData {
            val sp = context.getSharedPreferences("TextScrollData", Context.MODE_PRIVATE)
            val d = TextScrollData()
            d.text = sp.getString("text", context.resources.getString(StringRes.defaultScrollText))
            d.direction = sp.getInt("direction", 0)
            d.speed = sp.getFloat("speed", 0.01f)
            d.fontColor = sp.getInt("fontColor", context.resources.getColor(ColorRes.scrollFont))
            d.bgColor = sp.getInt("bgColor", Color.BLACK)
            d.brush = sp.getInt("brush", 2)
            d.flash = sp.getBoolean("flash", false)
            // With minFontSize 30 and maxFontSize 100, the default is 30 + (100 - 30) * 0.5 = 65.
            d.fontSize = sp.getInt("fontSize", (minFontSize + (maxFontSize - minFontSize) * 0.5).toInt())
            d.changeColorEnable = sp.getBoolean("changeColorEnable", false)
            // The default of 500 is the last entry of changeColorIntervalSteps, index 4.
            d.changeColorInterval = sp.getInt("changeColorInterval", 500)
            d.isGradient = sp.getBoolean("isGradient", false)
            d.startColor = sp.getInt("startColor", Color.parseColor("#1CD2FF"))
            d.endColor = sp.getInt("endColor", Color.parseColor("#FFBE68"))
            d.isLongGradient = sp.getBoolean("isLongGradient", true)
            d.singleRow = sp.getBoolean("singleRow", false)
            d.changeRowInterval = sp.getInt("changeRowInterval", 1)
            d.fontWeight = sp.getInt("fontWeight", 0)
            d.isFontOutline = sp.getBoolean("isFontOutline", false)
            d.isItalic = sp.getBoolean("isItalic", false)
            return d
        }

        /**
         * Looked up by getChangeColorIntervalIndex: a stored interval of 300 maps to index 2, and
         * a value outside the list, such as 250, maps to 0 just like 100.
         */
        val changeColorIntervalSteps = intArrayOf(100, 200, 300, 400, 500)
        /**
         * Font size bounds; load uses them only to compute its default size, and nothing here
         * clamps a saved size into this range.
         */
        val maxFontSize = 100
        val minFontSize = 30

    }
}
