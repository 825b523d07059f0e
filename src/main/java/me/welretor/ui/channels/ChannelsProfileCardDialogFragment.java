/*
 * Builds a participant's card from the local users table and wires its buttons to the follow
 * cache, the channel cache's block list and the chat screen. newInstance packs the user id,
 * message index and room flag into the arguments, and onCreate injects the dependencies and
 * unpacks them. onCreateView binds the views, loads the profile and hands off to bindUser, which
 * sets visibility and listeners. Each tap flips its button at once from the state read at tap
 * time, without waiting for the job or cache, and sends a metric tagged with the message index.
 */
package me.welretor.ui.channels;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Date;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.model.v2.room.ChannelBlockedUser;
import me.welretor.cache.CacheManager;
import me.welretor.cache.channel.ChannelCacheManager;
import me.welretor.db.provider.UsersTable;
import me.welretor.jobs.FollowerJob;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.views.CircularPersonView;

/**
 * Card of a chat participant, opened from a message: name, company, title and picture, with
 * buttons to follow or unfollow, to block or unblock them in chat, and to message them directly.
 * The card of the current user has no buttons.
 */
public class ChannelsProfileCardDialogFragment extends DialogFragment {

    /**
     * These views are filled by ButterKnife.bind in onCreateView and are null before it. bindUser
     * and the show helpers must therefore run after the bind.
     */
    @BindView(R.id.profile_name) TextView mProfileNameTV;
    @BindView(R.id.profile_company) TextView mProfileCompanyTV;
    @BindView(R.id.profile_title) TextView mProfileTitleTV;
    @BindView(R.id.profile_pic) CircularPersonView mProfilePhotoImageView;
    @BindView(R.id.cancel) ImageView mCancel;
    @BindView(R.id.block) LinearLayout mBlockButton;
    @BindView(R.id.chat) LinearLayout mChatButton;
    @BindView(R.id.follow) LinearLayout mFollowButton;
    @BindView(R.id.block_button_image) ImageView mBlockButtonImage;
    @BindView(R.id.block_button_text) TextView mBlockButtonTV;
    @BindView(R.id.follow_button_image) ImageView mFollowButtonImage;
    @BindView(R.id.follow_button_text) TextView mFollowButtonTV;
    @BindView(R.id.chat_button_image) ImageView mChatButtonImage;
    @BindView(R.id.chat_button_text) TextView mChatButtonTV;

    /**
     * The job manager (ProfileCardFieldSetters.setCardUser).
     */
    @Inject
    JobManagerSingleton user;

    /**
     * The block button reads and changes this. A value given through setCacheEntry before onCreate
     * is kept through injection.
     */
    @Inject
    ChannelCacheManager cacheEntry;

    private String userId;
    /**
     * Used only as the MessageIndex property of every metric this card sends.
     */
    private int messageIndex;
    private boolean fromRoom;
    /**
     * Set in onCreateView, and the chat button hands it to the chat screen.
     */
    private UserProfile profile;

    /**
     * @param messageIndex index of the message the card was opened from
     * @param fromRoom     true when opened inside the one-to-one room with this user, which hides
     *                     the chat button
     */
    public static ChannelsProfileCardDialogFragment newInstance(String userId, int messageIndex, boolean fromRoom) {
        ChannelsProfileCardDialogFragment fragment = new ChannelsProfileCardDialogFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putInt("messageIndex", messageIndex);
        args.putBoolean("fromRoom", fromRoom);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * If called before onCreate, this value is restored after injection and wins over the injected
     * one. If called later, it simply replaces the current one.
     */
    public void setCacheEntry(ChannelCacheManager cacheEntry) {
        this.cacheEntry = cacheEntry;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // inject(this) overwrites cacheEntry, so a manager given through setCacheEntry is saved
        // here and put back afterwards. When none was given, the injected one stays.
        ChannelCacheManager given = cacheEntry;
        WelreTorApplication.getInstance().getConfiguration().inject(this);
        if (given != null) {
            cacheEntry = given;
        }
        // The arguments are expected to come from newInstance, which sets all three keys.
        Bundle args = getArguments();
        userId = args.getString("userId");
        messageIndex = args.getInt("messageIndex");
        fromRoom = args.getBoolean("fromRoom");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.channels_profile_card, container, false);
        ButterKnife.bind(this, v);
        // Loaded before bindUser, which reads profile for every field and for the chat button.
        profile = loadUser(userId);
        bindUser();
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }

