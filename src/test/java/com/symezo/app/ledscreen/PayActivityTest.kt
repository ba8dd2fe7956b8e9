/*
 * Robolectric tests of the pay screen. When no order is paid, it starts the payment page, and that
 * page shows the order id the SDK holds. Coming back to the screen leads to an "unpaid" dialog,
 * and a new visit starts another payment. When the app is already bought, the screen only shows a
 * dialog and finishes once the dialog is dismissed. Dialogs and launches are posted to the main
 * looper, so the tests drain the looper before they read them.
 */
package com.symezo.app.ledscreen

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import io.github.skyhacker2.pay.PaySDK
import io.github.skyhacker2.pay.activity.PaymentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PayActivityTest {
    /**
     * Drains the main looper first so a dialog posted by the screen is showing, then reads the
     * view with this id from the most recently shown dialog.
     */
    private fun latestDialogText(id: Int): String {
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()
    }

    @Test
    fun unpaidOrderOpensThePayPageAndIsReportedUnpaidOnReturn() {
        val controller = Robolectric.buildActivity(PayActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity removes the intent it returns, so each launch can be read only once.
        val payPage = shadowOf(controller.get()).nextStartedActivity
        assertEquals(PaymentActivity::class.java.name, payPage.component!!.className)
        val orderId = PaySDK.getInstance(controller.get()).orderId
        // The payment page is built from the very intent the pay screen sent, so it sees that
        // intent's extras.
        val page = Robolectric.buildActivity(PaymentActivity::class.java, payPage).setup().get()
        val content = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        assertTrue(content.text.endsWith(orderId))

        // Pausing and resuming stands for coming back from the payment page, and it is this return
        // that brings up the unpaid dialog checked next.
        controller.pause().resume()
        assertTrue(latestDialogText(android.R.id.message).startsWith("订单未支付"))

        // A later visit queries the remembered order, finds it unpaid and starts a new payment.
        val again = Robolectric.buildActivity(PayActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PaymentActivity::class.java.name, shadowOf(again.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun boughtAppOnlySaysSoAndCloses() {
        // Marks the purchase active in the shared SDK instance before the screen is built, so its
        // first check already sees a bought app.
        PaySDK.getInstance(RuntimeEnvironment.getApplication()).setActiveForTest("CODE-7")
        val activity = Robolectric.buildActivity(PayActivity::class.java).setup().get()
        assertEquals("你已经购买", latestDialogText(R.id.alertTitle))
        // Dismissing the dialog is what finishes the screen; the looper is idled so that posted
        // work runs before isFinishing is read.
        ShadowDialog.getLatestDialog().dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
