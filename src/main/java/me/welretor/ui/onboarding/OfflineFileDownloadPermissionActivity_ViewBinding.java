/*
 * Binds the cancel and enable buttons of OfflineFileDownloadPermissionActivity and routes cancel
 * clicks to its cancelFileDownload method, then undoes both in unbind. The cancel view is kept in
 * a field so unbind can remove its listener later. The enable button gets no listener here because
 * the activity sets its own through configure. unbind works once; a second call finds the target
 * cleared and throws.
 */
package me.welretor.ui.onboarding;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.views.ColoredButton;

public class OfflineFileDownloadPermissionActivity_ViewBinding implements Unbinder {
    private OfflineFileDownloadPermissionActivity target;

    private View cancelButtonView;

    public OfflineFileDownloadPermissionActivity_ViewBinding(OfflineFileDownloadPermissionActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.offline_file_download_cancel, "field 'mDownloadCancelButton' and method 'cancelFileDownload'");
        target.mDownloadCancelButton = Utils.castView(view, R.id.offline_file_download_cancel, "field 'mDownloadCancelButton'", Button.class);
        cancelButtonView = view;
        // The debouncing listener ignores rapid repeat clicks, so cancelFileDownload is not run
        // twice from one burst of taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancelFileDownload();
            }
        });
        target.mDownloadEnableButton = Utils.findRequiredViewAsType(source, R.id.offline_file_download_enable, "field 'mDownloadEnableButton'", ColoredButton.class);
    }

    @Override
    public void unbind() {
        OfflineFileDownloadPermissionActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clearing target before the field resets is what makes a second unbind call throw above.
        this.target = null;

        target.mDownloadCancelButton = null;
        target.mDownloadEnableButton = null;

        // Removing the listener stops the retained view from calling into the activity after
        // unbind.
        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
    }
}
