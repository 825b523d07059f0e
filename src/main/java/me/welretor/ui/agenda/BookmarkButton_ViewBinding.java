/*
 * Attaches the bookmark button's image button and progress bar from the inflated layout by id,
 * with a type check for each; unbind sets both fields back to null and throws if it runs twice.
 */
package me.welretor.ui.agenda;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;

public class BookmarkButton_ViewBinding implements Unbinder {

  private BookmarkButton target;

  public BookmarkButton_ViewBinding(BookmarkButton target, View source) {
    this.target = target;

    target.mAddToAgendaButton = Utils.findRequiredViewAsType(source, R.id.agenda_list_item_add_to_agenda_button, "field 'mAddToAgendaButton'", ImageButton.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.agenda_list_item_loading_button, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    BookmarkButton target = this.target;
    // The target reference is cleared on the first call, which is what makes a repeated unbind
    // fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAddToAgendaButton = null;
    target.mProgressBar = null;
  }
}
