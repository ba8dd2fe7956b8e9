/*
 * Runs a drawing screen where the user paints on an ArtBoard view and saves the result as a PNG
 * file with a database record. onCreate reads the brush, size and color from the ArtBoardSetting
 * preferences, sizes the board from the screen and a canvasSize multiplier, and loads an existing
 * image when an ArtData extra is passed. The board's change listener sets the changed flag, which
 * gates both the save button and saving on back. Saves run save() on a worker thread and return to
 * the UI thread to dismiss the progress dialog or report failure. Picker choices go to the board
 * and to preferences at once.
 */
package com.symezo.app.ledscreen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.common.ColorRes
import app.common.ImmersiveActivity
import app.common.LayoutIds
import app.common.StringRes
import app.common.ViewIds
import app.init.LedDbHelper
import app.priderel.model.ArtData
import com.symezo.app.ledscreen.views.ArtBoard
import com.umeng.analytics.MobclickAgent
import dialogs2.AlertDialogFragment
import dialogs2.BrushPickerDialog
import dialogs2.BrushSizeDialog
import dialogs2.ConfirmDialog
import dialogs2.InfoDialog
import io.github.skyhacker2.colorslider.ColorPickerDialog
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import brushes.Brush
import brushes.BrushFactory

class ArtBoardActivity : ImmersiveActivity() {

    companion object {
        private val TAG = ArtBoardActivity::class.java.simpleName
        /**
         * These keys live in the private ArtBoardSetting preferences file, which is opened in
         * onCreate, written by the pickers and written again in onPause.
         */
        private val PREF_BRUSH_SIZE = "brush_size"
        private val PREF_BRUSH_COLOR = "brush_color"
        private val PREF_BRUSH = "brush"

        fun getBrushSizeKey(): String = PREF_BRUSH_SIZE

        fun getBrushKey(): String = PREF_BRUSH
    }

    private lateinit var helpButton: Button
    private lateinit var board: ArtBoard
    private lateinit var resetButton: Button
    private lateinit var saveButton: Button
    private lateinit var brushButton: Button
    private lateinit var sizeButton: Button
    private lateinit var colorButton: Button
    private lateinit var clearButton: Button

    /**
     * Null until a new drawing is first saved, unless it comes from the intent; save() inserts a
     * record while it is null and updates that record once it is set.
     */
    private var artData: ArtData? = null
    /**
     * Assigned once in onCreate, from the passed ArtData or from the current time, and reused as
     * the name of the PNG file.
     */
    private lateinit var fileName: String

    /**
     * Opaque white, which onCreate replaces with the stored color or the color resource.
     */
    private var brushColor = 0xFFFFFFFF.toInt()
    /**
     * Opaque black; reset and the brush picker give it to the board as its background color.
     */
    private val backgroundColor = 0xFF000000.toInt()
    private var brushSize: Int = 0
    private lateinit var brush: Brush
    private lateinit var preferences: SharedPreferences

    /**
     * Each showProgressDialog call replaces this instance, and the worker callbacks dismiss
     * whichever instance was shown last.
     */
    private lateinit var progressDialog: InfoDialog
    /**
     * Set by the board listener, cleared only when the save button starts a save, and set again if
     * that save fails.
     */
    private var changed = false

    override fun shouldExitOnDoubleBack(): Boolean = false

