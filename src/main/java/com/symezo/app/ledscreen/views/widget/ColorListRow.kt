/*
 * Shows a row of tappable color swatches inside a titled card and tracks one selected color.
 * setColorList replaces every swatch. A tap deselects the other swatches, marks the tapped one and
 * reports its color through onColorSelected. setSelectedColor and setSelectedIndex mark swatches
 * from code without firing that callback. The swatch container comes from setupContent, so the
 * list methods need it to have run first.
 */
package com.symezo.app.ledscreen.views.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.binding.ColorListRowBinding
import io.github.skyhacker2.colorslider.ColorView
import app.priderel.row.TitledCardLayout
import util.DensityUtils

open class ColorListRow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TitledCardLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned in setupContent; because the property is lateinit, any swatch method that runs
     * before then throws.
     */
    private lateinit var binding: ColorListRowBinding
    private var selectedColor = 0
    private var selectedIndex = -1

    var onColorSelected: (Int) -> Unit = { noOpColorSelected(it) }

    private var colorList: List<Int> = emptyList()

    private fun noOpColorSelected(i: Int) {
    }

    fun getSelectedColor(): Int = selectedColor

    /**
     * Each swatch is 25 dp square, with 5 dp side margins and 8 dp top and bottom margins. The
     * previous swatches and their selection are discarded.
     */
    private fun rebuildColorViews() {
        binding.container.removeAllViews()

        for (color in colorList) {
            val colorView = ColorView(context)
            colorView.setColor(color)
            val layoutParams = FrameLayout.LayoutParams(
                DensityUtils.dpToPx(context, 25),
                DensityUtils.dpToPx(context, 25)
            )
            layoutParams.leftMargin = DensityUtils.dpToPx(context, 5)
            layoutParams.rightMargin = DensityUtils.dpToPx(context, 5)
            layoutParams.topMargin = DensityUtils.dpToPx(context, 8)
            layoutParams.bottomMargin = DensityUtils.dpToPx(context, 8)
            binding.container.addView(colorView, layoutParams)
            colorView.setOnClickListener { view -> onColorViewClicked(this, colorView, view) }
        }
    }

    companion object {
        private fun onColorViewClicked(colorListRow: ColorListRow, colorView: ColorView, view: View) {
            // Tapping a swatch that is already selected does nothing, so the callback is not
            // repeated.
            if (!view.isSelected) {
                val childCount = colorListRow.binding.container.getChildCount()
                for (i in 0..<childCount) {
                    val childAt = colorListRow.binding.container.getChildAt(i)
                    if (view != childAt && childAt.isSelected) {
                        childAt.isSelected = false
                    }
                }
                view.isSelected = true
                colorListRow.selectedColor = colorView.getColor()
                colorListRow.onColorSelected(colorView.getColor())
            }
        }
    }

    fun getColorList(): List<Int> = colorList

    fun setColorList(list: List<Int>) {
        colorList = list
        rebuildColorViews()
    }

    override fun setupContent(context: Context, parent: FrameLayout, attrs: AttributeSet?) {
        binding = ColorListRowBinding.inflate(LayoutInflater.from(context), parent, true)
    }

    fun setSelectedColor(colorValue: Int) {
        // Colors that are not in the list are ignored. If the list repeats a color, every matching
        // swatch is marked. The cast holds because rebuildColorViews adds only ColorView children.
        if (colorList.contains(colorValue)) {
            selectedColor = colorValue
            val childCount = binding.container.getChildCount()
            for (i in 0..<childCount) {
                val childAt = binding.container.getChildAt(i)
                (childAt as ColorView).isSelected = childAt.getColor() == colorValue
            }
        }
    }

    fun getSelectedIndex(): Int = selectedIndex

    fun setSelectedIndex(index: Int) {
        // An index equal to or past the list size is ignored, leaving both the index and the color
        // unchanged.
        if (index < colorList.size) {
            selectedIndex = index
            setSelectedColor(colorList[index])
        }
    }
}
