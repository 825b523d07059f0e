/*
 * Fills ContactCardListItem's image and title fields by id from a source view, and fails if either
 * view is missing or has the wrong type. unbind clears both fields and the target reference.
 */
package me.welretor.ui.exhibitor.details;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;

public class ContactCardListItem_ViewBinding implements Unbinder {

    private ContactCardListItem target;

    public ContactCardListItem_ViewBinding(ContactCardListItem target, View source) {
        this.target = target;
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.simple_list_item_image, "field 'mImageView'", ImageView.class);
        target.mTextView = Utils.findRequiredViewAsType(source, R.id.simple_list_item_title, "field 'mTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        ContactCardListItem target = this.target;
        // A second unbind finds the target already cleared and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mImageView = null;
        target.mTextView = null;
    }
}
