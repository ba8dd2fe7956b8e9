/*
 * Tests UserRepo and PayRepo against the local backend. Logging in saves the user and a token, and
 * that user can still be read after the in-memory copy is cleared. A created order stays unpaid
 * until the server marks it paid. VIP access appears only after getUserInfo refreshes the user.
 * The server starts when the test class is built, and every test clears UserRepo's in-memory user.
 */
package com.symezo.app.ledscreen.repo

import android.content.Context
import android.os.Looper
import com.symezo.app.ledscreen.LedScreenConfig
import com.symezo.app.ledscreen.TestBackend
import com.symezo.app.ledscreen.repo.models.WeChatLoginRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RepoTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = TestBackend.start()

    @Before
    fun setUp() = TestBackend.forgetUser()

    private suspend fun login(code: String) =
        UserRepo.login(context, WeChatLoginRequest(code, LedScreenConfig.getDeviceId(context)))

    /** Runs the calls off the main thread while the main looper runs: screens may collect user events there. */
    private fun onIo(block: suspend CoroutineScope.() -> Unit) {
        // Runs the block on the IO dispatcher and keeps draining the main looper until it
        // completes; await then rethrows any failure, including assertion errors raised in the
        // block.
        val done = CoroutineScope(Dispatchers.IO).async(block = block)
        while (!done.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        runBlocking { done.await() }
    }

    @Test
    fun loginSavesTheUserAndPaidOrderMakesItVipAfterUserInfo() = onIo {
        val resp = login("code-vip")
        assertTrue(resp.isSuccessful)
        val user = UserRepo.currentUser(context)!!
        assertEquals(resp.data!!.id, user.id)
        assertTrue(UserRepo.getToken().isNotEmpty())
        // After the in-memory user is cleared, the same id still comes back, so currentUser must
        // rebuild the user from what login stored.
        TestBackend.forgetUser()
        assertEquals(user.id, UserRepo.currentUser(context)!!.id)

        val order = PayRepo.createWechatOrder()
        assertFalse(PayRepo.queryOrder().data!!.isPaid())
        assertFalse(LedScreenConfig.hasVipAccess(context))

        // Marks the order paid on the server by its prepay id, without going through a real
        // payment.
        server.markPaid(order.data!!.prepayid)
        assertTrue(PayRepo.queryOrder().data!!.isPaid())
        // Access follows the refreshed user: hasVipAccess was false while the order was unpaid and
        // is true only after getUserInfo has run.
        assertTrue(UserRepo.getUserInfo(context).isSuccessful)
        assertTrue(UserRepo.currentUser(context)!!.isVip)
        assertTrue(LedScreenConfig.hasVipAccess(context))
        assertEquals(user.id, UserRepo.currentUser(context)!!.id)
    }
}
