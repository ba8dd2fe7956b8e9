/*
 * Robolectric tests of the drawing board, opened as a user does: from the home screen's hand-drawn
 * button through the art list. They cover size, colour and eraser choices, clear, saving to file
 * and database, and handing the art back. They also cover editing an art in place, a missing image
 * and a failed save. Native graphics give real pixels to read, and each test starts with a fresh
 * database helper.
 */
package com.symezo.app.ledscreen

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import app.common.ViewIds
import app.init.LedDbHelper
import app.init.freshLedDbHelper
import app.priderel.model.ArtData
import brushes.EraserBrush
import com.symezo.app.ledscreen.views.ArtBoard
import com.symezo.app.ledscreen.views.ArtPlaySurfaceView
import com.symezo.app.ledscreen.views.ShadowBitmapSurfaceView
import dialogs2.BrushPickerDialog
import dialogs2.BrushSizeDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Runs posted work until the condition holds (the board saves on a worker thread). */
fun idleUntil(condition: () -> Boolean) {
    // Runs up to 2000 rounds of 20 ms main-looper time, 40 s in all. The 10 ms real sleep gives
    // the worker thread time while the looper is paused.
    for (i in 0 until 2000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

fun stroke(view: View, x: Float, y: Float, x2: Float) {
    // DOWN at x, one MOVE and UP at x2, all at height y, draw a straight line from x to x2.
    for ((action, px) in listOf(MotionEvent.ACTION_DOWN to x, MotionEvent.ACTION_MOVE to x2, MotionEvent.ACTION_UP to x2)) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, px, y, 0))
    }
}

fun <T : View> findView(root: View, type: Class<T>, test: (T) -> Boolean = { true }): T? {
    // The search is depth first, parent before children; the first match in child order wins.
    if (type.isInstance(root) && test(type.cast(root)!!)) return type.cast(root)
    if (root is ViewGroup) for (i in 0 until root.childCount) findView(root.getChildAt(i), type, test)?.let { return it }
    return null
}

