/*
 * Binds the settings screen: three color rows, a segmented text row, a clock view, two seek bar
 * rows, a frame, a scroll view and four switch rows, all required. bind looks them up in one
 * short-circuit chain and builds the binding only when every lookup succeeds; otherwise it throws
 * with the name of the first missing view. The inflate overloads create the layout and pass its
 * root to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBindings;

import app.common.LayoutIds;
import app.common.ViewIds;

import com.symezo.app.ledscreen.views.ClockSurfaceView;
import com.symezo.app.ledscreen.views.widget.ColorListRow;
import com.symezo.app.ledscreen.views.widget.ColorSelectionRow;
import com.symezo.app.ledscreen.views.widget.SeekBarRow;
import com.symezo.app.ledscreen.views.widget.SwitchRow;
import com.symezo.app.ledscreen.views.widget.TextSegmentedControlRow;

public final class SettingsBinding {
    /**
     * root is the bound view itself, cast to LinearLayout in bind; the scroll view is a separate
     * child, not the root.
     */
    private final LinearLayout root;

    public final ColorSelectionRow colorPrimary;
    public final TextSegmentedControlRow textSegments;
    /**
     * clockView shares ViewIds.clockView with ClockBinding; in both layouts the view under that ID
     * is assigned to a ClockSurfaceView.
     */
    public final ClockSurfaceView clockView;
    public final ColorListRow colorList;
    public final SeekBarRow brightnessBar;
    public final SeekBarRow speedBar;
    public final FrameLayout frame;
    public final SwitchRow randomPositionSwitch;
    public final ScrollView scroll;
    public final SwitchRow showDateSwitch;
    public final SwitchRow floatWindowSwitch;
    public final SwitchRow showSecondSwitch;
    public final ColorSelectionRow colorSecondary;

    /**
     * Parameters switchA to switchD are stored, in that order, in randomPositionSwitch,
     * showDateSwitch, floatWindowSwitch and showSecondSwitch, and bind passes them by position, so
     * changing either order would swap which row each field refers to.
     */
    private SettingsBinding(LinearLayout root, ColorSelectionRow colorPrimary, TextSegmentedControlRow textSegments, ClockSurfaceView clockView, ColorListRow colorList, SeekBarRow brightnessBar, SeekBarRow speedBar, FrameLayout frame, SwitchRow switchA, ScrollView scroll, SwitchRow switchB, SwitchRow switchC, SwitchRow switchD, ColorSelectionRow colorSecondary) {
        this.root = root;
        this.colorPrimary = colorPrimary;
        this.textSegments = textSegments;
        this.clockView = clockView;
        this.colorList = colorList;
        this.brightnessBar = brightnessBar;
        this.speedBar = speedBar;
        this.frame = frame;
        this.randomPositionSwitch = switchA;
        this.scroll = scroll;
        this.showDateSwitch = switchB;
        this.floatWindowSwitch = switchC;
        this.showSecondSwitch = switchD;
        this.colorSecondary = colorSecondary;
    }

    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Each lookup assigns id before searching. For example, if the speed row is missing, id =
     * ViewIds.speedRow, and the frame, the switches, the scroll view and the secondary color row
     * are never searched.
     */
    public static SettingsBinding bind(View view) {
        // id holds the last looked-up view, so the error names the missing one
        int id;
        ColorSelectionRow colorPrimary;
        TextSegmentedControlRow textSegments;
        ClockSurfaceView clockView;
        ColorListRow colorList;
        SeekBarRow brightnessBar;
        SeekBarRow speedBar;
        FrameLayout frame;
        SwitchRow switchA;
        ScrollView scroll;
        SwitchRow switchB;
        SwitchRow switchC;
        SwitchRow switchD;
        ColorSelectionRow colorSecondary;
        // The variables stay unassigned when the chain stops early; Java allows their use in the
        // constructor call only because that branch requires every test to have run and passed.
        colorPrimary = ViewBindings.findChildViewById(view, id = ViewIds.primaryColorRow);
        if (colorPrimary != null &&
                (textSegments = ViewBindings.findChildViewById(view, id = ViewIds.textSegmentsRow)) != null &&
                (clockView = ViewBindings.findChildViewById(view, id = ViewIds.clockView)) != null &&
                (colorList = ViewBindings.findChildViewById(view, id = ViewIds.colorListRow)) != null &&
                (brightnessBar = ViewBindings.findChildViewById(view, id = ViewIds.brightnessRow)) != null &&
                (speedBar = ViewBindings.findChildViewById(view, id = ViewIds.speedRow)) != null &&
                (frame = ViewBindings.findChildViewById(view, id = ViewIds.frameContainer)) != null &&
                (switchA = ViewBindings.findChildViewById(view, id = ViewIds.switchA)) != null &&
                (scroll = ViewBindings.findChildViewById(view, id = ViewIds.scrollView)) != null &&
                (switchB = ViewBindings.findChildViewById(view, id = ViewIds.switchB)) != null &&
                (switchC = ViewBindings.findChildViewById(view, id = ViewIds.switchC)) != null &&
                (switchD = ViewBindings.findChildViewById(view, id = ViewIds.switchD)) != null &&
                (colorSecondary = ViewBindings.findChildViewById(view, id = ViewIds.secondaryColorRow)) != null) {
            return new SettingsBinding((LinearLayout) view, colorPrimary, textSegments, clockView, colorList, brightnessBar, speedBar, frame, switchA, scroll, switchB, switchC, switchD, colorSecondary);
        }
        // getResourceName gives the package:type/entry name for id, which becomes the exception
        // message.
        throw new NullPointerException("Missing required view with ID: ".concat(
                view.getResources().getResourceName(id)));
    }

    public static SettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SettingsBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                     boolean attachToParent) {
        // attachToRoot stays false so the returned view is the settings root, with the parent only
        // supplying layout params.
        View root = inflater.inflate(LayoutIds.settings, parent, false);
        // A true attachToParent requires a non-null parent; the root is attached before bind runs,
        // so a bind failure leaves it attached.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
