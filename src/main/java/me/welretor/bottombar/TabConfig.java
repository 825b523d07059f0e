/*
 * Holds the settings for one bottom-bar tab: a title, a key, an icon given as a URL or a resource
 * id, whether that icon is tinted, a badge count and a selection listener. Instances are used as
 * map keys elsewhere, so equality depends only on title and key.
 */
package me.welretor.bottombar;

public class TabConfig {
    /**
     * Only DD_ICON icons are tinted when a tab's selection state changes; CUSTOMER_ICON icons keep
     * their own colors.
     */
    public enum IconType {
        DD_ICON,
        CUSTOMER_ICON
    }
    private int badgeCount;
    private String iconUrl;
    private String title;
    private int iconResId;
    private String key;
    private TabListener listener;

    private IconType iconType;

    public TabConfig(String iconUrl, String title, String key, IconType iconType, TabListener listener) {
        this.iconUrl = iconUrl;
        this.title = title;
        this.key = key;
        this.listener = listener;
        this.iconType = iconType;
    }

     /**
      * Resource icons are always given DD_ICON, so they are tinted.
      */
     public TabConfig(int iconResId, String title, String key, TabListener listener) {
        this.iconResId = iconResId;
        this.listener = listener;
        this.title = title;
        this.key = key;
        this.iconType = IconType.DD_ICON;
    }

    /**
     * Leaves icon URL, resource id, icon type and listener unset, so the tab shows no icon and is
     * never tinted.
     */
    public TabConfig(String title, String key) {
        this.key = key;
        this.title = title;
    }

    public IconType getIconType() {
        return iconType;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public TabListener getListener() {
        return listener;
    }

    /**
     * Badge count, icon and listener are left out, so changing the badge count still lets a map
     * find this config, and two configs with equal title and key count as the same tab.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TabConfig tabConfig = (TabConfig) o;

        if (title != null ? !title.equals(tabConfig.title) : tabConfig.title != null) return false;
        return key != null ? key.equals(tabConfig.key) : tabConfig.key == null;
    }

    @Override public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (key != null ? key.hashCode() : 0);
        return result;
    }
}
