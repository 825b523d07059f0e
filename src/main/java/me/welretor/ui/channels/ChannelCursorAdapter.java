package me.welretor.ui.channels;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.TimeZone;

import me.welretor.AppPreferences;
import me.welretor.cache.CacheManager;
import me.welretor.cache.channel.ChannelCacheManager;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;

/**
 * Base of the chat message lists: a RecyclerView adapter over a cursor of messages, newest first.
 * View type 4 is an INFO row, 2 a message of the current user, any other type a message of
 * someone else, whose holder the subclass makes in createViewHolder. The user given to the
 * constructor is the other person of a one-to-one room, or null for a channel.
 */
public abstract class ChannelCursorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected Cursor cursor;
    protected UserProfile user;
    protected String currentUserId;
    /**
     * Shown after each message time, which is formatted in the device's time zone: the short name
     * of that zone.
     */
    protected String timeSuffix;
    protected ChannelCacheManager channelCache;
    /**
     * Message index of the row whose sender was tapped last, or -1.
     */
    protected int selectedIndex = -1;

    public ChannelCursorAdapter(Context context, Cursor cursor, UserProfile user) {
        this.context = context;
        this.cursor = cursor;
        this.user = user;
        this.currentUserId = AppPreferences.getUserId(context);
        // Computed once, so a zone change while the adapter lives is not reflected. false gives
        // the standard-time name even during daylight saving.
        this.timeSuffix = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        this.channelCache = CacheManager.getChannelCache();
    }

    /**
     * Shows the rows of another cursor; the old one is left to the loader that made it.
     */
    public void setCursor(Cursor cursor) {
        // The previous cursor is neither closed nor kept here.
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    protected void selectUser(int index) {
        // Only the index is stored; the caller decides which rows to rebind.
        selectedIndex = index;
    }

    @Override
    public int getItemCount() {
        // A null or closed cursor counts as no rows, so no row is read from it.
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Only 4 and 2 are fixed; every other view type falls to the subclass holder.
        switch (viewType) {
            case 4:
                return new InfoViewHolder(inflater.inflate(R.layout.channel_message_info, parent, false));
            case 2:
                return new SeparatorViewHolder(inflater.inflate(R.layout.channel_message_self, parent, false));
            default:
                return createViewHolder(inflater.inflate(R.layout.channel_message_other, parent, false), user);
        }
    }

    /**
     * Makes the holder of a message from someone other than the current user.
     */
    protected abstract RecyclerView.ViewHolder createViewHolder(View v, UserProfile user);

    /**
     * A message of the current user: its text and time.
     */
    public static class SeparatorViewHolder extends RecyclerView.ViewHolder {
        protected TextView messageText;
        protected TextView timeText;

        public SeparatorViewHolder(View v) {
            super(v);
            messageText = (TextView) v.findViewById(R.id.chat_text_view_sender);
            timeText = (TextView) v.findViewById(R.id.time_text_view_sender);
        }
    }

    /**
     * An INFO row of the room, such as someone joining it.
     */
    public static class InfoViewHolder extends RecyclerView.ViewHolder {
        protected TextView infoText;

        public InfoViewHolder(View v) {
            super(v);
            infoText = (TextView) v.findViewById(R.id.chat_info_text);
        }
    }
}
