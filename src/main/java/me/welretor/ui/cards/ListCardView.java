/*
 * A generic card that shows a title, an optional subtitle and a list of item views built by a
 * subclass, either stacked vertically with dividers or in a horizontal scrolling row. Layout
 * options come from XML attributes read once in the constructor. A subclass calls bindItems or
 * bindItemsWithDividers; these ask it for a "view all" listener, rebuild the card through refresh,
 * and then ask it to send an impression if the list is not empty. In horizontal mode, a pre-draw
 * listener reports which item positions lie inside the scrolled viewport to an optional
 * ImpressionListener.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.welretor.AgendaSyncManager;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.util.UiUtils;

import org.apache.commons.lang3.StringUtils;

abstract public class ListCardView <T> extends BaseCardView {

    /**
     * Called on every pre-draw of a horizontal card while a listener is set, not only when the set
     * of positions changes. Positions are child indexes in the item container.
     */
    public interface ImpressionListener {
        void onVisibleItemsChanged(Set<Integer> visibleItemPositions);
    }

    protected Context context;
    protected List<T> items;
    /**
     * A value of -1 in either field means no limit. maxListItems caps the number of rows built,
     * and the smaller of the limits that are set decides when "view all" appears.
     */
    protected int maxListItems = -1;
    protected int footerItemLimit = -1;
    protected String title;
    protected String subtitle;
    /**
     * Set only by bindItemsWithDividers; bindItems leaves the previous value in place.
     */
    protected boolean viewAllInFooter;
    /**
     * The number of rows built by the last rebuild; it stays 0 until items are bound.
     */
    protected int visibleRowCount;
    /**
     * Read only in init, so changing it later does not change the layout.
     */
    protected boolean horizontal;
    private LinearLayout itemContainer;
    private HorizontalScrollView scrollView;

    private String trackerConstant;
    private View.OnClickListener viewAllListener;
    private ImpressionListener visibleItemsListener;

    @BindView(R.id.list_card_view_root) LinearLayout mRootLinearLayout;
    @BindView(R.id.list_card_title) TextView mTitle;
    @BindView(R.id.list_card_subtitle) TextView mSubtitle;
    @BindView(R.id.list_card_view_all) TextView mViewAllHeader;
    @BindView(R.id.list_card_header) RelativeLayout mListCardHeader;
    @BindView(R.id.list_card_footer) TextView mViewAllFooter;


    public ListCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ListCardView(Context context) {
        this(context, null);
    }

    public ListCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public List<T> getData() {
        return items;
    }

    public int getMaxListItems() {
        return maxListItems;
    }

    public String getViewTrackerConstant() {
        return trackerConstant;
    }

    public void setVisibleItemsListener(ImpressionListener listener) {
        visibleItemsListener = listener;
    }

    public void clearVisibleItemsListener() {
        visibleItemsListener = null;
    }

    /**
     * In vertical mode each item has a divider before it, so item i is child 2*i+1. In horizontal
     * mode the child index equals the item position.
     */
    public View getItemAt(int position) {
        if(itemContainer == null) {
            return null;
        }

        return itemContainer.getChildAt(position);
    }

    public int getNumRows() {
        return visibleRowCount;
    }

    abstract public OnClickListener createClickListener(List<T> items);

    abstract public View createItemView(T item, int i);

    abstract public void trackImpression();

    public void setTitleMessage(String title){
        // A blank title hides the whole header, including the header "view all" link. A later
        // non-blank title sets the text but does not show the header again.
        if(StringUtils.isNotBlank(title))
            mTitle.setText(title);
        else
            mListCardHeader.setVisibility(GONE);
    }

    public void setSubTitleMessage(String title){
        if(StringUtils.isNotBlank(title)) {
            mSubtitle.setVisibility(VISIBLE);
            mSubtitle.setText(title);
        } else {
            mSubtitle.setVisibility(GONE);
        }
    }

    public void showViewAllFooter() {
        mViewAllFooter.setVisibility(VISIBLE);
        mViewAllFooter.setTextColor(UiUtils.getActionBarColor(context));
        // Uses the listener from the last bind, which is null before any bind.
        mViewAllFooter.setOnClickListener(viewAllListener);
    }

    public void setFooterText(String title) {
        // The next refresh overwrites this text whenever the title is not blank.
        mViewAllFooter.setText(title);
    }


    protected void bindItems(List<T> items, String viewTrackerConstant) {
        this.items = items;
        this.trackerConstant = viewTrackerConstant;
        // The listener is built before refresh because refresh uses it to decide whether to show
        // "view all" in the header or footer.
        viewAllListener = createClickListener(items);
        refresh();

        // The impression comes after refresh so that visibleRowCount already reflects the rows
        // that were built.
        if(this.items != null && !this.items.isEmpty()) {
            trackImpression();
        }
    }

    protected void bindItemsWithDividers(List<T> items, final String viewTrackerConstant, boolean viewAllInFooter) {
        this.items = items;
        this.trackerConstant = viewTrackerConstant;
        viewAllListener = createClickListener(items);
        this.viewAllInFooter = viewAllInFooter;
        refresh();

        if(this.items != null && !this.items.isEmpty()) {
            trackImpression();
        }
    }

    /** Initialize internal views and parse attrs. */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // Inflated into this view, because ButterKnife.bind needs those views to be in place.
        inflate(this.context, R.layout.list_card_view, this);
        ButterKnife.bind(this);

        if(attrs != null) {
            // Attributes are read before the container is built because horizontal decides its
            // orientation and its parent.
            readStyleAttributes(context, attrs);
        }

        itemContainer = new LinearLayout(this.context);
        itemContainer.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemContainer.setLayoutParams(linearParams);

        if(horizontal) {
            scrollView = new HorizontalScrollView(this.context);
            scrollView.addView(itemContainer);
            scrollView.setHorizontalScrollBarEnabled(false);
            itemContainer.getViewTreeObserver().addOnPreDrawListener(new ScrollVisibilityListener());

            // In horizontal mode a single divider goes above the scrolling row. In vertical mode
            // dividers are added with each item.
            LayoutInflater.from(this.context).inflate(R.layout.card_divider_no_margin, mRootLinearLayout);
            mRootLinearLayout.addView(scrollView);
        } else {
            mRootLinearLayout.addView(itemContainer);
        }

        // Items are still null at this point, so this hides the card until data is bound.
        refresh();
    }

    /** Read in custom attributes */
    private void readStyleAttributes(Context context, AttributeSet attrs) {
        TypedArray a = obtainAttributes(context, attrs, AgendaSyncManager.Styleables.ListCardView);
        if(a != null) {
            try {
                // Indexes into the ListCardView styleable. The defaults of -1 and false mean no
                // limits and a vertical layout.
                title = a.getString(4);
                subtitle = a.getString(3);
                maxListItems = a.getInt(1, -1);
                horizontal = a.getBoolean(0, false);
                footerItemLimit = a.getInt(2, -1);
            } finally {
                // Recycled in finally, so the array is freed even if reading throws.
                a.recycle();
            }
        }
    }

    /** Obtain the styleable attributes. */
    private TypedArray obtainAttributes(Context context, AttributeSet attrs, int[] styleable) {
        return context.obtainStyledAttributes(attrs, styleable, 0, 0);
    }

    /** Update the card with any changes made */
    protected void refresh() {

        // The early return leaves the old item views in the container; they are hidden only along
        // with the card.
        if((items == null) || (items.size() == 0)) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        // Apply the title and subtitle
        setTitleMessage(title);
        setSubTitleMessage(subtitle);

        if(viewAllInFooter) {
            updateFooterViewAll();
        } else {
            updateHeaderViewAll();
        }

        rebuildItemViews();
    }

    /** Rebuild the item views of the card */
    private void rebuildItemViews() {
        itemContainer.removeAllViews();

        if(items != null) {
            // Example: 5 items with maxListItems 3 give 3 rows, and with -1 all 5 are built.
            visibleRowCount = items.size();
            if(maxListItems != -1) {
                visibleRowCount = Math.min(items.size(), maxListItems);
            }

            for(int i = 0; i < visibleRowCount; i++) {
                View itemView = createItemView(items.get(i), i);
                addItemView(itemView, visibleRowCount, i);
            }
        }

        if(viewAllInFooter) {
            // This trailing divider separates the last row from the footer. In horizontal mode it
            // becomes an extra child and can appear as a position in visibility reports.
            LayoutInflater.from(context).inflate(R.layout.card_divider_no_margin, itemContainer);
        }
    }

    private void addItemView(View itemView, int count, int i) {
        if(horizontal) {
            int margin = (int)getResources().getDimension(R.dimen.card_inside_padding);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    itemView.getLayoutParams().width,
                    itemView.getLayoutParams().height);
            // Every item gets left, top and bottom margins, and only the last one also gets a
            // right margin. Neighbours are therefore one margin apart, and the row ends with one
            // margin.
            params.setMargins(margin, margin, (i == count - 1) ? margin : 0, margin);
            itemContainer.addView(itemView, params);

        } else {
            // A divider goes before each row, so the list starts with a divider under the header.
            LayoutInflater.from(context).inflate(R.layout.card_divider_no_margin, itemContainer);
            itemContainer.addView(itemView);
        }
    }

    /** Show the "view all" link in the footer when there are more items than shown */
    private void updateFooterViewAll() {
        mViewAllHeader.setVisibility(GONE);

        if(viewAllListener != null) {

            // Example: maxListItems 3 and footerItemLimit 5 give a max of 3, so 4 items show the
            // footer. With both at -1 the max stays Integer.MAX_VALUE and the footer never shows.
            int max = Integer.MAX_VALUE;
            if(maxListItems != -1) {
                max = maxListItems;
            }

            if(footerItemLimit != -1) {
                max = Math.min(max, footerItemLimit);
            }

            boolean beyondMax = items.size() >  max;

            if(beyondMax) {
                showViewAllFooter();
            } else {
                mViewAllFooter.setVisibility(GONE);
            }

        } else {
            mViewAllFooter.setVisibility(GONE);
        }

        if(StringUtils.isNotBlank(title)) {
            // The text uses the full item count, not the number shown, and it is set even when the
            // footer stays hidden.
            String footerText = String.format(getResources().getString(R.string.view_items), items.size(), title);
            mViewAllFooter.setText(footerText);
        }
    }

    /** Show the "view all" link in the header when there are more items than shown */
    private void updateHeaderViewAll() {
        if(viewAllListener != null) {

            int max = Integer.MAX_VALUE;
            if(maxListItems != -1) {
                max = maxListItems;
            }

            if(footerItemLimit != -1) {
                max = Math.min(max, footerItemLimit);
            }

            boolean beyondMax =  items.size() >  max;

            if(beyondMax) {
                mViewAllHeader.setVisibility(VISIBLE);
                mViewAllHeader.setTextColor(UiUtils.getActionBarColor(context));
                mViewAllHeader.setOnClickListener(viewAllListener);
                // Returning here skips the hide call below.
                return;
            }
        }

        mViewAllHeader.setVisibility(GONE);
    }

    private class ScrollVisibilityListener implements ViewTreeObserver.OnPreDrawListener {

        @Override
        public boolean onPreDraw() {
            // Returning true lets the draw go ahead, while returning false would cancel this
            // frame.
            if(visibleItemsListener == null) {
                // Don't do anything if we don't have a listener
                return true;
            }

            Set<Integer> visibleItems = new HashSet<>();

            // Collect the positions of the visible items
            for(int i = 0; i < itemContainer.getChildCount(); i++) {
                if(isViewVisible(itemContainer.getChildAt(i))){
                    visibleItems.add(i);
                }
            }

            visibleItemsListener.onVisibleItemsChanged(visibleItems);
            return true;
        }

        private boolean isViewVisible(View view) {

            // Determine if the view is in the visible part of the scroll view
            Rect scrollRect = new Rect();

            // The hit rect is in itemContainer coordinates. The container is the scroll view's
            // only child and sits at its origin, so it can be compared with the window given by
            // the scroll offset.
            view.getHitRect(scrollRect);
            Rect scrollBounds = new Rect(scrollView.getScrollX(), scrollView.getScrollY(),
                    scrollView.getScrollX() + scrollView.getWidth(),
                    scrollView.getScrollY() + scrollView.getHeight());

            // Partial overlap counts as visible. With scrollX 200 and width 300 the window runs
            // from 200 to 500, so an item spanning 450 to 600 is visible, while one spanning 500
            // to 700 only touches the edge and is not.
            return Rect.intersects(scrollBounds, scrollRect);
        }
    }

}
