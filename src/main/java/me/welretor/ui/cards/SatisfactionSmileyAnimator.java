/*
 * Plays a selection animation on a row of five smileys inside a container. Given a 1-based
 * selected index, animateSelection slides every other smiley off screen, enlarges the selected one
 * and then shrinks it back. Unless the selected smiley is the middle one, it then slides toward
 * the middle smiley's screen position. All animators go into one AnimatorSet owned by the
 * instance, and isAnimating reports on that set. Durations, tensions and scales are static fields
 * shared by all instances.
 */
package me.welretor.ui.cards;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.LinearLayout;

import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;

public class SatisfactionSmileyAnimator {

    /**
     * In milliseconds, used by the move and overshoot animators; the scale animators keep the
     * animator default duration.
     */
    private static int animationDuration = 750;
    private static float overshootTension = .5f;
    private static float anticipateTension = .6f;
    private static float enlargedScale = 1.5f;
    private static float normalScale = 1.0f;
    /**
     * Moves target an absolute X of twice the screen width, which places the view beyond the
     * screen edge.
     */
    private static int offsetMultiplier = 2;
    /**
     * Static, so it is rewritten from the current context on every animateSelection call and
     * shared between instances.
     */
    private static float screenWidth;
    /**
     * The container whose smileys this instance animates.
     */
    private LinearLayout container;
    /**
     * Created once and reused, so each animateSelection call adds its animators to this same set
     * before starting it.
     */
    private AnimatorSet animatorSet;

    public SatisfactionSmileyAnimator(LinearLayout container) {
        animatorSet = new AnimatorSet();
        this.container = container;
    }

    public boolean isAnimating() {
        // Reflects the whole set, so it stays true until the last step has ended, which is the
        // slide to center where there is one.
        return animatorSet.isRunning();
    }

