/*
 * Previews a GIF file and offers Share, Delete and Close. onCreateView reads the file path from
 * the "gif_path" argument. onViewCreated binds the buttons to this fragment as their click
 * listener, loads the animation and puts the file size in the title. onClick acts on the file and
 * then dismisses. The dialog cannot be cancelled by back press or an outside touch, so it only
 * closes through its buttons.
 */
package dialogs2

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.symezo.app.ledscreen.LedScreenConfig
import java.io.File
import java.io.IOException
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView
import app.common.LayoutIds
import app.common.StringRes
import app.common.ViewIds

class GifShareDialog : AlertDialogFragment(), View.OnClickListener {

    private var titleView: TextView? = null
    private var shareButton: Button? = null
    private var closeButton: Button? = null
    private var deleteButton: Button? = null
    private var gifView: GifImageView? = null

    /**
     * Read from the "gif_path" argument in onCreateView. When it is null there is no preview, Share
     * does nothing and Delete only closes.
     */
    private var gifPath: String? = null

    /**
     * The clicked view is matched by reference against the stored buttons; any other view is
     * ignored.
     */
    override fun onClick(view: View) {
        if (view === shareButton) {
            if (gifPath == null) {
                return
            }

            val shareIntent = Intent(Intent.ACTION_SEND)
            // The stream Uri comes from LedScreenConfig.getFileUri for the GIF file.
            shareIntent.putExtra(
                    Intent.EXTRA_STREAM,
                    LedScreenConfig.getFileUri(activity, File(gifPath)))
            shareIntent.type = "image/*"
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(Intent.createChooser(shareIntent, ""))
            dismiss()
        } else if (view === closeButton) {
            dismiss()
        } else if (view === deleteButton) {
            // The dialog closes whether or not a file existed to delete.
            val file = gifPath?.let { File(it) }
            if (file != null && file.exists()) {
                file.delete()
            }

            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Read here, before onViewCreated, which needs the path to load the preview.
        gifPath = arguments?.getString("gif_path", null)

        return inflater.inflate(LayoutIds.gifShareDialog, null, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (view == null) {
            return
        }

        titleView = view.findViewById(ViewIds.title)
        shareButton = view.findViewById(ViewIds.shareButton)
        // The Close button is found under the generic cancelButton id.
        closeButton = view.findViewById(ViewIds.cancelButton)
        deleteButton = view.findViewById(ViewIds.deleteButton)

        shareButton!!.setOnClickListener(this)
        closeButton!!.setOnClickListener(this)
        deleteButton!!.setOnClickListener(this)
        gifView = view.findViewById(ViewIds.gifView)

        if (gifPath != null) {

            try {
                // If GifDrawable throws IOException, both the preview and the size in the title
                // are skipped, and the title keeps its layout text.
                val gifDrawable = GifDrawable(gifPath!!)
                gifView!!.setImageDrawable(gifDrawable)

                val sizeString = LedScreenConfig.formatFileSize(File(gifPath))
                // The title reads as the gifTitle string followed by the formatted file size in
                // parentheses.
                titleView!!.setText(getString(StringRes.gifTitle) + "(" + sizeString + ")")
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        setCancelable(false)
    }
}
