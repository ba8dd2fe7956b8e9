/*
 * Reads ClockConfig from the "ClockConfig" preferences file, taking each field from its saved key
 * or a default; the text color default comes from a color resource and the background defaults to
 * black.
 */
package app.priderel.model

import android.content.Context
import android.graphics.Color
import app.common.ColorRes

fun loadClockConfig(context: Context): ClockConfig {
    val sp = context.getSharedPreferences("ClockConfig", Context.MODE_PRIVATE)
    val c = ClockConfig()
    c.textColor = sp.getInt("textColor", context.resources.getColor(ColorRes.clockText))
    c.bgColor = sp.getInt("bgColor", Color.BLACK)
    c.showSecond = sp.getBoolean("showSecond", false)
    c.showDate = sp.getBoolean("showDate", true)
    c.randomPosition = sp.getBoolean("randomPosition", true)
    return c
}

object ClockConfigLoader {
    fun loadClockConfig(context: Context): ClockConfig = app.priderel.model.loadClockConfig(context)
}
