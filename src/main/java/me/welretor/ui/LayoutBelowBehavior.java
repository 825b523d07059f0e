/*
 * A CoordinatorLayout behavior, created from layout attributes, that places a child below its
 * dependency. It does this by setting the child's top margin to the dependency's height each time
 * the dependency changes.
 */
package me.welretor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class LayoutBelowBehavior<V extends ViewGroup> extends CoordinatorLayout.Behavior {

    public LayoutBelowBehavior(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    // Keeps the child's top margin equal to the height of the view it depends on
    @Override
    public boolean onDependentViewChanged(final CoordinatorLayout parent, final View child, final View dependency) {
        final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) child.getLayoutParams();

        // Returning false reports the child as unchanged and skips another setLayoutParams call
        // when the margin already matches.
        if (params.topMargin == dependency.getHeight()) {
            return false;
        }

        params.anchorGravity = Gravity.BOTTOM;
        params.gravity = Gravity.BOTTOM;
        params.topMargin = dependency.getHeight();
        // Setting the params again requests a new layout, and returning true tells the parent the
        // child moved. For example, a dependency 56 px tall with a margin of 0 gives a margin of
        // 56.
        child.setLayoutParams(params);

        return true;
    }
}
