package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.viewbinding.ViewBindings;

import app.common.LayoutIds;
import app.common.ViewIds;

/**
 * Binding for the seek-bar row: a FrameLayout holding seekBar (SeekBar).
 */
public final class SeekBarRowBinding {
    private final FrameLayout root;

    public final SeekBar seekBar;

    private SeekBarRowBinding(FrameLayout root, SeekBar seekBar) {
        this.root = root;
        this.seekBar = seekBar;
    }

    public FrameLayout getRoot() {
        return root;
    }

    public static SeekBarRowBinding bind(View view) {
        SeekBar seekBar = ViewBindings.findChildViewById(view, ViewIds.seekBar);
        if (seekBar != null) {
            return new SeekBarRowBinding((FrameLayout) view, seekBar);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
                view.getResources().getResourceName(ViewIds.seekBar)));
    }

    public static SeekBarRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.seekBarRow, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
