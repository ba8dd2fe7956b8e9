/*
 * Wraps a seek bar inside a titled card row and inflates it into the card's content area.
 * Progress, maximum and the change listener all pass straight through to the seek bar, so the row
 * keeps no state of its own. The maximum can also be set from a layout attribute.
 */
package com.symezo.app.ledscreen.views.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import app.binding.SeekBarRowBinding
import app.common.ResourceAttrs
import app.priderel.row.TitledCardLayout

open class SeekBarRow @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    TitledCardLayout(context, attrs, defStyleAttr) {

    private lateinit var binding: SeekBarRowBinding

    fun getProgress(): Int = binding.seekBar.progress

    fun setProgress(progress: Int) {
        binding.seekBar.progress = progress
    }

    fun getMax(): Int = binding.seekBar.max

    fun setMax(max: Int) {
        binding.seekBar.max = max
    }

    override fun setupContent(context: Context, contentContainer: FrameLayout, attrs: AttributeSet?) {
        binding = SeekBarRowBinding.inflate(LayoutInflater.from(context), contentContainer, true)
        // A freshly generated id keeps several rows on one screen from sharing the inflated seek
        // bar's id.
        binding.seekBar.id = View.generateViewId()
    }

    fun setOnSeekBarChangeListener(listener: SeekBar.OnSeekBarChangeListener) {
        binding.seekBar.setOnSeekBarChangeListener(listener)
    }

    init {
        // setMax reaches into binding, which is assigned only in setupContent, and this block runs
        // after the superclass constructor has finished. Without the attribute the maximum is 100.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, ResourceAttrs.seekBarRow)
            setMax(typedArray.getInt(ResourceAttrs.seekBarRowMax, 100))
            typedArray.recycle()
        }
    }
}
