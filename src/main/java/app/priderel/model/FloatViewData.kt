/*
 * Holds font and background alpha for one floating view and stores them in a preferences file
 * named by that view's DataId, so each id keeps separate values under the same two keys.
 */
package app.priderel.model

import android.content.Context
import android.content.SharedPreferences

data class FloatViewData(var fontAlpha: Int, var bgAlpha: Int, val dataID: DataId) {
    companion object Loader {
        private const val KEY_FONT_ALPHA = "FONT_ALPHA"
        private const val KEY_BG_ALPHA = "BG_ALPHA"

        fun load(context: Context, id: DataId): FloatViewData {
            // Alpha defaults to 255 when no value has been saved.
            val sp = context.getSharedPreferences(id.name, Context.MODE_PRIVATE)
            return FloatViewData(
                sp.getInt(KEY_FONT_ALPHA, 255),
                sp.getInt(KEY_BG_ALPHA, 255),
                id
            )
        }
        /**
         * Each alpha goes through its own editor and apply, so the two values are written as
         * separate commits rather than together.
         */
        fun save(context: Context, data: FloatViewData) {
            val sp: SharedPreferences = context.getSharedPreferences(data.dataID.name, Context.MODE_PRIVATE)
            sp.edit().putInt(KEY_FONT_ALPHA, data.fontAlpha).apply()
            sp.edit().putInt(KEY_BG_ALPHA, data.bgAlpha).apply()
        }

        /**
         * Read-only access to the private key names for code outside the companion.
         */
        val fontAlphaKey get() = KEY_FONT_ALPHA
        val bgAlphaKey get() = KEY_BG_ALPHA
    }

    fun save(context: Context) {
        Loader.save(context, this)
    }
}
