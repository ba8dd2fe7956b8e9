/*
 * Settings screen for a clock display: it loads a ClockConfig, shows it in a preview that opens
 * ClockPlayActivity when tapped, and binds switches, colour pickers, a preset colour list and a
 * brightness-mode segment to it. Each control edits the one clockConfig in place, then pushes it
 * to the preview and, through applyConfig, to floating window 3 when that window exists. On
 * Android M and later, showClockOverlay checks overlay permission first; if it is missing, the
 * user is sent to system settings and the show is retried in onActivityResult. Two seek bars edit
 * and save the clock's FloatViewData, and settings are saved on pause.
 */
package com.symezo.app.ledscreen

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import androidx.core.content.edit
import app.binding.SettingsBinding
import app.common.EdgeToEdgeActivity
import common.R
import floatview.FloatView
import floatview.FloatViewManager
import app.priderel.gradient.DialogHelper
import app.priderel.model.BrightnessPrefs
import app.priderel.model.ClockConfig
import app.priderel.model.ClockConfigLoader
import app.priderel.model.DataId
import app.priderel.model.FloatViewData
import com.symezo.app.ledscreen.views.ClockSurfaceView

class ClockActivity : EdgeToEdgeActivity() {

    /**
     * Six preset colours read from resources in initColors; index i pairs with dimColors[i].
     */
    private val hueColors = IntArray(6)

    /**
     * Same hue and saturation as hueColors at the same index, but with brightness fixed at 0.2;
     * used as the background for a preset.
     */
    private val dimColors = IntArray(6)

    private lateinit var binding: SettingsBinding

    /**
     * One instance is shared by every control listener and saved in onPause; it is replaced only
     * in onCreate.
     */
    private var clockConfig = ClockConfig()

    /**
     * Added to window 3 in showClockOverlay and removed in onDestroy. When it fires, the switch is
     * turned off and both seek bars' visibility is recomputed from the switch.
     */
    private val viewListener = FloatView.Listener {
        binding.floatWindowSwitch.isOn = false
        binding.brightnessBar.visibility = if (binding.floatWindowSwitch.isOn) View.VISIBLE else View.GONE
        binding.speedBar.visibility = if (!binding.floatWindowSwitch.isOn) View.GONE else View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleWindowInsets(binding.root)

        // Load persisted clock configuration
        clockConfig = ClockConfigLoader.loadClockConfig(this)

        // Configure the preview clock
        binding.clockView.clockConfig = clockConfig
        binding.clockView.setClickable(true)
        binding.clockView.setOnClickListener {
            startActivity(Intent(this@ClockActivity, ClockPlayActivity::class.java))
        }

        // Must run before bindControls, which copies hueColors into the preset list and reads
        // dimColors on selection.
        initColors()
        bindControls()
    }

    override fun onPause() {
        super.onPause()
        // Persist settings when leaving the screen
        clockConfig.save(this)
        // The floating clock survives leaving this screen only when hasVipAccess returns true.
        if (!LedScreenConfig.hasVipAccess(this) && FloatViewManager.getView(3) != null) {
            hideClockOverlay()
        }
    }

