/*
 * Lets the user edit the scrolling-text settings while a live preview shows them. It also controls
 * the border marquee, the text lock screen and a floating window that shows the same text. Each
 * control is bound by a small helper that sets the control's initial value. On a user change, the
 * helper writes the TextScrollData field and calls changed(), which saves the data, reloads the
 * preview and pushes the saved data to the floating window. The border marquee and the floating
 * window alphas are stored separately and saved by their own code. FLOAT_VIEW_ID ties this screen,
 * the companion's notifier and FloatViewManager to the same window.
 */
package com.symezo.app.ledscreen

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import app.common.EdgeToEdgeActivity
import app.priderel.gradient.DialogHelper
import app.priderel.model.BorderMarqueeData
import app.priderel.model.DataId
import app.priderel.model.FloatViewData
import app.priderel.model.TextScrollData
import com.symezo.app.ledscreen.LedScreenConfig.LockScreenType
import com.symezo.app.ledscreen.views.TextScrollView
import com.symezo.app.ledscreen.views.widget.BorderMarqueeConfigRow
import com.symezo.app.ledscreen.views.widget.ColorSelectionRow
import com.symezo.app.ledscreen.views.widget.SeekBarRow
import com.symezo.app.ledscreen.views.widget.SwitchRow
import com.symezo.app.ledscreen.views.widget.TextSegmentedControlRow
import com.symezo.app.ledscreen.views.widget.TwoColorSelectionRow
import floatview.FloatView
import floatview.FloatViewManager

import kotlin.jvm.internal.Ref

/**
 * Both alpha listeners share one Ref, so each change saves the same FloatViewData object and keeps
 * the other alpha's latest value instead of overwriting it with a stale copy. Only moves made by
 * the user are saved; setProgress from code is ignored.
 */
class FontAlphaSeekListener(val ref : Ref.ObjectRef<FloatViewData>, val activity : TextScrollActivity) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            ref.element.fontAlpha = progress
            ref.element.save(activity)
            TextScrollActivity.notifyTextScrollChanged(activity)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}

/**
 * Works like FontAlphaSeekListener, for the background alpha, and writes through the same shared
 * Ref.
 */
class BgAlphaSeekListener(val ref : Ref.ObjectRef<FloatViewData>, val activity : TextScrollActivity) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            ref.element.bgAlpha = progress
            ref.element.save(activity)
            TextScrollActivity.notifyTextScrollChanged(activity)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}

/**
 * Settings screen for the text scroll: a preview that plays it full screen when tapped, a row for
 * each TextScrollData field, the border marquee, the Text lock screen and the text floating window.
 * Every change is saved at once, so the player and the lock screen load the latest data.
 */
class TextScrollActivity : EdgeToEdgeActivity() {

    /**
     * Edited in place by every row and saved in changed(); the preview never holds this object.
     */
    private lateinit var data: TextScrollData
    private lateinit var borderData: BorderMarqueeData
    private lateinit var preview: TextScrollView
    private lateinit var floatSwitch: SwitchRow
    /**
     * The two floating window alpha rows, hidden whenever the window is off.
     */
    private lateinit var alphaRows: List<View>

