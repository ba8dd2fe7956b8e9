/*
 * Wraps a two-state switch view inside a titled card row and forwards its on state and
 * state-change listener straight to the inflated switch, so the row keeps no copy of either.
 */
package com.symezo.app.ledscreen.views.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding.SwitchRowBinding
import app.common.ResourceAttrs
import app.priderel.row.TitledCardLayout
import com.sevenheaven.iosswitch.ShSwitchView

open class SwitchRow @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    TitledCardLayout(context, attrs, defStyleAttr) {

    private lateinit var binding: SwitchRowBinding

    var isOn: Boolean
        get() = binding.switchView.isOn
        set(isOn) {
            binding.switchView.setOn(isOn)
        }

    /**
     * Returns whatever listener the switch view currently holds, or null when none was set.
     */
    fun getOnSwitchStateChangeListener(): ShSwitchView.OnSwitchStateChangeListener? =
        binding.switchView.onSwitchStateChangeListener

    fun setOnSwitchStateChangeListener(value: ShSwitchView.OnSwitchStateChangeListener) {
        binding.switchView.setOnSwitchStateChangeListener(value)
    }

    override fun setupContent(context: Context, contentContainer: FrameLayout, attrs: AttributeSet?) {
        binding = SwitchRowBinding.inflate(LayoutInflater.from(context), contentContainer, true)
        // The initial state is read right after inflation so that binding exists before isOn
        // writes to it. Without the attribute the switch starts off.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, ResourceAttrs.switchRow)
            isOn = typedArray.getBoolean(ResourceAttrs.switchRowOn, false)
            typedArray.recycle()
        }
    }
}
