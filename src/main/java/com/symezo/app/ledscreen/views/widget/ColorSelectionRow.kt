/*
 * Shows one color swatch in a titled card that opens a bottom-sheet color picker when tapped. The
 * picker starts at the swatch's current color and offers the palette from LedScreenConfig as
 * presets. Every change in the picker is written back to the swatch and reported through
 * onColorChanged right away. The cancel and done buttons both only dismiss the sheet, so colors
 * picked before either is pressed stay applied.
 */
package com.symezo.app.ledscreen.views.widget

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.symezo.app.ledscreen.LedScreenConfig
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.common.ColorRes
import app.common.ResourceAttrs
import app.binding.ColorPickerBinding
import app.binding.ColorSelectionRowBinding
import io.github.skyhacker2.colorslider.ColorSelector
import app.priderel.row.TitledCardLayout

open class ColorSelectionRow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TitledCardLayout(context, attrs, defStyleAttr) {

    private lateinit var binding: ColorSelectionRowBinding

    var onColorChanged: (Int) -> Unit = { noOpColorChanged(it) }

    private fun noOpColorChanged(i: Int) {
    }

    fun getColor(): Int = binding.colorView.getColor()

    fun setColor(color: Int) {
        binding.colorView.setColor(color)
    }

    companion object {
        /**
         * A new dialog and picker layout are built on every tap, and nothing is kept between
         * openings.
         */
        private fun showColorPicker(context: Context, colorRow: ColorSelectionRow, view: View) {
            val bottomSheetDialog = BottomSheetDialog(context)
            val binding: ColorPickerBinding = ColorPickerBinding.inflate(LayoutInflater.from(context))

            binding.colorSelector.setPresetColors(LedScreenConfig.palette)
            binding.colorSelector.setColor(colorRow.getColor())
            binding.colorSelector.setOnColorChangedListener(ColorChangeListener(colorRow))
            binding.button.setOnClickListener { view2 ->
                dismissOnCancel(bottomSheetDialog, view2)
            }
            binding.doneButton.setOnClickListener { view2 ->
                dismissOnConfirm(bottomSheetDialog, view2)
            }
            // Once the sheet is shown, dimming is cleared if the window exists, so the screen
            // behind it stays fully visible.
            bottomSheetDialog.setOnShowListener { dialog ->
                dimBackdrop(bottomSheetDialog, dialog)
            }

            bottomSheetDialog.setContentView(binding.getRoot())
            // Dragging is turned off, so the sheet cannot be swiped away.
            bottomSheetDialog.getBehavior().isDraggable = false
            bottomSheetDialog.show()
        }

        private fun dismissOnCancel(bottomSheetDialog: BottomSheetDialog, view: View) = bottomSheetDialog.dismiss()

        private fun dismissOnConfirm(bottomSheetDialog: BottomSheetDialog, view: View) = bottomSheetDialog.dismiss()

        private fun dimBackdrop(bottomSheetDialog: BottomSheetDialog, dialogInterface: DialogInterface) {
            val window = bottomSheetDialog.getWindow()
            if (window != null) window.setDimAmount(0.0f)
        }
    }

    override fun setupContent(context: Context, parent: FrameLayout, attrs: AttributeSet?) {
        binding = ColorSelectionRowBinding.inflate(LayoutInflater.from(context), parent, true)
        // Without XML attributes, the swatch keeps its own initial color and is not put into the
        // selected state.
        if (attrs != null) {
            binding.colorView.setSelectedWithNoAnimation(true)
            val typedArray = context.obtainStyledAttributes(attrs, ResourceAttrs.colorSelectionRow)
            // Falls back to the defaultRowColor resource when the attribute is absent.
            setColor(typedArray.getColor(ResourceAttrs.colorSelectionRowColor, resources.getColor(ColorRes.defaultRowColor)))
            typedArray.recycle()
        }
        binding.colorView.setOnClickListener { view -> showColorPicker(context, this, view) }
    }

    class ColorChangeListener(private val row: ColorSelectionRow) : ColorSelector.OnColorChangedListener {
        /**
         * Updates the swatch before notifying, so a listener that calls getColor sees the new
         * value.
         */
        override fun onColorChanged(color: Int) {
            row.setColor(color)
            row.onColorChanged(color)
        }
    }
}
