/*
 * Draws a circular progress arc whose length follows an animated copy of the requested progress,
 * with a small moving dot once progress reaches a threshold. setProgress stores the target and
 * animates displayedProgress toward it over 500 ms; start resets the displayed value to 0, replays
 * the arc from there and spins its start angle. Three ValueAnimators write the fields onDraw reads
 * (displayedProgress, startAngle, dotOffset), and each invalidates the view on every frame. When
 * the displayed value reaches 100, all animators are cancelled and the completion listener is
 * called once, then dropped.
 */
package me.welretor.progressindicatorfab;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;

public class ProgressIndicatorView extends View {

    /**
     * size is the smaller side of the view and radius half of it; both are recomputed on every
     * size change.
     */
    private int radius, size;
    private RectF bounds;
    private Paint progressPaint, dotPaint;
    private float startAngle;
    /**
     * progress is the requested target in percent; displayedProgress is the animated value
     * actually drawn and the starting point of the next progress animation.
     */
    private float progress, displayedProgress;
    /**
     * Dot position in the same percent scale as progress, turned into degrees in onDraw.
     */
    private float dotOffset;
    /**
     * Percentage at or above which the dot animator runs and the dot is drawn; it is 0 until set.
     */
    private int dotAnimationThreshold;
    private ValueAnimator progressAnimator, startAngleAnimator, dotAnimator;
    private ProgressCompletionListener completionListener;

    public ProgressIndicatorView(Context context) {
        this(context, null);
    }

    public ProgressIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    public void setProgressAnimationCompleteListener(ProgressCompletionListener listener) {
        completionListener = listener;
    }

    /**
     * Cancels running animations, then replays the arc from empty toward the last requested
     * progress; the 90 written to startAngle is replaced by -90 on the start-angle animator's
     * first frame.
     */
    public void start() {
        stopAnimations();

        startAngle = 90;
        startAngleAnimator = createStartAngleAnimator();
        startAngleAnimator.start();

        displayedProgress = 0f;
        progressAnimator = createProgressAnimator(displayedProgress, progress);
        progressAnimator.start();
    }

    public void stopAnimations() {
        if (progressAnimator != null && progressAnimator.isRunning())
            (progressAnimator).cancel();
        if (startAngleAnimator != null && startAngleAnimator.isRunning())
            (startAngleAnimator).cancel();
        if (dotAnimator != null && dotAnimator.isRunning())
            (dotAnimator).cancel();

        invalidate();
    }

    /**
     * Each call cancels an in-flight progress animation and starts a new one from the current
     * displayedProgress, so rapid updates continue from where the arc is drawn. With progress 60
     * and threshold 50 the dot animator restarts sweeping 35 to 75; at exactly 100 it is restarted
     * and then cancelled at once, and above 100 it is only cancelled.
     */
    public void setProgress(float value) {
        progress = value;
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }

        if (progress >= dotAnimationThreshold && progress <= 100f) {
            if (dotAnimator != null && dotAnimator.isRunning()) {
                dotAnimator.cancel();
            }
            dotAnimator = createDotAnimator(progress);
            dotAnimator.start();
        }
        if (progress >= 100f) {
            if (dotAnimator != null && dotAnimator.isRunning()) {
                dotAnimator.cancel();
            }
        }

        progressAnimator = createProgressAnimator(displayedProgress, progress);
        progressAnimator.start();

        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        // The smaller dimension keeps the circle inside a non-square view, anchored at the
        // top-left corner.
        size = Math.min(w, h);
        radius = size / 2;
        updateBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Percent to degrees: 25% gives a 90-degree sweep.
        float sweep = displayedProgress / 100f * 360f;
        // The dot's angle is measured from 0 degrees, not from startAngle; e.g. dotOffset 50
        // places it at 180 degrees.
        float dotSweepAngle = (dotOffset / 100f) * 360f;

        canvas.drawArc(bounds, startAngle, sweep, false, progressPaint);

        // The dot needs a nonzero angle, displayed progress at or above the threshold, and an
        // angle under 270 (dotOffset below the animator's end value of 75); a 0.5-degree arc with
        // a round cap renders as a dot.
        if (dotSweepAngle != 0f && displayedProgress >= dotAnimationThreshold && dotSweepAngle < 270f) {
            canvas.drawArc(bounds, dotSweepAngle, 0.5f, false, dotPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animators so their update callbacks no longer invalidate this view or call the
        // listener after detach.
        stopAnimations();
        clearAnimation();
    }

    protected void setBrandColor(@ColorInt int color) {
        dotPaint.setColor(color);
        progressPaint.setColor(color);
    }

    protected void setDotAnimationThreshold(int thresholdPercentage) {
        dotAnimationThreshold = thresholdPercentage;
    }

    private void updateBounds() {
        // Stroke is 14% of the radius, rounded: radius 50 gives 7 px, and the dot stroke is 66% of
        // that, 4.62 px.
        float progressStrokeWidth = Math.round(radius * 0.14f);
        progressPaint.setStrokeWidth(progressStrokeWidth);
        dotPaint.setStrokeWidth((float) (progressStrokeWidth * 0.66));

        // The arc rectangle is inset by the full stroke width on each side, so the stroke, which
        // is centered on the path, stays within the view.
        bounds = new RectF(
                progressStrokeWidth,
                progressStrokeWidth,
                size - progressStrokeWidth,
                size - progressStrokeWidth
        );
    }

    private void initPaints() {
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.BUTT);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.GRAY);
        dotPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Animates displayedProgress linearly between the given percentages over 500 ms; reaching 100
     * triggers completion.
     */
    private ValueAnimator createProgressAnimator(float start, float end) {
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(500);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                displayedProgress = (Float) animation.getAnimatedValue();
                if (displayedProgress >= 100f) {
                    // stopAnimations cancels this animator as well as the other two; the listener
                    // is nulled afterward, so completion is reported at most once per
                    // registration.
                    stopAnimations();
                    if (completionListener != null) {
                        completionListener.onProgressComplete();
                        completionListener = null;
                    }
                }
                invalidate();
            }
        });
        return animator;
    }

    private ValueAnimator createDotAnimator(float start) {
        // Sweeps from 25 below the given progress up to 75 every 800 ms and restarts indefinitely;
        // e.g. progress 80 runs 55 to 75.
        ValueAnimator animator = ValueAnimator.ofFloat(start - 25f, 75f);
        animator.setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dotOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        return animator;
    }

    private ValueAnimator createStartAngleAnimator() {
        // Rotates the arc's start from -90 (the top) through one full turn to 270 over 4 seconds,
        // slowing toward the end.
        ValueAnimator animator = ValueAnimator.ofFloat(-90, 270);
        animator.setDuration(4000);
        animator.setInterpolator(new DecelerateInterpolator(2f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float angleInDegrees = (Float) animation.getAnimatedValue();
                startAngle = angleInDegrees;
                invalidate();
            }
        });
        return animator;
    }

    /**
     * Fired from the progress animator when the displayed progress reaches 100.
     */
    public interface ProgressCompletionListener{
        void onProgressComplete();
    }
}