    /**
     * selectedIndex runs from 1 to 5, matching smiley ids 1 to 5; any other value builds and
     * starts nothing. In each case the slides and the scale-up start together. The scale-down runs
     * after the scale-up, and the slide to center runs after the scale-down.
     */
    public void animateSelection(int selectedIndex) {
        ObjectAnimator leftOfSelected1;
        ObjectAnimator leftOfSelected2;
        ObjectAnimator leftOfSelected3;
        ObjectAnimator rightOfSelected1;
        ObjectAnimator rightOfSelected2;
        ObjectAnimator rightOfSelected3;
        ObjectAnimator scaleUpX;
        ObjectAnimator scaleUpY;
        ObjectAnimator scaleDownX;
        ObjectAnimator scaleDownY;
        ObjectAnimator overshootTranslation;

        int[] centerOfScreen = new int[2];
        int[] centerOfSelected = new int[2];

        // Example: on a screen 1080 px wide, the slides animate X to 2160 or -2160.
        screenWidth = ImageUtils.getScreenWidth(container.getContext());
        View smiley0 = container.findViewById(R.id.dd_satisfaction_smiley_1);
        View smiley1 = container.findViewById(R.id.dd_satisfaction_smiley_2);
        View smiley2 = container.findViewById(R.id.dd_satisfaction_smiley_3);
        View smiley3 = container.findViewById(R.id.dd_satisfaction_smiley_4);
        View smiley4 = container.findViewById(R.id.dd_satisfaction_smiley_5);

        //Center of screen is in the center of the smiley set
        smiley2.getLocationOnScreen(centerOfScreen);

        switch (selectedIndex) {
            case 1:
                //Move all but smiley0 to the right
                rightOfSelected1 = createMoveRight(smiley1, screenWidth);
                rightOfSelected2 = createMoveRight(smiley2, screenWidth);
                rightOfSelected3 = createMoveRight(smiley3, screenWidth);
                leftOfSelected1 = createMoveRight(smiley4, screenWidth);

                //Enlarge/shrink smiley 0
                scaleDownX = createScaleDown(smiley0, "scaleX");
                scaleDownY = createScaleDown(smiley0, "scaleY");
                scaleUpX = createScaleUp(smiley0, "scaleX");
                scaleUpY = createScaleUp(smiley0, "scaleY");

                // Read before the animation starts, so the offset is measured from the smiley's
                // resting position.
                smiley0.getLocationOnScreen(centerOfSelected);
                // Stops the chosen smiley from taking further clicks.
                smiley0.setClickable(false);

                //run the animations
                animatorSet.play(rightOfSelected1).with(rightOfSelected2).with(rightOfSelected3).with(leftOfSelected1);
                animatorSet.play(scaleUpX).with(scaleUpY);
                animatorSet.play(scaleDownX).with(scaleDownY).after(scaleUpX);

                //overshoot back to center
                overshootTranslation = createOvershootTranslation(container.getChildAt(0), centerOfScreen[0] - centerOfSelected[0]);
                // Chained after the scale-down, so the slide to center starts only once the smiley
                // is back to normal size.
                animatorSet.play(overshootTranslation).after(scaleDownX);
                animatorSet.start();

                break;

            case 2:

                //Move smiley0 to the left and the others but smiley1 to the right
                leftOfSelected1 = createMoveLeft(smiley0, screenWidth);
                rightOfSelected1 = createMoveRight(smiley2, screenWidth);
                rightOfSelected2 = createMoveRight(smiley3, screenWidth);
                rightOfSelected3 = createMoveRight(smiley4, screenWidth);

                //Enlarge/shrink smiley 1
                scaleDownX = createScaleDown(smiley1, "scaleX");
                scaleDownY = createScaleDown(smiley1, "scaleY");
                scaleUpX = createScaleUp(smiley1, "scaleX");
                scaleUpY = createScaleUp(smiley1, "scaleY");

                smiley1.getLocationOnScreen(centerOfSelected);
                smiley1.setClickable(false);

                //run the animations
                animatorSet.play(leftOfSelected1).with(rightOfSelected1).with(rightOfSelected2).with(rightOfSelected3);
                animatorSet.play(scaleUpX).with(scaleUpY);
                animatorSet.play(scaleDownX).with(scaleDownY).after(scaleUpX);

                //overshoot back to center
                overshootTranslation = createOvershootTranslation(smiley1, centerOfScreen[0] - centerOfSelected[0]);
                animatorSet.play(overshootTranslation).after(scaleDownX);
                animatorSet.start();

                break;

            case 3:
                //Move smiley0 and smiley1 to the left, smiley3 and smiley4 to the right
                leftOfSelected1 = createMoveLeft(smiley0, screenWidth);
                leftOfSelected2 = createMoveLeft(smiley1, screenWidth);
                rightOfSelected1 = createMoveRight(smiley3, screenWidth);
                rightOfSelected2 = createMoveRight(smiley4, screenWidth);

                //Enlarge/shrink smiley 2
                scaleDownX = createScaleDown(smiley2, "scaleX");
                scaleDownY = createScaleDown(smiley2, "scaleY");
                scaleUpX = createScaleUp(smiley2, "scaleX");
                scaleUpY = createScaleUp(smiley2, "scaleY");

                smiley2.setClickable(false);

                //run the animations
                animatorSet.play(leftOfSelected1).with(leftOfSelected2).with(rightOfSelected1).with(rightOfSelected2);
                animatorSet.play(scaleUpX).with(scaleUpY);
                // With no slide in this case, the set ends when the scale-down ends.
                animatorSet.play(scaleDownX).with(scaleDownY).after(scaleUpX);

                //no overshoot, already in center
                animatorSet.start();

                break;

            case 4:
                //Move smiley0 to smiley2 to the left and smiley4 to the right
                leftOfSelected1 = createMoveLeft(smiley0, screenWidth);
                leftOfSelected2 = createMoveLeft(smiley1, screenWidth);
                leftOfSelected3 = createMoveLeft(smiley2, screenWidth);
                rightOfSelected1 = createMoveRight(smiley4, screenWidth);

                //Enlarge/shrink smiley 3
                scaleDownX = createScaleDown(smiley3, "scaleX");
                scaleDownY = createScaleDown(smiley3, "scaleY");
                scaleUpX = createScaleUp(smiley3, "scaleX");
                scaleUpY = createScaleUp(smiley3, "scaleY");

                smiley3.getLocationOnScreen(centerOfSelected);
                smiley3.setClickable(false);

                //run the animations
                animatorSet.play(leftOfSelected1).with(leftOfSelected2).with(leftOfSelected3).with(rightOfSelected1);
                animatorSet.play(scaleUpX).with(scaleUpY);
                animatorSet.play(scaleDownX).with(scaleDownY).after(scaleUpX);

                //overshoot back to center
                overshootTranslation = createOvershootTranslation(smiley3, centerOfScreen[0] - centerOfSelected[0]);
                animatorSet.play(overshootTranslation).after(scaleDownX);
                animatorSet.start();

                break;
            case 5:

                //Move all but smiley4 to the left
                leftOfSelected1 = createMoveLeft(smiley0, screenWidth);
                leftOfSelected2 = createMoveLeft(smiley1, screenWidth);
                leftOfSelected3 = createMoveLeft(smiley2, screenWidth);
                ObjectAnimator leftOfSelected4 = createMoveLeft(smiley3, screenWidth);

                //Enlarge/shrink smiley 4
                scaleDownX = createScaleDown(container.getChildAt(4), "scaleX");
                scaleDownY = createScaleDown(container.getChildAt(4), "scaleY");
                scaleUpX = createScaleUp(container.getChildAt(4), "scaleX");
                scaleUpY = createScaleUp(container.getChildAt(4), "scaleY");

                smiley4.getLocationOnScreen(centerOfSelected);
                smiley4.setClickable(false);

                //run the animations
                animatorSet.play(leftOfSelected1).with(leftOfSelected2).with(leftOfSelected3).with(leftOfSelected4);
                animatorSet.play(scaleUpX).with(scaleUpY);
                animatorSet.play(scaleDownX).with(scaleDownY).after(scaleUpX);

                //overshoot back to center
                overshootTranslation = createOvershootTranslation(smiley4, centerOfScreen[0] - centerOfSelected[0]);
                animatorSet.play(overshootTranslation).after(scaleDownX);
                animatorSet.start();

                break;
        }
    }

