package app.priderel.model

/**
 * Where the screen brightness mode is kept. defaultValue sets the players to full brightness,
 * alternateValue leaves the system brightness.
 */
object BrightnessPrefs {
    val prefsName = "settings"
    val key = "brightness_mode"
    val defaultValue = 0
    val alternateValue = 1
}
