/*
 * Full-screen clock opened from the settings preview; it reloads the saved ClockConfig, which
 * ClockActivity wrote in onPause before this activity was created.
 */
package com.symezo.app.ledscreen

import android.os.Bundle
import app.binding.ClockBinding
import app.common.ImmersiveActivity
import app.priderel.model.ClockConfigLoader

class ClockPlayActivity : ImmersiveActivity() {

    lateinit var binding: ClockBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ClockBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Load persisted clock configuration
        val config = ClockConfigLoader.loadClockConfig(this)
        binding.clockView.clockConfig = config
    }
}
