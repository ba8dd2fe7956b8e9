/*
 * Inflates a title and a content container into itself, reads the title and an icon flag from XML
 * attributes, and then lets the subclass fill the content through setupContent. With the flag set,
 * the title ends in a badge when hasVipAccess is true and in a tinted lock icon otherwise. The
 * icon is refreshed on each UserRepo.userEvent, which is collected on the main thread; detaching
 * cancels only that collection and attaching restarts it.
 */
package app.priderel.row

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.common.ColorRes
import app.common.DrawableIds
import app.common.ResourceAttrs
import com.symezo.app.ledscreen.LedScreenConfig
import com.symezo.app.ledscreen.repo.UserRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * 带标题的容器控件，标题右侧可根据用户状态显示图标。
 * 子类实现 [setupContent] 填充 contentContainer。
 */
abstract class TitledCardLayout(
    context: Context, attrs: AttributeSet?, defStyle: Int
) : ConstraintLayout(context, attrs, defStyle) {

    private lateinit var binding: app.binding.TitledCardBinding

    /**
     * The job itself is never cancelled here, only its children, so scope can still launch after
     * the view is attached again.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    fun getTitle(): String = binding.titleView.text.toString()

    fun setTitle(value: String) {
        binding.titleView.text = value
    }

    private var hasIcon = false

    init {
        binding = app.binding.TitledCardBinding.inflate(LayoutInflater.from(context), this)

        context.obtainStyledAttributes(attrs, ResourceAttrs.titledCardLayout).apply {
            setTitle(getString(ResourceAttrs.titledCardLayoutTitle) ?: "")
            // hasIcon must be set before updateIcon, which returns at once while it is false.
            hasIcon = getBoolean(ResourceAttrs.titledCardLayoutHasIcon, false)
            updateIcon()
            // The typed array is recycled only after every attribute has been read from it.
            recycle()
        }

        setupContent(context, binding.contentContainer, attrs)

        // This collection is still active at the first attach, so onAttachedToWindow does not
        // start a second one.
        scope.launch {
            UserRepo.userEvent.collect { updateIcon() }
        }
    }

    abstract fun setupContent(context: Context, contentContainer: FrameLayout, attrs: AttributeSet?)

    private fun updateIcon() {
        if (!hasIcon) return
        if (LedScreenConfig.hasVipAccess(context)) {
            binding.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.VIP_BADGE, 0)
        } else {
            // The !! throws if the lock drawable cannot be loaded; the tint is applied to the
            // wrapped drawable.
            val icon = DrawableCompat.wrap(ContextCompat.getDrawable(context, DrawableIds.LOCK_ICON)!!)
            DrawableCompat.setTint(icon, ContextCompat.getColor(context, ColorRes.ICON_TINT))
            binding.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A view attached again after a detach catches up and collects the user events again.
        if (job.children.none { it.isActive }) {
            updateIcon()
            scope.launch { UserRepo.userEvent.collect { updateIcon() } }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling stops the user-event collection until the view is attached again, so it is
        // not updated while it is out of the window.
        job.cancelChildren()
    }
}