    /**
     * Unsaved changes are saved first, and the activity then finishes with RESULT_CANCELED and an
     * artData extra. After the first save of a new drawing, that extra holds the newly inserted
     * record. With no changes, normal back handling runs.
     */
    override fun onBackPressed() {
        if (changed) {
            showProgressDialog()
            // save() writes the file and the database off the UI thread; runOnUiThread is needed
            // because the dialog, toast and finish touch the UI.
            Thread(Runnable {
                val saved = save()
                runOnUiThread {
                    // A failed save keeps the board open, so the drawing is not lost.
                    if (!saved) {
                        progressDialog.dismiss()
                        Toast.makeText(this, StringRes.SAVE_FAILED, Toast.LENGTH_SHORT).show()
                        return@runOnUiThread
                    }
                    val result = Intent()
                    result.putExtra("artData", artData)
                    setResult(Activity.RESULT_CANCELED, result)
                    progressDialog.dismiss()
                    finish()
                }
            }).start()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.ART_BOARD)
        val data = intent.getSerializableExtra("artData") as? ArtData
        // Multiplies the screen width and defaults to 2. A 1080-pixel-wide screen gives a
        // 2160-pixel-wide canvas, while the height stays the screen height.
        val canvasSize = intent.getIntExtra("canvasSize", 2)
        preferences = getSharedPreferences("ArtBoardSetting", Context.MODE_PRIVATE)
        brushColor = preferences.getInt(PREF_BRUSH_COLOR,
                ContextCompat.getColor(this, ColorRes.DEFAULT_BRUSH_COLOR))
        // A size of 21 is used until the size picker has stored one.
        brushSize = preferences.getInt(PREF_BRUSH_SIZE, 21)
        // Uses the stored brush id, or the factory default when none is stored.
        brush = BrushFactory.createBrush(
                preferences.getInt(PREF_BRUSH, BrushFactory.defaultBrushId()))

        helpButton = findViewById<View>(ViewIds.HELP_BUTTON) as Button
        board = findViewById<View>(ViewIds.BOARD) as ArtBoard
        resetButton = findViewById<View>(ViewIds.RESET_BUTTON) as Button
        saveButton = findViewById<View>(ViewIds.SAVE_BUTTON) as Button
        brushButton = findViewById<View>(ViewIds.BRUSH_BUTTON) as Button
        sizeButton = findViewById<View>(ViewIds.SIZE_BUTTON) as Button
        colorButton = findViewById<View>(ViewIds.COLOR_BUTTON) as Button
        clearButton = findViewById<View>(ViewIds.CLEAR_BUTTON) as Button

        val windowSize = Point()
        windowManager.defaultDisplay.getSize(windowSize)
        Log.d(TAG, "screen width " + windowSize.x)
        board.setCanvasWidth(windowSize.x * canvasSize)
        board.setCanvasHeight(windowSize.y)
        // Called after both dimensions are set so the bitmaps match them; it runs again below when
        // a loaded image changes the width.
        board.initBitmaps()
        board.setBrush(brush)
        board.setBrushSize(brushSize.toFloat())
        board.setBrushColor(brushColor)
        board.setOnChangedListener(object : ArtBoard.OnChangedListener {
            override fun onChanged() {
                changed = true
            }
        })

        if (data != null) {
            artData = data
            // For an existing artwork, imagePath holds the image. The decoded bitmap is copied as
            // mutable ARGB_8888 so the board can draw on it. Its width then replaces the
            // screen-based width, and the bitmaps are rebuilt to match. An image that is gone or
            // cannot be decoded leaves the blank board, which saves in its place.
            val bitmap = BitmapFactory.decodeFile(data.imagePath)
                    ?.copy(Bitmap.Config.ARGB_8888, true)
            if (bitmap != null) {
                board.setCanvasWidth(bitmap.width)
                board.initBitmaps()
                board.setBackupBitmap(bitmap)
            }
            // Reusing the stored name keeps the file name when saving again.
            fileName = data.name!!
        } else {
            // Names a new drawing by the current time to the second, in
            // year-month-day-hour-minute-second order, with a .png suffix.
            fileName = "${SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(Date())}.png"
        }

        helpButton.setOnClickListener { showHelpDialog() }
        // The clear button calls the board's undo(); the full clear is done through the help
        // dialog's OK.
        clearButton.setOnClickListener { board.undo() }
        // Switches to the default brush and sets both the board's brush color and its background
        // to backgroundColor. Neither brushColor nor the stored brush changes, so onPause still
        // writes the earlier color.
        resetButton.setOnClickListener {
            brush = BrushFactory.createBrush(BrushFactory.defaultBrushId())
            board.setBrush(brush)
            board.setBrushColor(backgroundColor)
            board.setBackgroundColor(backgroundColor)
        }

        // Does nothing without changes. The flag is cleared as soon as the worker starts, and
        // saveInBackground sets it again if save() returns false.
        saveButton.setOnClickListener {
            if (changed) {
                saveInBackground()
                changed = false
            }
        }
        brushButton.setOnClickListener { showBrushPicker() }
        sizeButton.setOnClickListener { showSizePicker() }
        colorButton.setOnClickListener { showColorPicker() }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
    }

