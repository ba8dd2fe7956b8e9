/*
 * Stand-in for the ColorSelector of the io.github.skyhacker2 colorslider library, which no registry
 * serves. Written from this app's callers: a row of preset swatches and a hue slider. A tap on a
 * swatch or a move of the slider by the user sets the colour and tells the listener.
 */
package io.github.skyhacker2.colorslider;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorSelector extends LinearLayout {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final LinearLayout presets;
    private final SeekBar hueBar;
    private OnColorChangedListener listener;
    private int color = Color.WHITE;

    public ColorSelector(Context context) {
        this(context, null);
    }

    public ColorSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        presets = new LinearLayout(context);
        scroll.addView(presets);
        addView(scroll);
        hueBar = new SeekBar(context);
        hueBar.setMax(360);
        hueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    pick(Color.HSVToColor(new float[]{progress, 1f, 1f}));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        addView(hueBar);
    }

    public void setPresetColors(int[] colors) {
        presets.removeAllViews();
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        for (final int c : colors) {
            ColorView view = new ColorView(getContext());
            view.setColor(c);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(c);
                }
            });
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 6, size / 6, size / 6, size / 6);
            presets.addView(view, params);
        }
        setColor(color);
    }

    public int getColor() {
        return color;
    }

    /** Shows the colour without telling the listener. */
    public void setColor(int color) {
        this.color = color;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hueBar.setProgress((int) hsv[0]);
        for (int i = 0; i < presets.getChildCount(); i++) {
            ColorView view = (ColorView) presets.getChildAt(i);
            view.setSelected(view.getColor() == color);
        }
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    private void pick(int color) {
        setColor(color);
        if (listener != null) {
            listener.onColorChanged(color);
        }
    }
}
