package app.priderel.gradient

import android.util.Log

object LogHelper {

    /**
     * Each level only sets the priority handed to printLog.
     */
    fun logInfo(tag: String, msg: String) = printLog(Log.INFO, tag, msg)

    // Messages are dropped; no output is produced
    private fun printLog(priority: Int, tag: String, msg: String) {
    }

    fun logError(tag: String, msg: String) = printLog(Log.ERROR, tag, msg)

}
