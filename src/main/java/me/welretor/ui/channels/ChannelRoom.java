package me.welretor.ui.channels;

import android.database.Cursor;

import java.io.Serializable;

import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.room.Message2;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;

public class ChannelRoom implements Serializable, Comparable {
    /**
     * Placeholder names for senders
     */
    protected static String deletedUserFirstName = WelreTorApplication.getInstance().getString(R.string.deleted_user_first_name);
    protected static String deletedUserLastName = WelreTorApplication.getInstance().getString(R.string.deleted_user_last_name);
    protected static String lastNameLabel = WelreTorApplication.getInstance().getString(R.string.last_name);
    protected static String firstNameLabel = WelreTorApplication.getInstance().getString(R.string.first_name);

    protected String roomId;
    protected Message2 lastMessage;
    protected UserProfile sender;

    protected int unreadCount;

    protected String roomSessionId;

    @Override
    public int compareTo(Object another) {
        return compareLastMessage((ChannelRoom) another);
    }

    public ChannelRoom(Cursor cursor) {

        this.roomId = cursor.getString(1);
        this.lastMessage = Message2.fromJson(cursor.getString(5), ImageUtils.createGsonWithGmtDate());
        this.roomSessionId = cursor.getString(4);

    }

    public ChannelRoom() {
    }


    public void bindSender(RoomSender sender) {
        this.sender = UserProfile.create(sender.userId, sender.firstName, sender.lastName, sender.imageUrl, null);
    }

    public int compareLastMessage(ChannelRoom room) {
        return lastMessage.getCreated().compareTo(room.lastMessage.getCreated());
    }

    public static class RoomSender {


        protected String userId;
        public String lastName;
        public String firstName;
        public String imageUrl;

        RoomSender(String id) {
            this.userId = id;
        }

        RoomSender() {
        }

        RoomSender(Cursor curs) {
            this.userId = curs.getString(0);
            this.lastName = curs.getString(3);
            this.firstName = curs.getString(2);
            this.imageUrl = curs.getString(1);
        }

        @Override
        public int hashCode() {
            return ((userId != null) ? userId.hashCode() : 0);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            RoomSender other = (RoomSender) obj;
            if (userId == null) {
                if (other.userId != null)
                    return false;
            } else if (!userId.equals(other.userId))
                return false;
            return true;
        }

        protected interface RoomSenderColumns {
            String[] projection = {
                    "user.user_id",
                    "user.image_url",
                    "user.first_name",
                    "user.last_name"
            };
        }
    }


}
