/*
 * Checks that turning the screen off opens the lock screen activity matching the stored lock
 * screen type, with the extras each one needs, and that type None opens nothing. screenOff is the
 * shared step: it stores the type, broadcasts screen-off, runs the main looper and returns the
 * next started activity. A second test shows the lock screen ignores Back and finishes only on a
 * long enough horizontal swipe.
 */
package com.symezo.app.ledscreen

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import app.init.LedDbHelper
import app.init.freshLedDbHelper
import app.priderel.model.ArtData
import com.symezo.app.ledscreen.LedScreenConfig.LockScreenType
import com.symezo.app.ledscreen.lockscreen.LockScreenArtPlayActivity
import com.symezo.app.ledscreen.lockscreen.LockScreenLEDScreenActivity
import com.symezo.app.ledscreen.lockscreen.LockScreenTextScrollPlayActivity
import com.symezo.app.ledscreen.services.LockScreenService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LockScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun freshDb() = freshLedDbHelper()

    @After
    fun clearArt() {
        // ArtData.selected is static and set by the first test, so it is cleared after each test
        // to keep later tests unaffected.
        ArtData.selected = null
    }

    /**
     * Returns null when the broadcast starts no activity, which is what the None case checks.
     */
    private fun screenOff(type: LockScreenType): Intent? {
        LedScreenConfig.setLockScreenType(app, type)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun screenOffStartsTheLockScreenOfTheStoredType() {
        // the home screen starts the service
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // The welcome screen's first started service must be LockScreenService; that same intent
        // is then used to create and start the service.
        val start = shadowOf(welcome).nextStartedService
        assertEquals(LockScreenService::class.java.name, start.component!!.className)
        Robolectric.buildService(LockScreenService::class.java, start).create().startCommand(0, 1)
        // Clears the activities queued so far, so the first screenOff returns the lock screen's
        // intent and nothing earlier.
        shadowOf(app).clearNextStartedActivities()

        val led = screenOff(LockScreenType.LEDText)!!
        assertEquals(LockScreenLEDScreenActivity::class.java.name, led.component!!.className)
        // The default of -2 keeps a missing extra from matching a real text id.
        assertEquals(LedDbHelper.obtain(app).allLedText!![0].id, led.getIntExtra(LedScreenConfig.ledTextIdExtra, -2))
        assertTrue(led.getBooleanExtra(LedScreenConfig.showOnLockScreenExtra, false))

        // The art lock screen intent must carry the selected art's path together with the speed 6
        // and scroll false stored in the art list preferences.
        ArtData.selected = ArtData().apply { imagePath = "/sdcard/art.png" }
        app.getSharedPreferences(ArtListActivity.prefsName, 0).edit()
            .putInt(ArtListActivity.speedKey, 6).putBoolean(ArtListActivity.scrollKey, false).commit()
        val art = screenOff(LockScreenType.ArtText)!!
        assertEquals(LockScreenArtPlayActivity::class.java.name, art.component!!.className)
        assertEquals("/sdcard/art.png", (art.getSerializableExtra("artData") as ArtData).imagePath)
        assertEquals(6, art.getIntExtra("speed", 0))
        assertFalse(art.getBooleanExtra("scroll", true))

        val text = screenOff(LockScreenType.Text)!!
        assertEquals(LockScreenTextScrollPlayActivity::class.java.name, text.component!!.className)
        assertTrue(text.getBooleanExtra(LedScreenConfig.showOnLockScreenExtra, false))

        assertNull(screenOff(LockScreenType.None))
    }

    /**
     * Sends DOWN at x=10, a MOVE halfway, and UP at 10+dx one second later, all at y=100, as one
     * horizontal gesture.
     */
    private fun swipe(a: Activity, dx: Float) {
        val t = SystemClock.uptimeMillis()
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 100f, 0))
        a.onTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10f + dx / 2, 100f, 0))
        a.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10f + dx, 100f, 0))
    }

    @Test
    fun lockScreenIgnoresBackAndLeavesOnASwipePastTheThreshold() {
        val intent = LockScreenLEDScreenActivity.createIntent(app, LedDbHelper.obtain(app).allLedText!![0])
        val a = Robolectric.buildActivity(LockScreenLEDScreenActivity::class.java, intent).setup().get()
        a.onBackPressed()
        assertFalse(a.isFinishing)
        // A 20 px swipe leaves the activity open while 1000 px finishes it, so the threshold lies
        // between them.
        swipe(a, 20f)
        assertFalse(a.isFinishing)
        swipe(a, 1000f)
        assertTrue(a.isFinishing)
    }
}
