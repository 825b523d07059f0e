/*
 * Builds and shows the logout confirmation alert, wrapping the caller's button listeners so that
 * the dialog drops them once its window is detached. createLogoutDialog makes the wrappers, builds
 * the dialog and then binds each wrapper to it; showLogoutDialog only shows the result.
 */
package me.welretor.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewTreeObserver;

import me.welretor.kcwmh.walmartevents.R;

/**
 * Provides a utility method to prompt the user to confirm logout.
 */
public class LogoutConfirmDialogs {

  private static androidx.appcompat.app.AlertDialog createLogoutDialog(Context context,
                                                             DialogInterface.OnClickListener positiveButtonClickListener,
                                                             DialogInterface.OnClickListener negativeButtonClickListener) {
    DetachableClickListener positiveClickListener = new DetachableClickListener(positiveButtonClickListener);
    DetachableClickListener negativeClickListener = new DetachableClickListener(negativeButtonClickListener);
    // The negative button gets a second wrapper around negativeClickListener. Only the inner
    // wrapper is bound, and after detach it forwards nothing.
    androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(context)
            .setTitle(R.string.settings_logout)
            .setMessage(R.string.settings_logout_confirm_message)
            .setPositiveButton(R.string.settings_logout_confirm_yes, positiveClickListener)
            .setNegativeButton(R.string.settings_logout_confirm_no, new DetachableClickListener(negativeClickListener))
            .create();
    // Binding comes after create() because it needs the built dialog's window decor view.
    positiveClickListener.bindToDialog(dialog);
    negativeClickListener.bindToDialog(dialog);
    return dialog;
  }

  public static void showLogoutDialog(Context context,
                                      DialogInterface.OnClickListener positiveClickListener,
                                      DialogInterface.OnClickListener negativeClickListener) {
    createLogoutDialog(context, positiveClickListener, negativeClickListener).show();
  }

  /**
   * A {@link DialogInterface.OnClickListener} that drops its wrapped listener
   * once the dialog window is detached.
   */
  public static final class DetachableClickListener implements DialogInterface.OnClickListener {
    private DialogInterface.OnClickListener listener;

    private DetachableClickListener(DialogInterface.OnClickListener listener) {
      this.listener = listener;
    }

    /**
     * After the window detaches, listener is null and clicks are ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
      if (listener != null) {
        listener.onClick(dialog, which);
      }
    }

    /**
     * The observer belongs to the decor view, so the attach listener can be added before the
     * dialog is shown.
     */
    public void bindToDialog(Dialog dialog) {
      View dialogView = dialog.getWindow().getDecorView();
      dialogView.getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
        @Override
        public void onWindowDetached() {
          // The dialog was removed, clear the reference so the target object can be GC'd
          listener = null;
        }

        @Override
        public void onWindowAttached() {
          // NO OP
        }
      });
    }
  }
}
