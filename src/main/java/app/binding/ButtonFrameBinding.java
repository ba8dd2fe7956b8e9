/*
 * Binds a linear layout that holds an action button, a nested button bar and a footer frame;
 * inflate creates the layout and hands its root to bind. Lookups run in that order, and the first
 * missing view throws an exception that names its ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import app.common.LayoutIds;
import app.common.ViewIds;

/**
 * View binding for a LinearLayout containing a {@link Button}, a
 * {@link ButtonBarBinding}, and a {@link FrameLayout}.
 */
public final class ButtonFrameBinding {
    private final LinearLayout root;

    public final Button button;

    public final ButtonBarBinding controls;

    public final FrameLayout frame;

    private ButtonFrameBinding(LinearLayout root, Button button, ButtonBarBinding controls, FrameLayout frame) {
        this.root = root;
        this.button = button;
        this.controls = controls;
        this.frame = frame;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static ButtonFrameBinding bind(View view) {
        int id = ViewIds.actionButton;
        Button button = ViewBindings.findChildViewById(view, id);
        if (button != null) {
            id = ViewIds.buttonBar;
            // The bar is found as a plain View and passed to ButtonBarBinding.bind, which searches
            // only inside it and throws its own error if one of its three children is absent,
            // before the footer is looked up.
            View buttonBarView = ViewBindings.findChildViewById(view, id);
            if (buttonBarView != null) {
                ButtonBarBinding controls = ButtonBarBinding.bind(buttonBarView);
                id = ViewIds.footer;
                FrameLayout frameLayout = ViewBindings.findChildViewById(view, id);
                if (frameLayout != null) {
                    // view must be a LinearLayout for this cast to succeed.
                    return new ButtonFrameBinding((LinearLayout) view, button, controls, frameLayout);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
                view.getResources().getResourceName(id)));
    }

    public static ButtonFrameBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ButtonFrameBinding inflate(LayoutInflater inflater,
                                         android.view.ViewGroup parent,
                                         boolean attachToParent) {
        // Passing the parent with attachToRoot false lets the parent shape the root's layout
        // params while inflate still returns the new root.
        View root = inflater.inflate(LayoutIds.buttonFrame, parent, false);
        // A true attachToParent needs a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
