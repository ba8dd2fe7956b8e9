/*
 * Binds a device item row made of a checkbox, a title, a nested button bar, three buttons, a
 * frame, a container, a progress bar, an image, a status text and a footer layout. bind checks
 * these in that order. For the bar, it hands the found view to ButtonBarBinding.bind, which must
 * succeed before the remaining views are searched. The inflate overloads create the layout and
 * pass its root to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import app.common.LayoutIds;
import app.common.ViewIds;

public final class DeviceItemBinding {
    /**
     * root is the view given to bind; getRoot returns it typed as a LinearLayout.
     */
    private final LinearLayout root;

    public final CheckBox checkBox;
    public final TextView title;
    /**
     * controls is itself a binding, so the bar's button, icon and label are reached through it
     * rather than as direct fields here.
     */
    public final ButtonBarBinding controls;
    public final Button buttonPrimary;
    public final FrameLayout frame;
    public final Button buttonSecondary;
    public final LinearLayout container;
    public final ProgressBar progress;
    public final ImageView image;
    public final Button buttonTertiary;
    public final TextView status;
    public final LinearLayout footerLayout;

    private DeviceItemBinding(LinearLayout root, CheckBox checkBox, TextView title, ButtonBarBinding controls, Button buttonPrimary, FrameLayout frame, Button buttonSecondary, LinearLayout container, ProgressBar progress, ImageView image, Button buttonTertiary, TextView status, LinearLayout footerLayout) {
        this.root = root;
        this.checkBox = checkBox;
        this.title = title;
        this.controls = controls;
        this.buttonPrimary = buttonPrimary;
        this.frame = frame;
        this.buttonSecondary = buttonSecondary;
        this.container = container;
        this.progress = progress;
        this.image = image;
        this.buttonTertiary = buttonTertiary;
        this.status = status;
        this.footerLayout = footerLayout;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static DeviceItemBinding bind(View view) {
        // id holds the last looked-up view, so the error names the missing one
        int id;
        CheckBox checkBox;
        TextView title;
        Button buttonPrimary;
        FrameLayout frame;
        Button buttonSecondary;
        LinearLayout container;
        ProgressBar progress;
        ImageView image;
        Button buttonTertiary;
        TextView status;
        LinearLayout footerLayout;
        // The bar is held as a plain View because it is only a lookup result to hand on to
        // ButtonBarBinding.bind.
        View controlsView;
        checkBox = ViewBindings.findChildViewById(view, id = ViewIds.checkBox);
        // The first && chain stops at the bar so that the bar can be bound in between; the
        // remaining lookups form a second chain.
        if (checkBox != null &&
                (title = ViewBindings.findChildViewById(view, id = ViewIds.itemTitle)) != null &&
                (controlsView = ViewBindings.findChildViewById(view, id = ViewIds.buttonBar)) != null) {
            // If the bar lacks one of its own children, this call throws with that child's ID and
            // the second chain never runs; for example, a missing bar icon is reported even when
            // primaryButton is also missing.
            ButtonBarBinding controls = ButtonBarBinding.bind(controlsView);
            // id is reassigned inside each test, so a miss in this chain names the first null
            // lookup, for example ViewIds.progressBar. The footer ID here binds a LinearLayout,
            // while ButtonFrameBinding binds the same ID as a FrameLayout.
            if ((buttonPrimary = ViewBindings.findChildViewById(view, id = ViewIds.primaryButton)) != null &&
                    (frame = ViewBindings.findChildViewById(view, id = ViewIds.itemFrame)) != null &&
                    (buttonSecondary = ViewBindings.findChildViewById(view, id = ViewIds.secondaryButton)) != null &&
                    (container = ViewBindings.findChildViewById(view, id = ViewIds.itemContainer)) != null &&
                    (progress = ViewBindings.findChildViewById(view, id = ViewIds.progressBar)) != null &&
                    (image = ViewBindings.findChildViewById(view, id = ViewIds.itemImage)) != null &&
                    (buttonTertiary = ViewBindings.findChildViewById(view, id = ViewIds.tertiaryButton)) != null &&
                    (status = ViewBindings.findChildViewById(view, id = ViewIds.statusText)) != null &&
                    (footerLayout = ViewBindings.findChildViewById(view, id = ViewIds.footer)) != null) {
                return new DeviceItemBinding((LinearLayout) view, checkBox, title, controls, buttonPrimary, frame, buttonSecondary, container, progress, image, buttonTertiary, status, footerLayout);
            }
        }
        // Reached from either chain; id then holds whichever lookup returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(
                view.getResources().getResourceName(id)));
    }

    public static DeviceItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DeviceItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                     boolean attachToParent) {
        // attachToRoot false keeps inflate returning the item root; a given parent only supplies
        // layout params.
        View root = inflater.inflate(LayoutIds.deviceItem, parent, false);
        // A true attachToParent needs a non-null parent; the root is attached before bind runs.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
