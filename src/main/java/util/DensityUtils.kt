/*
 * Multiplies dp by display density; the Int overload rounds, so 3 dp at density 1.5 gives 5.
 */
package util

import android.content.Context

object DensityUtils {
    fun dpToPx(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

    fun dpToPx(context: Context, dp: Int): Int = Math.round(dpToPx(context, dp.toFloat()))
}
