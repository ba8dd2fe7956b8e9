package app.priderel.model

import android.graphics.Color

/**
 * One LED text record, a row of LedDbHelper's led_text table. id stays -1 until the row is stored.
 */
class LedConfig {
    var id = -1
    var text: String? = null
    var resolution = 17
    var orientation = 0
    var speed = 50
    var fontColor = -9834322
    var bgColor = -15322331
    var antiAlias = false
    var shape = 0
    var flash = false
    var textSize = 15
    var blurRadius = 2
    var changeColorEnable = false
    var changeColorInterval = 1
    var neonMode = false
    var singleRow = false
    var changeRowInterval = 1
    var isGradient = false
    var startColor = Color.parseColor("#1CD2FF")
    var endColor = Color.parseColor("#FFBE68")
    var isLongGradient = true

    fun updateText(text: String) {
        this.text = text
    }
}
