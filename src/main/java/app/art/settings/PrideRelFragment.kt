/*
 * Builds a settings screen whose rows edit a mutable LedConfig and mirror each edit into an
 * LEDScreenSurfaceView preview. onCreateView looks up every row, fills six preset colors and their
 * darkened backgrounds, then runs the bind methods in a fixed order, but only if ledConfig was
 * assigned before the view is created. A typical handler writes the new value into ledConfig,
 * pushes it to the preview and calls configChangeListener; some also write to SharedPreferences,
 * FloatViewData or LedScreenConfig, or call MainActivity. mRoot is assigned only after all bind
 * methods have run and is then used as the scene root for animated visibility changes.
 */
package app.art.settings

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.transition.TransitionManager
import app.common.ColorRes
import app.common.DrawableIds
import app.common.LayoutIds
import app.common.StringRes
import app.common.ViewIds
import floatview.FloatViewManager
import app.priderel.gradient.ColorUtils
import app.priderel.model.BrightnessPrefs
import app.priderel.model.DataId
import app.priderel.model.FloatViewData
import app.priderel.model.LedConfig
import com.symezo.app.ledscreen.LedScreenConfig
import com.symezo.app.ledscreen.LedScreenConfig.LockScreenType
import com.symezo.app.ledscreen.MainActivity
import com.symezo.app.ledscreen.views.LEDScreenSurfaceView
import com.symezo.app.ledscreen.views.LEDScreenSurfaceView.Orientation
import com.symezo.app.ledscreen.views.LEDScreenSurfaceView.PointType
import com.symezo.app.ledscreen.views.widget.ColorListRow
import com.symezo.app.ledscreen.views.widget.ColorSelectionRow
import com.symezo.app.ledscreen.views.widget.GradientListRow
import com.symezo.app.ledscreen.views.widget.SeekBarRow
import com.symezo.app.ledscreen.views.widget.SwitchRow
import com.symezo.app.ledscreen.views.widget.TextSegmentedControlRow
import com.symezo.app.ledscreen.views.widget.TwoColorSelectionRow

/**
 * LED settings fragment.
 *
 * It binds its controls to the preview surface, the LED config
 * and the float-view state.
 */
class PrideRelFragment : Fragment() {
    /**
     * Set by bindBrightnessGroup from the stored preference and only read there, to choose the
     * initial segment.
     */
    private var brightnessMode = 0

    /** Currently edited LED configuration. */
    var ledConfig: LedConfig? = null

    /**
     * Assigned at the very end of onCreateView, after every bind method. Only handlers that run
     * later on user input may read it, because reading a lateinit before it is assigned throws.
     */
    private lateinit var mRoot: ViewGroup
    /**
     * The gradient, blur and color-cycle code dereferences this with !!, so a view must be
     * assigned before those controls are used; the other handlers skip the preview when it is
     * null.
     */
    var ledScreenView: LEDScreenSurfaceView? = null

    /**
     * Every row below is looked up in onCreateView before any bind method runs, and the bind
     * methods read them directly.
     */
    private lateinit var mResolutionSeekbar: SeekBarRow
    private lateinit var mTextSizeSeekbar: SeekBarRow
    private lateinit var mOrientationGroup: TextSegmentedControlRow
    private lateinit var mSpeedSeekbar: SeekBarRow
    private lateinit var mAntiAliasSwitch: SwitchRow
    private lateinit var mBrightnessGroup: TextSegmentedControlRow
    private lateinit var mFlashSwitch: SwitchRow
    private lateinit var mLockScreenSwitch: SwitchRow
    private lateinit var mLedFontColorView: ColorSelectionRow
    private lateinit var mLedBgColorView: ColorSelectionRow
    private lateinit var mBlurRadiusSeekBar: SeekBarRow
    private lateinit var mChangeColorSwitch: SwitchRow
    private lateinit var mChangeColorIntervalSeekBar: SeekBarRow
    private lateinit var mPresetContainer: ColorListRow
    private lateinit var mSwitchNeon: SwitchRow
    private lateinit var mShowOnFloatViewSwitchRow: SwitchRow
    private lateinit var mFloatViewBackgroundAlphaSeekBar: SeekBarRow
    private lateinit var mFloatViewFontAlphaSeekBar: SeekBarRow
    private lateinit var mPointTypeGroup: TextSegmentedControlRow
    private lateinit var mSingleRow: SwitchRow
    private lateinit var mChangeRowIntervalSeekBar: SeekBarRow
    private lateinit var mSwitchGradient: SwitchRow
    private lateinit var mGradientColor: TwoColorSelectionRow
    private lateinit var mGradientColorDirection: TextSegmentedControlRow
    private lateinit var mGradientListRow: GradientListRow

