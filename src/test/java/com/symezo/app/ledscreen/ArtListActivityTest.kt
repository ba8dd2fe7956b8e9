/*
 * Drives the art list screen end to end under Robolectric with native graphics. Each test first
 * writes solid-colour PNG arts into the art folder and database, then starts the list. It then
 * works the rows, the settings tab, the preview and the export button the way a user would. The
 * checks cover the selection, the stored rows, the started intents, the exported files and the
 * saved preferences. The database is reset before every test, and controls are reached by id or by
 * searching inside a row for its inner switch or seek bar.
 */
package com.symezo.app.ledscreen

import android.graphics.Bitmap
import android.graphics.Color
import android.view.KeyEvent
import android.widget.Button
import android.widget.RadioButton
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import app.common.ViewIds
import app.init.LedDbHelper
import app.init.freshLedDbHelper
import app.priderel.model.ArtData
import com.sevenheaven.iosswitch.ShSwitchView
import com.symezo.app.ledscreen.views.ArtPlaySurfaceView
import com.symezo.app.ledscreen.views.ShadowBitmapSurfaceView
import com.symezo.app.ledscreen.views.widget.SwitchRow
import dialogs2.ConfirmDialog
import floatview.FloatViewManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSettings
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowBitmapSurfaceView::class])
class ArtListActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db by lazy { LedDbHelper.obtain(app) }

    @Before
    fun freshDb() = freshLedDbHelper()

    /**
     * Fills a 200×40 bitmap with one colour, writes it as a PNG into the art folder and inserts a
     * row for it. The returned ArtData therefore carries the name and path the screen loads, and
     * the colour is what the pixel checks read back at (5, 5).
     */
    private fun saveArt(name: String, color: Int): ArtData {
        val file = File(LedScreenConfig.getArtFolder(app), name)
        Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            .compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
        return ArtData().apply { this.name = name; imagePath = file.path; db.insertArt(this) }
    }

    /**
     * Switches to the settings tab and waits for the float switch row, so every later lookup of a
     * settings control finds a view.
     */
    private fun settingsTab(list: ArtListActivity) {
        list.findViewById<RadioButton>(ViewIds.settingsRadio).performClick()
        idleUntil { list.findViewById<SwitchRow>(ViewIds.showOnFloatSwitch) != null }
    }

    /**
     * Clicks the ShSwitchView found inside the row, the part a user touches, rather than the row
     * itself.
     */
    private fun tap(list: ArtListActivity, id: Int) =
        findView(list.findViewById<SwitchRow>(id), ShSwitchView::class.java)!!.performClick()

    @Test
    fun listShowsSavedArtsSelectingOnePreviewsItAndAConfirmedLongPressDeletesIt() {
        val red = saveArt("a.png", Color.RED)
        val blue = saveArt("b.png", Color.BLUE)
        val list = startArtList().get()
        // Blue, saved last, is the selection on start; the row at position 1 is the red art, as
        // the click below confirms.
        assertEquals(blue.imagePath, ArtData.selected!!.imagePath)
        val recycler = list.findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW)
        idleUntil { recycler.adapter!!.itemCount == 2 && recycler.findViewHolderForAdapterPosition(1) != null }
        val item = recycler.findViewHolderForAdapterPosition(1)!!.itemView
        item.performClick()
        assertEquals(red.imagePath, ArtData.selected!!.imagePath)
        // The preview's bitmap must now be the red art: its pixel at (5, 5) is checked against
        // Color.RED.
        assertEquals(Color.RED, list.findViewById<ArtPlaySurfaceView>(ViewIds.artPlaySurfaceView).bitmap!!.getPixel(5, 5))

        item.performLongClick()
        // The confirm dialog shows up only after idling, so the test waits for the tagged fragment
        // before pressing OK.
        idleUntil { list.fragmentManager.findFragmentByTag("ConfirmDialog") != null }
        val dialog = list.fragmentManager.findFragmentByTag("ConfirmDialog") as ConfirmDialog
        dialog.view!!.findViewById<Button>(ViewIds.okButton).performClick()
        assertEquals(1, recycler.adapter!!.itemCount)
        // Only the blue art is left, both in the adapter and in the database.
        assertEquals(listOf("b.png"), db.allArts.map { it.name })
    }

    @Test
    fun deletingARowThenOneBelowItRemovesJustThoseTwo() {
        // Four red arts are saved in the order a, b, c, d.
        listOf("a.png", "b.png", "c.png", "d.png").forEach { saveArt(it, Color.RED) }
        val list = startArtList().get()
        val recycler = list.findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW)
        idleUntil { recycler.adapter!!.itemCount == 4 && recycler.findViewHolderForAdapterPosition(3) != null }
        // d is the first row; b, bound as the third, is deleted after it without being bound again
        val rows = listOf(0, 2).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }
        // Each pass long-presses a captured row, confirms, and waits until the dialog is gone
        // before starting the next deletion.
        for (row in rows) {
            row.performLongClick()
            idleUntil { list.fragmentManager.findFragmentByTag("ConfirmDialog") != null }
            (list.fragmentManager.findFragmentByTag("ConfirmDialog") as ConfirmDialog).view!!.findViewById<Button>(ViewIds.okButton).performClick()
            idleUntil { list.fragmentManager.findFragmentByTag("ConfirmDialog") == null }
            // Laying the recycler out again after a deletion settles its children. The second
            // captured row has then shifted up by one position, yet it must still delete b.
            recycler.layout(0, 0, recycler.width, recycler.height)
        }
        // Only d and b are gone; the database lists the rest as c then a.
        assertEquals(listOf("c.png", "a.png"), db.allArts.map { it.name })
        // The shown titles are sorted descending, so the check ignores on-screen order and
        // compares only which rows remain.
        assertEquals(listOf("c.png", "a.png"), (0 until recycler.childCount).map {
            recycler.getChildAt(it).findViewById<android.widget.TextView>(ViewIds.TITLE).text.toString()
        }.sortedDescending())
    }

    @Test
    fun settingsReachThePreviewAndLockScreenAndExportWritesPngWhenPausedAndGifWhenScrolling() {
        saveArt("a.png", Color.RED)
        val controller = startArtList()
        val list = controller.get()
        val preview = list.findViewById<ArtPlaySurfaceView>(ViewIds.artPlaySurfaceView)
        settingsTab(list)
        val speed = findView(list.findViewById(ViewIds.speedSeekbar), SeekBar::class.java)!!
        // A DPAD-right key press goes through the seek bar's own key handling, so its change
        // listener fires as it would for a user.
        speed.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        assertEquals(speed.progress, preview.stepLength)
        tap(list, ViewIds.scrollSwitch)
        // One tap on the scroll switch stops the preview's scrolling.
        assertFalse(preview.isScrolling)
        tap(list, ViewIds.lockScreenSwitch)
        assertEquals(LedScreenConfig.LockScreenType.ArtText, LedScreenConfig.getLockScreenType(list))
        // the preview starts the player with the art, speed and scroll; with the border marquee on
        // and no VIP access it is locked
        fun player() = generateSequence { shadowOf(list).nextStartedActivity }
            .firstOrNull { it.component?.className == ArtPlayActivity::class.java.name }
        // player drains the started-activity queue and returns the first ArtPlayActivity intent,
        // or null when none was started. Each call therefore sees only the starts made since the
        // previous call.
        preview.performClick()
        assertEquals(speed.progress, player()!!.getIntExtra("speed", 0))
        tap(list, ViewIds.borderSwitch)
        preview.performClick()
        // With the border switch on, the click starts no player; the second tap below turns the
        // border off again.
        assertNull(player())
        tap(list, ViewIds.borderSwitch)

        fun exported(ext: String): File? {
            // Returns the file only when the share dialog exists and its gif_path has the wanted
            // extension. Waiting on ".png" is therefore never satisfied by a dialog still showing
            // an earlier ".gif".
            val share = list.fragmentManager.findFragmentByTag("GifShareDialog") ?: return null
            val path = share.arguments.getString("gif_path")!!
            return if (path.endsWith(ext)) File(path) else null
        }
        val gifButton = list.findViewById<Button>(ViewIds.gifButton)
        gifButton.performClick()
        idleUntil { exported(".png") != null }
        // The exported PNG holds the red art.
        assertEquals(Color.RED, android.graphics.BitmapFactory.decodeFile(exported(".png")!!.path).getPixel(5, 5))

        tap(list, ViewIds.scrollSwitch)
        // The preview is given its surface by hand before the scrolling export, which then yields
        // a GIF.
        preview.surfaceCreated(preview.holder)
        gifButton.performClick()
        idleUntil { exported(".gif") != null }
        // A GIF file starts with the signature "GIF8", so the first six bytes are decoded and
        // checked for it.
        assertTrue(exported(".gif")!!.readBytes().copyOf(6).decodeToString().startsWith("GIF8"))
        // paused again, the PNG shows the art, not the GIF's last frame
        tap(list, ViewIds.scrollSwitch)
        gifButton.performClick()
        idleUntil { exported(".png") != null }
        assertEquals(Color.RED, android.graphics.BitmapFactory.decodeFile(exported(".png")!!.path).getPixel(5, 5))
        // a PNG that cannot be written gives the screen back, and the next tap saves
        val format = java.text.SimpleDateFormat("yyyy-MM-dd-HHmmss")
        // Builds the 31 names an export saved now through 30 seconds ahead would take, each in the
        // form ArtScroll- plus timestamp plus .png. A directory is then made at each name, so
        // writing a file there fails.
        val blocked = (0L..30L).map { File(LedScreenConfig.getAppFolder(list), "ArtScroll-" + format.format(java.util.Date(System.currentTimeMillis() + it * 1000)) + ".png") }
        blocked.forEach { it.delete(); it.mkdirs() }
        // The open share dialog is dismissed so it cannot be mistaken for a new export.
        list.fragmentManager.findFragmentByTag("GifShareDialog")?.let { (it as android.app.DialogFragment).dismiss() }
        // tapAndJoin waits for the export's worker thread. The hidden loading view and the enabled
        // new-art button then show the screen was handed back after the failed write.
        tapAndJoin(gifButton)
        assertEquals(android.view.View.GONE, list.findViewById<android.view.View>(ViewIds.loadingView).visibility)
        assertTrue(list.findViewById<Button>(ViewIds.newArtButton).isEnabled)
        blocked.forEach { it.delete() }
        // With the directories removed, the same tap exports a PNG again.
        gifButton.performClick()
        idleUntil { exported(".png") != null }
        preview.surfaceDestroyed(preview.holder)
        // Pausing stores the speed and scroll state in the screen's preferences, read back below.
        controller.pause()
        val prefs = app.getSharedPreferences(ArtListActivity.prefsName, 0)
        assertEquals(speed.progress, prefs.getInt(ArtListActivity.speedKey, 0))
        assertFalse(prefs.getBoolean(ArtListActivity.scrollKey, true))
    }

    @Test
    fun artFloatWindowWithOverlayPermissionShowsTheArt() {
        ShadowSettings.setCanDrawOverlays(true)
        saveArt("a.png", Color.RED)
        val controller = startArtList()
        val list = controller.get()
        settingsTab(list)
        tap(list, ViewIds.showOnFloatSwitch)
        // The window's content must share the very bitmap instance the list's preview shows, not a
        // copy.
        val shown = FloatViewManager.getView(2)!!.contentView as ArtPlaySurfaceView
        assertSame(list.findViewById<ArtPlaySurfaceView>(ViewIds.artPlaySurfaceView).bitmap, shown.bitmap)
        // without VIP access the window goes when the screen is left, and the switch follows it
        controller.pause()
        // After pause the window is removed, and the switch inside the row is turned off to match.
        assertNull(FloatViewManager.getView(2))
        assertFalse(findView(list.findViewById<SwitchRow>(ViewIds.showOnFloatSwitch), ShSwitchView::class.java)!!.isOn)
    }
}
