/*
 * Picks the startup bottom sheet from the stored user and VIP access; each helper builds and shows
 * a new sheet.
 */
package dialogs

import android.content.Context
import com.symezo.app.ledscreen.LedScreenConfig
import com.symezo.app.ledscreen.repo.UserRepo

object StartupDialogs {

    fun showStartupDialog(context: Context) {
        val user = UserRepo.currentUser(context)
        // Login comes first, so VIP access is only checked for a signed-in user; lacking it leads
        // to the pay sheet.
        if (user == null) {
            showLoginDialog(context)
        } else if (LedScreenConfig.hasVipAccess(context)) {
            showNoticeDialog(context)
        } else {
            showPayDialog(context)
        }
    }

    fun showLoginDialog(context: Context) {
        LoginBottomSheet(context).show()
    }

    fun showPayDialog(context: Context) {
        PayBottomSheet(context).show()
    }

    fun showSettingsDialog(context: Context) {
        UserActionBottomSheet(context).show()
    }

    fun showNoticeDialog(context: Context) {
        NoticeBottomSheet(context).show()
    }
}
