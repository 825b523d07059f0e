/*
 * Animates a ProgressBar between two values by setting a linearly interpolated progress on each
 * frame.
 */
package me.welretor.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressBarAnimation extends Animation {
    private ProgressBar progressBar;
    private float startProgress;
    private float endProgress;

    public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
        super();
        this.progressBar = progressBar;
        this.startProgress = from;
        this.endProgress = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);
        // From 20 to 80 at interpolated time 0.5 this gives 50; the int cast truncates, so 49.9
        // shows as 49.
        float value = startProgress + (endProgress - startProgress) * interpolatedTime;
        progressBar.setProgress((int) value);
    }

}
