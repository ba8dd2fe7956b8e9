/*
 * updateDrawState sets only colour and underline on the paint, in place of ClickableSpan's default
 * link colour and underline.
 */
package span

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * A clickable link in a text, drawn in the given colour, underlined or not.
 */
class LinkSpan(private val action: () -> Unit, private val color: Int, private val underline: Boolean) : ClickableSpan() {
    /**
     * The clicked view is not passed on.
     */
    override fun onClick(widget: View) {
        action()
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        ds.isUnderlineText = underline
    }
}
