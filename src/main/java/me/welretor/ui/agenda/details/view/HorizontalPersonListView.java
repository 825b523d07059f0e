/*
 * Lays out a row of circular person avatars across the view's measured width. Items arrive through
 * setPersons and are drawn at once when a width is already known; otherwise they wait for the next
 * onMeasure, which records the width, rebuilds all children and measures again. When there are
 * more people than slots, the slots are spread evenly and the last one becomes a "+N" circle that
 * opens a dialog listing the whole list. Any IllegalArgumentException raised while building
 * children hides the whole view.
 */
package me.welretor.ui.agenda.details.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import me.welretor.AgendaSyncManager;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.ui.dialog.PeopleListDialogFragment;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.Logger;
import me.welretor.views.CircularPersonView;

public class HorizontalPersonListView extends LinearLayout {

    /**
     * Tag handed to every person view on bind; it is set together with the list in setPersons.
     */
    private String listTag;
    private List<? extends PersonItem> items = null;
    /**
     * Width in pixels from the last onMeasure. It stays 0 until the first measure pass, and
     * setPersons uses it to decide whether it can lay out yet.
     */
    private int measuredWidth = 0;
    /**
     * Read only in layoutPersons, so a change takes effect at the next layout pass rather than
     * immediately.
     */
    private boolean showOverflow = true;
    private final int spacing;
    /**
     * Width and height in pixels of each avatar slot, taken from styled attribute index 1 or else
     * the min_touchable_size dimension.
     */
    private final int minTouchableSize;
    private final boolean showNames;
    private Context context;

    public interface PersonItem {
        enum PersonListItemType {USER, SPEAKER}
        String getId();
        String getFirstName();
        String getLastName();
        PersonListItemType getPersonType();
    }

    public HorizontalPersonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attribute index 1 is read as the slot size and index 0 as whether names are shown,
        // defaulting to true. The TypedArray is recycled in finally even if a read throws.
        TypedArray a = context.obtainStyledAttributes(attrs, AgendaSyncManager.Styleables.HorizontalPersonListView, 0, 0);
        try {
            minTouchableSize = (int) a.getDimension(1, getResources().getDimensionPixelSize(R.dimen.min_touchable_size));
            showNames = a.getBoolean(0, true);
        } finally {
            a.recycle();
        }
        spacing = UiUtils.dpToPx(8, this.context);
    }

    public void setPersons(List<? extends PersonItem> items, String listTag) {
        this.items = items;
        this.listTag = listTag;
        // With a null or empty list, or no width yet, layout is left to onMeasure.
        if (measuredWidth > 0 && this.items != null && !this.items.isEmpty()) {
            layoutPersons();
        }
    }

    public void setShowOverflow(boolean showOverflow) {
        this.showOverflow = showOverflow;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass supplies the width that the person count is computed from; the second
        // pass measures the children just added.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        if (items != null) {
            layoutPersons();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void layoutPersons() {
        removeAllViews();
        try {
            int sizePlusSpacing = minTouchableSize + spacing;
            // Number of whole slots across the width. For example, 48 px slots plus 16 px spacing
            // give 64, so a 330 px width fits 5.
            int fittingPersons = measuredWidth / (sizePlusSpacing);
            // Zero slots happens when the width is 0 or narrower than one slot. In that case, as
            // when everyone fits with room to spare, every item is added with spacing only on its
            // right.
            if (fittingPersons > items.size() || fittingPersons <= 0) {
                //case where all results fit in layout
                for (PersonItem item : items) {
                    addPersonView(item);
                }
            }
            else {
                int remainingSpace = measuredWidth - fittingPersons * sizePlusSpacing;
                // Leftover pixels are shared out per slot and split between the left and right
                // margins. With the numbers above, 330 - 5*64 = 10, so margin = (10/5 + 16)/2 = 9,
                // and 5 slots of 48 + 2*9 = 66 px fill the 330 px.
                int margin = (remainingSpace / fittingPersons + spacing) / 2;

                for (int i=0; i < fittingPersons; i++) {
                    //case where not all views fit: the last slot becomes an overflow view
                    if (fittingPersons == items.size() || i+1 < fittingPersons) {
                        addPersonView(items.get(i), margin);
                    } else {
                        // Counts the people not shown in the earlier slots, including the one this
                        // slot would have held. Eight people in 5 slots give 8 - 4 = 4, shown as
                        // "+4".
                        int rest = items.size() - i;
                        if (showOverflow) addOverflowView(rest, margin, items);
                        else addPersonView(items.get(i), margin);
                    }
                }
            }
        } catch (IllegalArgumentException e){
            Logger.error(Logger.TAG, e.getMessage(), e);
            // A failed build keeps whatever children were already added but hides the row.
            this.setVisibility(GONE);
        }
    }

    private CircularPersonView createPersonView(int margin) {
        return createPersonView(margin, margin);
    }

    private CircularPersonView createPersonView(int leftMargin, int rightMargin) {
        CircularPersonView circularPersonView = new CircularPersonView(this.context);
        LayoutParams layoutParams = new LayoutParams(minTouchableSize, minTouchableSize);
        layoutParams.setMargins(leftMargin, 0, rightMargin, 0);
        circularPersonView.setLayoutParams(layoutParams);
        return circularPersonView;
    }

    private void addPersonView(PersonItem item, int margin) throws IllegalArgumentException {
        CircularPersonView circularPersonView = createPersonView(margin);
        circularPersonView.bindUser(UserProfile.create(item.getId(), null, null, item.getFirstName(), item.getLastName()), 1, listTag);
        circularPersonView.setShowName(showNames);
        addView(circularPersonView);
    }

    private void addPersonView(PersonItem item) throws IllegalArgumentException {
        // Used when everything fits: no left margin and the fixed 8 dp spacing on the right.
        CircularPersonView circularPersonView = createPersonView(0, spacing);
        circularPersonView.bindUser(UserProfile.create(item.getId(), null, null, item.getFirstName(), item.getLastName()), 1, listTag);
        circularPersonView.setShowName(showNames);
        addView(circularPersonView);
    }

    /**
     * The dialog receives the full list, not only the hidden remainder.
     */
    private void addOverflowView(int remainingViews, int margin, final List<? extends PersonItem> items) throws IllegalArgumentException {
        CircularPersonView overFlowView = createPersonView(margin);

        overFlowView.setDataSpecificString(this.context.getString(R.string.plus_x, Integer.toString(remainingViews)));
        overFlowView.setTextColor(ContextCompat.getColor(this.context, R.color.white_text_color));
        overFlowView.setCircleColor(UiUtils.getActionBarColor(context));

        final PeopleListDialogFragment dialog = new PeopleListDialogFragment();
        dialog.setPeople(items);

        // The first item's type alone picks the dialog title. Any other type value logs and
        // throws, and layoutPersons catches the exception.
        switch(items.get(0).getPersonType()) {
            case USER:
                dialog.setDialogTitle(getResources().getString(R.string.checkins));
                break;
            case SPEAKER:
                dialog.setDialogTitle(getResources().getString(R.string.speakers));
                break;
            default:
                Logger.error("DD","HorizontalPersonListView hidden because of invalid PersonType");
                throw new IllegalArgumentException();
        }

        overFlowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context must be a FragmentActivity so the dialog can be shown through
                // its support fragment manager.
                dialog.show(((FragmentActivity)getContext()).getSupportFragmentManager(), "personlistdialog");
            }
        });
        addView(overFlowView);
    }
}
