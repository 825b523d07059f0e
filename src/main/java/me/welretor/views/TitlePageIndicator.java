/*
 * Draws a ViewPager's titles as a strip that follows the drag. The view reads the pager's current
 * page and scroll fraction through its listener callbacks, stores them in currentPage and
 * positionOffset, and positions the titles in onDraw from their sum. A ViewPager with an adapter
 * must be bound through setViewPager before anything is drawn or tapped; until then the page count
 * is 0 and both drawing and touch do nothing. The footer style changes both the measured height
 * and where the text sits.
 */
package me.welretor.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Shows the page titles of a view pager: the current page's title centred in the selected colour,
 * its neighbours' titles at the sides, over a footer line with (in the TRIANGLE style) a small
 * triangle under the current title. Tapping the left or right third goes to the page before or
 * after.
 */
public class TitlePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * TRIANGLE adds triangleHeight to the measured height and lifts the titles by the same amount.
     */
    public enum FooterStyle {
        NONE,
        TRIANGLE
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path triangle = new Path();
    /**
     * These three sizes are converted from dp to pixels once, in the constructor.
     */
    private final float footerLineHeight;
    private final float triangleHeight;
    private final float titlePadding;

    private ViewPager viewPager;
    private FooterStyle footerStyle = FooterStyle.NONE;
    private int textColor = Color.GRAY;
    private int selectedColor = Color.BLACK;
    /**
     * currentPage is the page at the left of a scroll, and positionOffset is the fraction from 0
     * to 1 towards the next page, as onPageScrolled reports them.
     */
    private int currentPage;
    private float positionOffset;

    public TitlePageIndicator(Context context) {
        this(context, null);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text size is in sp, so it follows the user's font scale.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics()));
        footerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        footerPaint.setColor(Color.BLACK);
        footerLineHeight = dp(2);
        triangleHeight = dp(6);
        titlePadding = dp(8);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setFooterIndicatorStyle(FooterStyle style) {
        this.footerStyle = style;
        // requestLayout is needed as well as invalidate, because the style changes the measured
        // height.
        requestLayout();
        invalidate();
    }

    public void setFooterColor(int color) {
        footerPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        invalidate();
    }

    public void setSelectedColor(int color) {
        this.selectedColor = color;
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        // Binding the same pager again returns early, so the listener is never added twice.
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        // The pager's adapter must be set before binding; titles and the page count are read from
        // it.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have an adapter");
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        // The state starts from the pager's page with no offset, so its title is drawn centred.
        currentPage = viewPager.getCurrentItem();
        positionOffset = 0;
        invalidate();
    }

    /**
     * Redraws after the pager's titles or page count changed.
     */
    public void refresh() {
        if (viewPager != null) {
            currentPage = viewPager.getCurrentItem();
            positionOffset = 0;
        }
        invalidate();
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound");
        }
        viewPager.setCurrentItem(item);
        // Local state is updated at once, so the strip does not wait for the pager's callbacks.
        currentPage = item;
        positionOffset = 0;
        invalidate();
    }

    private int getPageCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        // The count is 0 when no pager or adapter is bound; onDraw and onTouchEvent then return
        // early.
        return adapter == null ? 0 : adapter.getCount();
    }

    private String getTitle(int page) {
        // This is called only from onDraw after a non-zero count, so the pager and adapter are
        // known to be set.
        CharSequence title = viewPager.getAdapter().getPageTitle(page);
        return title == null ? "" : title.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        float height;
        // Width always comes from the spec. For height, with text 20 px tall, padding 8 dp and
        // footer 2 dp at density 2: 20 + 16·2 + 4 = 56 px plus the view padding, and TRIANGLE adds
        // 12 more.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            height = (metrics.descent - metrics.ascent) + titlePadding * 2 + footerLineHeight
                    + getPaddingTop() + getPaddingBottom();
            if (footerStyle == FooterStyle.TRIANGLE) {
                height += triangleHeight;
            }
        }
        // Rounding up means a fractional height never cuts off the last pixel row.
        setMeasuredDimension(width, (int) Math.ceil(height));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Clamping covers a page count that shrank since the last pager callback.
        if (currentPage >= count) {
            currentPage = count - 1;
        }
        int width = getWidth();
        int height = getHeight();
        float left = getPaddingLeft();
        float right = width - getPaddingRight();
        float halfWidth = (right - left) / 2f;
        float centre = left + halfWidth;
        // For example, currentPage 2 with offset 0.25 gives position 2.25.
        float position = currentPage + positionOffset;

        float footerTop = height - getPaddingBottom() - footerLineHeight;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Titles sit above the footer line, the title padding and the triangle, if there is one.
        float textBottom = footerTop - titlePadding - (footerStyle == FooterStyle.TRIANGLE ? triangleHeight : 0);
        float baseline = textBottom - metrics.descent;

        // Only the previous, current and next titles are drawn, limited to the valid pages.
        for (int page = Math.max(0, currentPage - 1); page <= Math.min(count - 1, currentPage + 1); page++) {
            String title = getTitle(page);
            float textWidth = textPaint.measureText(title);
            // With no padding and width 300: halfWidth and centre are 150. At position 2.25, page
            // 2 centres at 112.5 and page 3 at 262.5. Page 1 would centre at -37.5, so the clamp
            // below moves it to the left edge.
            float x = centre + (page - position) * halfWidth - textWidth / 2f;
            // Side titles stay inside the view.
            x = Math.max(left, Math.min(x, right - textWidth));
            // The selection changes halfway through a drag. At 2.25, page 2 is selected (distance
            // 0.25) and page 3 is not (0.75).
            boolean selected = Math.abs(page - position) < 0.5f;
            textPaint.setColor(selected ? selectedColor : textColor);
            textPaint.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            textPaint.setAlpha(selected ? 255 : 160);
            canvas.drawText(title, x, baseline, textPaint);
        }

        // The footer line spans the full width and ignores padding.
        canvas.drawRect(0, footerTop, width, footerTop + footerLineHeight, footerPaint);
        if (footerStyle == FooterStyle.TRIANGLE) {
            triangle.reset();
            // The triangle points up from the footer line, stays at the centre, and has a base
            // twice triangleHeight wide.
            triangle.moveTo(centre, footerTop - triangleHeight);
            triangle.lineTo(centre + triangleHeight, footerTop);
            triangle.lineTo(centre - triangleHeight, footerTop);
            triangle.close();
            canvas.drawPath(triangle, footerPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewPager == null || getPageCount() == 0) {
            return false;
        }
        // Returning true for every event while bound is what lets this view receive the ACTION_UP
        // that follows a down.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // With width 300, a tap left of 100 goes back, a tap right of 200 goes forward, and
            // the middle only clicks.
            float third = getWidth() / 3f;
            // The checks stop at the first and last pages.
            if (event.getX() < third && currentPage > 0) {
                viewPager.setCurrentItem(currentPage - 1);
            } else if (event.getX() > getWidth() - third && currentPage < getPageCount() - 1) {
                viewPager.setCurrentItem(currentPage + 1);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Every scroll frame overwrites both values, so drawing follows the finger.
        currentPage = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // During a scroll, onPageScrolled already sets the state. Only a selection made with no
        // offset pending updates the page here.
        if (positionOffset == 0) {
            currentPage = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Once the pager is idle the state is reset from it, so a settled pager always draws its
        // page centred.
        if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
            currentPage = viewPager.getCurrentItem();
            positionOffset = 0;
            invalidate();
        }
    }
}
