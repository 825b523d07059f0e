/*
 * Connects the fragment's annotated view fields to the views of an inflated layout and later
 * clears them. The constructor looks up each id in source and assigns the matching field, failing
 * when a view is missing or of the wrong type. unbind drops its target reference first and then
 * nulls every field, so a second call throws instead of running twice. The fields set and cleared
 * here must match the annotated fields in LeadDetailsFragment, or a view is left unset or a
 * reference lingers.
 */
package me.welretor.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.views.CircularPersonView;
import me.welretor.views.ColoredButton;
import me.welretor.views.RoundedButton;

public class LeadDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings are already gone.
   */
  private LeadDetailsFragment target;

  public LeadDetailsFragment_ViewBinding(LeadDetailsFragment target, View source) {
    this.target = target;

    // Each ButterKnife lookup throws if the id is absent from source or the view is not of the
    // stated class, and the quoted field name appears in that error.
    target.mUserImg = Utils.findRequiredViewAsType(source, R.id.activity_info_userImg, "field 'mUserImg'", CircularPersonView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserName'", TextView.class);
    target.mUserPosition = Utils.findRequiredViewAsType(source, R.id.user_position, "field 'mUserPosition'", TextView.class);
    target.mUserCompany = Utils.findRequiredViewAsType(source, R.id.user_company, "field 'mUserCompany'", TextView.class);
    target.mSyncingImageView = Utils.findRequiredViewAsType(source, R.id.syncing_image_view, "field 'mSyncingImageView'", ImageView.class);
    target.mCardView = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'mCardView'", CardView.class);
    target.mNoteTextView = Utils.findRequiredViewAsType(source, R.id.note_textview, "field 'mNoteTextView'", TextView.class);
    target.mDetailsHeader = Utils.findRequiredViewAsType(source, R.id.lead_details_header_layout, "field 'mDetailsHeader'", RelativeLayout.class);
    target.mAddNote = Utils.findRequiredViewAsType(source, R.id.lead_details_add_note_button, "field 'mAddNote'", ColoredButton.class);
    target.mQualBadButton = Utils.findRequiredViewAsType(source, R.id.lead_qualification_bad_button, "field 'mQualBadButton'", RoundedButton.class);
    target.mQualNeutralButton = Utils.findRequiredViewAsType(source, R.id.lead_qualification_neutral_button, "field 'mQualNeutralButton'", RoundedButton.class);
    target.mQualGoodButton = Utils.findRequiredViewAsType(source, R.id.lead_qualification_good_button, "field 'mQualGoodButton'", RoundedButton.class);
    target.mQualLabel = Utils.findRequiredViewAsType(source, R.id.lead_qualification_label, "field 'mQualLabel'", TextView.class);
    target.mNotesLabel = Utils.findRequiredViewAsType(source, R.id.lead_notes_label, "field 'mNotesLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    LeadDetailsFragment target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field releases the fragment's references to the old view hierarchy after its
    // view is torn down.
    target.mUserImg = null;
    target.mUserName = null;
    target.mUserPosition = null;
    target.mUserCompany = null;
    target.mSyncingImageView = null;
    target.mCardView = null;
    target.mNoteTextView = null;
    target.mDetailsHeader = null;
    target.mAddNote = null;
    target.mQualBadButton = null;
    target.mQualNeutralButton = null;
    target.mQualGoodButton = null;
    target.mQualLabel = null;
    target.mNotesLabel = null;
  }
}