    /**
     * Filled from color resources in onCreateView. Index i pairs with presetBgColors[i], both in
     * the preset strip and in the color cycle passed to the preview.
     */
    val presetColors = IntArray(6)
    /**
     * Replaced by a fresh array in onCreateView and then filled with darkened versions of
     * presetColors at the same indices; only this class can reassign it.
     */
    var presetBgColors: IntArray = IntArray(6)
        private set
    /**
     * Resolution slider offset: progress 0 means resolution 16, so progress 8 stores and shows 24.
     */
    private val minResolution = 16
    /**
     * Text size slider offset: a config textSize of 20 starts the slider at progress 9, and
     * progress 0 means size 11.
     */
    private val minTextSize = 11

    /** Callback fired whenever the active LED config changes. */
    var configChangeListener: (LedConfig) -> Unit = {}


    /**
     * Sets up the flash toggle for the preview surface.
     */
    private fun bindFlashSwitch() {
        // Without a config the switch starts off.
        mFlashSwitch.isOn = ledConfig?.flash ?: false
        // Updates the preview, then the config, then notifies the listener; with a null config
        // only the preview changes.
        mFlashSwitch.setOnSwitchStateChangeListener { isChecked ->
            ledScreenView?.flash = isChecked
            ledConfig?.flash = isChecked
            ledConfig?.let(configChangeListener)
        }
    }

    
    /**
     * Binds gradient mode controls and preview updates.
     */
    private fun bindGradientViews() {
        // Sets the gradient rows' visibility from the config before any listener exists. It passes
        // false so that no transition is started on mRoot, which is not assigned yet at this
        // point.
        updateGradientVisibility(false)
        // Compares with true, so a null config leaves the switch off.
        mSwitchGradient.isOn = ledConfig?.isGradient == true
        mSwitchGradient.setOnSwitchStateChangeListener { isChecked ->
            ledConfig?.isGradient = isChecked
            ledConfig?.let {
                // Turning the gradient on or off changes only the preview mode and the row
                // visibility; this handler does not call configChangeListener.
                ledScreenView!!.gradientMode = it.isGradient
            }
            // Animated because this runs on a user toggle, after mRoot has been assigned.
            updateGradientVisibility(true)
        }
        // The !! here assumes ledConfig is non-null, which holds because onCreateView calls this
        // only inside its null check.
        mGradientColor.color1 = ledConfig!!.startColor
        mGradientColor.color2 = ledConfig!!.endColor
        // Either endpoint edit rebuilds the whole gradient from both stored endpoints and the
        // stored direction. Setting the preset index to -1 clears the highlight, since the custom
        // pair no longer matches any preset.
        mGradientColor.onColor1Changed = { newColor: Int ->
            ledConfig!!.startColor = newColor
            ledScreenView!!.colors = ColorUtils.generateGradient(
                ledConfig!!.startColor,
                ledConfig!!.endColor,
                ledConfig!!.isLongGradient
            )
            mGradientListRow.selectedIndex = -1
        }
        // Mirrors the start-color handler for the end color, including clearing the preset
        // highlight.
        mGradientColor.onColor2Changed = { newColor: Int ->
            ledConfig!!.endColor = newColor
            ledScreenView!!.colors = ColorUtils.generateGradient(
                ledConfig!!.startColor,
                ledConfig!!.endColor,
                ledConfig!!.isLongGradient
            )
            mGradientListRow.selectedIndex = -1
        }
        // Segment 0 means isLongGradient is true, and segment 1 means it is false. The listener
        // below uses the same rule.
        mGradientColorDirection.selectedIndex = if (!ledConfig!!.isLongGradient) 1 else 0
        // Changing direction rebuilds the gradient but keeps the preset highlight, even if the
        // direction now differs from the preset's own.
        mGradientColorDirection.onSegmentedSelected = { position: Int ->
            ledConfig!!.isLongGradient = position == 0
            ledScreenView!!.colors = ColorUtils.generateGradient(
                ledConfig!!.startColor,
                ledConfig!!.endColor,
                ledConfig!!.isLongGradient
            )
        }
        // The listener below captures this same list, so an index it receives always refers to the
        // entry the row is showing.
        val gradientList = ColorUtils.getPresetGradients()
        mGradientListRow.gradientList = gradientList
        // Picking a preset copies its two colors and its direction into the config, rebuilds the
        // preview, then syncs the highlight, the direction segment and the color pair so that all
        // three controls agree.
        mGradientListRow.onSelectedIndexChanged = { index: Int ->
            ledConfig!!.startColor = gradientList[index].color1
            ledConfig!!.endColor = gradientList[index].color2
            ledConfig!!.isLongGradient = gradientList[index].isLongGradient
            ledScreenView!!.colors = ColorUtils.generateGradient(
                ledConfig!!.startColor,
                ledConfig!!.endColor,
                ledConfig!!.isLongGradient
            )
            mGradientListRow.selectedIndex = index
            mGradientColorDirection.selectedIndex = if (!ledConfig!!.isLongGradient) 1 else 0
            mGradientColor.color1 = ledConfig!!.startColor
            mGradientColor.color2 = ledConfig!!.endColor
        }
    }

