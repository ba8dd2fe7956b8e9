/*
 * Lets the user edit the foreground and background colours of an LED screen, either with three
 * red, green and blue seek bars per colour or by tapping preset buttons. A caller sets ledScreen
 * and colorState, and onCreateView then caches the views. Only when colorState is present does it
 * load the stored colours into the bars and previews and attach the listeners. Each user change is
 * written in turn to the preview text, the LED screen and colorState, so colorState stays the
 * record the bars are reloaded from.
 */
package app.art.settings

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.common.ColorRes
import app.common.LayoutIds
import app.common.ViewIds
import app.priderel.model.LedConfig
import com.symezo.app.ledscreen.views.LEDScreenSurfaceView

class ColorPickerFragment : Fragment() {

    /**
     * The screen that receives each colour change. It must be set before the user touches a bar or
     * preset, because the listeners dereference it with !!.
     */
    var ledScreen: LEDScreenSurfaceView? = null
    /**
     * The shared colour record that seeds the controls and is overwritten on each change. If it is
     * null when the view is created, no control is wired.
     */
    var colorState: LedConfig? = null
    private var foregroundPreview: TextView? = null
    private var backgroundPreview: TextView? = null
    private var foregroundRed: SeekBar? = null
    private var foregroundGreen: SeekBar? = null
    private var foregroundBlue: SeekBar? = null
    private var backgroundRed: SeekBar? = null
    private var backgroundGreen: SeekBar? = null
    private var backgroundBlue: SeekBar? = null
    private var colorButtons: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(LayoutIds.fragmentColorPicker, null, false)
        foregroundPreview = view.findViewById<View>(ViewIds.foregroundPreview) as TextView
        backgroundPreview = view.findViewById<View>(ViewIds.backgroundPreview) as TextView
        foregroundRed = view.findViewById<View>(ViewIds.foregroundRed) as SeekBar
        foregroundGreen = view.findViewById<View>(ViewIds.foregroundGreen) as SeekBar
        foregroundBlue = view.findViewById<View>(ViewIds.foregroundBlue) as SeekBar
        backgroundRed = view.findViewById<View>(ViewIds.backgroundRed) as SeekBar
        backgroundGreen = view.findViewById<View>(ViewIds.backgroundGreen) as SeekBar
        backgroundBlue = view.findViewById<View>(ViewIds.backgroundBlue) as SeekBar
        colorButtons = view.findViewById<View>(ViewIds.colorButtons) as LinearLayout
        // Without colorState the bars keep their layout defaults and get no listeners, so user
        // input on them changes nothing.
        colorState?.let {
            updateBackgroundControls()
            updateForegroundControls()
            bindColorButtons()
        }
        return view
    }

    private fun updateBackgroundControls() {
        // The channels are taken from the stored colour; for example, 0xFF336699 gives red 51,
        // green 102 and blue 153.
        val argbColor = colorState!!.bgColor
        backgroundRed!!.progress = Color.red(argbColor)
        backgroundGreen!!.progress = Color.green(argbColor)
        backgroundBlue!!.progress = Color.blue(argbColor)
        // The preview keeps the stored colour's own alpha, whereas any edit below forces the alpha
        // to 255.
        backgroundPreview!!.setTextColor(argbColor)
        // One listener serves all three bars and rebuilds the colour from all of them, so moving
        // one bar keeps the other two channels as they are.
        val changeListener = object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress changes made in code, such as those made above when a preset refreshes
                // the bars, are ignored here, so only user drags write colours back.
                if (fromUser) {
                    val red = backgroundRed!!.progress
                    val green = backgroundGreen!!.progress
                    val blue = backgroundBlue!!.progress
                    backgroundPreview!!.setTextColor(Color.argb(255, red, green, blue))
                    ledScreen!!.bgColor = Color.argb(255, red, green, blue)
                    colorState!!.bgColor = Color.argb(255, red, green, blue)
                }
            }
        }
        // Calling this again replaces each bar's previous listener instead of adding a second one.
        backgroundRed!!.setOnSeekBarChangeListener(changeListener)
        backgroundGreen!!.setOnSeekBarChangeListener(changeListener)
        backgroundBlue!!.setOnSeekBarChangeListener(changeListener)
    }

    private fun updateForegroundControls() {
        // Follows the background path for the text colour, but writes to foregroundColor on the
        // screen and fontColor in colorState.
        val argbColor = colorState!!.fontColor
        foregroundRed!!.progress = Color.red(argbColor)
        foregroundGreen!!.progress = Color.green(argbColor)
        foregroundBlue!!.progress = Color.blue(argbColor)
        foregroundPreview!!.setTextColor(argbColor)
        val changeListener = object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    val red = foregroundRed!!.progress
                    val green = foregroundGreen!!.progress
                    val blue = foregroundBlue!!.progress
                    foregroundPreview!!.setTextColor(Color.argb(255, red, green, blue))
                    ledScreen!!.foregroundColor = Color.argb(255, red, green, blue)
                    colorState!!.fontColor = Color.argb(255, red, green, blue)
                }
            }
        }
        foregroundRed!!.setOnSeekBarChangeListener(changeListener)
        foregroundGreen!!.setOnSeekBarChangeListener(changeListener)
        foregroundBlue!!.setOnSeekBarChangeListener(changeListener)
    }

    private fun bindColorButtons() {
        val onClickListener = View.OnClickListener { v -> onColorButtonClick(this, v) }
        // Only direct children of colorButtons get the listener; views nested deeper are not
        // bound.
        for (i in 0 until colorButtons!!.childCount) {
            colorButtons!!.getChildAt(i).setOnClickListener(onClickListener)
        }
    }

    // Applies the preset foreground/background pair of the clicked button.
    private fun onColorButtonClick(colorPickerFragment: ColorPickerFragment, view: View) {
        // An id that matches no preset leaves colorState unchanged, but the controls are still
        // reloaded and the screen is given its current colours again.
        val viewId = view.id
        when {
            viewId == ViewIds.colorPreset1 -> {
                colorState!!.fontColor = resources.getColor(ColorRes.preset1Foreground)
                colorState!!.bgColor = resources.getColor(ColorRes.preset1Background)
            }
            viewId == ViewIds.colorPreset2 -> {
                colorState!!.fontColor = resources.getColor(ColorRes.preset2Foreground)
                colorState!!.bgColor = resources.getColor(ColorRes.preset2Background)
            }
            viewId == ViewIds.colorPreset3 -> {
                colorState!!.fontColor = resources.getColor(ColorRes.preset3Foreground)
                colorState!!.bgColor = resources.getColor(ColorRes.preset3Background)
            }
            viewId == ViewIds.colorPreset4 -> {
                colorState!!.fontColor = resources.getColor(ColorRes.preset4Foreground)
                colorState!!.bgColor = resources.getColor(ColorRes.preset4Background)
            }
            viewId == ViewIds.colorPreset5 -> {
                colorState!!.fontColor = resources.getColor(ColorRes.preset5Foreground)
                colorState!!.bgColor = resources.getColor(ColorRes.preset5Background)
            }
            viewId == ViewIds.colorPreset6 -> {
                colorState!!.fontColor = resources.getColor(ColorRes.preset6Foreground)
                colorState!!.bgColor = resources.getColor(ColorRes.preset6Background)
            }
        }
        // The reload sets each bar's progress while the old listeners are still attached, which
        // the fromUser check makes harmless, and then it installs fresh listeners.
        updateForegroundControls()
        updateBackgroundControls()
        // The screen is set directly here because progress changes made in code never reach the
        // listeners' write path.
        ledScreen!!.foregroundColor = colorState!!.fontColor
        ledScreen!!.bgColor = colorState!!.bgColor
    }
}
