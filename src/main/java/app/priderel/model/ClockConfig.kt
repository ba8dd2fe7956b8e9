/*
 * Clock display settings that save themselves to the "ClockConfig" preferences file in one apply;
 * loadClockConfig reads the same five keys back, so key names must match between the two.
 */
package app.priderel.model

import android.content.Context

data class ClockConfig(
    var textColor: Int = 0,
    var bgColor: Int = 0,
    var showSecond: Boolean = false,
    var showDate: Boolean = true,
    var randomPosition: Boolean = true
) {
    fun save(context: Context) {
        val edit = context.getSharedPreferences("ClockConfig", Context.MODE_PRIVATE).edit()
        edit.putInt("textColor", textColor)
        edit.putInt("bgColor", bgColor)
        edit.putBoolean("showSecond", showSecond)
        edit.putBoolean("showDate", showDate)
        edit.putBoolean("randomPosition", randomPosition)
        edit.apply()
    }
}
