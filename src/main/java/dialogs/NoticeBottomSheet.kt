/*
 * Shows a notice in a bottom sheet that cannot be dragged, with a fixed title and icon in its
 * header row. Both the header button and the main button simply dismiss the sheet, so it holds no
 * state beyond its inflated views.
 */
package dialogs

import android.content.Context
import android.view.View
import app.binding.ButtonFrameBinding
import app.common.DrawableIds
import app.common.StringRes
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * 通知的底部弹窗
 */
class NoticeBottomSheet(context: Context) : BottomSheetDialog(context) {
    private lateinit var binding: ButtonFrameBinding

    init {
        // inflate layout
        binding = ButtonFrameBinding.inflate(layoutInflater)

        // set content view
        setContentView(binding.root)
        // Dragging is off, so the sheet cannot be swiped down and is meant to be closed through
        // its buttons.
        behavior.isDraggable = false

        // set Controls
        binding.controls.label.setText(context.getString(StringRes.noticeTitle))
        binding.controls.icon.setImageResource(DrawableIds.noticeIcon)
        binding.controls.button.setOnClickListener { onCloseClick(it) }

        // set listeners
        binding.button.setOnClickListener { onConfirmClick(it) }

    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onConfirmClick(view: View) {
        dismiss()
    }
}
