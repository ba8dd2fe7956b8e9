/*
 * A confirm dialog with an optional title, message, OK button and cancel button. Each part is
 * shown only when its text is present in the arguments. onCreate copies the texts using the base
 * class's keys. onCreateView hides every part whose text is null and forwards button taps to
 * listener.
 */
package dialogs2

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.common.LayoutIds
import app.common.ViewIds

class ConfirmDialog : AlertDialogFragment() {

    /**
     * A null value hides the matching view in onCreateView.
     */
    private var title: String? = null
    private var message: String? = null
    private var okButtonTitle: String? = null
    private var cancelButtonTitle: String? = null
    private lateinit var titleView: TextView
    private lateinit var messageView: TextView
    private lateinit var okButton: Button
    private lateinit var cancelButton: Button

    var listener :ConfirmListener? = null

    companion object {
        fun newInstance(): ConfirmDialog {
            return ConfirmDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)

        val arguments = arguments
        // Without arguments all four texts stay null, and the title, message and both buttons are
        // hidden.
        if (arguments != null) {
            title = arguments.getString(AlertDialogFragment.getTitleKey(), null)
            message = arguments.getString(AlertDialogFragment.getMessageKey(), null)
            okButtonTitle = arguments.getString(AlertDialogFragment.getOkButtonKey(), null)
            cancelButtonTitle = arguments.getString(AlertDialogFragment.getCancelButtonKey(), null)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(LayoutIds.confirmDialog, null, false)
        titleView = view.findViewById(ViewIds.title)
        messageView = view.findViewById(ViewIds.message)
        okButton = view.findViewById(ViewIds.okButton)
        cancelButton = view.findViewById(ViewIds.cancelButton)

        if (title != null) {
            titleView.text = title
        } else {
            titleView.visibility = View.GONE
        }
        if (message != null) {
            messageView.text = message
        } else {
            messageView.visibility = View.GONE
        }
        if (okButtonTitle != null) {
            okButton.text = okButtonTitle
        } else {
            okButton.visibility = View.GONE
        }
        if (cancelButtonTitle != null) {
            cancelButton.text = cancelButtonTitle
        } else {
            cancelButton.visibility = View.GONE
        }

        // Neither button dismisses the dialog by itself; the listener gets this dialog and decides
        // whether to close it.
        okButton.setOnClickListener({
            if (listener != null) {
                listener!!.onOk(this)
            }
        })

        cancelButton.setOnClickListener({
            if (listener != null) {
                listener!!.onCancel(this)
            }
        })

        return view
    }

    /**
     * Both callbacks pass the dialog, so one listener can serve several dialogs and dismiss the
     * right one.
     */
    interface ConfirmListener {
        fun onOk(dialog: ConfirmDialog)
        fun onCancel(dialog: ConfirmDialog)
    }
}
