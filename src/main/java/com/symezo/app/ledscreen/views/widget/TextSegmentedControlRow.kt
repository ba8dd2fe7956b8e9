/*
 * Builds a row of mutually exclusive radio buttons inside a titled card: one per text label or,
 * when no labels are set, one per drawable. Setting either array tears down and rebuilds every
 * button, and viewIdMap records which generated view id stands for which position. selectedIndex
 * becomes a check on the matching button, and user checks flow back through the group listener as
 * a position passed to onSegmentedSelected. The width and height setters restyle existing buttons
 * in place without rebuilding them.
 */
package com.symezo.app.ledscreen.views.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import app.common.LayoutIds
import app.common.ResourceAttrs
import app.priderel.row.TitledCardLayout

open class TextSegmentedControlRow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TitledCardLayout(context, attrs, defStyleAttr) {

    var segmentedTextArr: Array<CharSequence> = emptyArray()
        set(value) {
            field = value
            rebuildButtons()
        }

    var segmentedDrawableArr: Array<Int> = emptyArray()
        set(value) {
            field = value
            rebuildButtons()
        }

    var segmentedItemWidth = ViewGroup.LayoutParams.WRAP_CONTENT
        set(value) {
            field = value
            applyItemLayoutParams()
        }

    var segmentedItemHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        set(value) {
            field = value
            applyItemLayoutParams()
        }

    /**
     * This is set only from the layout attribute. rebuildButtons and applyItemLayoutParams both
     * read it, so it must be assigned before the arrays are.
     */
    private var segmentedItemFullWidth: Boolean = false

    lateinit var container: RadioGroup

    /**
     * The stored index may point past the last button. If no button matches, the first inserted
     * button is checked while the field keeps the out-of-range value. For example, with 3 buttons
     * and index 5, button 0 is checked yet selectedIndex stays 5.
     */
    var selectedIndex: Int = 0
        set(index) {
            field = index
            if (viewIdMap.isNotEmpty()) {
                val selectedViewId = viewIdMap
                    .firstNotNullOfOrNull { (key, value) -> if (value == index) key else null }
                if (selectedViewId != null) {
                    container.check(selectedViewId)
                } else if (viewIdMap.isNotEmpty()) {
                    container.check(viewIdMap.keys.first())
                }
            }
        }

    var onSegmentedSelected: (Int) -> Unit = { }
    /**
     * Maps a button's generated view id to its position. mutableMapOf keeps insertion order, so
     * keys.first() is the first button added.
     */
    var viewIdMap: MutableMap<Int, Int> = mutableMapOf()

    override fun setupContent(context: Context, contentContainer: FrameLayout, attrs: AttributeSet?) {
        container = LayoutInflater.from(context)
            .inflate(LayoutIds.segmentedGroup, contentContainer, false) as RadioGroup
        contentContainer.addView(container)
    }

    private fun rebuildButtons() {
        container.removeAllViews()
        viewIdMap.clear()
        // Text items take precedence; drawable items are used only when no text is set.
        if (segmentedTextArr.isNotEmpty()) {
            segmentedTextArr.forEachIndexed { index, text ->
                val radioButton = LayoutInflater.from(context).inflate(LayoutIds.segmentedButton, container, false) as RadioButton
                radioButton.text = text
                radioButton.id = View.generateViewId()
                viewIdMap[radioButton.id] = index
                container.addView(radioButton)
                if (segmentedItemFullWidth) {
                    // Zero width with weight 1 splits the group evenly, so three buttons each get
                    // a third of the row.
                    radioButton.layoutParams.width = 0
                    (radioButton.layoutParams as LinearLayout.LayoutParams).weight = 1f
                }
            }
        } else if (segmentedDrawableArr.isNotEmpty()) {
            segmentedDrawableArr.forEachIndexed { index, drawableId ->
                val radioButton = LayoutInflater.from(context).inflate(LayoutIds.segmentedButton, container, false) as RadioButton
                // Drawable buttons carry no text, and the image is placed on the left side.
                radioButton.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0)
                radioButton.id = View.generateViewId()
                viewIdMap[radioButton.id] = index
                container.addView(radioButton)
                if (segmentedItemFullWidth) {
                    radioButton.layoutParams.width = 0
                    (radioButton.layoutParams as LinearLayout.LayoutParams).weight = 1f
                }
            }
        }
        if (viewIdMap.isNotEmpty()) {
            val selectedViewId = viewIdMap
                .firstNotNullOfOrNull { (key, value) -> if (value == selectedIndex) key else null }
            if (selectedViewId != null) {
                container.check(selectedViewId)
            } else if (viewIdMap.isNotEmpty()) {
                container.check(viewIdMap.keys.first())
            }
        }
        // The listener is attached after the initial check, so the first build reports nothing. On
        // later rebuilds the earlier listener is still attached while check runs.
        container.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                dispatchSelection(this@TextSegmentedControlRow, group, checkedId)
            }
        })
        applyItemLayoutParams()
    }

    private fun dispatchSelection(row: TextSegmentedControlRow, group: RadioGroup?, checkedId: Int) {
        // An id missing from the map, such as -1 after the group is cleared, is reported as
        // position 0.
        row.onSegmentedSelected.invoke(row.viewIdMap[checkedId] ?: 0)
    }

    private fun applyItemLayoutParams() {
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            val layoutParams = child.layoutParams
            // Full-width buttons keep the zero width that splits the row by weight.
            layoutParams.width = if (segmentedItemFullWidth) 0 else segmentedItemWidth
            layoutParams.height = segmentedItemHeight
            child.layoutParams = layoutParams
        }
    }

    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, ResourceAttrs.textSegmentedControlRow)
            segmentedItemFullWidth = typedArray.getBoolean(ResourceAttrs.textSegmentedControlRowFullWidth, false)
            // Each of these setters already rebuilds or restyles the buttons. fullWidth was read
            // first, so that build already splits by weight.
            segmentedTextArr = typedArray.getTextArray(ResourceAttrs.textSegmentedControlRowTextArray) ?: emptyArray()
            segmentedItemWidth = typedArray.getDimensionPixelSize(ResourceAttrs.textSegmentedControlRowItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            segmentedItemHeight = typedArray.getDimensionPixelSize(ResourceAttrs.textSegmentedControlRowItemHeight, ViewGroup.LayoutParams.WRAP_CONTENT)
            typedArray.recycle()
            if (segmentedItemFullWidth) {
                // Weighted buttons can only split the space the group actually has, so the group
                // itself must fill the card's width.
                container.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            rebuildButtons()
        }

        // This runs even without attributes and checks the first button when any exist.
        selectedIndex = 0
        applyItemLayoutParams()
    }

}
