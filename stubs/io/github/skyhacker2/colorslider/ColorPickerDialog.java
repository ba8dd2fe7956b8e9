/*
 * Stand-in for the colour-picker dialog of the io.github.skyhacker2 colorslider library, which no
 * registry serves. Written from its one caller (ArtBoardActivity): a builder taking the initial
 * colour, a listener, the button tint and a preset palette, whose create() gives the dialog.
 * The dialog shows a preview, the palette as swatches and red/green/blue sliders; OK hands the
 * chosen colour to the listener.
 */
package io.github.skyhacker2.colorslider;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.view.View;

public class ColorPickerDialog {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    public static class Builder {
        private final Context context;
        private int initialColor = Color.WHITE;
        private OnColorSelectedListener listener;
        private Integer buttonColor;
        private int[] palette = new int[0];

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setInitialColor(int color) {
            initialColor = color;
            return this;
        }

        public Builder setOnColorSelectedListener(OnColorSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setButtonColor(int color) {
            buttonColor = color;
            return this;
        }

        public Builder setPalette(int[] colors) {
            palette = colors;
            return this;
        }

        public Dialog create() {
            final int[] color = {initialColor | 0xFF000000};
            float density = context.getResources().getDisplayMetrics().density;
            int pad = (int) (12 * density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);

            final View preview = new View(context);
            preview.setBackgroundColor(color[0]);
            root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * density)));

            final SeekBar[] sliders = new SeekBar[3];
            final Runnable showSliders = new Runnable() {
                @Override
                public void run() {
                    sliders[0].setProgress(Color.red(color[0]));
                    sliders[1].setProgress(Color.green(color[0]));
                    sliders[2].setProgress(Color.blue(color[0]));
                    preview.setBackgroundColor(color[0]);
                }
            };

            // Palette swatches, six to a row.
            LinearLayout row = null;
            for (int i = 0; i < palette.length; i++) {
                if (i % 6 == 0) {
                    row = new LinearLayout(context);
                    root.addView(row);
                }
                final int swatch = palette[i] | 0xFF000000;
                View view = new View(context);
                view.setBackgroundColor(swatch);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        color[0] = swatch;
                        showSliders.run();
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) (32 * density), 1f);
                params.setMargins(pad / 4, pad / 4, pad / 4, pad / 4);
                row.addView(view, params);
            }

            for (int i = 0; i < 3; i++) {
                final int shift = 16 - 8 * i;
                sliders[i] = new SeekBar(context);
                sliders[i].setMax(255);
                sliders[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            color[0] = (color[0] & ~(0xFF << shift)) | (progress << shift);
                            preview.setBackgroundColor(color[0]);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                root.addView(sliders[i]);
            }
            showSliders.run();

            final AlertDialog dialog = new AlertDialog.Builder(context)
                    .setView(root)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (listener != null) {
                                listener.onColorSelected(color[0]);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            if (buttonColor != null) {
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface d) {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(buttonColor);
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(buttonColor);
                    }
                });
            }
            return dialog;
        }
    }
}
