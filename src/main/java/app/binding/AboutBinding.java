/*
 * Holds typed references to the views of the about layout so callers need no per-view lookups. The
 * inflate overloads create the layout and hand its root to bind, which looks up thirteen required
 * children by ID and either builds an instance or throws. The constructor is private, so bind is
 * the only way to get an instance. All fields are final and set once, so the binding reflects the
 * tree as it was when bound.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import app.common.LayoutIds;
import app.common.ViewIds;

import com.symezo.app.ledscreen.views.widget.AboutItem;

public final class AboutBinding {
    /**
     * root is the view passed to bind, kept private and exposed only through getRoot; bind casts
     * it, so the bound view must itself be a LinearLayout.
     */
    private final LinearLayout root;

    public final LinearLayout layout;
    public final AboutItem aboutVersion;
    public final AboutItem aboutUpdate;
    public final TextView description;
    public final AboutItem aboutRate;
    public final AboutItem aboutShare;
    public final AboutItem aboutPrivacy;
    public final AboutItem aboutContact;
    public final AboutItem aboutFeedback;
    public final AboutItem aboutLicense;
    public final Toolbar toolbar;
    public final AboutItem aboutHelp;
    public final AboutItem aboutAuthor;

    private AboutBinding(LinearLayout root, LinearLayout layout, AboutItem aboutVersion, AboutItem aboutUpdate, TextView description, AboutItem aboutRate, AboutItem aboutShare, AboutItem aboutPrivacy, AboutItem aboutContact, AboutItem aboutFeedback, AboutItem aboutLicense, Toolbar toolbar, AboutItem aboutHelp, AboutItem aboutAuthor) {
        this.root = root;
        this.layout = layout;
        this.aboutVersion = aboutVersion;
        this.aboutUpdate = aboutUpdate;
        this.description = description;
        this.aboutRate = aboutRate;
        this.aboutShare = aboutShare;
        this.aboutPrivacy = aboutPrivacy;
        this.aboutContact = aboutContact;
        this.aboutFeedback = aboutFeedback;
        this.aboutLicense = aboutLicense;
        this.toolbar = toolbar;
        this.aboutHelp = aboutHelp;
        this.aboutAuthor = aboutAuthor;
    }

    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Lookups run in a fixed order and each one must find a child. For example, if the update item
     * is missing, the chain stops with id = ViewIds.updateItem, the exception message names that
     * resource, and the later items are never searched.
     */
    public static AboutBinding bind(View view) {
        // id holds the last looked-up view, so the error names the missing one
        int id;
        // These variables are declared without values; Java accepts them in the constructor call
        // only because that call sits in the branch where every && test ran and succeeded, so each
        // one was assigned.
        LinearLayout layout;
        AboutItem versionItem;
        AboutItem updateItem;
        TextView description;
        AboutItem rateItem;
        AboutItem shareItem;
        AboutItem privacyItem;
        AboutItem contactItem;
        AboutItem feedbackItem;
        AboutItem licenseItem;
        Toolbar toolbar;
        AboutItem helpItem;
        AboutItem authorItem;
        // ViewBindings.findChildViewById searches below view, not view itself, and returns null
        // when nothing carries the ID.
        layout = ViewBindings.findChildViewById(view, id = ViewIds.aboutLayout);
        if (layout != null &&
                (versionItem = ViewBindings.findChildViewById(view, id = ViewIds.versionItem)) != null &&
                (updateItem = ViewBindings.findChildViewById(view, id = ViewIds.updateItem)) != null &&
                (description = ViewBindings.findChildViewById(view, id = ViewIds.descriptionText)) != null &&
                (rateItem = ViewBindings.findChildViewById(view, id = ViewIds.rateItem)) != null &&
                (shareItem = ViewBindings.findChildViewById(view, id = ViewIds.shareItem)) != null &&
                (privacyItem = ViewBindings.findChildViewById(view, id = ViewIds.privacyItem)) != null &&
                (contactItem = ViewBindings.findChildViewById(view, id = ViewIds.contactItem)) != null &&
                (feedbackItem = ViewBindings.findChildViewById(view, id = ViewIds.feedbackItem)) != null &&
                (licenseItem = ViewBindings.findChildViewById(view, id = ViewIds.licenseItem)) != null &&
                (toolbar = ViewBindings.findChildViewById(view, id = ViewIds.toolbar)) != null &&
                (helpItem = ViewBindings.findChildViewById(view, id = ViewIds.helpItem)) != null &&
                (authorItem = ViewBindings.findChildViewById(view, id = ViewIds.authorItem)) != null) {
            return new AboutBinding((LinearLayout) view, layout, versionItem, updateItem, description, rateItem, shareItem, privacyItem, contactItem, feedbackItem, licenseItem, toolbar, helpItem, authorItem);
        }
        // Reached on the first null lookup; getResourceName turns the int ID into its
        // package:type/entry name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(
                view.getResources().getResourceName(id)));
    }

    /**
     * Inflates without a parent, so the root gets no layout params from a container and stays
     * detached.
     */
    public static AboutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AboutBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                     boolean attachToParent) {
        // attachToRoot is always false here so that inflate returns the layout root rather than
        // the parent; a given parent still supplies layout params for the root.
        View root = inflater.inflate(LayoutIds.about, parent, false);
        // A true attachToParent requires a non-null parent, since addView is called on it; the
        // root is added before bind runs, so a bind failure leaves it attached.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
