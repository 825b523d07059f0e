/*
 * Draws a divider drawable between the children of a RecyclerView that uses a LinearLayoutManager,
 * vertically or horizontally. getItemOffsets reserves one divider's thickness before each item
 * from adapter position 1 on, and onDraw paints the divider into that gap, plus optionally before
 * the first visible child and after the last one. Both callbacks do nothing extra when the divider
 * is null, and both read the orientation through getOrientation, which throws for any other layout
 * manager.
 */
package me.welretor.ui.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration
{
    private Drawable divider;
    private boolean drawFirst = false;
    private boolean drawLast = false;

    /**
     * Takes the divider from the theme's android:listDivider attribute; when the theme defines
     * none, getDrawable gives null and the decoration draws and reserves nothing.
     */
    public DividerItemDecoration(Context context, AttributeSet attrs)
    {
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.listDivider });
        divider = styledAttributes.getDrawable(0);
        // TypedArray instances are pooled, so it is recycled once the drawable has been read.
        styledAttributes.recycle();
    }

    public DividerItemDecoration(Drawable divider)
    {
        this.divider = divider;
    }

    /**
     * drawFirst adds a divider before child 0 and drawLast one after the last visible child; these
     * two are only painted, and getItemOffsets reserves no space for them.
     */
    public DividerItemDecoration(Context context, AttributeSet attrs, boolean drawFirst, boolean drawLast)
    {
        this(context, attrs);
        this.drawFirst = drawFirst;
        this.drawLast = drawLast;
    }

    public DividerItemDecoration(Drawable divider, boolean drawFirst, boolean drawLast)
    {
        this(divider);
        this.drawFirst = drawFirst;
        this.drawLast = drawLast;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        if (divider == null)
        {
            super.onDraw(c, parent, state);
            return;
        }

        // Only the cross-axis pair is set here and stays fixed for every divider: left and right
        // for a vertical list, top and bottom for a horizontal one.
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        int orientation = getOrientation(parent);
        int childCount = parent.getChildCount();

        int size = 0;
        int position = 0;

        if (orientation == LinearLayoutManager.VERTICAL)
        {
            size = divider.getIntrinsicHeight();
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            position = drawFirst ? 0 : 1;
        }
        else
        {
            size = divider.getIntrinsicWidth();
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            position = drawFirst ? 0 : 1;
        }

        // i is a child index among the attached views, not an adapter position, so child 0 is
        // whichever item is currently first on screen.
        for (int i = position; i < childCount; i++)
        {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL)
            {
                // Places the divider in the space above the child that getItemOffsets reserved;
                // for example, a child at top 120 with margin 8 and a divider height of 2 gets a
                // divider at 110 to 112.
                top = child.getTop() - params.topMargin - size;
                bottom = top + size;
            }
            else
            {
                // For a horizontal list, a child at left 50 with margin 4 and a divider width of 3
                // gets a divider spanning 43 to 46.
                left = child.getLeft() - params.leftMargin - size;
                right = left + size;
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

        // The trailing divider starts right after the last child's far margin, e.g. a bottom at
        // 900 with margin 8 and height 2 paints 908 to 910.
        if (drawLast && childCount > 0)
        {
            final View child = parent.getChildAt(childCount - 1);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL)
            {
                top = child.getBottom() + params.bottomMargin;
                bottom = top + size;
            }
            else
            {
                left = child.getRight() + params.rightMargin;
                right = left + size;
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        super.getItemOffsets(outRect, view, parent, state);

        if (divider == null)
        {
            return;
        }

        // Items whose getChildAdapterPosition(view) value is below 1 get no leading gap; this matches the draw loop
        // skipping child 0 by default.
        if (parent.getChildAdapterPosition(view) < 1)
        {
            return;
        }

        if (getOrientation(parent) == LinearLayoutManager.VERTICAL)
        {
            outRect.top = divider.getIntrinsicHeight();
        }
        else
        {
            outRect.left = divider.getIntrinsicWidth();
        }
    }

    /**
     * Throws IllegalStateException unless the layout manager is a LinearLayoutManager, whose
     * orientation value is compared against LinearLayoutManager.VERTICAL by both callers.
     */
    private int getOrientation(RecyclerView parent)
    {
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager))
        {
            throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
        }

        return ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
    }
}
