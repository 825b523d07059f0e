/*
 * Combines an image with a circular progress indicator inflated from a layout into this frame, and
 * plays an exit animation once the indicator reports that progress has reached 100. Callers push
 * progress, threshold, color and image changes through this view, which forwards them to the inner
 * indicator. The indicator calls onProgressComplete when its displayed progress reaches 100; this
 * view then shrinks, slides down by the screen height, and finally notifies the registered
 * listener. initViews runs in the constructor because every forwarding method dereferences the
 * indicator or image field it assigns.
 */
package me.welretor.progressindicatorfab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

public class FabProgressIndicatorView extends FrameLayout implements ProgressIndicatorView.ProgressCompletionListener  {

    private ProgressIndicatorView progressIndicator;
    private ImageView fabImage;
    private AnimationCompletedListener completionListener;

    /**
     * Receives a single callback after both stages of the exit animation have finished.
     */
    public interface AnimationCompletedListener {
        void onAnimationCompleted();
    }

    public FabProgressIndicatorView(Context context) {
        this(context, null);
    }

    public FabProgressIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FabProgressIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    /**
     * A resource id of 0 updates only the progress and leaves the current image untouched;
     * otherwise animateImage picks between a fade-swap and an immediate replacement.
     */
    public void setProgressAndImage(float progress, final int fabImageResId, boolean animateImage) {
        setProgress(progress);

        if (fabImageResId != 0) {
            if (animateImage) {
                animateImageChange(fabImageResId);
            } else {
                setFabImage(fabImageResId);
            }
        }
    }

    public void setAllAnimationCompletedListerner(AnimationCompletedListener listener) {
        completionListener = listener;
    }

    public void setProgress(float progress) {
        progressIndicator.setProgress(progress);
    }

    public void setDotAnimationThreshold(int progress) {
        progressIndicator.setDotAnimationThreshold(progress);
    }

    public void startAnimation() {
        progressIndicator.start();
    }

    public void setBrandColor(@ColorInt int color) {
        progressIndicator.setBrandColor(color);
    }

    @Override
    public void onProgressComplete() {
        // Full display height in pixels, so translating by it moves the view below the visible
        // area wherever it starts.
        final int yDeltaPx = this.getResources().getDisplayMetrics().heightPixels;

        // scaleXBy(-0.5f) subtracts 0.5 from the current scale, so from the default 1.0 the view
        // ends at half size; the anticipate-overshoot interpolator first pulls back, then passes
        // the target before settling.
        animate()
                .scaleXBy(-0.5f)
                .scaleYBy(-0.5f)
                .setDuration(400)
                .setInterpolator(new AnticipateOvershootInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Chained inside the first stage's end callback so the slide starts only
                        // after the shrink finishes; both stages use the view's single
                        // ViewPropertyAnimator, whose listener is replaced here.
                        FabProgressIndicatorView.this.animate().translationYBy(yDeltaPx).setDuration(400).setInterpolator(new AnticipateInterpolator()).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                if (completionListener != null) {
                                    completionListener.onAnimationCompleted();
                                }

                                // The view's ViewPropertyAnimator is shared, so without clearing
                                // the listener it would fire again at the end of any later
                                // animate() call on this view.
                                FabProgressIndicatorView.this.animate().setListener(null);
                                FabProgressIndicatorView.this.animate().cancel();
                            }
                        });
                    }
                })
                .start();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Keeps the image at 86% of the frame in each dimension, e.g. a 100x100 frame gives an
        // 86x86 image.
        if (fabImage != null) {
            LayoutParams lp = (LayoutParams) fabImage.getLayoutParams();
            lp.height = (int) (height * 0.86f);
            lp.width = (int) (width * 0.86f);

            fabImage.setLayoutParams(lp);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With the listener dropped on detach, an exit animation still running does not call back
        // into a host that is gone.
        completionListener = null;
    }

    /**
     * Fades the image to 70% opacity, swaps the drawable when that fade ends, then fades back to
     * full opacity.
     */
    private void animateImageChange(final int fabImageResId) {
        fabImage.clearAnimation();

        fabImage.animate().alpha(.7f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setFabImage(fabImageResId);
                FabProgressIndicatorView.this.fabImage.animate().alpha(1f);

                // Cleared so the fade back to 1 does not reach this listener again and reload the
                // drawable on every fade.
                FabProgressIndicatorView.this.fabImage.animate().setListener(null);
            }
        });
    }

    private void setFabImage(int fabImageResId) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), fabImageResId);
        fabImage.setImageDrawable(drawable);
    }

    private void initViews() {
        View inflatedView = View.inflate(getContext(), Resources2.Layouts.fab_loader, this);
        fabImage = inflatedView.findViewById(Resources2.Ids.fab);
        fabImage.setEnabled(false);
        progressIndicator = inflatedView.findViewById(Resources2.Ids.progress_indicator);
        // Registers this view for the indicator's completion callback, which starts the exit
        // animation.
        progressIndicator.setProgressAnimationCompleteListener(FabProgressIndicatorView.this);
        // Child content may draw outside this frame's padding and bounds instead of being cut off.
        this.setClipToPadding(false);
        this.setClipChildren(false);
    }
}
