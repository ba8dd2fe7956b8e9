/*
 * Builds gradient color stops by interpolating hue in HSV space, and supplies fixed preset and
 * rainbow palettes. generateGradient converts both ends to HSV and asks lerpHue for each inner
 * hue. It keeps the start color's saturation and value, so only hue varies between the two ends.
 * lerpHue goes the long or short way around the hue circle, and both functions take the same
 * longPath flag.
 */
package app.priderel.gradient

import android.graphics.Color
import android.util.Log
import app.priderel.model.GradientPreset
import app.math.lerp
import kotlin.math.abs

object ColorUtils {
    private const val TAG = "ColorUtils"

    /**
     * Returns plusCount + 2 stops: the inputs at 0 and 1, plus evenly spaced hue steps between
     * them. With longPath that is 0.2, 0.4, 0.6 and 0.8, otherwise just 0.5. Inner stops keep
     * the start color's saturation and value.
     */
    fun generateGradient(startColor: Int, endColor: Int, longPath: Boolean = true): Array<Pair<Int, Float>> {
        val plusCount = if (longPath) 4 else 1
        val colors = mutableListOf<Pair<Int, Float>>()

        // Android's colorToHSV fills index 0 with hue in degrees from 0 to 360, and indexes 1 and
        // 2 with saturation and value from 0 to 1.
        val start = FloatArray(3)
        Color.colorToHSV(startColor, start)
        Log.d(TAG, "start color hsv: ${start[0]}, ${start[1]}, ${start[2]}")

        val end = FloatArray(3)
        Color.colorToHSV(endColor, end)
        Log.d(TAG, "end color hsv: ${end[0]}, ${end[1]}, ${end[2]}")

        val startStop = Pair(startColor, 0f)
        colors += startStop
        for (i in 1..plusCount) {
            val l = i.toFloat() / (plusCount + 1)
            val h = lerpHue(start[0], end[0], l, longPath)

            Log.d(TAG, "$i, $l, $h")
            val c = Color.HSVToColor(floatArrayOf(h, start[1], start[2]))

            val stop = Pair(c, l)
            colors += stop
        }
        val endStop = Pair(endColor, 1f)
        colors += endStop

        // This chain only logs. Masking with 0xFFFFFF drops the alpha byte, so an opaque
        // 0xFF1CD2FF prints as #1CD2FF.
        colors.map {
            it.first
        }.map {
            String.format("#%06X", 0xFFFFFF and it)
        }.forEach {
            Log.d(TAG, "color: $it")
        }
        return colors.toTypedArray()
    }

    /**
     * Six presets, built as a new list on each call.
     */
    fun getPresetGradients(): List<GradientPreset> {
        return listOf(
            GradientPreset(Color.parseColor("#1CD2FF"), Color.parseColor("#FFBE68"), true),
            GradientPreset(Color.parseColor("#C54181"), Color.parseColor("#2E74A8"), false),
            GradientPreset(Color.parseColor("#003f5b"), Color.parseColor("#ff9913"), true),
            GradientPreset(Color.parseColor("#f7ff0a"), Color.parseColor("#0a607b"), true),
            GradientPreset(Color.parseColor("#b70c00"), Color.parseColor("#5900cd"), false),
            GradientPreset(Color.parseColor("#a0d9f2"), Color.parseColor("#f7b0ff"), false)
        )
    }

    fun getRainbowColors(): IntArray {
        return intArrayOf(
            Color.rgb(255, 0, 0),
            Color.rgb(255, 128, 0),
            Color.rgb(255, 255, 0),
            Color.rgb(0, 255, 0),
            Color.rgb(0, 255, 255),
            Color.rgb(0, 0, 255),
            Color.rgb(128, 9, 255),
        );
    }

    /**
     * With longPath and hues under 180 apart, the lower hue is raised by 360. For example, 10
     * and 50 become 370 and 50.
     */
    fun lerpHue(from: Float, to: Float, l: Float, longPath: Boolean): Float {
        var hFrom = from
        var hTo = to
        if (longPath && abs(hTo - hFrom) < 180f) {
            if (hFrom > hTo) {
                hTo += 360
            } else {
                hFrom += 360
            }
        }
        var h: Float = lerp(hFrom, hTo, l)
        // Without longPath, interpolation starts from the lower hue, with l mirrored.
        if (!longPath && hFrom > hTo) {
            h = lerp(hTo, hFrom, 1 - l)
        }
        Log.d(TAG, "lerp h: $h")
        // Raising a hue by 360 can push the result past 360, so one wrap brings it back; a value
        // of exactly 360 is returned unchanged.
        return if (h > 360) h - 360 else h
    }
}