    /**
     * Widens the preview to the screen's aspect ratio at its current height, always long side over
     * short side, so it is landscape in either orientation. For example, a 1080x2340 screen and a
     * 300 px tall view give 2340/1080 × 300 = 650 px wide.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val point = Point()
            @Suppress("DEPRECATION")
            wm.defaultDisplay.getSize(point)
            val h = binding.clockView.getHeight()
            val width = point.x
            val height = point.y
            val w = if (width > height) {
                ((width * 1.0f / (height * 1.0f)) * h).toInt()
            } else {
                ((height * 1.0f / (width * 1.0f)) * h).toInt()
            }
            var lp = binding.clockView.getLayoutParams()
            lp.width = w
            binding.clockView.setLayoutParams(lp)
            binding.clockView.setVisibility(View.VISIBLE)
        }
    }

    private fun initColors() {
        hueColors[0] = resources.getColor(R.color.hue1)
        hueColors[1] = resources.getColor(R.color.hue2)
        hueColors[2] = resources.getColor(R.color.hue3)
        hueColors[3] = resources.getColor(R.color.hue4)
        hueColors[4] = resources.getColor(R.color.hue5)
        hueColors[5] = resources.getColor(R.color.hue6)

        for (i in hueColors.indices) {
            val hsv = FloatArray(3)
            Color.RGBToHSV(
                Color.red(hueColors[i]),
                Color.green(hueColors[i]),
                Color.blue(hueColors[i]),
                hsv
            )
            // Only brightness changes. For example, pure red (hue 0, saturation 1, value 1)
            // becomes value 0.2, about RGB(51, 0, 0).
            hsv[2] = 0.2f
            dimColors[i] = Color.HSVToColor(hsv)
        }
    }

    // ── Control bindings ───────────────────────────────────────

    private fun bindControls() {
        // Toggle: Random Position
        binding.randomPositionSwitch.isOn = clockConfig.randomPosition
        // Each toggle writes its field into the shared config, then reassigns it to the preview
        // and applies it to the overlay, if one is shown.
        binding.randomPositionSwitch.setOnSwitchStateChangeListener { isOn ->
            clockConfig.randomPosition = isOn
            binding.clockView.clockConfig = clockConfig
            this@ClockActivity.applyConfig(clockConfig)
        }

        // Toggle: Show Seconds
        binding.showSecondSwitch.isOn = clockConfig.showSecond
        binding.showSecondSwitch.setOnSwitchStateChangeListener { isOn ->
            clockConfig.showSecond = isOn
            binding.clockView.clockConfig = clockConfig
            this@ClockActivity.applyConfig(clockConfig)
        }

        // Toggle: Show Date
        binding.showDateSwitch.isOn = clockConfig.showDate
        binding.showDateSwitch.setOnSwitchStateChangeListener { isOn ->
            clockConfig.showDate = isOn
            binding.clockView.clockConfig = clockConfig
            this@ClockActivity.applyConfig(clockConfig)
        }

        // Text and background colour pickers
        binding.colorSecondary.setColor(clockConfig.textColor)
        // The pickers follow the same pattern as the toggles: mutate, refresh the preview, apply
        // to the overlay.
        binding.colorSecondary.onColorChanged = { color ->
            clockConfig.textColor = color
            binding.clockView.clockConfig = clockConfig
            applyConfig(clockConfig)
        }

        binding.colorPrimary.setColor(clockConfig.bgColor)
        binding.colorPrimary.onColorChanged = { color ->
            clockConfig.bgColor = color
            binding.clockView.clockConfig = clockConfig
            applyConfig(clockConfig)
        }

        // Preset colour list: the background becomes a dimmed variant of the picked colour
        binding.colorList.setColorList(hueColors.toList())
        // The picked preset's index in hueColors selects its dimmed background, so hueColors[2]
        // gets dimColors[2]. Both pickers are then updated to match.
        binding.colorList.onColorSelected = { color ->
            clockConfig.textColor = color
            clockConfig.bgColor = dimColors[hueColors.indexOf(color)]
            binding.colorSecondary.setColor(clockConfig.textColor)
            binding.colorPrimary.setColor(clockConfig.bgColor)
            applyConfig(clockConfig)
        }
        binding.colorList.setSelectedColor(clockConfig.textColor)

        // Segmented control for the brightness mode
        val pref = getSharedPreferences(BrightnessPrefs.prefsName, Context.MODE_PRIVATE)
        val savedMode = pref.getInt(BrightnessPrefs.key, BrightnessPrefs.defaultValue)
        // Only the default value maps to segment 0; any other stored value shows segment 1.
        binding.textSegments.selectedIndex =
            if (savedMode == BrightnessPrefs.defaultValue) 0 else 1
        // Segment 0 stores defaultValue, and any other index stores alternateValue.
        binding.textSegments.onSegmentedSelected = { index ->
            val value = if (index == 0) BrightnessPrefs.defaultValue else BrightnessPrefs.alternateValue
            pref.edit {
                putInt(BrightnessPrefs.key, value)
            }
        }

        // Floating window bind
        binding.floatWindowSwitch.isOn = FloatViewManager.getView(3) != null
        // Starts on only when window 3 already exists. After a toggle, both seek bars are shown
        // only while the switch is on.
        binding.floatWindowSwitch.setOnSwitchStateChangeListener { isOn ->
            if (isOn) {
                showClockOverlay()
            } else {
                hideClockOverlay()
            }
            binding.brightnessBar.visibility = if (binding.floatWindowSwitch.isOn) View.VISIBLE else View.GONE
            binding.speedBar.visibility = if (binding.floatWindowSwitch.isOn) View.VISIBLE else View.GONE
        }
        // One FloatViewData is loaded here and captured by both seek-bar listeners. brightnessBar
        // edits bgAlpha and speedBar edits fontAlpha, and each change saves the whole object.
        val fd = FloatViewData.load(this, DataId.ClockDataId())
        binding.brightnessBar.setProgress(fd.bgAlpha)
        binding.speedBar.setProgress(fd.fontAlpha)
        binding.brightnessBar.visibility = if (binding.floatWindowSwitch.isOn) View.VISIBLE else View.GONE
        binding.speedBar.visibility = if (binding.floatWindowSwitch.isOn) View.VISIBLE else View.GONE
        binding.brightnessBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Programmatic progress changes are ignored, so only user drags are saved and
                // applied.
                if (fromUser) {
                    fd.bgAlpha = progress
                    fd.save(this@ClockActivity)
                    applyConfig(clockConfig)
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        binding.speedBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    fd.fontAlpha = progress
                    fd.save(this@ClockActivity)
                    applyConfig(clockConfig)
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    override fun onDestroy() {
        // Detaches this activity's listener so window 3 no longer calls back into a destroyed
        // screen.
        FloatViewManager.getView(3)?.removeListener(viewListener)
        super.onDestroy()
    }

    // ── Floating overlay helpers ───────────────────────────────

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("eleven", "onActivityResult request code=" + requestCode);
        // Request code 0 is the overlay-permission trip started in showClockOverlay. The result
        // code is not checked, so showClockOverlay re-tests permission and shows the dialog again
        // if it is still denied.
        if (requestCode == 0) {
            showClockOverlay()
        }
    }

    private fun showClockOverlay() {
        // A fresh ClockSurfaceView is made on each call; window 3 is reused if it exists,
        // otherwise created.
        val clockView = ClockSurfaceView(this)
        // 3 identifies the clock floating window
        val fview = FloatViewManager.getView(3) ?: FloatViewManager.createView(3, this)
        fview.addListener(viewListener)
        // Below M, overlay permission is not checked at runtime. The window opens at x 0, y 300,
        // as wide as the preview and half its height. applyConfig runs after show because it reads
        // window 3's content view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            fview.show(clockView, 0, 300, binding.clockView.width, binding.clockView.height / 2)
            applyConfig(clockConfig)
            if (!LedScreenConfig.hasVipAccess(this)) {
                DialogHelper.showUnlockDialog(this, getString(R.string.unlock_required))
            }
        } else if (!Settings.canDrawOverlays(this)) {
            // Nothing is shown yet; the positive button opens this app's overlay-permission page,
            // and the result returns to onActivityResult with code 0.
            val builder = AlertDialog.Builder(this)
            builder.setMessage(R.string.overlay_permission_message)
                .setNegativeButton(R.string.cancel) { d, which -> d.dismiss() }
                .setPositiveButton(R.string.go_to_settings) { dialog, which ->
                    val intent = Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:".plus(packageName))
                    )
                    startActivityForResult(intent, 0)
                }
            builder.create().show()
        } else {
            fview.show(clockView, 0, 300, binding.clockView.width, binding.clockView.height / 2)
            applyConfig(clockConfig)
            // The unlock dialog appears on top of an overlay that is already shown when
            // hasVipAccess returns false.
            if (!LedScreenConfig.hasVipAccess(this)) {
                DialogHelper.showUnlockDialog(this, getString(R.string.unlock_required))
            }
        }
    }

    private fun hideClockOverlay() {
        FloatViewManager.getView(3)?.hide()
    }

    private fun applyConfig(config: ClockConfig) {
        // The nullable cast makes this a no-op when there is no window 3 or no content. The alpha
        // values are reloaded from storage on each call, so seek-bar saves take effect.
        val clockView = FloatViewManager.getView(3)?.contentView as ClockSurfaceView?
        if (clockView != null) {
            clockView.clockConfig = config
            val fd = FloatViewData.load(this@ClockActivity, DataId.ClockDataId())
            clockView.fontAlpha = fd.fontAlpha
            clockView.bgAlpha = fd.bgAlpha
        }
    }
}
