/*
 * Shows saved art records in a two-column staggered grid, loads them off the main thread, and lets
 * the user select or delete them. onCreate starts a worker HandlerThread and a main-thread
 * Handler. onCreateView and onStart post a reload to the worker, which drops records whose image
 * file is gone and posts the fresh list back to the main thread, where artList is replaced and the
 * adapter refreshed. The adapter reads artList directly and produces thumbnails while binding. It
 * tracks one selected position and reports clicks to the OnArtClickListener. On a long press it
 * confirms before removing the item from both the list and the database.
 */
package app.art.settings

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.common.DimenIds
import app.common.LayoutIds
import app.common.StringRes
import app.common.ViewIds
import app.init.LedDbHelper
import app.priderel.model.ArtData
import com.symezo.app.ledscreen.LedScreenConfig
import dialogs2.AlertDialogFragment
import dialogs2.ConfirmDialog
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

class ArtListFragment : Fragment() {

    companion object {
        private val TAG = ArtListFragment::class.java.simpleName

        private fun notifyAdapterChanged(fragment: ArtListFragment) {
            // A full refresh is used because the whole list object has just been replaced, so no
            // finer change can be reported.
            fragment.adapter!!.notifyDataSetChanged()
        }

        private fun fetchArtsAndNotify(fragment: ArtListFragment) {
            // The list is loaded on the worker thread, then swapped in and announced through the
            // main-thread handler, because RecyclerView must be updated on the UI thread.
            val arts = fragment.loadExistingArts()
            // Assigning artList inside the posted block means the adapter, which runs on the main
            // thread, sees the new list only together with the refresh.
            fragment.mainHandler!!.post { fragment.artList = arts; notifyAdapterChanged(fragment) }
        }


        /**
         * 生成缩略图
         *
         * @param bitmap 原始位图
         * @param height 缩略图高度
         * @return 缩放后的bitmap
         */
        fun createThumbnail(bitmap: Bitmap, height: Int): Bitmap {
            val matrix = Matrix()
            // The same factor is applied to both axes, so the aspect ratio is kept. For example, a
            // 800x1000 image with height 384 gives scale 0.384 and a thumbnail of about 307x384.
            val scale = height * 1f / (bitmap.height * 1f)
            matrix.postScale(scale, scale)
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
    }

    /**
     * Null until the first load completes; getItemCount treats null as an empty list.
     */
    private var artList: MutableList<ArtData>? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: ArtAdapter? = null
    private var listener: OnArtClickListener? = null
    private var workerThread: HandlerThread? = null
    private var workerHandler: Handler? = null
    private var mainHandler: Handler? = null

    fun getListener(): OnArtClickListener? {
        return listener
    }

    fun setListener(listener: OnArtClickListener?) {
        this.listener = listener
    }

    /**
     * Returns the cached thumbnail if its file exists. Otherwise it decodes the full image, scales
     * it to a fifth of the display height, saves it as a PNG and stores its path in the record. It
     * returns null only when the original image cannot be decoded.
     */
    fun getThumbnail(artData: ArtData): Bitmap? {
        val p = Point()
        val windowManager = activity!!.window.windowManager
        // Only p.y is used. For example, a display 1920 pixels tall gives thumbnails 384 pixels
        // high.
        windowManager.defaultDisplay.getSize(p)

        Log.d(TAG, "thumbnail " + artData.thumbnailPath)
        var thumbnailArt: Bitmap?

        if (artData.thumbnailPath != null && File(artData.thumbnailPath).exists()) {
            thumbnailArt = BitmapFactory.decodeFile(artData.thumbnailPath!!)
        } else {
            Log.d(TAG, "创建thumbnail")
            val originArt = BitmapFactory.decodeFile(artData.imagePath) ?: return null
            thumbnailArt = createThumbnail(originArt, p.y / 5)
            originArt.recycle()
            // The file name comes from the art name, so the same art always maps to the same
            // thumbnail file.
            val thumbnailName = "thumbnail-" + artData.name

            val artFolder = LedScreenConfig.getArtFolder(requireActivity())
            val thumbnailFile = File(artFolder, thumbnailName)
            try {
                val outputStream = FileOutputStream(thumbnailFile)
                // `use` closes the stream even if compression throws.
                outputStream.use { thumbnailArt.compress(Bitmap.CompressFormat.PNG, 90, it) }
                // The path is persisted so that later binds take the cached branch instead of
                // rescaling.
                artData.thumbnailPath = thumbnailFile.absolutePath
                LedDbHelper.obtain(activity!!).updateArt(artData)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

        }

        return thumbnailArt
    }

    /**
     * Runs on the worker thread. The database is queried again after pruning, so deleted records
     * are absent. The result is copied into an ArrayList so that later deletions can remove
     * entries from it.
     */
    private fun loadExistingArts(): MutableList<ArtData> {
        val dbHelper = LedDbHelper.obtain(activity!!)
        val artListTemp = dbHelper.allArts
        for (artData in artListTemp) {
            val artFile = File(artData.imagePath)
            if (!artFile.exists()) {
                Log.d(TAG, "art: " + artData.name + " 不存在，删除记录")
                dbHelper.deleteArt(artData)
            }
        }

        return ArrayList<ArtData>(dbHelper.allArts)
    }

    private fun reloadArts() {
        // Called from both onCreateView and onStart, so a new view may load twice; each load
        // simply replaces the list.
        workerHandler!!.post { fetchArtsAndNotify(this@ArtListFragment) }
    }

    override fun onStart() {
        super.onStart()
        reloadArts()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        workerThread = HandlerThread("ArtList")
        workerThread!!.start()
        workerHandler = Handler(workerThread!!.looper)
        // The no-argument Handler binds to the current thread's looper, which is the main thread
        // during onCreate.
        mainHandler = Handler()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(LayoutIds.ART_LIST, null)
        recyclerView = root.findViewById(ViewIds.RECYCLER_VIEW)
        adapter = ArtAdapter()
        recyclerView!!.adapter = adapter
        recyclerView!!.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.addItemDecoration(SpacingItemDecoration(this.resources.getDimension(DimenIds.SPACING).toInt()))

        reloadArts()

        return root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Quitting the looper ends the worker thread; any reload still queued on it does not run.
        workerThread!!.quit()
    }

    inner class ArtAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Starts at 0, so the first item is shown as selected before any click.
         */
        private var selectedPosition: Int = 0

        override fun getItemCount(): Int {
            return if (artList != null) artList!!.size else 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val artViewHolder = holder as ArtViewHolder
            val artData = artList!![position]
            artViewHolder.titleView.text = artData.name
            val thumbnail = getThumbnail(artData)
            artViewHolder.thumbnailView.setImageBitmap(thumbnail)

            if (position == selectedPosition) {
                artViewHolder.itemView.isSelected = true
            } else {
                artViewHolder.itemView.isSelected = false
            }

            // The record itself is captured rather than the position, and its index is searched
            // for at click time.
            artViewHolder.itemView.setOnClickListener { v -> onItemClick(this@ArtListFragment, artData, this@ArtAdapter, v) }

            artViewHolder.itemView.setOnLongClickListener { v -> onItemLongClick(this@ArtListFragment, artData, position, v) }
        }

        private fun onItemClick(fragment: ArtListFragment, artData: ArtData, adapter: ArtAdapter, view: View) {
            if (fragment.listener != null) {
                fragment.listener!!.onArtSelected(artData)
            }

            // Clicking an already selected item still notifies the listener but skips the redraw.
            // The search compares by identity; if the record is no longer in the list, the
            // selection is left unchanged.
            if (!view.isSelected) {
                for (i in 0 until fragment.artList!!.size) {
                    if (fragment.artList!![i] === artData) {
                        adapter.selectedPosition = i
                    }
                }

                notifyDataSetChanged()
            }
        }

        private fun onItemLongClick(fragment: ArtListFragment, artData: ArtData, position: Int, view: View): Boolean {
            val confirmDialog = ConfirmDialog.newInstance()
            val args = Bundle()
            args.putString(AlertDialogFragment.getMessageKey(), fragment.getString(StringRes.DELETE_MESSAGE))
            args.putString(AlertDialogFragment.getOkButtonKey(), fragment.getString(StringRes.OK))
            args.putString(AlertDialogFragment.getCancelButtonKey(), fragment.getString(StringRes.CANCEL))
            confirmDialog.setArguments(args)
            // The confirm listener keeps the record so it can delete both the list entry and the
            // database row.
            confirmDialog.listener = DeleteConfirmListener(fragment, artData, position)
            confirmDialog.replaceAndShow(activity!!)

            // Returning true consumes the long press, so the click handler does not also fire.
            return true
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(this@ArtListFragment.activity).inflate(LayoutIds.ART_ITEM, parent, false)
            return ArtViewHolder(view)
        }

        private inner class DeleteConfirmListener(private val fragment: ArtListFragment, private val artData: ArtData, private val position: Int) : ConfirmDialog.ConfirmListener {
            override fun onOk(confirmDialog: ConfirmDialog) {
                // The item is removed by object, and its position is looked up now, not taken from
                // bind time, since earlier removals may have moved it.
                val index = fragment.artList!!.indexOf(artData)
                fragment.artList!!.remove(artData)
                LedDbHelper.obtain(fragment.activity!!).deleteArt(artData)
                fragment.adapter!!.notifyItemRemoved(index)
                confirmDialog.dismiss()
            }

            override fun onCancel(confirmDialog: ConfirmDialog) {
                confirmDialog.dismiss()
            }
        }

        inner class ArtViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val thumbnailView: ImageView = itemView.findViewById(ViewIds.THUMBNAIL)
            val titleView: TextView = itemView.findViewById(ViewIds.TITLE)

            init {
                // The title is still filled in during binding but is never shown.
                titleView.visibility = View.GONE
            }
        }
    }

    /**
     * Implemented by the host to learn which art the user tapped.
     */
    interface OnArtClickListener {
        fun onArtSelected(artData: ArtData)
    }
}
