/*
 * Looks up each view of the collapsable agenda card's layout by id and assigns it to the matching
 * field of CollapsableAgendaCardView. findRequiredView and findRequiredViewAsType fail if an id is
 * missing or the view has the wrong type, and the description string names the field in the error.
 * unbind drops only this object's reference to the card.
 */
package me.welretor.ui.cards;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.CollapseButton;
import me.welretor.ui.ItemDetailsWebView;
import me.welretor.ui.agenda.BookmarkButton;

public class CollapsableAgendaCardView_ViewBinding implements Unbinder {
  /**
   * The card whose fields this binding fills. It is null after unbind.
   */
  private CollapsableAgendaCardView target;

  public CollapsableAgendaCardView_ViewBinding(CollapsableAgendaCardView target, View source) {
    this.target = target;

    // mLocationParent is a plain View, so no type check is needed.
    target.mLocationParent = Utils.findRequiredView(source, R.id.collapsable_about_parent_container, "field 'mLocationParent'");
    target.mWaitlistTextView = Utils.findRequiredViewAsType(source, R.id.collapsable_about_web_card_waitlist_text, "field 'mWaitlistTextView'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.collapsable_about_web_card_title, "field 'mTitle'", TextView.class);
    target.mCollapseButton = Utils.findRequiredViewAsType(source, R.id.collapsable_about_web_card_collapse_button, "field 'mCollapseButton'", CollapseButton.class);
    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.collapsable_about_web_card_subtitle, "field 'mSubTitle'", TextView.class);
    target.mParentLabel = Utils.findRequiredViewAsType(source, R.id.collapsable_about_parent_label, "field 'mParentLabel'", TextView.class);
    target.mParent = Utils.findRequiredViewAsType(source, R.id.collapsable_about_parent, "field 'mParent'", TextView.class);
    target.mLocation = Utils.findRequiredViewAsType(source, R.id.collapsable_about_location, "field 'mLocation'", TextView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.collapsable_about_web_card_web_view, "field 'mWebView'", ItemDetailsWebView.class);
    target.mAgendaButton = Utils.findRequiredViewAsType(source, R.id.agenda_image, "field 'mAgendaButton'", BookmarkButton.class);
    target.mBoothButton = Utils.findRequiredViewAsType(source, R.id.agenda_card_booth_button, "field 'mBoothButton'", Button.class);
  }

  // Releases the reference to the bound view.
  @Override
  public void unbind() {
    // Fields already assigned on the card keep their views.
    this.target = null;
  }
}
