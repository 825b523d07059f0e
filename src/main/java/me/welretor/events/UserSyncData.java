/*
 * Groups four static nested value types: an empty Marker, a count with an enabled flag, a Room
 * paired with an active flag, and a keyed UserProfile entry with an enabled flag. Each is filled
 * once through its constructor and read through getters, and none has setters.
 */
package me.welretor.events;

import me.welretor.api.model.v2.room.Room;
import me.welretor.model.UserProfile;

public class UserSyncData {

    public static class Marker {

    }

    public static class SyncCount {
        private boolean enabled;
        private int count;

        public SyncCount(boolean enabled, int count) {
            this.enabled = enabled;
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static class ModelWrapper {
        private Room model;
        private boolean active;

        public ModelWrapper(Room model, boolean active) {
            this.model = model;
            this.active = active;
        }

        public Room getModel() {
            return model;
        }

        public boolean isActive() {
            return active;
        }
    }

    /**
     * The user field has no getter, so only the key and the enabled flag can be read from outside
     * this class.
     */
    public static class SyncEntry {
        private String key;
        private UserProfile user;
        private boolean enabled;

        public SyncEntry(String key, UserProfile user, boolean enabled) {
            this.key = key;
            this.user = user;
            this.enabled = enabled;
        }

        public String getKey() {
            return key;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
