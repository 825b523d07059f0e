/*
 * Lays out a bar of TabView tabs of equal weight and tracks which one is selected. addTab inserts
 * the config and builds a TabView colored with the current iconColor. It wires the tab's click to
 * deselect the previous tab, select the new one, record its index and notify its listener.
 * tabViewByConfig lets updateBadge find a tab by its config, and the selected index survives
 * configuration changes through SavedState.
 */
package me.welretor.bottombar;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolBar extends LinearLayout {

    /**
     * tabViews is appended in call order, while tabs inserts at the given index, and click
     * handlers look up tabViews by that index, so indices must follow call order as addTabs does.
     */
    private List<TabConfig> tabs = new ArrayList<>();
    private final List<TabView> tabViews = new ArrayList<>();
    private Map<TabConfig, TabView> tabViewByConfig = new HashMap<>();
    private int iconColor;
    /**
     * Starts at 0 before anything is selected, so the first click deselects tab 0, which is
     * already deselected.
     */
    private int selectedIndex;

    public ToolBar(Context context) {
        this(context, null);
    }

    public ToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Disable clicks on anything but the bottom bar buttons
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Asks ancestors not to intercept the gesture, then returns false so normal click
                // handling still runs.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    /**
     * Must be called before tabs are added, because each TabView copies the color when it is
     * built.
     */
    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }


    public void addTabs(List<TabConfig> tabConfigs) {
        for (int i = 0; i < tabConfigs.size(); i++) {
            addTab(tabConfigs.get(i), i);
        }
    }

    public void selectTab(int index) {
        if (index >= 0 && index < tabViews.size()) {
            // Goes through the tab's click listener, so programmatic selection also fires the
            // tab's listener; out-of-range indices are ignored.
            tabViews.get(index).getRootLayout().callOnClick();
        }
    }

    public void addTab(final TabConfig tab, final int index) {
        tabs.add(index, tab);
        // Each tab has weight 1, so with weightSum equal to the tab count every tab gets an equal
        // share; for example, four tabs each take a quarter.
        setWeightSum(tabs.size());

        final TabView tabView = new TabView(getContext(), tab, iconColor);
        TableRow.LayoutParams params =
                new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        tabView.setLayoutParams(params);

        tabView.getRootLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabViews.get(selectedIndex).deselect();
                tabView.select();
                selectedIndex = index;

                tabView.getTabConfig().getListener().onTabSelected();
            }
        });

        addView(tabView);
        tabViewByConfig.put(tab, tabView);
        tabViews.add(tabView);
        // New tabs start deselected, in gray and with their padding set.
        tabView.deselect();
    }

    public void setHidden(boolean hidden) {
        setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void updateBadge(TabConfig tab) {

        TabView tabView = tabViewByConfig.get(tab);
        if (tabView != null) {
            // Callers set the count on the config first; a count of zero hides both badges.
            if (tab.getBadgeCount() != 0) {
                tabView.setBadgeCount(tab.getBadgeCount());
            } else {
                tabView.hideBadges();
            }
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState state = new SavedState(superState);
        state.selectedIndex = selectedIndex;
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        selectedIndex = ss.selectedIndex;
        // Takes effect only if the tabs were added before the restore, and then fires the listener
        // as a click would.
        if (selectedIndex >= 0 && selectedIndex < tabViews.size()) {
            tabViews.get(0).deselect();

            TabView tabView = tabViews.get(selectedIndex);
            tabView.select();

            tabView.getTabConfig().getListener().onTabSelected();
            requestLayout();
        }
    }

    /**
     * Only the selected index is saved; the tabs themselves must be added again by the caller.
     */
    static class SavedState extends BaseSavedState {
        int selectedIndex;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            selectedIndex = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(selectedIndex);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
