/*
 * Binds the clock layout, whose only required child is a ClockSurfaceView; inflate creates the
 * layout and hands its root to bind. With a single lookup, bind puts the constant ID in its error
 * directly instead of tracking the last ID in a variable.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.common.LayoutIds;
import app.common.ViewIds;

import com.symezo.app.ledscreen.views.ClockSurfaceView;

public final class ClockBinding {
    private final ConstraintLayout root;

    public final ClockSurfaceView clockView;

    private ClockBinding(ConstraintLayout root, ClockSurfaceView clockView) {
        this.root = root;
        this.clockView = clockView;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    public static ClockBinding bind(View view) {
        ClockSurfaceView clockView = ViewBindings.findChildViewById(view, ViewIds.clockView);
        if (clockView != null) {
            // The bound view must be a ConstraintLayout for this cast to succeed.
            return new ClockBinding((ConstraintLayout) view, clockView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
                view.getResources().getResourceName(ViewIds.clockView)));
    }

    public static ClockBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ClockBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                     boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.clock, parent, false);
        // A true attachToParent needs a non-null parent; the root is attached before bind checks
        // for the clock view.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
