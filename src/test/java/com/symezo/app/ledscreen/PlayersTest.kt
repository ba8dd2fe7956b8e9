/*
 * Robolectric tests of the full-screen players, each opened the way its editor or list opens it.
 * The LED player shows the row whose id comes in the intent, or the last saved row when the intent
 * has none. The text player shows the saved scroll data and leaves brightness to the system in the
 * alternate mode. The clock player receives the saved clock config. The art player gets the image
 * together with the list's saved speed and scroll flag. Each test saves data through the models or
 * preferences first, then drives the screens and reads the players' views.
 */
package com.symezo.app.ledscreen

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import app.common.ViewIds
import app.init.LedDbHelper
import app.init.freshLedDbHelper
import app.priderel.model.ArtData
import app.priderel.model.BrightnessPrefs
import app.priderel.model.ClockConfig
import app.priderel.model.LedConfig
import app.priderel.model.TextScrollData
import com.symezo.app.ledscreen.views.ArtPlaySurfaceView
import com.symezo.app.ledscreen.views.LEDScreenSurfaceView
import com.symezo.app.ledscreen.views.TextScrollView
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode lets the PNG really be encoded and decoded, so pixels read back from the
 * player's bitmap are real.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayersTest {
    /**
     * Runs before every test so each one starts from the database freshLedDbHelper sets up, not
     * from rows an earlier test saved.
     */
    @Before
    fun freshDb() = freshLedDbHelper()

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds and fully starts the LED player from the given intent and returns the activity.
     */
    private fun led(intent: Intent) =
        Robolectric.buildActivity(LEDScreenActivity::class.java, intent).setup().get()

    @Test
    fun ledPlayerShowsTheTextOfItsIdFromTheEditorAndTheLastRowWithout() {
        val editor = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first stored row is read before the new row is saved, so it stays distinct from the
        // last row used below.
        val first = LedDbHelper.obtain(app).allLedText!!.first()
        LedDbHelper.obtain(app).saveLedText(LedConfig().apply { text = "最后一行" })
        // Clicking the editor's LED view starts the player; that intent must carry the first row's
        // id, because the player then shows first.text.
        editor.findViewById<View>(ViewIds.ledScreenView).performClick()
        val byId = led(shadowOf(editor).nextStartedActivity)
        assertEquals(first.text, byId.findViewById<LEDScreenSurfaceView>(R.id.ledscreen).text)
        // An intent with no extras makes the player fall back to the last saved row, which is the
        // one saved just above.
        val last = led(Intent(app, LEDScreenActivity::class.java))
        assertEquals("最后一行", last.findViewById<LEDScreenSurfaceView>(R.id.ledscreen).text)
        // the default brightness mode forces full brightness
        assertEquals(1f, last.window.attributes.screenBrightness, 0f)
    }

    @Test
    fun textPlayerShowsTheSavedScrollDataAndKeepsSystemBrightnessInTheOtherMode() {
        TextScrollData().apply { text = "滚动文字" }.save(app)
        // Writes the alternate brightness value under the key the player reads; in that mode the
        // window keeps BRIGHTNESS_OVERRIDE_NONE, which means system brightness.
        app.getSharedPreferences(BrightnessPrefs.prefsName, 0).edit()
            .putInt(BrightnessPrefs.key, BrightnessPrefs.alternateValue).commit()
        val a = Robolectric.buildActivity(TextScrollPlayActivity::class.java).setup().get()
        assertEquals("滚动文字", a.findViewById<TextScrollView>(ViewIds.textScrollButton).textScrollData.text)
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, a.window.attributes.screenBrightness, 0f)
    }

    @Test
    fun clockPlayerStartedFromTheClockPreviewShowsTheSavedClockConfig() {
        // assertEquals at the end compares through ClockConfig's equals, so the player must hold a
        // config equal to this saved one.
        val config = ClockConfig(Color.RED, Color.BLUE, showSecond = true, showDate = false, randomPosition = false)
        config.save(app)
        val settings = Robolectric.buildActivity(ClockActivity::class.java).setup().get()
        settings.findViewById<View>(ViewIds.clockView).performClick()
        val a = Robolectric.buildActivity(ClockPlayActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        assertEquals(config, a.binding.clockView.clockConfig)
    }

    @Test
    fun artPlayerStartedFromTheArtListShowsTheImageWithItsSpeedAndScroll() {
        // Writes a 40×20 solid red PNG into filesDir so the art row points at a real, decodable
        // file.
        val file = File(app.filesDir, "art.png")
        val png = ByteArrayOutputStream()
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, png)
        file.writeBytes(png.toByteArray())
        LedDbHelper.obtain(app).insertArt(ArtData().apply { imagePath = file.path; name = "art.png" })
        // Speed 7 and scroll off are stored in the list's preferences; the player must report
        // stepLength 7 and not be scrolling, so both values travel through the list's launch.
        app.getSharedPreferences(ArtListActivity.prefsName, 0).edit()
            .putInt(ArtListActivity.speedKey, 7).putBoolean(ArtListActivity.scrollKey, false).commit()
        val list = Robolectric.buildActivity(ArtListActivity::class.java).setup().get()
        list.findViewById<View>(ViewIds.artPlaySurfaceView).performClick()
        val a = Robolectric.buildActivity(ArtPlayActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        val view = a.findViewById<ArtPlaySurfaceView>(ViewIds.SURFACE_VIEW)
        // A width of 40 and a red pixel at the far corner (39, 19) show that the whole image was
        // decoded at its own size.
        assertEquals(40, view.bitmap!!.width)
        assertEquals(Color.RED, view.bitmap!!.getPixel(39, 19))
        assertEquals(7, view.stepLength)
        assertFalse(view.isScrolling)
    }
}
