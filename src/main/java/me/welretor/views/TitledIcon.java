/*
 * Holds an action's title and icon resource id, both fixed at construction. The constructor that
 * takes a resource id turns it into a string through the activity at once and does not keep the
 * activity.
 */
package me.welretor.views;

import androidx.fragment.app.FragmentActivity;

/**
 * An action's title with its icon, as shown in a SectionHeaderView.
 */
public class TitledIcon {

    private final String title;
    private final int iconRes;

    public TitledIcon(String title, int iconRes, FragmentActivity activity) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public TitledIcon(int titleRes, int iconRes, FragmentActivity activity) {
        this(activity.getString(titleRes), iconRes, activity);
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