    /**
     * The stored user with this id, or one with only the id when the user is not stored.
     */
    private UserProfile loadUser(String id) {
        // Queries the users table for this one id with the ListQueries.UserColumns.userColumns
        // projection. Only the first row, if any, is read.
        Cursor cursor = getActivity().getContentResolver().query(UsersTable.byIdUri(id),
                ListQueries.UserColumns.userColumns, null, null, null);
        UserProfile found = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    found = UserProfile.fromShortCursor(cursor);
                }
            } finally {
                // Closed in finally so the cursor is released even if reading the row throws.
                cursor.close();
            }
        }
        if (found == null) {
            // A user missing from the table still gets a card, built from the id and nulls.
            found = UserProfile.create(id, null, null, null, null);
        }
        return found;
    }

    private void bindUser() {
        mProfileNameTV.setText(profile.getFullDisplayName());
        mProfileCompanyTV.setText(profile.getCompany());
        mProfileTitleTV.setText(profile.getTitle());
        mProfilePhotoImageView.setPerson(profile, 1, null);

        // equals is called on userId, so it must be non-null here.
        boolean isMe = userId.equals(AppPreferences.getUserId(getActivity()));
        mBlockButton.setVisibility(isMe ? View.GONE : View.VISIBLE);
        mFollowButton.setVisibility(isMe ? View.GONE : View.VISIBLE);
        // For example, another user's card opened from a topic channel shows all three buttons.
        // The same card opened with fromRoom true shows only follow and block.
        mChatButton.setVisibility(isMe || fromRoom ? View.GONE : View.VISIBLE);
        showFollowing(CacheManager.getInstance().isFollowing(userId));
        showBlocked(cacheEntry.isBlocked(userId));

        mFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is read again at tap time rather than taken from the label. The same
                // FollowerJob is queued in both directions. The button flips to the opposite of
                // the cached state without waiting for the job, so a followed user's tap shows
                // "follow" and sends unfollow.
                boolean following = CacheManager.getInstance().isFollowing(userId);
                user.addJob(new FollowerJob(userId));
                showFollowing(!following);
                track(following ? "unfollow" : "follow");
            }
        });
        mBlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unblocking removes the stored entry for this user. Blocking adds a new entry
                // stamped with the current time.
                boolean blocked = cacheEntry.isBlocked(userId);
                if (blocked) {
                    cacheEntry.removeBlock(cacheEntry.getBlock(userId));
                } else {
                    cacheEntry.addBlock(new ChannelBlockedUser(userId, new Date()));
                }
                showBlocked(!blocked);
                // The metric type names the action just taken: a user who was blocked before the
                // tap sends unblock.
                track(blocked ? "unblock" : "block");
            }
        });
        mChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                track("chat");
                // An empty room id and begin index 0 make the chat screen find or create the
                // one-to-one room with this profile. The card then closes.
                startActivity(MessagingActivity.createIntent(getActivity(), "", 0, profile));
                dismiss();
            }
        });
    }

    /**
     * The label and icon both follow the given state: true shows the following text and icon.
     */
    private void showFollowing(boolean following) {
        mFollowButtonTV.setText(following ? R.string.following : R.string.follow);
        mFollowButtonImage.setImageResource(following ? R.drawable.ic_following : R.drawable.ic_follow);
    }

    /**
     * Only the label changes here; the block icon keeps the image set in the layout.
     */
    private void showBlocked(boolean blocked) {
        mBlockButtonTV.setText(blocked ? R.string.unblock : R.string.block);
    }

    /**
     * Every card button sends this metric. For example, a follow tap on a card opened from message
     * 3 sends this user's UserId, MessageIndex 3 and Type follow.
     */
    private void track(String type) {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("profileCardButton")
                .withProperty("UserId", (Object) userId)
                .withProperty("MessageIndex", messageIndex)
                .withProperty("Type", (Object) type)
                .send();
    }
}
