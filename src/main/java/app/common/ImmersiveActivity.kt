package app.common

import android.os.Bundle
import android.os.SystemClock
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.symezo.app.ledscreen.R

/**
 * Base of the full-screen screens: hides the status and navigation bars.
 * onTouchEvent and onBackPressed stay with the subclasses; while shouldExitOnDoubleBack() is true,
 * a back press that reaches the dispatcher only finishes when it follows another within two seconds.
 */
open class ImmersiveActivity : AppCompatActivity() {

    private var lastBackTime = 0L

    open fun shouldExitOnDoubleBack(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(shouldExitOnDoubleBack()) {
            override fun handleOnBackPressed() {
                val now = SystemClock.uptimeMillis()
                if (lastBackTime != 0L && now - lastBackTime < 2000) {
                    finish()
                } else {
                    lastBackTime = now
                    Toast.makeText(this@ImmersiveActivity, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        hideSystemBars()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) hideSystemBars()
    }

    private fun hideSystemBars() {
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())
    }
}
