/*
 * Initialises app-wide services at process start: the LED database helper, the backend services
 * and the analytics SDK. The analytics pre-init takes the channel and app key read from the
 * manifest meta-data, which the companion then exposes through getters.
 */
package com.symezo.app.ledscreen

import android.content.pm.PackageManager
import app.init.LedDbHelper
import com.symezo.app.ledscreen.repo.BackendServices
import com.umeng.commonsdk.UMConfigure

class Application : android.app.Application() {
    override fun onCreate() {
        super.onCreate()
        LedDbHelper.obtain(this)
        BackendServices.init(this)

        val appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        channel = appInfo.metaData.getString("UMENG_CHANNEL")
        appKey = appInfo.metaData.getString("UMENG_APPKEY")
        UMConfigure.preInit(this, appKey, channel)
    }

    companion object {
        /**
         * Both fields stay empty strings until onCreate runs, and become null if the manifest
         * lacks the key.
         */
        private var channel: String? = ""
        private var appKey: String? = ""

        fun getChannel(): String? {
            return channel
        }

        fun getAppKey(): String? {
            return appKey
        }
    }
}