    /**
     * Animates translationX rather than X, so the shift is relative to the view's laid-out
     * position. The anticipate-overshoot interpolator pulls back first, passes the target, then
     * settles on it.
     */
    private ObjectAnimator createOvershootTranslation(View view, float startPoint) {
        ObjectAnimator overshootTranslaion = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, startPoint);
        overshootTranslaion.setDuration(animationDuration);
        overshootTranslaion.setInterpolator(new AnticipateOvershootInterpolator(overshootTension));
        return overshootTranslaion;
    }

    private ObjectAnimator createMoveLeft(View view, float offset) {
        // View.X is absolute within the parent, so the view ends at -2 × offset wherever it
        // started. The anticipate interpolator first moves it slightly the other way.
        ObjectAnimator leftAnimation = ObjectAnimator.ofFloat(view, View.X, -offset * offsetMultiplier);
        leftAnimation.setDuration(animationDuration);
        leftAnimation.setInterpolator(new AnticipateInterpolator(anticipateTension));
        return leftAnimation;
    }

    private ObjectAnimator createMoveRight(View view, float offset) {
        // Mirror of createMoveLeft, ending at X = 2 × offset.
        ObjectAnimator rightAnimation = ObjectAnimator.ofFloat(view, View.X, offset * offsetMultiplier);
        rightAnimation.setDuration(animationDuration);
        rightAnimation.setInterpolator(new AnticipateInterpolator(anticipateTension));
        return rightAnimation;
    }

    private ObjectAnimator createScaleUp(View view, String scaleXorY) {
        // scaleXorY names the view property, "scaleX" or "scaleY", which ObjectAnimator sets
        // through its setter; the value goes to 1.5.
        return ObjectAnimator.ofFloat(view, scaleXorY, enlargedScale);
    }

    private ObjectAnimator createScaleDown(View view, String scaleXorY) {
        // Returns the property to 1.0, the view's normal size.
        return ObjectAnimator.ofFloat(view, scaleXorY, normalScale);
    }
}
