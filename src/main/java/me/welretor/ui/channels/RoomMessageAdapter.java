/*
 * Sorts each cursor row of a one-to-one room into one of three row kinds and fills it: info rows,
 * the current user's own messages, and the other person's messages, which show the person passed
 * to the constructor. getItemViewType and onBindViewHolder both move the shared cursor to the
 * position before reading it, so the type chosen and the data bound come from the same row.
 * createViewHolder supplies the holder for the other person's messages.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;

import me.welretor.api.model.v2.room.Message2;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.util.DateUtils2;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

/**
 * Binds the messages of a one-to-one room from a cursor of message rows
 * (ListQueries.MessageBlockColumns); the other person's messages show that person, the user given
 * to the constructor.
 */
public class RoomMessageAdapter extends ChannelCursorAdapter {

    public RoomMessageAdapter(Context context, Cursor cursor, UserProfile sender) {
        super(context, cursor, sender);
    }

    /**
     * Returns 4 for INFO rows, 2 for messages of the current user and 0 otherwise.
     */
    @Override
    public int getItemViewType(int position) {
        // The cursor is shared, so it is moved before every read.
        cursor.moveToPosition(position);
        // The INFO check in column 3 comes first, so such a row is type 4 whoever sent it.
        // Otherwise, column 4 equal to currentUserId gives 2, and any other value gives 0.
        if (StringUtils.equals(cursor.getString(3), "INFO")) {
            return 4;
        } else if (StringUtils.equals(cursor.getString(4), currentUserId)) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        cursor.moveToPosition(position);
        // Message2 reads the row the cursor was just moved to, so the move must come first.
        Message2 message = new Message2(cursor);
        // The time text is the formatted creation time, a space, then the base adapter's
        // timeSuffix.
        String time = DateUtils2.formatTime(message.getCreated()) + " " + timeSuffix;
        // The switch uses the holder's own view type, which getItemViewType chose for this kind of
        // row, so each cast matches the holder made for that type.
        switch (holder.getItemViewType()) {
            case 4:
                ((InfoViewHolder) holder).infoText.setText(message.getData().getBody());
                break;
            case 2:
                ((SeparatorViewHolder) holder).messageText.setText(message.getData().getBody());
                ((SeparatorViewHolder) holder).timeText.setText(time);
                break;
            // Type 0 and any other type land here and are bound as the other person's message.
            default:
                ((SenderViewHolder) holder).bind(message.getData().getBody(), time);
                break;
        }
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View v, UserProfile user) {
        return new SenderViewHolder(v, user);
    }

    /**
     * A message of the other person of the room, with that person's picture and name.
     */
    class SenderViewHolder extends RecyclerView.ViewHolder {
        private final TextView messageText;
        private final TextView timeText;
        private final CircularPersonView profilePic;
        private final TextView senderName;
        private final ImageView separator;
        /**
         * May be null, in which case bind clears the picture instead of showing a person.
         */
        private final UserProfile sender;

        SenderViewHolder(View v, UserProfile sender) {
            super(v);
            this.sender = sender;
            messageText = (TextView) v.findViewById(R.id.chat_text_view_sender);
            timeText = (TextView) v.findViewById(R.id.time_text_view_sender);
            profilePic = (CircularPersonView) v.findViewById(R.id.chat_profile_pic_view);
            senderName = (TextView) v.findViewById(R.id.text_view_sender_name);
            separator = (ImageView) v.findViewById(R.id.name_time_separator);
        }

        void bind(String text, String time) {
            messageText.setText(text);
            timeText.setText(time);
            // With a sender, the picture, the name and the separator between name and time are
            // shown. Without one, the picture is set from null values.
            if (sender != null) {
                profilePic.setPerson(sender, 1, null);
                senderName.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
                senderName.setText(sender.getFullDisplayName());
            } else {
                profilePic.setPerson(null, null);
            }
        }
    }
}
