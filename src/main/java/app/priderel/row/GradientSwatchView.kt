/*
 * Paints a rounded rectangle filled with a horizontal gradient from startColor to endColor, plus a
 * white outline while the view is selected. A change to either color, to the mode through setLong,
 * or to the size rebuilds the shader in updateGradient, which also requests a redraw, so onDraw
 * only paints with the prepared fillPaint.
 */
package app.priderel.row

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import app.priderel.gradient.ColorUtils
import util.DensityUtils

class GradientSwatchView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    var startColor: Int = Color.GREEN
        set(value) { field = value; updateGradient() }

    var endColor: Int = Color.RED
        set(value) { field = value; updateGradient() }

    /**
     * Passed as the third argument to ColorUtils.generateGradient; it only changes which stops
     * that call returns.
     */
    private var longMode: Boolean = true

    fun setLong(value: Boolean) {
        longMode = value
        updateGradient()
    }

    private val fillPaint = Paint()
    private val strokePaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        isAntiAlias = true
        // Converted to pixels once at construction, so the outline keeps a fixed dp width on any
        // density.
        strokeWidth = DensityUtils.dpToPx(context, 2f)
    }

    /**
     * The shader spans x from 0 to width, so it is rebuilt, and the swatch redrawn, whenever the
     * width, the colors or the mode change. Each stop is a (color, position) pair.
     */
    private fun updateGradient() {
        val stops = ColorUtils.generateGradient(startColor, endColor, longMode)
        fillPaint.shader = LinearGradient(
            0f, 0f, width.toFloat(), 0f,
            stops.map { it.first }.toIntArray(),
            stops.map { it.second }.toFloatArray(),
            Shader.TileMode.CLAMP
        )
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = 10f
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, fillPaint)
        if (isSelected) {
            // A stroke is centred on its path, so insetting by half its width keeps the whole
            // outline inside the view; a 6 px stroke is inset 3 px per side.
            val ins = strokePaint.strokeWidth / 2
            canvas.drawRoundRect(ins, ins, width.toFloat() - ins, height.toFloat() - ins, radius, radius, strokePaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateGradient()
    }
}