    /** The user closed the window: the switch and the alpha rows follow. */
    private val floatListener = FloatView.Listener {
        floatSwitch.isOn = false
        alphaRows.forEach { show(it, false) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.text_scroll)
        handleWindowInsetsById(R.id.rootLayout)
        data = TextScrollData.load(this)
        borderData = BorderMarqueeData.loadTextScroll(this)
        preview = findViewById(R.id.textScrollView)
        preview.textScrollData = TextScrollData.load(this)
        preview.borderMarqueeData = borderData
        preview.setOnClickListener { play() }

        val edit = findViewById<EditText>(R.id.textEdit)
        edit.setText(data.text)
        // Every edit is saved at once, so each keystroke also reloads the preview and refreshes
        // the floating window.
        edit.doAfterTextChanged { data.text = it.toString(); changed() }
        // Speed is a share of the view width per frame: progress 9 is the default 0.01.
        seek(R.id.speedSeekBar, 49, Math.round(data.speed * 1000) - 1) { data.speed = (it + 1) / 1000f }
        segments(R.id.directionGroup, data.direction) { data.direction = it }
        colorRow(R.id.fontColorRow, data.fontColor) { data.fontColor = it }
        colorRow(R.id.bgColorRow, data.bgColor) { data.bgColor = it }
        segments(R.id.brushGroup, data.brush) { data.brush = it }
        switch(R.id.flashSwitch, data.flash) { data.flash = it }
        // minFontSize (30) and maxFontSize (100) are the smallest and largest font sizes.
        seek(R.id.fontSizeSeekBar, TextScrollData.maxFontSize - TextScrollData.minFontSize,
            data.fontSize - TextScrollData.minFontSize) { data.fontSize = TextScrollData.minFontSize + it }
        // Progress is an index into changeColorIntervalSteps, from 0 to size - 1, so only the
        // listed intervals can be chosen.
        val intervalRow = seek(R.id.changeColorIntervalSeekBar, TextScrollData.changeColorIntervalSteps.size - 1,
            data.getChangeColorIntervalIndex()) { data.changeColorInterval = TextScrollData.changeColorIntervalSteps[it] }
        // Rows that a switch shows or hides must exist before the switch is bound, which is why
        // intervalRow is made first.
        switch(R.id.changeColorSwitch, data.changeColorEnable, intervalRow) { data.changeColorEnable = it }

        val gradientColors = findViewById<TwoColorSelectionRow>(R.id.gradientColorRow)
        gradientColors.color1 = data.startColor
        gradientColors.color2 = data.endColor
        gradientColors.onColor1Changed = { data.startColor = it; changed() }
        gradientColors.onColor2Changed = { data.endColor = it; changed() }
        // Segment 0 is the long hue path.
        val gradientDirection = segments(R.id.gradientDirectionGroup, if (data.isLongGradient) 0 else 1) {
            data.isLongGradient = it == 0
        }
        // The two gradient colours and the direction row show only while the gradient is on.
        switch(R.id.gradientSwitch, data.isGradient, gradientColors, gradientDirection) { data.isGradient = it }
        // A row changes after at least one pass.
        val rowInterval = seek(R.id.changeRowIntervalSeekBar, 9, data.changeRowInterval - 1) {
            // Progress 0 to 9 maps to intervals 1 to 10.
            data.changeRowInterval = it + 1
        }
        switch(R.id.singleRowSwitch, data.singleRow, rowInterval) { data.singleRow = it }
        // Font weight is stored as the raw progress, from 0 to 100.
        seek(R.id.fontWeightSeekBar, 100, data.fontWeight) { data.fontWeight = it }
        switch(R.id.outlineSwitch, data.isFontOutline) { data.isFontOutline = it }
        switch(R.id.italicSwitch, data.isItalic) { data.isItalic = it }

        // bindFloatWindow fills floatSwitch and alphaRows, both of which floatListener reads.
        bindBorderMarquee()
        bindLockScreen()
        bindFloatWindow()
    }

    /**
     * Border changes go through saveBorder instead of changed(). They are stored as
     * BorderMarqueeData and do not resave the text data.
     */
    private fun bindBorderMarquee() {
        val configRow = findViewById<BorderMarqueeConfigRow>(R.id.borderMarqueeConfigRow)
        configRow.setBorderMarqueeData(borderData)
        configRow.setBorderMarqueeDataChanged { saveBorder() }
        bindSwitch(R.id.borderSwitch, borderData.enabled, configRow) {
            borderData.enabled = it
            saveBorder()
        }
    }

    private fun saveBorder() {
        BorderMarqueeData.saveTextScroll(this, borderData)
        // The preview receives borderData itself, not a reloaded copy.
        preview.borderMarqueeData = borderData
    }