    /**
     * Binds the color controls for text and background.
     */
    private fun bindFontAndBgColors() {
        // Falls back to the app's default font color resource when there is no config.
        mLedFontColorView.setColor(ledConfig?.fontColor ?: resources.getColor(ColorRes.defaultFontColor))
        mLedFontColorView.isSelected = true
        // Falls back to black when there is no config.
        mLedBgColorView.setColor(ledConfig?.bgColor ?: Color.BLACK)
        mLedBgColorView.isSelected = true
        // Sets the config value, the row swatch and the preview color, then notifies. This method
        // runs again when color cycling is turned off, and each run replaces this handler.
        mLedFontColorView.onColorChanged = { color: Int ->
            ledConfig?.fontColor = color
            mLedFontColorView.setColor(color)
            ledScreenView?.foregroundColor = color
            ledConfig?.let(configChangeListener)
        }
        mLedBgColorView.onColorChanged = { color: Int ->
            ledConfig?.bgColor = color
            mLedBgColorView.setColor(color)
            ledScreenView?.bgColor = color
            ledConfig?.let(configChangeListener)
        }
    }

    /**
     * Binds the lock-screen takeover toggle.
     */
    private fun bindLockScreenSwitch() {
        // Lock-screen state comes from LedScreenConfig for the host activity, not from ledConfig,
        // so it persists on its own. activity!! requires the fragment to be attached.
        mLockScreenSwitch.isOn =
            LedScreenConfig.getLockScreenType(activity!!) == LockScreenType.LEDText
        // Stores LEDText when turned on and None when turned off.
        mLockScreenSwitch.setOnSwitchStateChangeListener { isChecked ->
            LedScreenConfig.setLockScreenType(
                activity!!,
                if (isChecked) LockScreenType.LEDText else LockScreenType.None
            )

            if (isChecked) {
                // The dialog appears only when turning the feature on, never when turning it off.
                LedScreenConfig.showLockScreenDialog(activity!!)
            }
        }
    }

 
    /**
     * Binds neon mode and auto blur adjustment.
     */
    private fun bindNeonSwitch() {
        // With no config the switch starts off.
        mSwitchNeon.isOn = ledConfig?.neonMode ?: false
        mSwitchNeon.setOnSwitchStateChangeListener { isChecked ->
            ledConfig!!.neonMode = isChecked
            // The listener fires before the blur adjustment below, so at the moment of the call
            // the config still holds the old radius.
            ledConfig?.let(configChangeListener)

            if (isChecked) {
                // Neon mode needs a blur radius of at least 2. A radius of 0 is raised to 2 and
                // the slider, title and preview follow; a radius of 5 is left as it is.
                if (ledConfig!!.blurRadius < 2) {
                    ledConfig?.blurRadius = 2
                    mBlurRadiusSeekBar.setProgress(2)
                    mBlurRadiusSeekBar.setTitle(getString(StringRes.blurRadius) + " " + ledConfig!!.blurRadius)
                    ledScreenView?.blurRadius = 2
                }
            }
            // Neon is applied to the preview last, after any blur increase, on both the on and the
            // off path.
            ledScreenView?.neonMode = isChecked
        }
    }

    /**
     * Binds the quick preset color strip.
     */
    private fun bindPresetColors() {
        // The strip shows the six preset colors in array order.
        mPresetContainer.setColorList(presetColors.toList())
        // A pick sets the font color and the background from the same index in presetBgColors,
        // then updates both color rows and the preview; this handler does not call
        // configChangeListener.
        mPresetContainer.onColorSelected = { color: Int ->
            ledConfig?.let { currentConfig ->
                currentConfig.fontColor = color
                // indexOf returns the first matching index. Picking presetColors[2] therefore
                // stores presetBgColors[2], the same hue darkened.
                currentConfig.bgColor =
                    presetBgColors[presetColors.indexOf(color)]
                mLedFontColorView.setColor(currentConfig.fontColor)
                mLedBgColorView.setColor(currentConfig.bgColor)
                ledScreenView?.let { view ->
                    view.foregroundColor = currentConfig.fontColor
                    view.bgColor = currentConfig.bgColor
                }
            }
        }

        // Highlights the strip entry that matches the config's current font color.
        ledConfig?.let {
            mPresetContainer.setSelectedColor(it.fontColor)
        }
    }

