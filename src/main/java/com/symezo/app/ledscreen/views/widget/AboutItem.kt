/*
 * Shows a title, subtitle and icon read from XML attributes in an inflated image-and-text layout,
 * and hides the title or the icon when its attribute is missing. Clicks on the inflated content
 * are passed on to the item itself. The title text can be read and replaced later through
 * getContent and setContent.
 */
package com.symezo.app.ledscreen.views.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.common.ResourceAttrs
import app.binding.ImageTextBinding

class AboutItem(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    companion object {
        /**
         * Fires this item's own click listener through callOnClick; the inner view that was
         * clicked is not used.
         */
        private fun clickItem(item: AboutItem, view: View) {
            item.callOnClick()
        }
    }

    private val binding = ImageTextBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        val typedArray = context.obtainStyledAttributes(attrs, ResourceAttrs.aboutItem)
        // A missing subtitle leaves the subtitle view as the layout defines it, whereas a missing
        // title or icon is hidden.
        val subtitleStr = typedArray.getString(ResourceAttrs.aboutItemSubtitle)
        val titleStr = typedArray.getString(ResourceAttrs.aboutItemTitle)
        val iconDrawable: Drawable? = typedArray.getDrawable(ResourceAttrs.aboutItemIcon)

        if (titleStr == null) {
            binding.title.visibility = GONE
        } else {
            binding.title.text = titleStr
        }

        if (subtitleStr != null) {
            binding.subtitle.text = subtitleStr
        }

        if (iconDrawable != null) {
            binding.icon.setImageDrawable(iconDrawable)
        } else {
            binding.icon.visibility = GONE
        }

        // Clicks anywhere on the inflated content are forwarded to this view's own listener
        binding.getRoot().setOnClickListener { view -> clickItem(this, view) }
        typedArray.recycle()
    }

    fun getContent(): CharSequence {
        return binding.title.text
    }

    fun setContent(content: CharSequence?) {
        binding.title.text = content
    }
}