    override fun onPause() {
        super.onPause()
        val editor = preferences.edit()
        editor.putInt(PREF_BRUSH_SIZE, brushSize)
        editor.putInt(PREF_BRUSH_COLOR, brushColor)
        val brushId = BrushFactory.idOf(brush)
        // An id of 0 or the default id is never written here, so any earlier stored id stays. The
        // brush picker writes every id directly.
        if (brushId != 0 && brushId != BrushFactory.defaultBrushId()) {
            editor.putInt(PREF_BRUSH, brushId)
        }
        editor.apply()
        // Paired with MobclickAgent.onResume in onResume for the analytics session.
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    /**
     * This runs off the UI thread and does nothing while the board has no backupBitmap. The first
     * save writes a PNG to the art folder, inserts a record and keeps it in artData. Later saves
     * overwrite that file and update the record. Returns false when the file cannot be written.
     */
    private fun save(): Boolean {
        // When the board has no backup bitmap, nothing is written and true is returned.
        val image = board.getBackupBitmap()
        if (image != null) {
            if (artData == null) {
                val folder = LedScreenConfig.getArtFolder(this)
                val file = File(folder, fileName)
                try {
                    val outputStream = FileOutputStream(file)
                    // PNG is lossless, so the quality value of 100 does not change the output.
                    image.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                    outputStream.close()

                    val data = ArtData()
                    data.name = fileName
                    data.imagePath = file.absolutePath
                    // artData is assigned only after the insert, so if an exception occurs before
                    // that point the next save takes the insert branch again.
                    LedDbHelper.obtain(this@ArtBoardActivity).insertArt(data)

                    // From here on, saves take the update branch, and onBackPressed returns this
                    // record.
                    artData = data
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    return false
                }

            } else {
                // The new image overwrites the existing file in place.
                val file = File(artData!!.imagePath)
                try {
                    val outputStream = FileOutputStream(file)
                    image.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                    outputStream.close()
                    // thumbnailPath is cleared on every save of an existing artwork before the
                    // record is updated.
                    artData!!.thumbnailPath = null
                    LedDbHelper.obtain(this@ArtBoardActivity)
                            .updateArt(artData!!)
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    return false
                }

            }
        }
        return true
    }

    private fun saveInBackground() {
        showProgressDialog()
        object : Thread() {
            override fun run() {
                val saved = save()
                runOnUiThread {
                    progressDialog.dismiss()
                    // The board stays changed, so the user can save again or back saves it.
                    if (!saved) {
                        // Restores the flag that the save button cleared before this save began.
                        changed = true
                        Toast.makeText(this@ArtBoardActivity, StringRes.SAVE_FAILED, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }.start()
    }

    private fun showProgressDialog() {
        progressDialog = InfoDialog.newInstance()
        val args = Bundle()
        args.putString(AlertDialogFragment.getMessageKey(),
                getString(StringRes.PROGRESS_MESSAGE))
        progressDialog.setArguments(args)
        // A non-cancelable dialog stays up until the save callback dismisses it.
        progressDialog.setCancelable(false)
        progressDialog.replaceAndShow(this)
    }

    private fun showColorPicker() {
        val builder = ColorPickerDialog.Builder(this)
        builder.setInitialColor(brushColor)
        // The picked color goes to the board and is stored at once, so it is kept even if onPause
        // does not run.
        builder.setOnColorSelectedListener { color ->
            brushColor = color
            board.setBrushColor(color)
            val editor = preferences.edit()
            editor.putInt(PREF_BRUSH_COLOR, color)
            editor.apply()
        }
        builder.setButtonColor(ContextCompat.getColor(this, ColorRes.PICKER_BUTTON_COLOR))
        builder.setPalette(LedScreenConfig.palette)
        builder.create().show()
    }

    private fun showSizePicker() {
        val sizeDialog = BrushSizeDialog.newInstance()
        sizeDialog.listener = (object : BrushSizeDialog.OnSizeChangedListener {
            override fun onSizeChanged(size: Int) {
                brushSize = size
                board.setBrushSize(size.toFloat())

                val editor = preferences.edit()
                editor.putInt(getBrushSizeKey(), size)
                editor.apply()
            }
        })

        val args = Bundle()
        // The dialog receives the current size so it opens at that value.
        args.putInt(BrushSizeDialog.getCurrentSizeKey(), brushSize)
        sizeDialog.setArguments(args)
        sizeDialog.replaceAndShow(this)
    }

    private fun showHelpDialog() {
        val dialog = ConfirmDialog.newInstance()
        val args = Bundle()
        args.putString(AlertDialogFragment.getTitleKey(),
                getString(StringRes.HELP_TITLE))
        args.putString(AlertDialogFragment.getMessageKey(),
                getString(StringRes.HELP_MESSAGE))
        args.putString(AlertDialogFragment.getOkButtonKey(), getString(StringRes.OK))
        args.putString(AlertDialogFragment.getCancelButtonKey(),
                getString(StringRes.CANCEL))
        dialog.setArguments(args)
        dialog.listener = (object : ConfirmDialog.ConfirmListener {
            // OK calls the board's clearAll(), and cancel only dismisses the dialog.
            override fun onOk(dialog: ConfirmDialog) {
                board.clearAll()
                dialog.dismiss()
            }

            override fun onCancel(dialog: ConfirmDialog) {
                dialog.dismiss()
            }
        })
        dialog.replaceAndShow(this)
    }

    private fun showBrushPicker() {
        val picker = BrushPickerDialog.newInstance()
        picker.listener = (object : BrushPickerDialog.OnBrushSelectedListener {
            override fun onBrushSelected(brush: Brush) {
                // Qualified because the parameter shadows the field.
                this@ArtBoardActivity.brush = brush
                board.setBrush(brush)
                // Applies brushColor again, which undoes a reset that had set the board's brush
                // color to backgroundColor.
                board.setBrushColor(brushColor)
                board.setBackgroundColor(backgroundColor)

                val editor = preferences.edit()
                editor.putInt(getBrushKey(), BrushFactory.idOf(brush))
                editor.apply()
            }
        })

        // The picker preselects the class of the board's current brush and is left unset when the
        // board returns null.
        val brush = board.getBrush()
        if (brush != null) {
            picker.selectedClass = brush.javaClass
        }
        picker.replaceAndShow(this)
    }
}