    /**
     * Binds the point style selector and updates the preview view.
     */
    private fun bindPointType() {
        // The order of this array is the order of the segments. Both when blocks below must use
        // the same index for each point type.
        val pointTypeArr = arrayOf(
            DrawableIds.pointCircle,
            DrawableIds.pointRect,
            DrawableIds.pointStar,
            DrawableIds.pointFlower,
            DrawableIds.pointFish,
            DrawableIds.pointTree,
            DrawableIds.pointChicken
        )
        mPointTypeGroup.segmentedDrawableArr = pointTypeArr
        // The initial segment is taken from the preview's current point type, not from the config.
        // With no preview it uses CIRCLE, which is segment 0.
        val selectedIndex = when (ledScreenView?.pointType ?: PointType.CIRCLE) {
            PointType.CIRCLE -> 0
            PointType.RECT -> 1
            PointType.STAR -> 2
            PointType.FLOWER -> 3
            PointType.FISH -> 4
            PointType.TREE -> 5
            PointType.CHECKEN -> 6
            else -> 0
        }
        mPointTypeGroup.selectedIndex = selectedIndex

        // Maps a segment position back to a point type; positions outside 0 to 6 become CIRCLE.
        mPointTypeGroup.onSegmentedSelected = { position: Int ->
            ledScreenView?.pointType = when (position) {
                0 -> PointType.CIRCLE
                1 -> PointType.RECT
                2 -> PointType.STAR
                3 -> PointType.FLOWER
                4 -> PointType.FISH
                5 -> PointType.TREE
                6 -> PointType.CHECKEN
                else -> PointType.CIRCLE
            }

            ledConfig?.let {
                // The config stores the numeric code of the type the preview now holds, or 0 when
                // there is no preview.
                it.shape = ledScreenView?.pointType?.code ?: 0
            }
        }
    }

    /**
     * Toggles the float overlay and its alpha controls.
     */
    private fun bindFloatViewControls() {
        // The switch starts on only when FloatViewManager holds a view at index 0.
        mShowOnFloatViewSwitchRow.isOn = FloatViewManager.getView(0) != null
        // The overlay is shown and hidden through MainActivity, so this handler requires the host
        // activity to be that class.
        mShowOnFloatViewSwitchRow.setOnSwitchStateChangeListener { isChecked ->
            if (isChecked) {
                (activity as MainActivity).showOverlay()
            } else {
                (activity as MainActivity).hideOverlay()
            }

            // Both alpha sliders are visible only while the switch is on, and they animate in and
            // out together.
            TransitionManager.beginDelayedTransition(mRoot)
            mFloatViewBackgroundAlphaSeekBar.visibility =
                if (mShowOnFloatViewSwitchRow.isOn) View.VISIBLE else View.GONE
            mFloatViewFontAlphaSeekBar.visibility =
                if (mShowOnFloatViewSwitchRow.isOn) View.VISIBLE else View.GONE
        }
        // Applies the same visibility rule once for the initial switch state.
        mFloatViewBackgroundAlphaSeekBar.visibility =
            if (mShowOnFloatViewSwitchRow.isOn) View.VISIBLE else View.GONE
        mFloatViewFontAlphaSeekBar.visibility =
            if (mShowOnFloatViewSwitchRow.isOn) View.VISIBLE else View.GONE

        // This FloatViewData instance is shared by both alpha listeners below. Each user change
        // mutates it and saves it at once.
        val floatViewData = FloatViewData.load(context!!, DataId.LedDataId())
        mFloatViewFontAlphaSeekBar.setProgress(floatViewData.fontAlpha)
        mFloatViewFontAlphaSeekBar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The fromUser check keeps the setProgress call made during binding from saving or
                // pushing anything.
                if (fromUser) {
                    floatViewData.fontAlpha = progress
                    // Saves the alpha first, then pushes the current config to the overlay through
                    // MainActivity so that it redraws with the new alpha; this needs a non-null
                    // ledConfig.
                    floatViewData.save(context!!)
                    (activity as MainActivity).pushLedText(ledConfig!!)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        mFloatViewBackgroundAlphaSeekBar.setProgress(floatViewData.bgAlpha)
        mFloatViewBackgroundAlphaSeekBar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Same pattern as the font alpha slider, applied to the background alpha field.
                if (fromUser) {
                    floatViewData.bgAlpha = progress
                    floatViewData.save(context!!)
                    (activity as MainActivity).pushLedText(ledConfig!!)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    /**
     * Binds single-row mode and interval controls.
     */
    private fun bindSingleRow() {
        // Seeds the preview's single-row mode and interval from the config before the controls are
        // set; with no config these are false and 0.
        ledScreenView?.singleRowMode = ledConfig?.singleRow ?: false
        ledScreenView?.changeRowInterval = ledConfig?.changeRowInterval ?: 0
        mSingleRow.isOn = ledConfig?.singleRow ?: false
        // Toggling updates the config, notifies the listener, updates the preview, and shows the
        // interval slider only while single-row mode is on.
        mSingleRow.setOnSwitchStateChangeListener { isChecked ->
            ledConfig?.singleRow = isChecked
            ledConfig?.let(configChangeListener)
            ledScreenView?.singleRowMode = isChecked
            mChangeRowIntervalSeekBar.visibility = if (isChecked) View.VISIBLE else View.GONE
        }
        // Initial visibility uses the same rule as the toggle, so with no config the slider is
        // hidden.
        mChangeRowIntervalSeekBar.visibility =
            if (ledConfig?.singleRow == true) View.VISIBLE else View.GONE
        mChangeRowIntervalSeekBar.setProgress(ledConfig?.changeRowInterval ?: 0)
        // The title is built from a format string with the interval as its argument; 0 is used
        // when there is no config.
        mChangeRowIntervalSeekBar.setTitle(
            getString(
                StringRes.changeRowIntervalFormat,
                ledConfig?.changeRowInterval ?: 0
            )
        )
        mChangeRowIntervalSeekBar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // A user drag updates the config, the listener, the preview and the title, then
                // pushes the config to the overlay through MainActivity.
                if (fromUser) {
                    ledConfig?.changeRowInterval = progress
                    ledConfig?.let(configChangeListener)
                    ledScreenView?.changeRowInterval = progress
                    mChangeRowIntervalSeekBar.setTitle(getString(StringRes.changeRowIntervalFormat, progress))
                    (activity as MainActivity).pushLedText(ledConfig!!)
                }
            }
        })
    }

