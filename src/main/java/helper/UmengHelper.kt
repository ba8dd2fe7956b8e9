/*
 * init keeps the activity and calls MobclickAgent.onResume. release calls onPause with it and
 * forgets it; it does nothing without init.
 */
package helper

import android.app.Activity
import android.content.Context
import com.umeng.analytics.MobclickAgent

/** Umeng page statistics for the home screen's lifetime: from init to release. */
object UmengHelper {
    private var context: Context? = null

    fun init(activity: Activity) {
        context = activity
        MobclickAgent.onResume(activity)
    }

    fun release() {
        context?.let { MobclickAgent.onPause(it) }
        context = null
    }
}
