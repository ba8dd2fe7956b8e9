/*
 * Binds a frame whose three children, a button, an icon and a label, must all be present. Other
 * bindings in this package call bind on a nested view to fill their controls field, and instances
 * come only from bind on an existing view.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import app.common.ViewIds;

/**
 * View binding for a FrameLayout with an {@link ImageButton}, an {@link ImageView}
 * and a label.
 */
public final class ButtonBarBinding {
    private final FrameLayout root;

    public final ImageButton button;

    public final ImageView icon;

    public final TextView label;

    private ButtonBarBinding(FrameLayout root, ImageButton button, ImageView icon, TextView label) {
        this.root = root;
        this.button = button;
        this.icon = icon;
        this.label = label;
    }

    public FrameLayout getRoot() {
        return root;
    }

    public static ButtonBarBinding bind(View view) {
        // id is reassigned before each lookup, so when a nested if fails the exception names the
        // absent child; for example, a missing icon leaves id = ViewIds.barIcon.
        int id = ViewIds.imageButton;
        ImageButton button = ViewBindings.findChildViewById(view, id);
        if (button != null) {
            id = ViewIds.barIcon;
            ImageView icon = ViewBindings.findChildViewById(view, id);
            if (icon != null) {
                id = ViewIds.labelText;
                TextView label = ViewBindings.findChildViewById(view, id);
                if (label != null) {
                    // The cast requires the passed view to be a FrameLayout; any other type throws
                    // ClassCastException even after all three children were found.
                    return new ButtonBarBinding((FrameLayout) view, button, icon, label);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
                view.getResources().getResourceName(id)));
    }
}
