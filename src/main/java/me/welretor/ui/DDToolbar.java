/*
 * A Toolbar that copies its title into a child TextView with id toolbar_title and records its
 * measured height after each layout. The TextView is looked up once inflation finishes and again
 * whenever a child is added. setTitle then writes both the built-in title and that view when the
 * view exists.
 */
package me.welretor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import me.welretor.kcwmh.walmartevents.R;

public class DDToolbar extends Toolbar {

    private int toolbarHeight;
    private TextView titleView;

    public DDToolbar(Context context) {
        super(context);
    }

    public DDToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DDToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getToolbarHeight() {
        return this.toolbarHeight;
    }

    public void setToolbarHeight(int height) {
        this.toolbarHeight = height;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.toolbar_title);
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Looking the view up again on each added child picks up a title view added after
                // inflation; removing a child leaves the old reference in place.
                titleView = (TextView) findViewById(R.id.toolbar_title);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Before inflation finishes, or when there is no toolbar_title child, only the built-in
        // title is set.
        if (titleView != null) titleView.setText(title);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Stores the measured height in pixels after each layout pass; it stays 0 until the first
        // layout.
        setToolbarHeight(getMeasuredHeight());
    }
}
