/*
 * Binds a linear layout with a title, an icon and a subtitle. Its one inflate overload takes a
 * parent and an attach flag, creates the layout and passes the root to bind. bind checks the three
 * children in that order and throws with the name of the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBindings;

import app.common.LayoutIds;
import app.common.ViewIds;

public final class ImageTextBinding {
    private final LinearLayout root;

    public final TextView title;
    public final AppCompatImageView icon;
    /**
     * subtitle is found under ViewIds.labelText, the same ID that ButtonBarBinding binds as its
     * label.
     */
    public final TextView subtitle;

    private ImageTextBinding(LinearLayout root, TextView title, AppCompatImageView icon, TextView subtitle) {
        this.root = root;
        this.title = title;
        this.icon = icon;
        this.subtitle = subtitle;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static ImageTextBinding bind(View view) {
        // id holds the last looked-up view, so the error names the missing one
        int id;
        TextView title;
        AppCompatImageView icon;
        TextView subtitle;
        title = ViewBindings.findChildViewById(view, id = ViewIds.titleText);
        if (title != null &&
                (icon = ViewBindings.findChildViewById(view, id = ViewIds.imageIcon)) != null &&
                (subtitle = ViewBindings.findChildViewById(view, id = ViewIds.labelText)) != null) {
            // The bound view must be a LinearLayout for this cast to succeed.
            return new ImageTextBinding((LinearLayout) view, title, icon, subtitle);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
                view.getResources().getResourceName(id)));
    }

    /**
     * parent may be null only when attachToParent is false, since a true flag calls addView on it;
     * with a null parent the root also gets no layout params from a container.
     */
    public static ImageTextBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                     boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.imageText, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
