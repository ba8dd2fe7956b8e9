/*
 * Robolectric tests of the home screen against the local backend. They cover the privacy dialog
 * and whether its answer is remembered, the menu buttons' launches, and the rate chooser with its
 * market intent. They also check which sheet the pay button or avatar opens, how an expired token
 * is handled, and the cancel-lock-screen button. Every test starts the shared server and clears
 * UserRepo's in-memory user first. Every started screen is recorded and destroyed afterwards.
 * Background results reach the screen through the main looper, so waits drain it while they poll.
 */
package com.symezo.app.ledscreen

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.app.AlertDialog
import com.symezo.app.ledscreen.repo.UserRepo
import com.symezo.app.ledscreen.repo.models.User
import com.symezo.app.ledscreen.repo.models.WeChatLoginRequest
import dialogs.LoginBottomSheet
import dialogs.UserActionBottomSheet
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestBackend.start()
        TestBackend.forgetUser()
    }

    /**
     * Controllers are added before setup runs, so even a screen whose setup throws is still torn
     * down.
     */
    private val started = mutableListOf<ActivityController<WelcomeActivity>>()

    /** Screens left running would keep collecting UserRepo's events in the next tests. */
    @After
    fun tearDown() {
        // Takes each screen down in lifecycle order, then drains the main looper so posted cleanup
        // runs before the next test.
        started.forEach { it.pause().stop().destroy() }
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts the home screen from the launcher and answers the privacy dialog. */
    private fun start(agree: Boolean = true): WelcomeActivity {
        // Uses the package's launch intent, as a tap on the launcher icon does.
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java,
            context.packageManager.getLaunchIntentForPackage(context.packageName)).also { started += it }.setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The positive button agrees and the negative button declines; the looper is then idled so
        // the screen acts on the answer.
        dialog.getButton(if (agree) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        return activity
    }

    /**
     * Polls every 10 ms for up to 30 s, draining the main looper each round so results posted from
     * background work can arrive; on timeout, check throws IllegalStateException.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            idle()
        }
    }

    @Test
    fun privacyDeclineFinishesAndAgreementIsRemembered() {
        // Declining finishes the screen; agreeing keeps it open and is stored, so the third screen
        // below must show no dialog.
        assertTrue(start(agree = false).isFinishing)
        assertFalse(start(agree = true).isFinishing)
        val again = Robolectric.buildActivity(WelcomeActivity::class.java).also { started += it }.setup().get()
        // The latest dialog may still be an earlier test screen's, so only a showing AlertDialog
        // counts as a new prompt.
        assertFalse(ShadowDialog.getLatestDialog() is AlertDialog && ShadowDialog.getLatestDialog().isShowing)
        assertFalse(again.isFinishing)
    }

    @Test
    fun menuButtonsStartTheirScreens() {
        val activity = start()
        // Starting the screen also starts the lock-screen service, which is matched by its class
        // name.
        assertEquals(LockScreenServiceName, shadowOf(activity).nextStartedService.component!!.className)
        val targets = mapOf(R.id.captionScrollButton to MainActivity::class.java, R.id.handScrollButton to ArtListActivity::class.java,
            R.id.textScrollButton to TextScrollActivity::class.java, R.id.clockButton to ClockActivity::class.java,
            R.id.aboutButton to AboutActivity::class.java)
        // mapOf keeps insertion order, and each click's launch is popped right after it, so every
        // button is paired with its own intent.
        for ((id, type) in targets) {
            activity.findViewById<View>(id).performClick()
            assertEquals(type.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        activity.findViewById<View>(R.id.rateButton).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val market = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The chooser wraps a market intent for this package's details page.
        assertEquals("market://details?id=${context.packageName}", market.dataString)
    }

    @Test
    fun payButtonOpensTheLoginSheetWhenLoggedOut() {
        val activity = start()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.userAvatarView).visibility)
        activity.findViewById<View>(R.id.payButton).performClick()
        idle()
        assertTrue(ShadowDialog.getLatestDialog() is LoginBottomSheet)
    }

    @Test
    fun storedUserShowsTheAvatarThatOpensTheAccountSheet() {
        // Logs in through the repo against the server before the screen starts, so a stored user
        // exists.
        runBlocking { UserRepo.login(context, WeChatLoginRequest("welcome-code", LedScreenConfig.getDeviceId(context))) }
        val avatar = start().findViewById<View>(R.id.userAvatarView)
        assertEquals(View.VISIBLE, avatar.visibility)
        avatar.performClick()
        idle()
        assertTrue(ShadowDialog.getLatestDialog() is UserActionBottomSheet)
    }

    @Test
    fun expiredTokenToastsAndHidesTheAvatar() {
        // Stores a user with the token "expired" where UserRepo reads it. The screen's check
        // against the backend then fails, and the toast, the hidden avatar and the cleared user
        // arrive asynchronously, hence the waits.
        context.getSharedPreferences("UserRepo", Context.MODE_PRIVATE).edit()
            .putString("current_user", UserRepo.getGson().toJson(User("u1", token = "expired"))).commit()
        val activity = start()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("登录状态已过期，请重新登录", ShadowToast.getTextOfLatestToast())
        waitFor { activity.findViewById<View>(R.id.userAvatarView).visibility == View.GONE }
        assertNull(UserRepo.currentUser(context))
    }

    @Test
    fun cancelLockScreenButtonClearsTheType() {
        // With a lock-screen type set before start, the cancel button is visible; clicking it
        // resets the type to None and hides the button.
        LedScreenConfig.setLockScreenType(context, LedScreenConfig.LockScreenType.LEDText)
        val button = start().findViewById<View>(R.id.logoutButton)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        assertEquals(LedScreenConfig.LockScreenType.None, LedScreenConfig.getLockScreenType(context))
        assertEquals(View.GONE, button.visibility)
    }

    private companion object {
        val LockScreenServiceName = "com.symezo.app.ledscreen.services.LockScreenService"
    }
}
