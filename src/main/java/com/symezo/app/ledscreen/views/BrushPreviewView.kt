/*
 * Previews a brush by drawing one stroke that begins and ends at the view's center each time the
 * view draws; nothing is drawn while brush is null.
 */
package com.symezo.app.ledscreen.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import brushes.Brush

class BrushPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Assigning this does not redraw the view; the preview changes only on its next draw.
     */
    var brush: Brush? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        brush?.run {
            canvas.drawColor(0)
            reset()
            beginStroke(canvas, this@BrushPreviewView.width / 2f, this@BrushPreviewView.height / 2f)
            endStroke(canvas, this@BrushPreviewView.width / 2f, this@BrushPreviewView.height / 2f)
        }
    }
}
