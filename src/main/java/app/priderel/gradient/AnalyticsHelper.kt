/*
 * Sends two named events through Umeng's MobclickAgent, each with a one-entry map: the menu name
 * under "menu" for MenuClick, the type under "type" for FloatView.
 */
package app.priderel.gradient

import android.content.Context
import com.umeng.analytics.MobclickAgent
import java.util.HashMap

object AnalyticsHelper {
    fun logMenuClick(context: Context, menu: String) {
        val map = HashMap<String, String>().apply {
            this["menu"] = menu
        }
        MobclickAgent.onEvent(context, "MenuClick", map)
    }

    fun logFloatViewClick(context: Context, type: String) {
        val map = HashMap<String, String>().apply {
            this["type"] = type
        }
        MobclickAgent.onEvent(context, "FloatView", map)
    }
}
