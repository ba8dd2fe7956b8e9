/*
 * Base class for the dialogs in this package. It holds the argument keys that subclasses read in
 * onCreate, and it shows a dialog so that a new instance replaces one of the same class already
 * shown under its tag.
 */
package dialogs2

import android.app.Activity
import android.app.DialogFragment

open class AlertDialogFragment:DialogFragment() {
    companion object {
        fun getTitleKey():String {
            return titleKey
        }

        fun getMessageKey():String {
            return messageKey
        }

        fun getOkButtonKey():String {
            return okButtonKey
        }

        fun getCancelButtonKey():String {
            return cancelButtonKey
        }

        private val titleKey = "title"
        private val messageKey = "message"
        private val okButtonKey = "ok_button_title"
        private val cancelButtonKey = "cancel_button_title"
    }

    // Removes a dialog already shown under this class's tag before showing this one
    fun replaceAndShow(activity:Activity) {
        val transaction = activity.fragmentManager.beginTransaction()
        // The tag is the runtime class's simple name, so a ConfirmDialog only replaces another
        // ConfirmDialog, never an InfoDialog.
        val found = activity.fragmentManager.findFragmentByTag(javaClass.simpleName)
        if (found != null) {
            transaction.remove(found)
        }

        transaction.addToBackStack(null)
        // show adds this fragment under the same tag and commits the transaction, so the next
        // lookup finds this instance.
        show(transaction, javaClass.simpleName)
    }

}
