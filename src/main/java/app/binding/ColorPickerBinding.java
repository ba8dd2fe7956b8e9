/*
 * Binds a frame layout that holds an image button, a color selector and a done button. The inflate
 * overloads create the layout and pass its root to bind, which checks the three children in that
 * order. The first child found missing ends the search, and its resource name goes into the thrown
 * exception.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.viewbinding.ViewBindings;

import app.common.LayoutIds;
import app.common.ViewIds;

import io.github.skyhacker2.colorslider.ColorSelector;

/**
 * View binding for a FrameLayout with an {@link ImageButton}, a {@link ColorSelector},
 * and a {@link Button}.
 */
public final class ColorPickerBinding {
    private final FrameLayout root;

    public final ImageButton button;

    public final ColorSelector colorSelector;

    public final Button doneButton;

    private ColorPickerBinding(FrameLayout root, ImageButton button, ColorSelector colorSelector, Button doneButton) {
        this.root = root;
        this.button = button;
        this.colorSelector = colorSelector;
        this.doneButton = doneButton;
    }

    public FrameLayout getRoot() {
        return root;
    }

    public static ColorPickerBinding bind(View view) {
        // This image button ID is the one ButtonBarBinding also looks for, but here it is searched
        // directly under this frame rather than inside a nested bar.
        int id = ViewIds.imageButton;
        ImageButton button = ViewBindings.findChildViewById(view, id);
        if (button != null) {
            id = ViewIds.colorSelector;
            ColorSelector colorSelector = ViewBindings.findChildViewById(view, id);
            if (colorSelector != null) {
                // The actionButton view is bound as doneButton here, while ButtonFrameBinding
                // binds the same ID as its button.
                id = ViewIds.actionButton;
                Button doneButton = ViewBindings.findChildViewById(view, id);
                if (doneButton != null) {
                    // The cast throws ClassCastException if the bound view is not a FrameLayout,
                    // even when all three children exist.
                    return new ColorPickerBinding((FrameLayout) view, button, colorSelector, doneButton);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
                view.getResources().getResourceName(id)));
    }

    public static ColorPickerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ColorPickerBinding inflate(LayoutInflater inflater, android.view.ViewGroup parent,
                                             boolean attachToParent) {
        // Inflated with attachToRoot false so the returned view is the picker root; a given parent
        // only supplies layout params until the optional addView.
        View root = inflater.inflate(LayoutIds.colorPicker, parent, false);
        // A true attachToParent requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
