/*
 * Lets the user pick a brush size with a seek bar, while a number and a preview stroke follow the
 * bar. onCreate reads the range and the starting size from the arguments. onCreateView finds the
 * views, then initPreview maps the range onto the bar. setupSeekBar turns each user move back into
 * a size, redraws the preview and reports the size to listener.
 */
package dialogs2

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import brushes.BrushFactory
import com.symezo.app.ledscreen.views.BrushPreviewView
import app.common.ColorRes
import app.common.LayoutIds
import app.common.ViewIds

class BrushSizeDialog : AlertDialogFragment() {
    
    private lateinit var seekBar:SeekBar
    private lateinit var valueText:TextView
    private lateinit var preview:BrushPreviewView
    var listener:OnSizeChangedListener? = null
    
    /**
     * The allowed range and the starting value, defaulting to 1..100 with the start at the
     * minimum.
     */
    private var maxSize = 0
    private var minSize = 0
    private var currentSize = 0

    companion object {
        /**
         * Only the current-size key is exposed, so callers can set the starting size while the
         * range keeps its defaults.
         */
        fun getCurrentSizeKey():String {
            return currentSizeKey
        }

        private val maxSizeKey = "max_size"
        private val minSizeKey = "min_size"
        private val currentSizeKey = "current_size"
        
        fun newInstance(): BrushSizeDialog {
            return BrushSizeDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        
        val args = arguments
        maxSize = args.getInt(maxSizeKey, 100)
        minSize = args.getInt(minSizeKey, 1)
        currentSize = args.getInt(currentSizeKey, minSize)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(LayoutIds.brushSizeDialog, null, false)
        seekBar = view.findViewById(ViewIds.sizeSeekBar)
        valueText = view.findViewById(ViewIds.sizeText)
        preview = view.findViewById(ViewIds.brushPreview)
        initPreview()
        setupSeekBar()
        return view
    }
    
    private fun initPreview() {
        // Seek bar progress starts at 0, which stands for minSize
        seekBar.max = maxSize - minSize
        // With min 1, max 100 and current 10, the bar gets max 99 and progress 9.
        seekBar.progress = currentSize - minSize
        valueText.text = "" + currentSize
        
        // The preview always uses the default brush class, whichever brush the caller is painting
        // with.
        val brush = BrushFactory.createBrush(BrushFactory.defaultBrushClass())
        brush.color = resources.getColor(ColorRes.brushPreviewColor)
        brush.size = currentSize.toFloat()
        preview.brush = brush
    }
    
    private fun setupSeekBar() {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Changes not made by the user are ignored, so setting progress in code does not
                // report a size.
                if (fromUser) {
                    // The reverse of the mapping in initPreview: with min 1, progress 9 gives size
                    // 10.
                    val size = progress + minSize
                    valueText.text = "" + size
                    val brush = preview.brush 
                    if (brush != null) 
                        brush.size = size.toFloat()
                    
                    // The brush size changed in place, so the view has to be redrawn to show it.
                    preview.invalidate()
                    // Called on every step while the thumb is dragged, not only when the touch
                    // ends.
                    listener?.onSizeChanged(size)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
            
        })
    }

    interface OnSizeChangedListener {
        fun onSizeChanged(size: Int)
    }
}
