/*
 * The owner passes each touch event here. DOWN starts a VelocityTracker, MOVE shifts the view by
 * the raw finger offset, and UP or CANCEL decides between finishing and sliding back.
 */
package gesture

import android.app.Activity
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import kotlin.math.abs

/**
 * The lock screen's way out: the view follows the finger sideways, and the activity finishes when
 * the drag passes a third of the view's width or ends in a fling; otherwise the view slides back.
 */
class GestureHandler(private val activity: Activity, private val view: View) {

    private var downX = 0f
    private var tracker: VelocityTracker? = null
    /**
     * This is 1000 dp per second in pixels: at density 3, a fling needs more than 3000 px/s.
     */
    private val flingVelocity = 1000 * view.resources.displayMetrics.density

    fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                tracker?.recycle()
                tracker = VelocityTracker.obtain()
                tracker!!.addMovement(event)
            }
            MotionEvent.ACTION_MOVE -> {
                tracker?.addMovement(event)
                view.translationX = event.rawX - downX
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val t = tracker ?: return false
                t.addMovement(event)
                t.computeCurrentVelocity(1000)
                val dx = event.rawX - downX
                // The fling must point the way of the drag: dx 200 with xVelocity -3500 is no
                // fling.
                val fling = abs(t.xVelocity) > flingVelocity && t.xVelocity * dx > 0
                t.recycle()
                tracker = null
                // CANCEL always slides back. On a 900 px wide view without a fling, an UP after
                // 301 px finishes, but one after 300 px does not.
                if (event.actionMasked == MotionEvent.ACTION_UP && (abs(dx) > view.width / 3f || fling)) {
                    activity.finish()
                } else {
                    view.animate().translationX(0f).start()
                }
            }
            else -> return false
        }
        return true
    }
}
