/*
 * A full-screen, non-cancelable dialog around a progress indicator that callers drive with
 * progress values and a brand colour. The indicator view is bound in onCreateView. The setters do
 * nothing until the fragment is added and bound. The exception is setCompletionListener, which
 * stores the listener and is reapplied when the view is made. onStart sizes the window, starts the
 * indicator and tells the visible listener. onStop drops both listeners, so callers must set them
 * again after a stop.
 */
package me.welretor.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.progressindicatorfab.FabProgressIndicatorView;

public class EventPickerDialogFragment extends DialogFragment {
    @BindView(R.id.event_picker_progress)
    FabProgressIndicatorView mFabProgressIndicatorView;

    /**
     * The last progress passed to setProgress or animateProgress.
     */
    float progress = 0f;
    FabProgressIndicatorView.AnimationCompletedListener completionListener;

    public void animateProgress(float progress, int duration) {
        if (!isAdded() || mFabProgressIndicatorView == null) return;

        // The stored progress changes only after a call that gets past the guard.
        mFabProgressIndicatorView.setProgressAndImage(progress, duration, true);
        this.progress = progress;
    }

    public void setBrandColor(int color) {
        if (!isAdded() || mFabProgressIndicatorView == null) return;

        mFabProgressIndicatorView.setBrandColor(color);
    }

    public void setCompletionListener(FabProgressIndicatorView.AnimationCompletedListener completionListener) {
        this.completionListener = completionListener;

        if (mFabProgressIndicatorView != null) {
            mFabProgressIndicatorView.setAllAnimationCompletedListerner(this.completionListener);
        }
    }

    public void setProgress(float progress) {
        if (!isAdded() || mFabProgressIndicatorView == null) return;

        mFabProgressIndicatorView.setProgress(progress);
        this.progress = progress;
    }

    OnEventPickerDialogVisibleListener visibleListener;

    public void setVisibleListener(OnEventPickerDialogVisibleListener visibleListener) {
        this.visibleListener = visibleListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // MATCH_PARENT in both directions makes the dialog window fill the screen.
            dialog.getWindow().setLayout(width, height);
            mFabProgressIndicatorView.setDotAnimationThreshold(80);
            mFabProgressIndicatorView.startAnimation();

            // Notified on every start while a dialog exists, not only the first.
            if (visibleListener != null) {
                visibleListener.onEventPickerDialogVisible();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        this.visibleListener = null;
        this.completionListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_picker_dialog, container, false);
        ButterKnife.bind(this, view);
        // A transparent window background means only the layout's own content shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);

        mFabProgressIndicatorView.setAllAnimationCompletedListerner(this.completionListener);
        // Neither an outside touch nor back closes the dialog, so it has to be dismissed in code.
        setCancelable(false);
        return view;
    }


    public interface OnEventPickerDialogVisibleListener {
        void onEventPickerDialogVisible();
    }
}
