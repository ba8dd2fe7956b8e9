package com.symezo.app.ledscreen

import android.widget.SeekBar

import app.priderel.model.FloatViewData

import kotlin.jvm.internal.Ref

/**
 * User-driven progress becomes the font alpha and is saved and broadcast. Programmatic setProgress
 * calls are ignored, so they don't rewrite saved data.
 */
class SettingSeekListener(val ref : Ref.ObjectRef<FloatViewData>, val activity : TextScrollActivity) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            ref.element.setFontAlpha(progress)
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
 * User-driven progress becomes the background alpha and is saved and broadcast. Programmatic
 * setProgress calls are ignored.
 */
class ValueSeekListener(val ref : Ref.ObjectRef<FloatViewData>, val activity : TextScrollActivity) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            ref.element.setBgAlpha(progress)
            ref.element.save(activity)
            TextScrollActivity.notifyTextScrollChanged(activity)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
