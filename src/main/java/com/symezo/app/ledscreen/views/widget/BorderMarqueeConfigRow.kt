/*
 * Edits a border marquee's colors, speed, width and radius through two color pickers and three
 * seek bars. setBorderMarqueeData stores the object and pushes its values into the rows. Each
 * later user edit writes straight into that same object and then hands it to the registered change
 * callback. Seek bar positions are offsets of the stored values, so values are converted in both
 * directions. Until data is set, edits change nothing and fire no callback.
 */
package com.symezo.app.ledscreen.views.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.SeekBar
import app.common.LayoutIds
import app.common.ViewIds
import app.priderel.model.BorderMarqueeData

class BorderMarqueeConfigRow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Edited in place, so the object the caller passed in is the one that gets mutated.
     */
    private var borderMarqueeData: BorderMarqueeData? = null
    private var colorRow: TwoColorSelectionRow
    private var speedRow: SeekBarRow
    private var widthRow: SeekBarRow
    private var radiusRow: SeekBarRow

    private var borderMarqueeDataChanged: (BorderMarqueeData) -> Unit = { noOpDataChanged(it) }

    init {
        inflate(context, LayoutIds.borderMarqueeConfigRow, this)
        colorRow = findViewById(ViewIds.borderColorRow)
        speedRow = findViewById(ViewIds.borderSpeedRow)
        widthRow = findViewById(ViewIds.borderWidthRow)
        radiusRow = findViewById(ViewIds.borderRadiusRow)

        // Given the conversions in the change handlers, the default ranges are speed 1 to 11,
        // width ratio 0.01 to 0.06 and radius ratio 0 to 0.5.
        speedRow.setMax(10)
        widthRow.setMax(5)
        radiusRow.setMax(50)

        colorRow.onColor1Changed = { onColor1Changed(it) }
        colorRow.onColor2Changed = { onColor2Changed(it) }
        speedRow.setOnSeekBarChangeListener(createProgressListener { onSpeedChanged(it) })
        widthRow.setOnSeekBarChangeListener(createProgressListener { onWidthChanged(it) })
        radiusRow.setOnSeekBarChangeListener(createProgressListener { onRadiusChanged(it) })
    }

    fun getBorderMarqueeData(): BorderMarqueeData? = borderMarqueeData

    fun setBorderMarqueeData(borderMarqueeData: BorderMarqueeData?) {
        this.borderMarqueeData = borderMarqueeData
        borderMarqueeData?.let { data ->
            colorRow.color1 = data.primaryColor
            colorRow.color2 = data.accentColor
            // These are the inverse of the handlers: speed 3 gives progress 2, width ratio is
            // scaled by 100 and shifted down by one, and radius is only scaled. These setProgress
            // calls do not echo back as edits, because the listener ignores changes that are not
            // from the user.
            speedRow.setProgress(data.speed.toInt() - 1)
            widthRow.setProgress((data.widthRatio * 100.0f).toInt() - 1)
            radiusRow.setProgress((data.radiusRatio * 100.0f).toInt())
        }
    }

    fun getBorderMarqueeDataChanged(): (BorderMarqueeData) -> Unit = borderMarqueeDataChanged

    fun setBorderMarqueeDataChanged(listener: (BorderMarqueeData) -> Unit) {
        borderMarqueeDataChanged = listener
    }

    private fun noOpDataChanged(data: BorderMarqueeData) {
    }

    private fun onColor1Changed(color: Int) {
        borderMarqueeData?.primaryColor = color
        borderMarqueeData?.let { borderMarqueeDataChanged(it) }
    }

    private fun onColor2Changed(color: Int) {
        borderMarqueeData?.accentColor = color
        borderMarqueeData?.let { borderMarqueeDataChanged(it) }
    }

    private fun onSpeedChanged(progress: Int) {
        borderMarqueeData?.let {
            // Progress 0 maps to speed 1, so the speed never reaches zero.
            it.speed = (progress + 1).toFloat()
            borderMarqueeDataChanged(it)
        }
    }

    private fun onWidthChanged(progress: Int) {
        borderMarqueeData?.let {
            // Progress 2 gives a width ratio of 0.03, and the width cannot reach zero.
            it.widthRatio = (progress + 1) / 100.0f
            borderMarqueeDataChanged(it)
        }
    }

    private fun onRadiusChanged(progress: Int) {
        borderMarqueeData?.let {
            it.radiusRatio = progress / 100.0f
            borderMarqueeDataChanged(it)
        }
    }

    private fun createProgressListener(
        onProgressChange: (progress: Int) -> Unit
    ): SeekBar.OnSeekBarChangeListener {
        return ProgressChangeListener(onProgressChange)
    }

    fun getMaxRadius(): Int = radiusRow.getMax()

    fun getMaxSpeed(): Int = speedRow.getMax()

    fun getMaxWidth(): Int = widthRow.getMax()

    /**
     * A new maximum widens or narrows the data range through the same mapping; for example, a
     * radius maximum of 100 allows a radius ratio of 1.0.
     */
    fun setMaxRadius(max: Int) {
        radiusRow.setMax(max)
    }

    fun setMaxSpeed(max: Int) {
        speedRow.setMax(max)
    }

    fun setMaxWidth(max: Int) {
        widthRow.setMax(max)
    }

    // Reports only progress changes made by the user
    class ProgressChangeListener(
        private val callback: (progress: Int) -> Unit
    ) : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (fromUser) {
                callback(progress)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
        }
    }
}
