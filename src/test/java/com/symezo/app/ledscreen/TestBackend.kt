/*
 * Test helper that starts the local backend server and clears the signed-in user UserRepo holds in
 * memory between tests.
 */
package com.symezo.app.ledscreen

import backend.BackendServer
import com.symezo.app.ledscreen.repo.UserRepo
import org.robolectric.RuntimeEnvironment

/**
 * Starts the backend stand-in (stubs/backend) at the address of the backend_base_url setting. Call it
 * under Robolectric; it starts the server once and returns the same one on later calls.
 */
object TestBackend {
    @JvmStatic
    fun start(): BackendServer {
        val context = RuntimeEnvironment.getApplication()
        return BackendServer.start(context.getString(R.string.backend_base_url), LedScreenConfig.wechatAppId)
    }

    /** Forgets the signed-in user UserRepo keeps in memory, which outlives one test's preferences. */
    fun forgetUser() {
        // Reflection sets UserRepo's private user field to null, with the UserRepo object itself
        // as the receiver.
        UserRepo::class.java.getDeclaredField("user").apply { isAccessible = true }.set(UserRepo, null)
    }
}
