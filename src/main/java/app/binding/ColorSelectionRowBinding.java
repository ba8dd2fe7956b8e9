package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBindings;

import app.common.LayoutIds;
import app.common.ViewIds;

import io.github.skyhacker2.colorslider.ColorView;

/**
 * Binding for the colour selection row: a FrameLayout holding colorView (ColorView).
 */
public final class ColorSelectionRowBinding {
    private final FrameLayout root;

    public final ColorView colorView;

    private ColorSelectionRowBinding(FrameLayout root, ColorView colorView) {
        this.root = root;
        this.colorView = colorView;
    }

    public FrameLayout getRoot() {
        return root;
    }

    public static ColorSelectionRowBinding bind(View view) {
        ColorView colorView = ViewBindings.findChildViewById(view, ViewIds.colorView);
        if (colorView != null) {
            return new ColorSelectionRowBinding((FrameLayout) view, colorView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
                view.getResources().getResourceName(ViewIds.colorView)));
    }

    public static ColorSelectionRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.colorSelectionRow, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