/** The art list as the home screen's hand-drawn button starts it. */
fun startArtList(): ActivityController<ArtListActivity> {
    val home = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
    // The click records the started intent, which then builds the art list as the home screen
    // would.
    home.findViewById<View>(ViewIds.handScrollButton).performClick()
    return Robolectric.buildActivity(ArtListActivity::class.java, shadowOf(home).nextStartedActivity).setup()
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowBitmapSurfaceView::class])
class ArtBoardActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun freshDb() = freshLedDbHelper()

    @Test
    fun newBoardDrawsWithItsDialogsChoicesUndoesSavesAndHandsTheArtBack() {
        val list = startArtList().get()
        list.findViewById<Button>(ViewIds.newArtButton).performClick()
        val started = shadowOf(list).nextStartedActivityForResult
        // A new art asks for canvasSize 2.
        assertEquals(2, started.intent.getIntExtra("canvasSize", 0))
        val controller = Robolectric.buildActivity(ArtBoardActivity::class.java, started.intent).setup()
        val activity = controller.get()
        val board = activity.findViewById<ArtBoard>(ViewIds.BOARD)
        val prefs = app.getSharedPreferences("ArtBoardSetting", 0)

        // size: a user step on the slider reaches the board
        activity.findViewById<Button>(ViewIds.SIZE_BUTTON).performClick()
        // The size dialog is a fragment, attached only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        val sizeDialog = activity.fragmentManager.findFragmentByTag("BrushSizeDialog") as BrushSizeDialog
        val seekBar = sizeDialog.view!!.findViewById<SeekBar>(ViewIds.sizeSeekBar)
        // A DPAD_RIGHT press moves the slider as a user would, so the change counts as from the
        // user and reaches the board.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        // Brush size is progress + 1: progress 24 means size 25.
        val size = seekBar.progress + 1
        assertTrue(size > 21)
        assertEquals(size.toFloat(), board.getBrushSize(), 0f)

        // colour: a palette swatch, then OK
        activity.findViewById<Button>(ViewIds.COLOR_BUTTON).performClick()
        val colorDialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The palette's first colour with alpha forced to 0xFF, to match a swatch background's
        // full ARGB colour.
        val red = LedScreenConfig.palette[0] or 0xFF000000.toInt()
        // The swatch is the clickable view whose ColorDrawable background has that colour.
        findView(colorDialog.window!!.decorView, View::class.java) { (it.background as? ColorDrawable)?.color == red && it.hasOnClickListeners() }!!.performClick()
        colorDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(red, board.getBrushColor())

        stroke(board, 20f, 100f, 120f)
        // (70,100) lies midway on the line from (20,100) to (120,100).
        assertEquals(red, board.getBackupBitmap()!!.getPixel(70, 100))
        activity.findViewById<Button>(ViewIds.CLEAR_BUTTON).performClick()
        // Pixel value 0 is fully transparent: the stroke is gone.
        assertEquals(0, board.getBackupBitmap()!!.getPixel(70, 100))

        // save: a PNG in the art folder and its DB row
        stroke(board, 20f, 100f, 120f)
        activity.findViewById<Button>(ViewIds.SAVE_BUTTON).performClick()
        val db = LedDbHelper.obtain(app)
        // Saving runs on a worker thread under InfoDialog. Waiting for both the row and the
        // dialog's removal means the save has finished.
        idleUntil { db.allArts.size == 1 && activity.fragmentManager.findFragmentByTag("InfoDialog") == null }
        val art = db.allArts[0]
        // The image file is named by the row's name inside the art folder.
        assertEquals(File(LedScreenConfig.getArtFolder(app), art.name!!).path, art.imagePath)
        assertEquals(red, android.graphics.BitmapFactory.decodeFile(art.imagePath).getPixel(70, 100))

        // brush: the picker lists the brushes; picking the eraser hands it to the board
        activity.findViewById<Button>(ViewIds.BRUSH_BUTTON).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = activity.fragmentManager.findFragmentByTag("BrushPickerDialog") as BrushPickerDialog
        val brushes = picker.view!!.findViewById<RecyclerView>(ViewIds.brushList)
        // Measured and laid out by hand, so view holders exist to click.
        brushes.measure(0, 0); brushes.layout(0, 0, 400, 400)
        brushes.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(board.getBrush() is EraserBrush)

        // the eraser removes what it covers, also when undo replays it
        stroke(board, 0f, 100f, 140f)
        assertEquals(0, board.getBackupBitmap()!!.getPixel(70, 100))
        // After a second eraser stroke at y 200 and a CLEAR_BUTTON press, (70,100) must still be
        // erased.
        stroke(board, 20f, 200f, 120f)
        activity.findViewById<Button>(ViewIds.CLEAR_BUTTON).performClick()
        assertEquals(0, board.getBackupBitmap()!!.getPixel(70, 100))

        // back with the erased line saves again and hands the art to the list
        activity.onBackPressed()
        // Back starts another save; the wait lasts until the activity is finishing.
        idleUntil { activity.isFinishing }
        // Robolectric does not deliver results on its own, so the board's result intent is handed
        // to the list here, with RESULT_CANCELED as the code.
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_CANCELED, shadowOf(activity).resultIntent)
        // ArtData.selected must point to the saved image after the list handles the result.
        assertEquals(art.imagePath, ArtData.selected!!.imagePath)
        assertNotNull(list.findViewById<ArtPlaySurfaceView>(ViewIds.artPlaySurfaceView).bitmap)
        // Still one row: the second save rewrote the same file, which now shows the erased pixel.
        assertEquals(1, db.allArts.size)
        assertEquals(0, android.graphics.BitmapFactory.decodeFile(art.imagePath).getPixel(70, 100))
        // Preferences are checked after pause; the eraser reads back as brush 2.
        controller.pause()
        assertEquals(size, prefs.getInt("brush_size", 0))
        assertEquals(red, prefs.getInt("brush_color", 0))
        assertEquals(2, prefs.getInt("brush", 0))
    }

    @Test
    fun editingAnArtDrawsOnItsImageAndBackSavesItInPlace() {
        val file = File(LedScreenConfig.getArtFolder(app), "old.png")
        // A 500×300 solid blue image: the board takes its width, and pixels away from the stroke
        // stay blue.
        Bitmap.createBitmap(500, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            .compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
        val db = LedDbHelper.obtain(app)
        db.insertArt(ArtData().apply { name = "old.png"; imagePath = file.path })
        val list = startArtList().get()
        list.findViewById<Button>(ViewIds.editArtButton).performClick()
        val started = shadowOf(list).nextStartedActivityForResult
        val activity = Robolectric.buildActivity(ArtBoardActivity::class.java, started.intent).setup().get()
        val board = activity.findViewById<ArtBoard>(ViewIds.BOARD)
        assertEquals(500, board.getCanvasWidth())
        stroke(board, 20f, 100f, 120f)
        activity.onBackPressed()
        idleUntil { activity.isFinishing }
        val saved = BitmapFactory.decodeFile(file.path)
        // (400,250) lies far from the stroke. (70,100) has the default brush colour because no
        // colour was chosen.
        assertEquals(Color.BLUE, saved.getPixel(400, 250))
        assertEquals(app.getColor(R.color.default_brush_color), saved.getPixel(70, 100))
        // Saved in place: same file, no new row.
        assertEquals(listOf("old.png"), db.allArts.map { it.name })
    }

    @Test
    fun anArtWhoseImageIsGoneOpensBlankAndAFailedSaveKeepsTheBoard() {
        val folder = LedScreenConfig.getArtFolder(app)
        val file = File(folder, "gone.png")
        Bitmap.createBitmap(500, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
        LedDbHelper.obtain(app).insertArt(ArtData().apply { name = "gone.png"; imagePath = file.path })
        val list = startArtList().get()
        // The file is deleted after the list has loaded, so only the board meets the missing
        // image.
        file.delete()
        list.findViewById<Button>(ViewIds.editArtButton).performClick()
        val activity = Robolectric.buildActivity(ArtBoardActivity::class.java, shadowOf(list).nextStartedActivityForResult.intent).setup().get()
        val board = activity.findViewById<ArtBoard>(ViewIds.BOARD)
        // A missing image opens a blank, transparent board.
        assertEquals(0, board.getBackupBitmap()!!.getPixel(5, 5))

        stroke(board, 20f, 100f, 120f)
        // Removing the folder and writing a plain file in its place makes the save fail.
        folder.deleteRecursively()
        folder.writeText("")
        activity.onBackPressed()
        idleUntil { activity.fragmentManager.findFragmentByTag("InfoDialog") == null }
        // A failed save keeps the activity and its drawing open and shows the save_failed toast.
        assertFalse(activity.isFinishing)
        assertEquals(app.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast())

        // With the folder back, Back saves the kept stroke and finishes.
        folder.delete()
        folder.mkdirs()
        activity.onBackPressed()
        idleUntil { activity.isFinishing }
        // The stroke drawn before the failure reaches the file in the default brush colour.
        assertEquals(app.getColor(R.color.default_brush_color), BitmapFactory.decodeFile(file.path).getPixel(70, 100))
    }
}
