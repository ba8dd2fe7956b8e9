/*
 * Binds a row with a label, a nested button bar and a button; inflate creates the layout and
 * passes its root to bind. bind finds the label, then the bar, binds the bar through
 * ButtonBarBinding.bind, and then finds the button. Any missing view throws an exception carrying
 * its resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import app.common.LayoutIds;
import app.common.ViewIds;

/**
 * View binding for a LinearLayout containing a label {@link TextView}, a
 * {@link ButtonBarBinding}, and an action {@link Button}.
 */
public final class LabelButtonBinding {
    private final LinearLayout root;

    public final TextView label;

    public final ButtonBarBinding controls;

    public final Button button;

    private LabelButtonBinding(LinearLayout root, TextView label, ButtonBarBinding controls, Button button) {
        this.root = root;
        this.label = label;
        this.controls = controls;
        this.button = button;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static LabelButtonBinding bind(View view) {
        // id is set before each lookup, so, for example, a missing button leaves id =
        // ViewIds.labelButton for the message.
        int id = ViewIds.rowLabel;
        TextView label = ViewBindings.findChildViewById(view, id);
        if (label != null) {
            id = ViewIds.buttonBar;
            View buttonBarView = ViewBindings.findChildViewById(view, id);
            if (buttonBarView != null) {
                // This nested bind searches only inside the bar and throws with its own missing
                // child, before the button below is looked up.
                ButtonBarBinding controls = ButtonBarBinding.bind(buttonBarView);
                id = ViewIds.labelButton;
                Button button = ViewBindings.findChildViewById(view, id);
                if (button != null) {
                    // The cast requires the bound view to be a LinearLayout.
                    return new LabelButtonBinding((LinearLayout) view, label, controls, button);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
                view.getResources().getResourceName(id)));
    }

    public static LabelButtonBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LabelButtonBinding inflate(LayoutInflater inflater,
                                         android.view.ViewGroup parent,
                                         boolean attachToParent) {
        // Inflating with attachToRoot false returns the row root; the parent, if any, only
        // supplies its layout params.
        View root = inflater.inflate(LayoutIds.labelButton, parent, false);
        // A true attachToParent requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
