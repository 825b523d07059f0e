/*
 * Binds the rows of a message cursor to RecyclerView holders and picks one of three layouts per
 * row from its type column and sender column. getItemViewType and onBindViewHolder each move the
 * shared cursor to the requested position before reading it, so neither depends on where the other
 * left it. Non-info rows become a ContactRecord, which supplies the text, time and contact; info
 * rows show a raw cursor column. Tapping an avatar rereads its row, calls selectUser with the
 * row's index column and opens a profile card backed by channelCache.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;

import me.welretor.api.model.v2.room.ContactRecord;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.util.DateUtils2;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

public class ChannelMessageAdapter extends ChannelCursorAdapter {

    public ChannelMessageAdapter(Context context, Cursor c) {
        super(context, c, null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every bind and every type lookup shares this cursor, so it must be repositioned here
        // before any column is read.
        cursor.moveToPosition(position);
        // Only rows whose column 3 is not exactly "INFO" get a ContactRecord. Info rows leave
        // record null, and only the info case below works without it.
        ContactRecord record;
        if (!StringUtils.equals(cursor.getString(3), "INFO")) {
            record = new ContactRecord(cursor);
        } else {
            record = null;
        }
        switch (holder.getItemViewType()) {
            // Rows from the current user take their text from getPhotoUrl. Their time is formatted
            // and then followed by a space and timeSuffix.
            case 2:
                ((SeparatorViewHolder) holder).messageText.setText(record.getPhotoUrl());
                ((SeparatorViewHolder) holder).timeText.setText(DateUtils2.formatTime(new Date(record.getUpdatedTime()))+" "+timeSuffix);
                break;
            case 0:
                ((MessageViewHolder) holder).bind(record);
                break;
            case 4:
                ((InfoViewHolder) holder).infoText.setText(cursor.getString(6));
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        cursor.moveToPosition(position);
        if (StringUtils.equalsIgnoreCase(cursor.getString(3), "INFO")) {
            return 4;
        } else if (StringUtils.equals(cursor.getString(4), currentUserId)) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View v, UserProfile user) {
        return new MessageViewHolder(v);
    }

    /**
     * Holds the views of one incoming message row. It also keeps the contact last bound to it,
     * which the avatar click handler reads.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        private TextView messageText;
        private TextView timeText;
        private CircularPersonView profilePic;
        private TextView senderName;
        private ImageView separator;
        private UserProfile user;

        public MessageViewHolder(View v) {
            super(v);
            messageText = (TextView) v.findViewById(R.id.chat_text_view_sender);
            timeText = (TextView) v.findViewById(R.id.time_text_view_sender);
            profilePic = (CircularPersonView) v.findViewById(R.id.chat_profile_pic_view);
            senderName = (TextView) v.findViewById(R.id.text_view_sender_name);
            separator = (ImageView) v.findViewById(R.id.name_time_separator);
        }

        /**
         * A contact with a non-blank user id gets a full avatar. A contact with a blank id gets an
         * empty avatar but still shows its name. No contact at all hides the name and its
         * separator. Each bind sets a new click listener, replacing the old one.
         */
        public void bind(ContactRecord record) {
            messageText.setText(record.getPhotoUrl());
            timeText.setText(DateUtils2.formatTime(new Date(record.getUpdatedTime()))+" "+timeSuffix);
            user = record.getContact();
            if (user != null) {

                if (StringUtils.isNotBlank(user.getUserId())) {
                    profilePic.setPerson(user, 1, null);
                } else {
                    profilePic.setPerson(null, null);
                }

                if (user != null) {
                    senderName.setVisibility(View.VISIBLE);
                    separator.setVisibility(View.VISIBLE);
                    senderName.setText(user.getFullDisplayName());
                }
            } else {
                profilePic.setPerson(null, null);
                senderName.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
            }
            profilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By the time of the click, the shared cursor may sit on another row. It is
                    // moved back to this holder's current adapter position before column 1 is read
                    // as the index.
                    cursor.moveToPosition(MessageViewHolder.this.getAdapterPosition());
                    final int index = cursor.getInt(1);
                    selectUser(index);
                    // selectUser always runs, but the profile card opens only when the bound
                    // contact has a user id.
                    if (user != null && user.getUserId() != null) {
                        ChannelsProfileCardDialogFragment profileCard = ChannelsProfileCardDialogFragment.newInstance(user.getUserId(), index, false);
                        profileCard.setCacheEntry(channelCache);
                        profileCard.show(((FragmentActivity) context).getSupportFragmentManager(), "Profile_Card");
                    }
                }
            });
        }
    }
}
