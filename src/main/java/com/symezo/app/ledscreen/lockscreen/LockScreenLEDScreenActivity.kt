/*
 * A lock-screen variant of LEDScreenActivity. After the parent's onCreate, it adds the
 * show-when-locked and dismiss-keyguard window flags. It hands touches to a GestureHandler on the
 * content view and ignores Back, so leaving the activity depends on what the gesture handling
 * does. createIntent identifies the LedConfig to show only by its id and marks the launch with the
 * lock-screen extra.
 */
package com.symezo.app.ledscreen.lockscreen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

import app.priderel.model.LedConfig

import com.symezo.app.ledscreen.LEDScreenActivity
import com.symezo.app.ledscreen.LedScreenConfig

import gesture.GestureHandler

class LockScreenLEDScreenActivity : LEDScreenActivity() {

    private var gestureHandler: GestureHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        )

        val view: View = findViewById(android.R.id.content)
        gestureHandler = GestureHandler(this, view)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Depends on onCreate having created gestureHandler; every touch result comes from the
        // handler instead of the parent.
        return gestureHandler!!.onTouchEvent(event)
    }

    override fun onBackPressed() {
        // cancel to press back button
    }

    companion object FACTORY {
        private val TAG = LockScreenLEDScreenActivity::class.java.simpleName

        fun createIntent(context: Context, ledText: LedConfig): Intent {
            val i = Intent(context, LockScreenLEDScreenActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            // Only the id travels in the intent, so the receiving activity has to look the
            // LedConfig up again.
            i.putExtra(LedScreenConfig.ledTextIdExtra, ledText.id)
            i.putExtra(LedScreenConfig.showOnLockScreenExtra, true)
            return i
        }
    }
}