    /**
     * Binds the drawing speed slider.
     */
    private fun bindSpeedSeekBar() {
        // Without a config the slider keeps its layout defaults and gets no listener.
        val config = ledConfig ?: return
        // Speed is stored in tens. A speed of 70 starts at progress 7, and integer division turns
        // 75 into 7, so the first user move stores a multiple of 10.
        val initialProgress = config.speed / 10
        // With a maximum of 10, the slider can set speeds from 0 to 100.
        mSpeedSeekbar.setMax(10)
        mSpeedSeekbar.setProgress(initialProgress)
        mSpeedSeekbar.setTitle(String.format("%s %d", getString(StringRes.speed), initialProgress))
        mSpeedSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    mSpeedSeekbar.setTitle(String.format("%s %d", getString(StringRes.speed), progress))
                    config.speed = progress * 10
                    // The preview's interval receives the stored speed value unchanged, so
                    // progress 4 gives 40.
                    ledScreenView?.interval = config.speed
                    configChangeListener(config)
                }
            }
        })
    }

    /**
     * Binds the panel resolution slider.
     */
    private fun bindResolutionSeekBar() {
        // Without a config the slider keeps its layout defaults and gets no listener.
        val config = ledConfig ?: return
        val resolutionProgress = config.resolution - minResolution
        // A resolution below 16 would give a negative progress, so it is clamped to 0. The title
        // still shows the real stored value.
        if (resolutionProgress >= 0) {
            mResolutionSeekbar.setProgress(config.resolution - minResolution)
        } else {
            mResolutionSeekbar.setProgress(0)
        }
        mResolutionSeekbar.setTitle(String.format("%s %d", getString(StringRes.resolution), config.resolution))
        mResolutionSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Every user move adds 16 back to the progress and writes that value to the
                    // preview, the title and the config, then notifies the listener.
                    ledScreenView?.resolution = minResolution + progress
                    mResolutionSeekbar.setTitle(
                        String.format("%s %d", getString(StringRes.resolution), minResolution + progress)
                    )
                    config.resolution = minResolution + progress
                    configChangeListener(config)
                }
            }
        })
    }

 
    /**
     * Binds the text size slider.
     */
    private fun bindTextSizeSeekBar() {
        // Without a config the slider keeps its layout defaults and gets no listener.
        val config = ledConfig ?: return
        val textSizeProgress = config.textSize - minTextSize
        // A text size below 11 is clamped to progress 0, while the title still shows the stored
        // size.
        if (textSizeProgress >= 0) {
            mTextSizeSeekbar.setProgress(config.textSize - minTextSize)
        } else {
            mTextSizeSeekbar.setProgress(0)
        }
        mTextSizeSeekbar.setTitle(String.format("%s %d", getString(StringRes.textSize), config.textSize))
        mTextSizeSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Progress p becomes text size 11 + p in the preview, the title and the
                    // config; progress 5 gives 16.
                    ledScreenView?.textSize = minTextSize + progress
                    mTextSizeSeekbar.setTitle(
                        String.format("%s %d", getString(StringRes.textSize), minTextSize + progress)
                    )
                    config.textSize = minTextSize + progress
                    configChangeListener(config)
                }
            }

        })
    }

    /**
     * Binds the anti-alias switch. It starts off with no config, and a toggle updates the preview,
     * then the config, then the listener.
     */
    private fun bindAntiAlias() {
        mAntiAliasSwitch.isOn = ledConfig?.antiAlias ?: false
        mAntiAliasSwitch.setOnSwitchStateChangeListener { isChecked ->
            ledScreenView?.antiAlias = isChecked
            ledConfig?.antiAlias = isChecked
            ledConfig?.let(configChangeListener)
        }
    }

    /**
     * Binds the blur radius slider.
     */
    private fun bindBlurRadius() {
        // Requires a config; onCreateView calls this only when ledConfig is set.
        val currentConfig = ledConfig!!
        mBlurRadiusSeekBar.setTitle(getString(StringRes.blurRadius) + " " + currentConfig.blurRadius)
        // The radius slider runs from 0 to 10 and its progress is the radius itself, with no
        // offset.
        mBlurRadiusSeekBar.setMax(10)
        mBlurRadiusSeekBar.setProgress(currentConfig.blurRadius)
        mBlurRadiusSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // On a user move the config and the title are updated before the preview, and
                    // the listener is called last.
                    ledConfig!!.blurRadius = progress
                    mBlurRadiusSeekBar.setTitle(getString(StringRes.blurRadius) + " " + ledConfig!!.blurRadius)
                    ledScreenView!!.blurRadius = progress
                    ledConfig?.let(configChangeListener)
                }
            }

        })
    }

    /**
     * Binds the brightness segments to a private SharedPreferences value. This setting does not
     * touch ledConfig or the preview.
     */
    private fun bindBrightnessGroup() {
        val sharedPreferences =
            activity!!.getSharedPreferences(BrightnessPrefs.prefsName, Context.MODE_PRIVATE)
        brightnessMode =
            sharedPreferences.getInt(BrightnessPrefs.key, BrightnessPrefs.defaultValue)

        // Segment 0 stands for the default value and segment 1 for the alternate value. Any other
        // stored value leaves the selection as the layout set it.
        if (brightnessMode == BrightnessPrefs.defaultValue) {
            mBrightnessGroup.selectedIndex = 0
        } else if (brightnessMode == BrightnessPrefs.alternateValue) {
            mBrightnessGroup.selectedIndex = 1
        }

        // A single editor is created here and captured by the handler. Every selection puts the
        // value and applies it, and apply writes in the background.
        val editor = sharedPreferences.edit()

        mBrightnessGroup.onSegmentedSelected = { position: Int ->
            when (position) {
                0 -> {
                    editor.putInt(BrightnessPrefs.key, BrightnessPrefs.defaultValue)
                    editor.apply()
                }

                1 -> {
                    editor.putInt(BrightnessPrefs.key, BrightnessPrefs.alternateValue)
                    editor.apply()
                }
            }
        }
    }

    /**
     * Requires a config. This binds the color-cycle switch, its interval slider, and the
     * visibility of the font and background color rows.
     */
    private fun bindChangeColorInterval() {
        val currentConfig = ledConfig!!

        // This only hides the slider when cycling is off. It is shown only by the switch handler
        // below.
        if (!currentConfig.changeColorEnable) {
            mChangeColorIntervalSeekBar.visibility = View.GONE
        }

        mChangeColorIntervalSeekBar.setTitle(getString(StringRes.changeColorInterval) + " " + currentConfig.changeColorInterval)
        // The slider has a maximum of 4 and adds 1, so the interval ranges from 1 to 5. A stored 3
        // starts at progress 2, and a stored value of 0 or less starts at 0.
        mChangeColorIntervalSeekBar.setMax(4)
        val progress = currentConfig.changeColorInterval - 1
        mChangeColorIntervalSeekBar.setProgress(if (progress < 0) 0 else progress)
        mChangeColorIntervalSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Progress 0 stores an interval of 1. Each user change restarts the preview's
                    // cycle with the new interval and the same preset arrays.
                    ledConfig!!.changeColorInterval = progress + 1
                    mChangeColorIntervalSeekBar.setTitle(
                        getString(StringRes.changeColorInterval) + " " + ledConfig!!.changeColorInterval
                    )
                    ledScreenView!!.setColorCycle(
                        ledConfig!!.changeColorInterval,
                        presetColors,
                        presetBgColors
                    )
                    ledConfig?.let(configChangeListener)
                }
            }

        })
        mChangeColorSwitch.isOn = currentConfig.changeColorEnable
        mChangeColorSwitch.setOnSwitchStateChangeListener { isChecked ->
            ledConfig!!.changeColorEnable = isChecked
            ledConfig?.let(configChangeListener)
            // Turning cycling on starts the preview cycle through presetColors and presetBgColors
            // at the stored interval.
            if (isChecked) {
                ledScreenView!!.setColorCycle(
                    ledConfig!!.changeColorInterval,
                    presetColors,
                    presetBgColors
                )
            } else {
                // Turning it off stops the cycle and copies the colors the preview last showed
                // into the config. The color rows and the preset strip are then rebound so that
                // they display those colors.
                ledScreenView!!.stopColorCycle()
                ledConfig!!.fontColor = ledScreenView!!.foregroundColor
                ledConfig!!.bgColor = ledScreenView!!.bgColor
                bindFontAndBgColors()
                bindPresetColors()
            }
            // While cycling is on, the manual color rows are hidden and the interval slider is
            // shown; turning it off swaps both.
            TransitionManager.beginDelayedTransition(mRoot)
            mLedFontColorView.visibility = if (isChecked) View.GONE else View.VISIBLE
            mLedBgColorView.visibility = if (isChecked) View.GONE else View.VISIBLE
            mChangeColorIntervalSeekBar.visibility = if (isChecked) View.VISIBLE else View.GONE
        }
        // Initial visibility of the color rows follows the stored flag. The interval slider was
        // already hidden above when cycling is off.
        mLedFontColorView.visibility = if (currentConfig.changeColorEnable) View.GONE else View.VISIBLE
        mLedBgColorView.visibility = if (currentConfig.changeColorEnable) View.GONE else View.VISIBLE
    }

    /**
     * 就是设置显示的文本的对齐方式，左对齐，居中对齐和右对齐
     */
    private fun bindOrientation() {
        // Without a config there is no listener, and the segments keep their layout defaults.
        val currentConfig = ledConfig ?: return
        // Config codes and segment positions differ: center is code 2 but segment 1, and right is
        // code 1 but segment 2. Each branch here and below translates between them. An unknown
        // code leaves the selection unchanged.
        when (currentConfig.orientation) {
            0 -> mOrientationGroup.selectedIndex = 0 // LEFT
            1 -> mOrientationGroup.selectedIndex = 2 // RIGHT
            2 -> mOrientationGroup.selectedIndex = 1 // CENTER
        }
        // A position outside 0 to 2 changes nothing, but the listener is still notified.
        mOrientationGroup.onSegmentedSelected = { position: Int ->
            when (position) {
                0 -> { // LEFT
                    ledScreenView?.orientation = Orientation.LEFT
                    currentConfig.orientation = 0
                }
                1 -> { // CENTER
                    ledScreenView?.orientation = Orientation.CNETER
                    currentConfig.orientation = 2
                }
                2 -> { // RIGHT
                    ledScreenView?.orientation = Orientation.RIGHT
                    currentConfig.orientation = 1
                }
            }
            configChangeListener(ledConfig!!)
        }
    }

    /**
     * Updates the gradient controls for the current mode.
     */
    private fun updateGradientVisibility(animate: Boolean) {

        // Only user toggles animate; the first call from bindGradientViews passes false because
        // mRoot is not assigned yet.
        if (animate) {
            TransitionManager.beginDelayedTransition(mRoot)
        }

        // The three gradient rows are always shown or hidden together, based on the config's
        // gradient flag.
        mGradientColorDirection.visibility =
            if (ledConfig!!.isGradient) View.VISIBLE else View.GONE
        mGradientColor.visibility =
            if (ledConfig!!.isGradient) View.VISIBLE else View.GONE
        mGradientListRow.visibility =
            if (ledConfig!!.isGradient) View.VISIBLE else View.GONE
    }

    /**
     * Turns off the float overlay controls when the overlay is removed.
     */
    fun hideFloatViewControls() {
        // Resets only this fragment's controls; unlike the switch handler, it does not call
        // MainActivity to hide the overlay.
        mShowOnFloatViewSwitchRow.isOn = false
        mFloatViewBackgroundAlphaSeekBar.visibility =
            if (mShowOnFloatViewSwitchRow.isOn) View.VISIBLE else View.GONE
        mFloatViewFontAlphaSeekBar.visibility =
            if (mShowOnFloatViewSwitchRow.isOn) View.VISIBLE else View.GONE
    }

    /**
     * 在这个方法中，绑定视图对象与LedConfig中
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent, so any layout attributes on the XML root do not produce
        // LayoutParams here.
        val settingsView = inflater.inflate(LayoutIds.fragmentPrideRel, null, false)
        // All rows must be found before any bind method runs, since the bind methods read these
        // lateinit fields.
        mResolutionSeekbar = settingsView.findViewById<SeekBarRow>(ViewIds.resolutionSeekBar)
        mTextSizeSeekbar = settingsView.findViewById<SeekBarRow>(ViewIds.textSizeSeekBar)
        mOrientationGroup = settingsView.findViewById<TextSegmentedControlRow>(ViewIds.orientationGroup)
        mSpeedSeekbar = settingsView.findViewById<SeekBarRow>(ViewIds.speedSeekBar)
        mAntiAliasSwitch = settingsView.findViewById<SwitchRow>(ViewIds.antiAliasSwitch)
        mFlashSwitch = settingsView.findViewById<SwitchRow>(ViewIds.flashSwitch)
        mLockScreenSwitch = settingsView.findViewById<SwitchRow>(ViewIds.lockScreenSwitch)
        mBrightnessGroup = settingsView.findViewById<TextSegmentedControlRow>(ViewIds.brightnessGroup)
        mLedFontColorView = settingsView.findViewById<ColorSelectionRow>(ViewIds.fontColorRow)
        mLedBgColorView = settingsView.findViewById<ColorSelectionRow>(ViewIds.bgColorRow)
        mBlurRadiusSeekBar = settingsView.findViewById<SeekBarRow>(ViewIds.blurRadiusSeekBar)
        mChangeColorSwitch = settingsView.findViewById<SwitchRow>(ViewIds.changeColorSwitch)
        mChangeColorIntervalSeekBar = settingsView.findViewById<SeekBarRow>(ViewIds.changeColorIntervalSeekBar)
        mPresetContainer = settingsView.findViewById<ColorListRow>(ViewIds.presetColorList)
        mSwitchNeon = settingsView.findViewById<SwitchRow>(ViewIds.neonSwitch)
        mShowOnFloatViewSwitchRow = settingsView.findViewById<SwitchRow>(ViewIds.floatViewSwitch)
        mFloatViewBackgroundAlphaSeekBar = settingsView.findViewById<SeekBarRow>(ViewIds.floatViewBgAlphaSeekBar)
        mFloatViewFontAlphaSeekBar = settingsView.findViewById<SeekBarRow>(ViewIds.floatViewFontAlphaSeekBar)
        mPointTypeGroup = settingsView.findViewById<TextSegmentedControlRow>(ViewIds.pointTypeGroup)
        mSingleRow = settingsView.findViewById<SwitchRow>(ViewIds.singleRowSwitch)
        mChangeRowIntervalSeekBar = settingsView.findViewById<SeekBarRow>(ViewIds.changeRowIntervalSeekBar)
        mSwitchGradient = settingsView.findViewById<SwitchRow>(ViewIds.gradientSwitch)
        mGradientColor = settingsView.findViewById<TwoColorSelectionRow>(ViewIds.gradientColorRow)
        mGradientColorDirection = settingsView.findViewById<TextSegmentedControlRow>(ViewIds.gradientDirectionGroup)
        mGradientListRow = settingsView.findViewById<GradientListRow>(ViewIds.gradientListRow)
        // The six preset colors are read in a fixed order; the color strip and the color cycle use
        // that order.
        presetColors[0] = resources.getColor(ColorRes.presetColor1)
        presetColors[1] = resources.getColor(ColorRes.presetColor2)
        presetColors[2] = resources.getColor(ColorRes.presetColor3)
        presetColors[3] = resources.getColor(ColorRes.presetColor4)
        presetColors[4] = resources.getColor(ColorRes.presetColor5)
        presetColors[5] = resources.getColor(ColorRes.presetColor6)
        presetBgColors = IntArray(6)
        // Background colors are the preset colors darkened to 20% brightness
        for (i in presetColors.indices) {
            // Converts each preset to HSV, keeps the hue and saturation, and sets only the value.
            // Pure red, with hue 0, saturation 1 and value 1, becomes a value of 0.2, about RGB
            // 51, 0, 0.
            val hsv = FloatArray(3)
            Color.RGBToHSV(
                Color.red(presetColors[i]),
                Color.green(presetColors[i]),
                Color.blue(presetColors[i]),
                hsv
            )
            hsv[2] = 0.2f
            presetBgColors[i] = Color.HSVToColor(hsv)
        }
        // Without a config no bind method runs, so the rows keep their layout state and have no
        // listeners.
        if (ledConfig != null) {
            // The color rows are bound before the preset strip and the color-cycle controls,
            // because the cycle switch's off path calls both of those bind methods again.
            bindResolutionSeekBar()
            bindTextSizeSeekBar()
            bindOrientation()
            bindSpeedSeekBar()
            bindAntiAlias()
            bindPointType()
            bindFlashSwitch()
            bindLockScreenSwitch()
            bindBrightnessGroup()
            bindFontAndBgColors()
            bindPresetColors()
            bindBlurRadius()
            bindChangeColorInterval()
            bindNeonSwitch()
            bindFloatViewControls()
            bindSingleRow()
            bindGradientViews()
            // Restores the color cycle on the preview when the stored flag is on, using an
            // interval of 1 if none is stored.
            if (ledConfig?.changeColorEnable == true) {
                ledScreenView?.setColorCycle(
                    ledConfig?.changeColorInterval ?: 1,
                    presetColors,
                    presetBgColors
                )
            }
            // Restarts the preview animation once, after every setting has been applied to it.
            ledScreenView?.restartAnimation()
        }
        // Assigned only after binding; the handlers that use mRoot run later, in response to user
        // input.
        mRoot = settingsView as ViewGroup
        return settingsView
    }

    

}
