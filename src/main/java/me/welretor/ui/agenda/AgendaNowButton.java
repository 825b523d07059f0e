/*
 * A floating button that turns to one of several fixed angles or hides, depending on where today
 * falls in an agenda. Callers feed it either a list of sessions with the scrolled index, or a
 * selected day within a day range. Each update computes a position code, kept in position, which
 * setRelativePositionOrientation maps to an animated rotation or to hiding. A cloud config flag
 * read once at construction can disable the button, leaving it hidden for every later update.
 */
package me.welretor.ui.agenda;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import me.welretor.config.ConfigKey;
import me.welretor.analytics.MetricBuilder;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils2;

public class AgendaNowButton extends FloatingActionButton {

    /**
     * This position code is shared by both update paths: codes 0, 5, 6 and 7 come from the list, 1
     * to 4 come from the range, and 6 is the starting value.
     */
    private int position = 6;
    /**
     * Holds the last angle passed to animateToRotation, so that a second request for the same
     * angle is skipped.
     */
    private float currentRotation = 0;
    private boolean nowButtonEnabled = true;

    public AgendaNowButton(Context context) {
        this(context, null, 0);
    }

    public AgendaNowButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AgendaNowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupButton(context);
    }

    public void updateFromList(List<String> mSessions, int scrollNow) {
        position = computeListPosition(mSessions, scrollNow);
        setRelativePositionOrientation(position);
    }

    public void updateFromRange(int selectedDay, int startDay, int duration) {
        // A list result of 0 or 5 takes precedence, so range updates are ignored until a list
        // update yields another code.
        if (position == 0 || position == 5) return;
        position = computeRangePosition(selectedDay, startDay, duration);
        setRelativePositionOrientation(position);
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        // Wraps the given listener so that each click is sent as a metric before the caller's
        // handler runs.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                trackNowButtonClick();
                l.onClick(v);
            }
        });
    }

    @Override
    public void hide() {
        // Sets GONE directly with no animation; animateToRotation treats any non-visible state as
        // hidden and scales the button back in.
        setVisibility(View.GONE);
    }

    private void setupButton(Context context) {
        setBackgroundTintList(UiUtils.getPressedColorStateList(context));
        setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_right));
        setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Skips the config lookup in the layout editor preview, where the button stays enabled.
        if (!isInEditMode()) {
            nowButtonEnabled = CloudConfigFileManager.getBooleanOrDefault(context, ConfigKey.NOW_BUTTON_ENABLED, true);

            if (!nowButtonEnabled)
                hide();
        }
    }

    private int computeListPosition(List<String> mSessions, int scrollNow) {
        // An index of -1 means today is not in the list. For example, with today at index 3,
        // scrollNow 1 gives 0, scrollNow 5 gives 5 and scrollNow 3 gives 7.
        int indexDayToday = DateUtils2.indexOfToday(mSessions, -1);

        if (indexDayToday != -1) {
            if (scrollNow < indexDayToday) return 0;
            else if (scrollNow > indexDayToday) return 5;
            else return 7;
        } else {
            return 6;
        }
    }

    private int computeRangePosition(int selectedDay, int startDay, int duration) {
        // A selectedDay of -1 means no day is selected. For example, startDay 10 with duration 3
        // covers days 10 to 12, so day 9 gives 1, day 11 gives 2 and day 13 gives 3.
        if (selectedDay == -1)
            return 4;
        else if (selectedDay < startDay)
            return 1;
        else if (selectedDay >= startDay + duration)
            return 3;
        else
            return 2;
    }

    private void setRelativePositionOrientation(int position) {
        if (!nowButtonEnabled) return;

        // Codes 0, 1, 3 and 5 rotate the button, and codes 2, 4 and 6 hide it. Code 7, produced
        // when the list is scrolled exactly to today's index, leaves the button as it is.
        switch (position) {
            case 0:
                animateToRotation(0);
                break;
            case 1:
                animateToRotation(270);
                break;
            case 3:
                animateToRotation(90);
                break;
            case 5:
                animateToRotation(180);
                break;
            case 2:
            case 4:
            case 6:
                hide();
                break;
            default:
                break;
        }
    }

    private void animateToRotation(float degrees) {
        // Runs only when the angle changes or the button is hidden, so repeated updates with the
        // same code do nothing.
        if (currentRotation != degrees || getVisibility() != View.VISIBLE) {
            AnimatorSet animatorSet = new AnimatorSet();
            List<Animator> animators = new ArrayList<>();

            // A hidden button is shown at the target angle at once and scaled up from 70%, instead
            // of spinning from an old angle.
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
                animators.add(ObjectAnimator.ofFloat(this, "scaleX", .7f, 1));
                animators.add(ObjectAnimator.ofFloat(this, "scaleY", .7f, 1));
                setRotation(degrees);
            } else {
                animators.add(ObjectAnimator.ofFloat(this, "rotation", getRotation(), degrees));
            }

            animatorSet.playTogether(animators.toArray(new ObjectAnimator[animators.size()]));
            animatorSet.start();
            currentRotation = degrees;
        }
    }

    private void trackNowButtonClick() {
        MetricBuilder.create().withMetricType("action")
                .withIdentifier("nowButton").send();
    }

}
