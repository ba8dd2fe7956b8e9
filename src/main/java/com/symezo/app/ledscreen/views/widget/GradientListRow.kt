/*
 * Shows a row of two-color gradient swatches inside a titled card, with at most one swatch marked
 * as selected. Assigning gradientList rebuilds every swatch, and assigning selectedIndex re-marks
 * them. A tap only reports the tapped index through onSelectedIndexChanged, so the caller must
 * assign selectedIndex for the mark to move.
 */
package com.symezo.app.ledscreen.views.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.binding.GradientListRowBinding
import app.priderel.model.GradientPreset
import app.priderel.row.GradientSwatchView
import app.priderel.row.TitledCardLayout
import util.DensityUtils

class GradientListRow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TitledCardLayout(context, attrs, defStyleAttr) {
    private lateinit var binding: GradientListRowBinding

    /**
     * The initial empty value is stored without running the setter, so no rebuild happens before
     * setupContent assigns binding.
     */
    var gradientList: List<GradientPreset> = emptyList()
        set(value) {
            field = value
            rebuildItems()
        }
    /**
     * Any value outside the range of children, such as the default -1, leaves every swatch
     * unselected.
     */
    var selectedIndex: Int = -1
        set(value) {
            field = value
            updateSelectionState()
        }
    var onSelectedIndexChanged: (Int) -> Unit = { noOpIndexChanged(it) }

    private fun noOpIndexChanged(i: Int) {

    }

    companion object {
        private fun onItemClick(gradientListRow: GradientListRow, i: Int, view: View) {
            gradientListRow.onSelectedIndexChanged.invoke(i)
        }
    }

    private fun updateSelectionState() {
        val childCount = binding.container.getChildCount()
        for (i in 0 until childCount) {
            if (i == this.selectedIndex) {
                binding.container.getChildAt(i).setSelected(true)
            } else {
                binding.container.getChildAt(i).setSelected(false)
            }
        }
    }

    override fun setupContent(context: Context, parent: FrameLayout, attrs: AttributeSet?) {
        binding = GradientListRowBinding.inflate(LayoutInflater.from(context), parent, true)
    }

    fun rebuildItems() {
        binding.container.removeAllViews()

        for ((index, gradient) in gradientList.withIndex()) {
            val swatchView = GradientSwatchView(context)
            swatchView.startColor = gradient.color1
            swatchView.endColor = gradient.color2
            swatchView.setLong(gradient.isLongGradient)
            // Swatches are 48 by 25 dp, wider than they are tall, with 5 dp side margins and 8 dp
            // top and bottom margins.
            val layoutParams = FrameLayout.LayoutParams(
                DensityUtils.dpToPx(context, 48),
                DensityUtils.dpToPx(context, 25)
            )
            layoutParams.leftMargin = DensityUtils.dpToPx(context, 5)
            layoutParams.rightMargin = DensityUtils.dpToPx(context, 5)
            layoutParams.topMargin = DensityUtils.dpToPx(context, 8)
            layoutParams.bottomMargin = DensityUtils.dpToPx(context, 8)
            binding.container.addView(swatchView, layoutParams)
            swatchView.setOnClickListener { view -> onItemClick(this, index, view) }
        }
        // Reapplies the current selectedIndex to the new swatches, because removing the old views
        // discarded their selected state.
        updateSelectionState()
    }
}
