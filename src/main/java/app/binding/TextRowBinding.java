/*
 * Binds a row with a title, a nested button bar, a button and three text views: subtitle, detail
 * and note. bind checks them in that order with nested ifs and binds the bar through
 * ButtonBarBinding.bind as soon as it is found. It throws with the resource name of the first
 * missing view. The inflate overloads create the layout and pass its root to bind.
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
 * View binding for a LinearLayout containing a title {@link TextView}, a
 * {@link ButtonBarBinding}, an action {@link Button} and three more text views.
 */
public final class TextRowBinding {
    /**
     * root is the view handed to bind, exposed as a LinearLayout through getRoot.
     */
    private final LinearLayout root;

    public final TextView title;

    public final ButtonBarBinding controls;

    public final Button button;

    public final TextView subtitle;

    public final TextView detail;

    public final TextView note;

    private TextRowBinding(LinearLayout root, TextView title,
                           ButtonBarBinding controls, Button button,
                           TextView subtitle, TextView detail, TextView note) {
        this.root = root;
        this.title = title;
        this.controls = controls;
        this.button = button;
        this.subtitle = subtitle;
        this.detail = detail;
        this.note = note;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static TextRowBinding bind(View view) {
        // id is overwritten just before each lookup; if, say, detail is missing, the nested ifs
        // fall through with id = ViewIds.detailText, and that name goes into the message.
        int id = ViewIds.rowTitle;
        TextView title = ViewBindings.findChildViewById(view, id);
        if (title != null) {
            id = ViewIds.buttonBar;
            View barRoot = ViewBindings.findChildViewById(view, id);
            if (barRoot != null) {
                // A failure inside the bar throws here with the bar child's ID, so the button and
                // the three text views are never searched.
                ButtonBarBinding controls = ButtonBarBinding.bind(barRoot);
                id = ViewIds.rowButton;
                Button button = ViewBindings.findChildViewById(view, id);
                if (button != null) {
                    id = ViewIds.subtitleText;
                    TextView subtitle = ViewBindings.findChildViewById(view, id);
                    if (subtitle != null) {
                        id = ViewIds.detailText;
                        TextView detail = ViewBindings.findChildViewById(view, id);
                        if (detail != null) {
                            id = ViewIds.noteText;
                            TextView note = ViewBindings.findChildViewById(view, id);
                            if (note != null) {
                                // By this point all six children have been found; the cast still
                                // requires the bound view to be a LinearLayout.
                                return new TextRowBinding(
                                        (LinearLayout) view,
                                        title, controls, button,
                                        subtitle, detail, note);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
                view.getResources().getResourceName(id)));
    }

    public static TextRowBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static TextRowBinding inflate(LayoutInflater inflater,
                                         ViewGroup parent,
                                         boolean attachToParent) {
        // attachToRoot false makes inflate return the row root, with the parent used only for
        // layout params.
        View root = inflater.inflate(LayoutIds.textRow, parent, false);
        // A true attachToParent requires a non-null parent; addView happens before bind, so a bind
        // failure leaves the root attached.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
