/*
 * Looks up the five views of a NoteCard by id and assigns them to its fields, then clears them
 * again on unbind.
 */
package me.welretor.ui.notes;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import me.welretor.kcwmh.walmartevents.R;

public class NoteCard_ViewBinding implements Unbinder {
  private NoteCard target;

  public NoteCard_ViewBinding(NoteCard target, View view) {
    this.target = target;

    // Each lookup throws an error naming the field when the id is missing or the view has another
    // type, so a layout mismatch shows up at bind time.
    target.mNoteTitle = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.note_title, "field 'mNoteTitle'", TextView.class);
    target.mNoteContent = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.note_content, "field 'mNoteContent'", TextView.class);
    target.mEditButton = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.edit_note, "field 'mEditButton'", Button.class);
    target.mShareButton = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.share_note, "field 'mShareButton'", Button.class);
    target.mViewAllButton = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.view_all_button, "field 'mViewAllButton'", Button.class);
  }

  @Override
  public void unbind() {
    NoteCard target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNoteTitle = null;
    target.mNoteContent = null;
    target.mEditButton = null;
    target.mShareButton = null;
    target.mViewAllButton = null;
  }
}
