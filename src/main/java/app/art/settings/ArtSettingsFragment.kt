/*
 * Shows a settings panel for an art display and passes each user change to an attached listener.
 * The host sets canvasSize, speed and scrollEnabled before the view is created, because
 * onCreateView reads them once to set up the rows. After that, the handlers write the user's
 * choices back into those fields and notify the listener. Border marquee data is loaded from
 * storage when the view is built and reported to the listener at once. The border switch edits it
 * in place, and it is saved when the view is destroyed. Lock-screen state goes straight through
 * LedScreenConfig instead of the listener.
 */
package app.art.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import app.common.LayoutIds
import app.common.StringRes
import app.common.ViewIds
import floatview.FloatViewManager
import app.priderel.model.BorderMarqueeData
import com.symezo.app.ledscreen.LedScreenConfig
import com.symezo.app.ledscreen.views.widget.BorderMarqueeConfigRow
import com.symezo.app.ledscreen.views.widget.SeekBarRow
import com.symezo.app.ledscreen.views.widget.SwitchRow
import com.symezo.app.ledscreen.views.widget.TextSegmentedControlRow

class ArtSettingsFragment : Fragment() {
    companion object {
        private val TAG = ArtSettingsFragment::class.java.simpleName
        private const val NAME = "ArtSettings"

        private const val KEY_CANVAS_SIZE = "canvas_size"
        private const val KEY_SPEED = "speed"
        private const val KEY_ORIENTATION = "orientation"

    }

    /**
     * Each callback passes the fragment itself as from, so one listener can tell several instances
     * apart.
     */
    interface ArtSettingsListener {
        fun onCanvasSizeChanged(from: ArtSettingsFragment, size: Int)
        fun onSpeedChanged(from: ArtSettingsFragment, speed: Int)
        fun onScrollChanged(from: ArtSettingsFragment, enabled: Boolean)
        fun onShowOnFloatChanged(from: ArtSettingsFragment, enabled: Boolean)
        fun onBorderMarqueeDataChanged(from: ArtSettingsFragment, borderMarqueeData: BorderMarqueeData?)
    }

    /**
     * Must be assigned before onCreateView to receive the initial border marquee report. While it
     * is null, changes to canvas size, speed and scroll are still kept in the fields below, but
     * float and border changes reach no one.
     */
    var listener: ArtSettingsListener? = null

    /**
     * One-based: the segmented row shows index canvasSize - 1, and a selected index is mapped back
     * by adding one.
     */
    var canvasSize: Int = 0
    var orientation: Int = 0
    var speed: Int = 0
    var scrollEnabled: Boolean = false

    /**
     * Loaded in onCreateView, changed by the border switch and saved in onDestroyView. When it is
     * null, nothing is saved.
     */
    private var borderMarqueeData: BorderMarqueeData? = null
    private lateinit var rootView: ViewGroup
    private lateinit var mCanvasSizeGroup: TextSegmentedControlRow
    private lateinit var mSpeedSeekbar: SeekBarRow
    private lateinit var mScrollSwitch: SwitchRow
    private lateinit var mLockScreenSwitch: SwitchRow
    private lateinit var mBorderSwitch: SwitchRow
    private lateinit var mBorderMarqueeConfigRow: BorderMarqueeConfigRow
    private lateinit var mShowOnFloatView: SwitchRow

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent. The returned view is attached by the fragment framework.
        rootView = inflater.inflate(LayoutIds.fragment_art_settings,
            null, false
        ) as ViewGroup
        mCanvasSizeGroup = rootView.findViewById(ViewIds.canvasSize)
        mSpeedSeekbar = rootView.findViewById(ViewIds.speedSeekbar)
        mScrollSwitch = rootView.findViewById(ViewIds.scrollSwitch)
        mLockScreenSwitch = rootView.findViewById(ViewIds.lockScreenSwitch)
        mBorderSwitch = rootView.findViewById(ViewIds.borderSwitch)
        mBorderMarqueeConfigRow = rootView.findViewById(ViewIds.borderMarqueeConfigRow)
        mShowOnFloatView = rootView.findViewById(ViewIds.showOnFloatSwitch)

        // Uses context!!, so the fragment must already be attached when its view is created.
        borderMarqueeData = BorderMarqueeData.loadArtScroll(context!!)

        // Notify listener of initial settings
        listener?.onBorderMarqueeDataChanged(this, borderMarqueeData)

        // Runs after borderMarqueeData is loaded, because bindBorderMarquee reads it.
        bindCanvasSize()
        bindSpeed()
        bindScroll()
        bindLockScreen()
        bindBorderMarquee()
        bindShowOnFloat()

