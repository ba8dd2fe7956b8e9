/*
 * Starts activities when the screen turns off, as long as this unbound service is running.
 * onCreate registers a receiver for the screen-off broadcast, and onDestroy unregisters it. On
 * each screen-off the receiver reads the configured lock screen type and launches the matching
 * activity. LEDText passes the first stored LED config, ArtText passes the selected art with the
 * saved speed and scroll setting, and Text passes no data. Any other type launches nothing.
 */
package com.symezo.app.ledscreen.services

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import android.util.Log
import com.symezo.app.ledscreen.ArtListActivity
import com.symezo.app.ledscreen.LedScreenConfig
import com.symezo.app.ledscreen.LedScreenConfig.LockScreenType
import com.symezo.app.ledscreen.lockscreen.LockScreenArtPlayActivity
import com.symezo.app.ledscreen.lockscreen.LockScreenLEDScreenActivity
import com.symezo.app.ledscreen.lockscreen.LockScreenTextScrollPlayActivity
import app.init.LedDbHelper
import app.priderel.model.ArtData
import app.priderel.model.LedConfig

class LockScreenService : Service() {
    private val tag = "LockScreenService"
    /**
     * Lives only between onCreate and onDestroy, which register and unregister it exactly once
     * each.
     */
    private var screenOffReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(tag, "onReceive: " + intent.action)
            if (Intent.ACTION_SCREEN_OFF == intent.action) {
                val type: LockScreenType =
                    LedScreenConfig.getLockScreenType(this@LockScreenService)
                when (type) {
                    LockScreenType.LEDText -> {
                        // A null result from the helper becomes an empty list. Only the first
                        // entry is shown, and nothing launches when none is stored.
                        val list: List<LedConfig> =
                            LedDbHelper.obtain(this@LockScreenService).allLedText ?: emptyList()
                        if (!list.isEmpty()) {
                            val newIntent: Intent = LockScreenLEDScreenActivity.FACTORY
                                .createIntent(this@LockScreenService, list[0])
                            startActivity(newIntent)
                        }
                    }

                    LockScreenType.ArtText -> {
                        val artData: ArtData? = ArtData.selected
                        val pref = getSharedPreferences(
                            ArtListActivity.prefsName, Context.MODE_PRIVATE
                        )
                        // If the preferences were never written, speed is 0 and scrollCenter is
                        // true.
                        val speed = pref.getInt(ArtListActivity.speedKey, 0)
                        val scrollCenter = pref.getBoolean(ArtListActivity.scrollKey, true)
                        // If no art is selected, screen-off launches nothing for this
                        // type.
                        if (artData != null) {
                            val newIntent: Intent = LockScreenArtPlayActivity.FACTORY
                                .createIntent(this@LockScreenService, artData, speed, scrollCenter)
                            startActivity(newIntent)
                        }
                    }

                    LockScreenType.Text -> {

                        val newIntent: Intent =
                            LockScreenTextScrollPlayActivity.FACTORY
                                .createIntent(this@LockScreenService)
                        startActivity(newIntent)
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Returning null means the service cannot be bound and only runs when started.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(tag, "register Intent.ACTION_SCREEN_OFF")
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        // Registered at runtime because Android does not deliver screen-off broadcasts to
        // receivers declared only in the manifest.
        registerReceiver(screenOffReceiver, filter)
    }


    override fun onDestroy() {
        Log.d(tag, "onDestroy")
        unregisterReceiver(screenOffReceiver)
        super.onDestroy()
    }
}
