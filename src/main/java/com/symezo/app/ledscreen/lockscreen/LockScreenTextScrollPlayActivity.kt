/*
 * A lock-screen variant of TextScrollPlayActivity. It adds the show-when-locked and
 * dismiss-keyguard window flags after the parent's setup, passes touches to a GestureHandler on
 * the content view, and ignores Back. Its createIntent carries no content of its own, only the
 * lock-screen extra, and it starts in a new task hidden from recents.
 */
package com.symezo.app.ledscreen.lockscreen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

import com.symezo.app.ledscreen.LedScreenConfig
import com.symezo.app.ledscreen.TextScrollPlayActivity

import gesture.GestureHandler

class LockScreenTextScrollPlayActivity : TextScrollPlayActivity() {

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
        // The !! assumes onCreate has already created gestureHandler before any touch arrives.
        return gestureHandler!!.onTouchEvent(event)
    }

    override fun onBackPressed() {
        // cancel to press back button
    }

    companion object FACTORY {
        /**
         * Unlike the other lock-screen factories, this one adds no content extras, so what scrolls
         * is left entirely to TextScrollPlayActivity.
         */
        fun createIntent(context: Context): Intent {
            val i = Intent(context, LockScreenTextScrollPlayActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            i.putExtra(LedScreenConfig.showOnLockScreenExtra, true)
            return i
        }
    }
}
