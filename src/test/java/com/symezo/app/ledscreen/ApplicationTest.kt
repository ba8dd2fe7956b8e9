/*
 * Resets the database helper and runs Application.onCreate again. It checks the class, the channel
 * and app key it exposes, and that the database holds only its default LED text row.
 */
package com.symezo.app.ledscreen

import app.common.StringRes
import app.init.LedDbHelper
import app.init.freshLedDbHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApplicationTest {

    @Test
    fun startReadsTheManifestAndOpensTheDatabaseWithItsDefaultRow() {
        // Robolectric keeps the store of an earlier test: drop it and start the app once more.
        freshLedDbHelper()
        // onCreate is called by hand so it runs after the reset, with no cached helper.
        val app = RuntimeEnvironment.getApplication().apply { onCreate() }
        assertEquals(Application::class.java, app.javaClass)
        assertEquals("default", Application.getChannel())
        assertEquals("5fd48005f0732f540d5f3ef1", Application.getAppKey())

        val rows = LedDbHelper.obtain(app).allLedText!!
        assertEquals(app.getString(StringRes.default_led_text), rows.first().text)
        assertEquals(1, rows.size)
    }
}
