/*
 * Connects the about card's nine view fields to the views with matching ids under source, and
 * clears them on unbind. The three dividers are plain View fields, so they use findRequiredView.
 * The other six use findRequiredViewAsType with their concrete class, so a layout whose view at
 * one of those ids has another class fails at bind time. unbind nulls target before clearing the
 * fields, so calling it a second time throws IllegalStateException.
 */
package me.welretor.ui.exhibitor.details;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.ItemDetailsWebView;

public class ExhibitorProfileAboutCard_ViewBinding implements Unbinder {
    /**
     * target is non-null only while the bindings are live. unbind uses it to detect a repeated
     * call.
     */
    private ExhibitorProfileAboutCard target;

    public ExhibitorProfileAboutCard_ViewBinding(ExhibitorProfileAboutCard target, View source) {
        this.target = target;

        target.mRequestLayout = Utils.findRequiredViewAsType(source, R.id.exhibitor_profile_card_request_layout, "field 'mRequestLayout'", LinearLayout.class);
        target.mRequestInformationButton = Utils.findRequiredViewAsType(source, R.id.exhibitor_profile_card_request_information_button, "field 'mRequestInformationButton'", Button.class);
        target.mRequestMeetingButton = Utils.findRequiredViewAsType(source, R.id.exhibitor_profile_card_request_meeting_button, "field 'mRequestMeetingButton'", Button.class);
        // Only a view's existence is checked here, since the divider field accepts any View.
        target.mLabelsDivider = Utils.findRequiredView(source, R.id.exhibitor_profile_card_labels_view_divider, "field 'mLabelsDivider'");
        target.mLabelsLayout = Utils.findRequiredViewAsType(source, R.id.exhibitor_profile_card_labels_view, "field 'mLabelsLayout'", CategoryLabelsLayout.class);
        target.mBoothButtonDivider = Utils.findRequiredView(source, R.id.exhibitor_card_booth_button_divider, "field 'mBoothButtonDivider'");
        target.mBoothButton = Utils.findRequiredViewAsType(source, R.id.exhibitor_profile_card_booth_button, "field 'mBoothButton'", Button.class);
        target.mDescriptionDivider = Utils.findRequiredView(source, R.id.exhibitor_card_description_webview_divider, "field 'mDescriptionDivider'");
        // The description must be an ItemDetailsWebView, because the card calls its
        // applyTransparentBackground and loadHtml methods.
        target.mDescriptionWebView = Utils.findRequiredViewAsType(source, R.id.exhibitor_profile_card_description_webview, "field 'mDescriptionWebView'", ItemDetailsWebView.class);
    }

    @Override
    public void unbind() {
        ExhibitorProfileAboutCard target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRequestLayout = null;
        target.mRequestInformationButton = null;
        target.mRequestMeetingButton = null;
        target.mLabelsDivider = null;
        target.mLabelsLayout = null;
        target.mBoothButtonDivider = null;
        target.mBoothButton = null;
        target.mDescriptionDivider = null;
        target.mDescriptionWebView = null;
    }
}
