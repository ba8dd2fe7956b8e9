package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBindings;

import app.common.LayoutIds;
import app.common.ViewIds;

import com.sevenheaven.iosswitch.ShSwitchView;

/**
 * Binding for the switch row: a FrameLayout holding switchView (ShSwitchView).
 */
public final class SwitchRowBinding {
    private final FrameLayout root;

    public final ShSwitchView switchView;

    private SwitchRowBinding(FrameLayout root, ShSwitchView switchView) {
        this.root = root;
        this.switchView = switchView;
    }

    public FrameLayout getRoot() {
        return root;
    }

    public static SwitchRowBinding bind(View view) {
        ShSwitchView switchView = ViewBindings.findChildViewById(view, ViewIds.switchView);
        if (switchView != null) {
            return new SwitchRowBinding((FrameLayout) view, switchView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
                view.getResources().getResourceName(ViewIds.switchView)));
    }

    public static SwitchRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.switchRow, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