    private fun bindLockScreen() {
        // The switch shows as on only when the lock screen type is Text. Turning it off sets None;
        // turning it on sets Text and opens the lock screen dialog.
        bindSwitch(R.id.lockScreenSwitch, LedScreenConfig.getLockScreenType(this) == LockScreenType.Text) {
            LedScreenConfig.setLockScreenType(this, if (it) LockScreenType.Text else LockScreenType.None)
            if (it) {
                LedScreenConfig.showLockScreenDialog(this)
            }
        }
    }

    private fun bindFloatWindow() {
        // FloatViewData is loaded once into the Ref that both alpha listeners share.
        val ref = Ref.ObjectRef<FloatViewData>()
        ref.element = FloatViewData.load(this, DataId.TextDataId())
        val fontAlpha = findViewById<SeekBarRow>(R.id.floatViewFontAlphaSeekBar)
        fontAlpha.setMax(255)
        fontAlpha.setProgress(ref.element.fontAlpha)
        fontAlpha.setOnSeekBarChangeListener(FontAlphaSeekListener(ref, this))
        val bgAlpha = findViewById<SeekBarRow>(R.id.floatViewBgAlphaSeekBar)
        bgAlpha.setMax(255)
        bgAlpha.setProgress(ref.element.bgAlpha)
        bgAlpha.setOnSeekBarChangeListener(BgAlphaSeekListener(ref, this))
        alphaRows = listOf(fontAlpha, bgAlpha)
        // A window that already exists turns the switch on and receives floatListener, so closing
        // it from the window updates this screen.
        val window = FloatViewManager.getView(FLOAT_VIEW_ID)
        window?.addListener(floatListener)
        floatSwitch = bindSwitch(R.id.floatViewSwitch, window != null, fontAlpha, bgAlpha) {
            // Turning the switch off hides the window, if one exists.
            if (it) showFloatWindow() else FloatViewManager.getView(FLOAT_VIEW_ID)?.hide()
        }
    }

