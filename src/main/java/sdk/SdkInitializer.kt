/*
 * Records only the privacy_agreed Umeng event through MobclickAgent.
 */
package sdk

import android.content.Context
import com.umeng.analytics.MobclickAgent

/** Starts what may only run once the user has agreed to the privacy policy. */
object SdkInitializer {
    fun init(context: Context) {
        MobclickAgent.onEvent(context, "privacy_agreed")
    }
}
