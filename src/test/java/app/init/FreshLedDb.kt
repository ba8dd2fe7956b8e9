/*
 * Sets LedDbHelper's private static instance field to null by reflection, so the next obtain
 * creates a new helper.
 */
package app.init

/**
 * Test helper: Robolectric keeps static state between tests while each test gets a new Application
 * and data folder, so a test that uses the database first drops the helper a previous test made.
 */
fun freshLedDbHelper() {
    LedDbHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}
