package app.binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import app.common.LayoutIds;
import app.common.ViewIds;

/**
 * Binding for the titled card's merge layout: its titleView and contentContainer are added to the
 * parent that inflate is given, which is also the root.
 */
public final class TitledCardBinding {
    private final ViewGroup root;

    public final TextView titleView;

    public final FrameLayout contentContainer;

    private TitledCardBinding(ViewGroup root, TextView titleView, FrameLayout contentContainer) {
        this.root = root;
        this.titleView = titleView;
        this.contentContainer = contentContainer;
    }

    public ViewGroup getRoot() {
        return root;
    }

    public static TitledCardBinding bind(ViewGroup view) {
        int id = ViewIds.titleView;
        TextView titleView = ViewBindings.findChildViewById(view, id);
        if (titleView != null) {
            id = ViewIds.contentContainer;
            FrameLayout contentContainer = ViewBindings.findChildViewById(view, id);
            if (contentContainer != null) {
                return new TitledCardBinding(view, titleView, contentContainer);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
                view.getResources().getResourceName(id)));
    }

    public static TitledCardBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        inflater.inflate(LayoutIds.titledCard, parent);
        return bind(parent);
    }
}
