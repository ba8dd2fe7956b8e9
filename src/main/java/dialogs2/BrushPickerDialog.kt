/*
 * Lists every brush from BrushFactory.loadBrushes vertically, with a bitmap of a sample stroke in
 * each row, and hands the tapped brush to listener before closing. The brush list is built when
 * the fragment is constructed. The RecyclerView and adapter are created in onCreateView, and each
 * bind draws its thumbnail through renderBrush. A caller can set selectedClass before showing to
 * mark the rows whose brush has exactly that class.
 */
package dialogs2

import android.app.DialogFragment
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import brushes.Brush
import brushes.BrushFactory
import com.symezo.app.ledscreen.views.ArtBoard
import app.common.ColorRes
import app.common.LayoutIds
import app.common.ViewIds

class BrushPickerDialog : AlertDialogFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: BrushAdapter

    /**
     * Loaded once per dialog instance; the adapter indexes this list directly by row position.
     */
    private val brushes: MutableList<Brush> = BrushFactory.loadBrushes()
    var listener:OnBrushSelectedListener? = null
    /**
     * Compared with == against each brush's class, so a subclass of this class is not marked.
     */
    var selectedClass:Class<*>? = null

    companion object {

        private val tag = BrushPickerDialog::class.java.simpleName
        /**
         * The arguments Bundle is empty; nothing in this class reads arguments.
         */
        fun newInstance(): BrushPickerDialog {
            val args = Bundle()

            val fragment = BrushPickerDialog()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(LayoutIds.brushPickerDialog, null, false)
        recyclerView = view.findViewById(ViewIds.brushList)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        adapter = BrushAdapter()
        recyclerView.adapter = adapter
        return view
    }

    /**
     * Draws a horizontal stroke across the middle of a 400x100 bitmap, from x=20 to x=380 at y=50,
     * with size 10 and the preview colour. It sets size and color on the brush object from the
     * list itself, so those values stay on that instance after the preview.
     */
    fun renderBrush(brush: Brush): Bitmap {

        val bitmap = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        brush.size = 10f
        brush.color = resources.getColor(ColorRes.brushPreviewColor)
        // Clears any stroke state left from an earlier render of the same brush before a new
        // stroke starts.
        brush.reset()
        brush.beginStroke(canvas, 20f, 50f)
        brush.continueStroke(canvas, 380f, 50f)
        // The mask covers the whole bitmap and is drawn before endStroke.
        if (brush.isEraser()) {
            ArtBoard.clearArea(canvas, Rect(0, 0, bitmap.width, bitmap.height))
        }
        brush.endStroke(canvas, 380f, 50f)

        return bitmap
    }

    inner class BrushAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        inner class BrushViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val preview = itemView.findViewById<ImageView>(ViewIds.brushImage)
        }

        override fun onBindViewHolder(viewholder: RecyclerView.ViewHolder, position: Int) {
            val holder = viewholder as BrushViewHolder
            val brush = brushes[position]
            // A new bitmap is rendered on every bind, including when a recycled row is bound
            // again.
            val thumbnail = renderBrush(brush)
            holder.preview.setImageBitmap(thumbnail)
            // The listener captures the position being bound now, which is the index into brushes
            // that the click reports.
            holder.itemView.setOnClickListener({
                onItemClicked(position, it)
            })

            // Rows are recycled, so the selected state is cleared first; otherwise a row could
            // keep the mark from an earlier brush.
            holder.itemView.isSelected = false
            if (selectedClass != null && brush.javaClass == selectedClass) {
                Log.d(BrushPickerDialog.tag, "selectd!!!!")
                holder.itemView.isSelected = true
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(activity).inflate(LayoutIds.brushItem, parent, false)
            return BrushViewHolder(view)
        }

        override fun getItemCount(): Int {
            return brushes.size
        }

        /**
         * With no listener set, a tap does nothing and the dialog stays open.
         */
        private fun onItemClicked(position: Int, view: View) {
            if (listener != null) {
                listener!!.onBrushSelected(brushes[position])
                dismiss()
            }
        }
    }

    interface OnBrushSelectedListener {
        fun onBrushSelected(brush: Brush)
    }
}
