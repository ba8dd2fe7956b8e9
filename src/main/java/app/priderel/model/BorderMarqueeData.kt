/*
 * Stores border marquee settings (on/off flag, radius and width ratios, speed, two colors) in
 * SharedPreferences as two independent sets, one for art scrolling and one for text scrolling. The
 * public load and save functions only pick the preferences file name and delegate to loadFromPrefs
 * and saveToPrefs, which read and write the same six keys. A load after a save to the same file
 * returns the saved values, and keys never written fall back to load-time defaults.
 */
package app.priderel.model

import android.content.Context
import android.graphics.Color

class BorderMarqueeData {
    var enabled = false
    var radiusRatio = 0.05f
    var widthRatio = 0.01f
    var speed = 4.0f
    var primaryColor = Color.RED
    var accentColor = Color.BLUE

    companion object {
        private const val KEY_ENABLE = "enable"
        private const val KEY_RADIUS_RATIO = "radius_ratio"
        private const val KEY_WIDTH_RATIO = "width_ratio"
        private const val KEY_SPEED = "speed"
        private const val KEY_PRIMARY_COLOR = "primary_color"
        private const val KEY_ACCENT_COLOR = "accent_color"

        @JvmName("loadArtScrollData")
        fun loadArtScroll(context: Context): BorderMarqueeData {
            return loadFromPrefs(context, "BorderMarqueeData_ArtScroll")
        }

        @JvmName("loadTextScrollData")
        fun loadTextScroll(context: Context): BorderMarqueeData {
            return loadFromPrefs(context, "BorderMarqueeData_TextScroll")
        }

        /**
         * Art and text settings share all six key names and differ only by preferences file;
         * missing keys fall back to the defaults given here, which for speed and both colors are
         * not the values a newly constructed instance starts with.
         */
        private fun loadFromPrefs(context: Context, prefsName: String): BorderMarqueeData {
            val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            return BorderMarqueeData().apply {
                enabled = prefs.getBoolean(KEY_ENABLE, false)
                radiusRatio = prefs.getFloat(KEY_RADIUS_RATIO, 0.05f)
                widthRatio = prefs.getFloat(KEY_WIDTH_RATIO, 0.01f)
                speed = prefs.getFloat(KEY_SPEED, 3.0f)
                primaryColor = prefs.getInt(KEY_PRIMARY_COLOR, Color.parseColor("#9C27B0"))
                accentColor = prefs.getInt(KEY_ACCENT_COLOR, Color.parseColor("#00ccae"))
            }
        }

        /**
         * apply updates the in-memory preferences at once and writes to disk in the background, so
         * an immediate load already sees the new values.
         */
        private fun saveToPrefs(context: Context, data: BorderMarqueeData, prefsName: String) {
            val editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
            editor.putBoolean(KEY_ENABLE, data.enabled)
            editor.putFloat(KEY_RADIUS_RATIO, data.radiusRatio)
            editor.putFloat(KEY_WIDTH_RATIO, data.widthRatio)
            editor.putFloat(KEY_SPEED, data.speed)
            editor.putInt(KEY_PRIMARY_COLOR, data.primaryColor)
            editor.putInt(KEY_ACCENT_COLOR, data.accentColor)
            editor.apply()
        }

        @JvmName("saveArtScroll")
        fun saveArtScroll(context: Context, data: BorderMarqueeData) {
            saveToPrefs(context, data, "BorderMarqueeData_ArtScroll")
        }

        @JvmName("saveTextScroll")
        fun saveTextScroll(context: Context, data: BorderMarqueeData) {
            saveToPrefs(context, data, "BorderMarqueeData_TextScroll")
        }
    }
}
