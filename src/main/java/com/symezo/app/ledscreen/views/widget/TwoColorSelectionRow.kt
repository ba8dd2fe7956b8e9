/*
 * Shows two color swatches in a titled card, each opening its own bottom-sheet color picker when
 * tapped. The picker is seeded with the shared preset palette and the swatch's current color.
 * Every color change is written straight into the swatch and passed to onColor1Changed or
 * onColor2Changed through Color1Listener or Color2Listener. color1 and color2 hold no value of
 * their own; they read and write the swatch views. The two picker paths are identical apart from
 * which swatch and callback they touch.
 */
package com.symezo.app.ledscreen.views.widget

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.binding.ColorPickerBinding
import app.common.ColorRes
import app.common.LayoutIds
import app.common.ResourceAttrs
import app.common.ViewIds
import app.priderel.row.TitledCardLayout
import com.symezo.app.ledscreen.LedScreenConfig
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.github.skyhacker2.colorslider.ColorSelector
import io.github.skyhacker2.colorslider.ColorView

class TwoColorSelectionRow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TitledCardLayout(context, attrs, defStyleAttr) {

    var colorView1: ColorView
    var colorView2: ColorView
    var onColor1Changed: (Int) -> Unit = { }
    var onColor2Changed: (Int) -> Unit = { }

    var color1: Int
        get() = colorView1.color
        set(color) {
            colorView1.setColor(color)
        }

    var color2: Int
        get() = colorView2.color
        set(color) {
            colorView2.setColor(color)
        }

    override fun setupContent(context: Context, contentContainer: FrameLayout, attrs: AttributeSet?) {
        View.inflate(context, LayoutIds.twoColorSelectionRow, contentContainer)
    }

    init {
        // The swatches come from the layout inflated in setupContent, and findViewById searches
        // this row's own hierarchy.
        colorView1 = findViewById<ColorView>(ViewIds.colorView1)
        colorView2 = findViewById<ColorView>(ViewIds.colorView2)

        if (attrs != null) {
            // Swatches are marked selected without animation only when attributes are present.
            // Both colors fall back to the default color resource if their attribute is absent.
            colorView1.setSelectedWithNoAnimation(true)
            colorView2.setSelectedWithNoAnimation(true)
            val typedArray = context.obtainStyledAttributes(attrs, ResourceAttrs.twoColorSelectionRow)
            color1 = typedArray.getColor(ResourceAttrs.twoColorSelectionRowColor1, resources.getColor(ColorRes.defaultColor))
            color2 = typedArray.getColor(ResourceAttrs.twoColorSelectionRowColor2, resources.getColor(ColorRes.defaultColor))
            typedArray.recycle()
        }

        // Each tap builds a fresh dialog and binding, so nothing from an earlier picker is reused.
        colorView1.setOnClickListener({ view ->
            openColor1Picker(context, this, view)
        })

        colorView2.setOnClickListener({ view ->
            openColor2Picker(context, this, view)
        })
    }

    companion object {
        private fun openColor1Picker(context: Context, row: TwoColorSelectionRow, view: View) {
            val dialog = BottomSheetDialog(context)
            val popupBinding = ColorPickerBinding.inflate(LayoutInflater.from(context))
            // The picker starts at the swatch's current color, so reopening it continues from the
            // last pick.
            popupBinding.colorSelector.setPresetColors(LedScreenConfig.palette)
            popupBinding.colorSelector.setColor(row.color1)
            // The listener applies colors as they change, not on confirmation.
            popupBinding.colorSelector.setOnColorChangedListener(Color1Listener(row))
            // Both buttons only dismiss the sheet. The listener has already applied the last
            // chosen color, so neither button restores the earlier color nor commits anything
            // extra.
            popupBinding.button.setOnClickListener({ view2 ->
                closeColor1Sheet(dialog, view2)
            })
            popupBinding.doneButton.setOnClickListener({ view2 ->
                confirmColor1Sheet(dialog, view2)
            })
            // Clearing the dim on show leaves the screen behind the sheet undimmed, so the swatch
            // stays visible while colors change.
            dialog.setOnShowListener(object : DialogInterface.OnShowListener {
                override fun onShow(dialog2: DialogInterface?) {
                    dimColor1Sheet(dialog, dialog2)
                }
            })
            dialog.setContentView(popupBinding.root)
            // With dragging off, swiping the sheet down does not close it.
            dialog.behavior.isDraggable = false
            dialog.show()
        }

        private fun dimColor1Sheet(dialog: BottomSheetDialog, dialog2: DialogInterface?) {
            dialog.window?.setDimAmount(0.0f)
        }

        private fun closeColor1Sheet(dialog: BottomSheetDialog, view: View?) {
            dialog.dismiss()
        }

        private fun confirmColor1Sheet(dialog: BottomSheetDialog, view: View?) {
            dialog.dismiss()
        }

        /**
         * Mirrors openColor1Picker, bound to the second swatch, color2 and Color2Listener.
         */
        private fun openColor2Picker(context: Context, row: TwoColorSelectionRow, view: View) {
            val dialog = BottomSheetDialog(context)
            val popupBinding = ColorPickerBinding.inflate(LayoutInflater.from(context))
            popupBinding.colorSelector.setPresetColors(LedScreenConfig.palette)
            popupBinding.colorSelector.setColor(row.color2)
            popupBinding.colorSelector.setOnColorChangedListener(Color2Listener(row))
            popupBinding.button.setOnClickListener({ view2 ->
                closeColor2Sheet(dialog, view2)
            })
            popupBinding.doneButton.setOnClickListener({ view2 ->
                confirmColor2Sheet(dialog, view2)
            })
            dialog.setOnShowListener(object : DialogInterface.OnShowListener {
                override fun onShow(dialog2: DialogInterface?) {
                    dimColor2Sheet(dialog, dialog2)
                }
            })
            dialog.setContentView(popupBinding.root)
            dialog.behavior.isDraggable = false
            dialog.show()
        }

        private fun dimColor2Sheet(dialog: BottomSheetDialog, dialog2: DialogInterface?) {
            dialog.window?.setDimAmount(0.0f)
        }

        private fun closeColor2Sheet(dialog: BottomSheetDialog, view: View?) {
            dialog.dismiss()
        }

        private fun confirmColor2Sheet(dialog: BottomSheetDialog, view: View?) {
            dialog.dismiss()
        }
    }

    /**
     * Keeps the row for as long as the picker holds this listener. It updates the swatch first and
     * then notifies, so the callback already sees color1 set.
     */
    class Color1Listener(private val row: TwoColorSelectionRow) : ColorSelector.OnColorChangedListener {
        override fun onColorChanged(color: Int) {
            row.color1 = color
            row.onColor1Changed.invoke(color)
        }
    }

    /**
     * Uses the same order as Color1Listener, for the second swatch.
     */
    class Color2Listener(private val row: TwoColorSelectionRow) : ColorSelector.OnColorChangedListener {
        override fun onColorChanged(color: Int) {
            row.color2 = color
            row.onColor2Changed.invoke(color)
        }
    }
}
