/*
 * Shows the current user's nickname in a non-draggable bottom sheet, with cancel, logout and
 * delete actions. Logout and delete run as coroutines on the main thread, sharing one scope whose
 * SupervisorJob is cancelled when the sheet detaches from its window. On a successful response the
 * sheet shows a toast and dismisses itself. On failure it logs and toasts the response message and
 * stays open. Deletion only starts after the user confirms a separate alert dialog.
 */
package dialogs

import android.content.Context
import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.binding.LabelButtonBinding
import app.common.StringRes
import com.symezo.app.ledscreen.repo.UserRepo
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 用户操作弹窗
 * 显示退出登录，删除用户取消按钮
 */
class UserActionBottomSheet(context: Context) : BottomSheetDialog(context) {
    private val tag = "UserActionBottomSheet"
    // 用于管理协程的生命周期
    private val job = SupervisorJob()
    /**
     * The Main dispatcher lets coroutine bodies show toasts and dismiss directly, and
     * SupervisorJob keeps one failed child from cancelling its siblings.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    private lateinit var binding: LabelButtonBinding

    init {
        // inflate layout
        binding = LabelButtonBinding.inflate(layoutInflater)

        // set content view
        setContentView(binding.root)
        behavior.isDraggable = false

        // set controls
        val user = UserRepo.currentUser(context)
        val nickname = user?.nickname ?: "Unknown"
        binding.controls.label.setText(nickname)
        binding.controls.icon.visibility = View.GONE

        // set listeners
        binding.controls.button.setOnClickListener { onCancelClick(it) }
        binding.button.setOnClickListener { onLogoutClick(context, it) }
        binding.label.setOnClickListener { onDeleteClick(it) }
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onLogoutClick(context: Context, view: View) {
        scope.launch {
            val response = UserRepo.logout(context)
            if (response.isSuccessful) {
                Toast.makeText(context, "退出成功", Toast.LENGTH_SHORT).show()
                dismiss()
            }
            else {
                // The sheet stays open here, so the user can read the message and press the same
                // action again.
                Log.d(tag, "退出登录失败: ${response.message}")
                Toast.makeText(context, "退出登录失败: ${response.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun onDeleteClick(view: View) {
        showDeleteConfirmDialog()
    }

    private fun deleteUser() {
        scope.launch {
            val response = UserRepo.deleteUser(context)
            if (response.isSuccessful) {
                Toast.makeText(context, StringRes.deleteUserSuccess, Toast.LENGTH_SHORT).show()
                dismiss()
            }
            else {
                Log.d(tag, "删除用户失败: ${response.message}")
                Toast.makeText(context, "删除用户失败: ${response.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showDeleteConfirmDialog() {
        AlertDialog.Builder(context).apply {
                setTitle(StringRes.deleteUserTitle)
                setMessage(StringRes.deleteUserMessage)
                // Only the positive button leads to deleteUser; the alert closes itself after
                // either button, and the result is reported later by this sheet.
                setPositiveButton(StringRes.confirm) { dialog, which ->
                    onDeleteConfirmed(dialog, which)
                }
                setNegativeButton(StringRes.cancel) { dialog, which ->
                    onDeleteCancelled(dialog, which)
                }
                show()
            }
    }

    private fun onDeleteConfirmed(dialog: DialogInterface, which: Int) {
        deleteUser()
    }

    private fun onDeleteCancelled(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Cancelling the shared job stops pending logout or delete coroutines at their next suspension
     * point, so their results are not handled after the sheet has left its window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // 取消所有协程
        job.cancel()
    }

}