        return rootView
    }

    private fun bindBorderMarquee() {
        // Null data counts as disabled: the switch shows off and the config row is hidden.
        mBorderSwitch.isOn = borderMarqueeData?.enabled ?: false
        mBorderMarqueeConfigRow.visibility = if (borderMarqueeData?.enabled ?: false) View.VISIBLE else View.GONE

        mBorderMarqueeConfigRow.setBorderMarqueeData(borderMarqueeData)

        mBorderMarqueeConfigRow.setBorderMarqueeDataChanged { data ->
            onBorderMarqueeChanged(data)
        }

        mBorderSwitch.setOnSwitchStateChangeListener { on ->
            onBorderSwitchChanged(on)
        }
    }

    /**
     * Forwards the row's data without assigning it to borderMarqueeData, so onDestroyView saves
     * whatever that field still holds.
     */
    private fun onBorderMarqueeChanged(borderMarqueeData: BorderMarqueeData) {
        listener?.onBorderMarqueeDataChanged(this, borderMarqueeData)
    }

    private fun onBorderSwitchChanged(on: Boolean) {
        // With null data, no flag is set, but the listener is still called with null and the row
        // visibility still follows the switch.
        borderMarqueeData?.enabled = on
        listener?.onBorderMarqueeDataChanged(this, borderMarqueeData)
        mBorderMarqueeConfigRow.visibility = if (on) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun bindCanvasSize() {
        mCanvasSizeGroup.selectedIndex = canvasSize - 1
        mCanvasSizeGroup.onSegmentedSelected = { index ->
            onCanvasSizeSelected(index)
        }
    }

    private fun onCanvasSizeSelected(index: Int) {
        // For example, segment index 0 gives canvas size 1.
        canvasSize = index + 1
        listener?.onCanvasSizeChanged(this, canvasSize)
    }

    private fun bindLockScreen() {
        mLockScreenSwitch.isOn = LedScreenConfig.getLockScreenType(activity!!) ==
                LedScreenConfig.LockScreenType.ArtText
        mLockScreenSwitch.setOnSwitchStateChangeListener { on ->
            onLockScreenSwitched(on)
        }
    }

    private fun onLockScreenSwitched(on: Boolean) {
        val config = LedScreenConfig
        // Turning the switch off always resets the type to None. The dialog is shown only when it
        // is turned on.
        config.setLockScreenType(activity!!, if (on) LedScreenConfig.LockScreenType.ArtText else LedScreenConfig.LockScreenType.None)
        if (on) {
            config.showLockScreenDialog(activity!!)
        }
    }

    private fun bindScroll() {
        mScrollSwitch.isOn = scrollEnabled
        mScrollSwitch.setOnSwitchStateChangeListener { on ->
            onScrollChanged(on)
        }
    }

    private fun onScrollChanged(on: Boolean) {
        scrollEnabled = on

        listener?.onScrollChanged(this, on)
    }

    private fun bindShowOnFloat() {
        // Starts on when FloatViewManager returns a view for key 2. The handler only tells the
        // listener and does not change FloatViewManager itself.
        mShowOnFloatView.isOn = FloatViewManager.getView(2) != null

        mShowOnFloatView.setOnSwitchStateChangeListener { on ->
            onShowOnFloatChanged(on)
        }
    }

    private fun onShowOnFloatChanged(on: Boolean) {
        listener?.onShowOnFloatChanged(this, on)
    }

    private fun bindSpeed() {
        mSpeedSeekbar.setTitle(String.format("%s %d", getString(
                StringRes.speed), speed))
        // Speed ranges from 0 to 50, matching the value shown in the title.
        mSpeedSeekbar.setMax(50)
        mSpeedSeekbar.setProgress(speed)

        mSpeedSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags are handled, so setProgress above does not trigger a
                // notification. The title follows every move. The listener fires only when the
                // progress differs from the stored speed, so a repeated value is not reported
                // twice.
                if (fromUser) {
                    mSpeedSeekbar.setTitle(String.format("%s %d", getString(StringRes.speed), progress))

                    if (speed != seekBar.progress) {
                        speed = seekBar.progress
                        listener?.onSpeedChanged(this@ArtSettingsFragment, speed)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
    }

    /**
     * Saves the edited border data while the context is still available, before the view is torn
     * down.
     */
    override fun onDestroyView() {
        borderMarqueeData?.let {
            BorderMarqueeData.saveArtScroll(context!!, it)
        }

        super.onDestroyView()
    }

    /**
     * Lets the host switch the float toggle back off. It touches a lateinit row, so it needs the
     * view to have been created.
     */
    fun resetShowOnFloatSwitch() {
        mShowOnFloatView.isOn = false
    }
}
