package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import app.common.LayoutIds;
import app.common.ViewIds;

/**
 * Binding for the colour list row: a HorizontalScrollView holding container (LinearLayout).
 */
public final class ColorListRowBinding {
    private final HorizontalScrollView root;

    public final LinearLayout container;

    private ColorListRowBinding(HorizontalScrollView root, LinearLayout container) {
        this.root = root;
        this.container = container;
    }

    public HorizontalScrollView getRoot() {
        return root;
    }

    public static ColorListRowBinding bind(View view) {
        LinearLayout container = ViewBindings.findChildViewById(view, ViewIds.container);
        if (container != null) {
            return new ColorListRowBinding((HorizontalScrollView) view, container);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
                view.getResources().getResourceName(ViewIds.container)));
    }

    public static ColorListRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.colorListRow, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
