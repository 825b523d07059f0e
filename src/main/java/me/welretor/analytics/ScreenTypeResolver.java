/*
 * Maps the current screen to a short type label and also holds several small Serializable value
 * classes. getScreenType returns a label only when the stored context is the main tab activity and
 * its root fragment is one of three known fragment types. Any other context or fragment gives
 * null. Most nested classes just keep their constructor arguments. SettableValue ignores blank
 * updates, and ContentEntry keeps only whether a payload was given.
 */
package me.welretor.analytics;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.io.Serializable;

import me.welretor.activity.MainTabActivity;
import me.welretor.db.tables.ProductTable;
import me.welretor.ui.ItemTabsFragment;
import me.welretor.ui.activityfeed.ActivityFeedFragment;
import me.welretor.ui.user.profilev2.ProfileV2Fragment;

public class ScreenTypeResolver {
    /**
     * Kept for the resolver's lifetime. getScreenType can return a label only when this is the
     * activity object itself.
     */
    private Context context;

    public ScreenTypeResolver(Context context) {
        this.context = context;
    }

    public String getScreenType() {
        // The test is on the context object itself. An application context, or a wrapper around
        // the activity, always falls through to null.
        if (context instanceof MainTabActivity) {
            Fragment rootFragment = ((MainTabActivity) context).getRootFragment();
            // Checks run in this order and the first match wins. For example, an ItemTabsFragment
            // root gives "item".
            if (rootFragment instanceof ItemTabsFragment)
                return "item";
            if (rootFragment instanceof ProfileV2Fragment)
                return "profile";
            if (rootFragment instanceof ActivityFeedFragment)
                return "activities";
        }
        // Reached for any other context, for a null root fragment, or for a root fragment of
        // another type.
        return null;
    }

    /**
     * Plain holder with no accessors here. Its four values are fixed at construction.
     */
    public static class FlaggedValue implements Serializable {

        private String name;
        private int level;
        private boolean enabled;
        private boolean visible;


        public FlaggedValue(String name, int level, boolean enabled, boolean visible) {
            this.name = name;
            this.level = level;
            this.enabled = enabled;
            this.visible = visible;
        }

    }

    public static class NamedValue implements Serializable {

        private String name;
        private int version;

        public NamedValue(String name, int version) {
            this.name = name;
            this.version = version;
        }
    }

    /**
     * Keeps a default alongside an optional override. value stays null until setValue receives a
     * non-blank string.
     */
    public static class SettableValue implements Serializable {

        private String defaultValue;
        private String value;

        public SettableValue(String defaultVaulue) {
            this.defaultValue = defaultVaulue;
        }

        /**
         * Values that fail StringUtils.isNotBlank are ignored, keeping the previous value.
         */
        public void setValue(String value) {
            if (org.apache.commons.lang3.StringUtils.isNotBlank(value)) {
                this.value = value;
            }
        }
    }

    /**
     * Identifies a beacon by its UUID string plus major and minor numbers. toString prints all
     * three for logs.
     */
    public static class TrackedBeacon implements Serializable {

        private String uuid;
        private int major;
        private int minor;

        public TrackedBeacon(String uuid, int major, int minor) {
            this.uuid = uuid;
            this.major = major;
            this.minor = minor;
        }


        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("TrackedBeacon{");
            sb.append("UUID='").append(uuid).append('\'');
            sb.append(", major=").append(major);
            sb.append(", minor=").append(minor);
            sb.append('}');
            return sb.toString();
        }
    }

    public static class ContentEntry implements Serializable {

        private String title;
        private String subtitle;
        /**
         * Derived in the constructor. For example, a payload of " " gives false and "x" gives
         * true.
         */
        private boolean hasPayload;
        private String link;


        /**
         * Only keeps whether the payload passes StringUtils.isNotBlank, not the payload text itself.
         */
        public ContentEntry(String title, String subtitle, String payload, String link) {
            this.title = title;
            this.subtitle = subtitle;
            hasPayload = org.apache.commons.lang3.StringUtils.isNotBlank(payload);
            this.link = link;
        }

    }



    public static class ItemReference implements Serializable {

        private String primaryKey;
        private String displayName;


        /**
         * Builds the reference from a product row: primaryKey comes from getName and displayName
         * from getProductId.
         */
        public ItemReference(ProductTable productTable) {
            primaryKey = productTable.getName();
            displayName = productTable.getProductId();
        }

        public ItemReference(String primaryKey, String displayName) {
            this.primaryKey = primaryKey;
            this.displayName = displayName;
        }
    }



    /**
     * Holds an item id, an active flag, a total and a position. Nothing here checks position
     * against total.
     */
    public static class StateRecord implements Serializable {

        private int itemId;
        private boolean active;
        private int total;
        private int position;


        public StateRecord(int itemId, boolean active, int total, int position) {
            this.itemId = itemId;
            this.active = active;
            this.total = total;
            this.position = position;
        }
    }

    public static class NamedCount implements Serializable {

        /**
         * Protected rather than private, so subclasses and classes in the same package can read
         * the name and count directly.
         */
        protected String name;
        protected int count;

        public NamedCount(String name, int count) {
            this.name = name;
            this.count = count;
        }
    }

    /**
     * Holds two ints with no meaning attached at this level.
     */
    public static class IntPair implements Serializable {

        private int first;
        private int second;


        public IntPair(int first, int second) {
            this.first = first;
            this.second = second;
        }
    }
}