    /**
     * Without the overlay permission this only asks for it. With the permission, the window with
     * FLOAT_VIEW_ID is reused or created, given floatListener and a new TextScrollView.
     * notifyTextScrollChanged then loads the saved data and alphas into that view.
     */
    private fun showFloatWindow() {
        if (!Settings.canDrawOverlays(this)) {
            // The permission screen returns to onActivityResult, which tries again.
            AlertDialog.Builder(this)
                .setMessage(R.string.overlay_permission_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.open_settings) { _, _ ->
                    startActivityForResult(
                        Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")), 0
                    )
                }
                .show()
            return
        }
        val window = FloatViewManager.getView(FLOAT_VIEW_ID) ?: FloatViewManager.createView(FLOAT_VIEW_ID, this)
        window.addListener(floatListener)
        // At x 0, y 300, as wide as the preview and half its height.
        window.show(TextScrollView(this), 0, 300, preview.width, preview.height / 2)
        notifyTextScrollChanged(this)
        // The window stays shown without VIP access. The dialog only informs, and onPause hides
        // the window when the user leaves the screen.
        if (!LedScreenConfig.hasVipAccess(this)) {
            DialogHelper.showUnlockDialog(this, getString(R.string.float_window_locked))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 0 is the overlay permission screen. The result code is ignored because
        // showFloatWindow checks the permission again and asks once more if it is still missing.
        if (requestCode == 0) {
            showFloatWindow()
        }
    }

    /** Plays the saved data full screen; a border marquee without VIP access ends in the unlock dialog. */
    private fun play() {
        if (borderData.enabled && !LedScreenConfig.hasVipAccess(this)) {
            DialogHelper.showUnlockDialog(this, getString(R.string.border_marquee_locked))
            return
        }
        startActivity(Intent(this, TextScrollPlayActivity::class.java))
    }

    /**
     * Saves the data and hands the preview a fresh copy: the view's colour cycle writes the font
     * colour into its own data, which must not reach the saved one.
     */
    private fun changed() {
        data.save(this)
        preview.textScrollData = TextScrollData.load(this)
        // Saving must come first, because notifyTextScrollChanged reads the stored data rather
        // than this object.
        notifyTextScrollChanged(this)
    }

    override fun onPause() {
        super.onPause()
        // Without VIP access the floating window does not outlive this screen.
        if (!LedScreenConfig.hasVipAccess(this)) {
            FloatViewManager.getView(FLOAT_VIEW_ID)?.hide()
        }
    }

    override fun onDestroy() {
        // Removing the listener stops the window from calling back into this screen's views after
        // the screen is gone.
        FloatViewManager.getView(FLOAT_VIEW_ID)?.removeListener(floatListener)
        super.onDestroy()
    }

    private fun show(view: View, on: Boolean) {
        // GONE also frees the row's space in the layout.
        view.visibility = if (on) View.VISIBLE else View.GONE
    }

    /** A switch row whose dependent rows show only while it is on. */
    private fun bindSwitch(id: Int, on: Boolean, vararg rows: View, set: (Boolean) -> Unit): SwitchRow {
        val row = findViewById<SwitchRow>(id)
        // The initial state and visibility are set before the listener is attached. On a change,
        // set runs first and the rows follow.
        row.isOn = on
        rows.forEach { show(it, on) }
        row.setOnSwitchStateChangeListener { isOn ->
            set(isOn)
            rows.forEach { show(it, isOn) }
        }
        return row
    }

    /**
     * Only the TextScrollData switches use this, since it adds changed(). The border, lock screen
     * and floating window switches call bindSwitch directly.
     */
    private fun switch(id: Int, on: Boolean, vararg rows: View, set: (Boolean) -> Unit) =
        bindSwitch(id, on, *rows) { set(it); changed() }

    private fun seek(id: Int, max: Int, progress: Int, set: (Int) -> Unit): SeekBarRow {
        val row = findViewById<SeekBarRow>(id)
        row.setMax(max)
        row.setProgress(progress)
        row.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user moves are saved. The initial setProgress above is made before the
                // listener is attached, so it never triggers a save.
                if (fromUser) {
                    set(progress)
                    changed()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        return row
    }

    private fun segments(id: Int, index: Int, set: (Int) -> Unit): TextSegmentedControlRow {
        val row = findViewById<TextSegmentedControlRow>(id)
        row.selectedIndex = index
        // The callback is assigned after the initial index, so setting that index does not reach
        // set or changed().
        row.onSegmentedSelected = { set(it); changed() }
        return row
    }

    private fun colorRow(id: Int, color: Int, set: (Int) -> Unit) {
        val row = findViewById<ColorSelectionRow>(id)
        row.setColor(color)
        // As in segments, the callback is assigned after the initial colour, so the initial value
        // is not saved again.
        row.onColorChanged = { set(it); changed() }
    }

    companion object {
        /** FloatViewManager id of the text window. */
        const val FLOAT_VIEW_ID = 1

        /** Pushes the saved data and the window's alphas to the text floating window, if it shows. */
        fun notifyTextScrollChanged(activity: TextScrollActivity) {
            // Returns when no window with FLOAT_VIEW_ID exists or the window has no content view.
            val view = FloatViewManager.getView(FLOAT_VIEW_ID)?.contentView as TextScrollView? ?: return
            // The data is read from storage, so callers must save before calling this.
            view.textScrollData = TextScrollData.load(activity)
            // The alphas come from the FloatViewData saved under the text id; the alpha listeners
            // save it before calling this.
            val floatViewData = FloatViewData.load(activity, DataId.TextDataId())
            view.fontAlpha = floatViewData.fontAlpha
            view.bgAlpha = floatViewData.bgAlpha
        }
    }
}
