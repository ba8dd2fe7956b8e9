/*
 * A plain dialog that shows an optional title and a message from its arguments. onCreate copies
 * both texts using the base class's keys, and onCreateView applies them. There are no buttons, so
 * closing is left to the dialog's default cancel handling.
 */
package dialogs2

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.common.LayoutIds
import app.common.ViewIds

class InfoDialog : AlertDialogFragment() {

    private var title: String? = null
    private var message: String? = null
    private lateinit var titleView: TextView
    private lateinit var messageView: TextView

    companion object {
        fun newInstance(): InfoDialog {
            return InfoDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)

        val arguments = arguments
        if (arguments != null) {
            title = arguments.getString(AlertDialogFragment.getTitleKey(), null)
            // The message defaults to an empty text when the key is absent, so the message view is
            // always shown.
            message = arguments.getString(AlertDialogFragment.getMessageKey(), "")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(LayoutIds.infoDialog, null, false)
        titleView = view.findViewById(ViewIds.title)
        messageView = view.findViewById(ViewIds.message)

        // Only the title can be hidden; it collapses when no title argument was given.
        if (title == null) {
            titleView.visibility = View.GONE
        } else {
            titleView.text = title
        }
        messageView.text = message
        return view
    }
}
