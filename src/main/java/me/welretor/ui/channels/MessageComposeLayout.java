/*
 * Message input bar for a chat room, made of an edit field, a send button and a join button from
 * the inflated layout. init() inflates and binds the views, injects the ChannelCacheManager and
 * registers a ConnectivityChangeListener whose callbacks set isKeyboardVisible and refresh the
 * send button. bind() must then be called with the room data, because updateJoinButton,
 * setupInputField and setupSendButton all read what it stores. Sending builds a Message2 and hands
 * it to the cache manager, drafts are kept per room in ChannelPreferences, and entry and submit
 * actions are reported as metrics. Detaching saves the draft and unregisters the listener.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;

import javax.inject.Inject;

import me.welretor.AppPreferences;
import me.welretor.ChannelPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.model.v2.room.Message2;
import me.welretor.api.model.v2.room.MessageData;
import me.welretor.cache.channel.ChannelCacheManager;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.ui.util.TextSelectionCallback;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.ClassNames;
import me.welretor.util.ColorFilterUtils;
import me.welretor.util.ConnectivityChangeListener;
import me.welretor.util.Logger;

import org.apache.commons.lang3.StringUtils;

public class MessageComposeLayout extends FrameLayout implements ConnectivityChangeListener.Listener {

    private static final String TAG = ClassNames.getClassName(MessageComposeLayout.class);

    @BindView(R.id.input_msg_text)
    protected EditText mInputMsgEditText;

    @BindView(R.id.message_post_button)
    protected ImageButton mSendButton;

    @BindView(R.id.topic_join_button)
    protected ChannelJoinButton mChannelJoinButton;

    /**
     * Filled by the injection in init(); sent messages go straight into it through addMessage.
     */
    @Inject
    ChannelCacheManager messageStore;

    private String roomId;
    private String roomType;
    private UserProfile room;
    /**
     * Set by bind() and by every connectivity callback. refreshSendButton and setupInputField only
     * enable sending while this is true.
     */
    private boolean isKeyboardVisible;
    private boolean isRoomOpen;
    private boolean isJoined;
    /**
     * True once an entry metric has been sent for the current message. It is reset after each
     * send, so the next typed message reports entry again.
     */
    private boolean entryTracked = false;
    private Context context;
    private ConnectivityChangeListener keyboardMonitor;

    private String itemId;

    public MessageComposeLayout(Context context) {
        this(context, null);
    }


    public MessageComposeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageComposeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputMsgEditText.getWindowToken(), 0);
    }

    /**
     * Sending is enabled only while the flag is true and the current text passes the check;
     * otherwise it is disabled.
     */
    public void refreshSendButton() {
        // With the flag true but the text blank, the button keeps whatever state it had; only a
        // false flag forces it off.
        if (isKeyboardVisible) {
            if(StringUtils.isNotBlank(mInputMsgEditText.getText())) {
                enableSendButton();
            }
        }
        else {
            disableSendButton();
        }
    }

    @Override
    public void onConnectivityChanged(boolean hasConnectivity) {
        // Connectivity changes feed isKeyboardVisible directly, so losing the connection disables
        // sending, and regaining it re-enables sending only if the field holds non-blank text.
        isKeyboardVisible = hasConnectivity;
        refreshSendButton();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Saving the text here lets setupInputField restore it the next time this room is bound.
        saveDraft();
        keyboardMonitor.unregister();
    }

    protected void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    protected void setIsRoomOpen(boolean isRoomOpen) {
        this.isRoomOpen = isRoomOpen;
        // The enabled rule is reapplied at once; roomType must already be set because
        // updateInputEnabled compares it.
        updateInputEnabled();
    }

    protected void setItemId(String itemId) {
        this.itemId = itemId;
        // The item id is also forwarded to the join button, and it is added to entry and submit
        // metrics when not empty.
        mChannelJoinButton.setItemId(itemId);
    }

    protected void bind(String roomId, String roomType, boolean isKeyboardVisible, UserProfile room, boolean isRoomOpen, boolean isJoined) {
        // All fields are stored first because the three setup calls below read them.
        this.roomId = roomId;
        this.roomType = roomType;
        this.isKeyboardVisible = isKeyboardVisible;
        this.room = room;
        this.isRoomOpen = isRoomOpen;
        this.isJoined = isJoined;
        updateJoinButton();
        setupInputField();
        setupSendButton();
    }

    private void init(Context context) {
        // The layout is inflated into this view before ButterKnife.bind, which needs the child
        // views to exist; injection then fills messageStore.
        inflate(context, R.layout.msg_compose_layout, this);
        ButterKnife.bind(this);

        this.context=context;
        WelreTorApplication.getInstance().getConfiguration().inject(this);

        keyboardMonitor = new ConnectivityChangeListener(context, this);
        keyboardMonitor.register();
    }

    protected void saveDraft() {
        // The draft is stored per roomId and trimmed, so whitespace-only text is saved empty and
        // setupInputField then treats it as no draft.
        ChannelPreferences.setEditText(context, roomId, mInputMsgEditText.getText().toString().trim());
    }

    protected void addMessage(Message2 message) {
        messageStore.updateRoom(message);
    }

    protected void setupSendButton() {

        disableSendButton();

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageData data = new MessageData();
                data.setBody(mInputMsgEditText.getText().toString().trim());
                // The message takes the room's current max index as its number, and the counter is
                // incremented right after, so the next message gets a fresh one. roomId must be
                // numeric for the parseInt call.
                Message2 msg = new Message2(ChannelPreferences.getMaxIndex(context, roomId),
                        Integer.parseInt(roomId),
                        AppPreferences.getUserId(context),
                        "TEXT",
                        data,
                        Calendar.getInstance().getTime(),0);
                ChannelPreferences.incrementMaxIndex(context, roomId);
                addMessage(msg);

                // Clearing the field fires onTextChanged with blank text, which disables the
                // button. Resetting entryTracked only afterwards keeps that clear from counting as
                // a new entry when typing was already tracked.
                mInputMsgEditText.setText("");
                updateHint();

                // disable the send button again.
                disableSendButton();

                trackSubmitMetric();
                entryTracked = false;
            }
        });
    }

    /**
     * Submit and entry metrics share the identifier chatTextButton and differ only in Type. A
     * non-numeric roomId makes parseInt throw, and the metric is then logged and dropped.
     */
    private void trackSubmitMetric() {
        try {
            MetricBuilder metric = MetricBuilder.create()
                    .withMetricType("action")
                    .withIdentifier("chatTextButton")
                    .withProperty("ChannelId", Integer.parseInt(roomId))
                    .withProperty("Type", (Object) "submit");
            setItemIdMetric(metric);
            metric.send();
        }
        catch (NumberFormatException e) {
            Logger.error(e.getMessage(), e);
        }

    }

    private void setItemIdMetric(MetricBuilder metricBuilder) {
        if (StringUtils.isNotEmpty(itemId)) {
            metricBuilder.withProperty("ItemId", (Object) itemId);
        }
    }

    protected void setupInputField() {
        // restore saved draft text
        final String draftText = ChannelPreferences.getEditText(context, roomId);
        updateInputEnabled();
        // The draft is restored before the watcher is added below, so setting it does not fire
        // onTextChanged or an entry metric; the hint is set only when there is no draft.
        if (StringUtils.isNotBlank(draftText)) {
            mInputMsgEditText.setText(draftText);
            if (isKeyboardVisible) {
                enableSendButton();
            }
        } else {
            updateHint();
        }

        mInputMsgEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // isNotBlank means text of only spaces keeps the button disabled.
                if (StringUtils.isNotBlank(text)) {
                    enableSendButton();
                } else {
                    disableSendButton();
                }
                // The entry metric is sent at most once per message, on the first change after
                // entryTracked was cleared.
                if (!entryTracked) {
                    trackEntryMetric();
                    entryTracked = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mInputMsgEditText.setCustomSelectionActionModeCallback(new TextSelectionCallback(mInputMsgEditText));

    }

    private void trackEntryMetric() {
        try {
            MetricBuilder metric = MetricBuilder.create()
                    .withMetricType("action")
                    .withIdentifier("chatTextButton")
                    .withProperty("ChannelId", Integer.parseInt(roomId))
                    .withProperty("Type", (Object) "entry");
            setItemIdMetric(metric);
            metric.send();
        }
        catch (NumberFormatException e) {
            Logger.error(e.getMessage(), e);
        }
    }

    private void updateInputEnabled() {
        // Group rooms accept input whenever they are open, while topic and session rooms also need
        // isJoined. Any other type, or a closed room, disables the field; for example, an open
        // TOPIC room with isJoined false stays disabled and shows the join button instead.
        if (isRoomOpen && roomType.equals("GROUP")) {
            mInputMsgEditText.setEnabled(true);
        }
        else if (isRoomOpen && isJoined && isTopicOrSession()) {
            mInputMsgEditText.setEnabled(true);
        }
        else {
            mInputMsgEditText.setEnabled(false);
        }
    }

    private void updateHint() {
        // Topic and session rooms show a join prompt at the smaller size 14 until joined, and
        // other rooms get the generic hint at 16. The one-argument setTextSize takes scaled
        // pixels.
        if (isTopicOrSession()) {
            if (isJoined) {
                mInputMsgEditText.setHint(R.string.joined_channel_text);
                mInputMsgEditText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
                mInputMsgEditText.setTextSize(16);
            }
            else {
                mInputMsgEditText.setHint(R.string.join_channel_preview_text);
                mInputMsgEditText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.chnanel_join_preview_text));
                mInputMsgEditText.setTextSize(14);
            }
        }
        else {
            mInputMsgEditText.setHint(R.string.write_something);
            mInputMsgEditText.setTextSize(16);
        }
    }
    
    protected void disableSendButton() {
        mSendButton.setEnabled(false);
        // The disabled look draws the chat icon tinted with send_message_button over a
        // send_message_button_background backdrop. SRC_ATOP recolours the background while keeping
        // its shape.
        mSendButton.setImageDrawable(ContextCompat.getDrawable(context,
                R.drawable.chat));
        ColorFilterUtils.applyColorFilter(mSendButton.getBackground(),
                ContextCompat.getColor(context, R.color.send_message_button_background),
                android.graphics.PorterDuff.Mode.SRC_ATOP);
        UiUtils.setDrawableTint(mSendButton.getDrawable(),
                ContextCompat.getColor(context, R.color.send_message_button));
    }

    protected void enableSendButton() {
        // The button is enabled only while online, and for group rooms only when the other
        // person has a user id.
        if (!ImageUtils.isOfflineMode(context)) {
            // For GROUP rooms, room must be non-null because its user id is read; other types skip
            // that check through the short-circuit.
            if (!roomType.equals("GROUP") || !StringUtils.isBlank(room.getUserId())) {

                mSendButton.setEnabled(true);
                mSendButton.setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.chat));
                ColorFilterUtils.applyColorFilter(mSendButton.getBackground(),
                        UiUtils.getActionBarColor(context),
                        android.graphics.PorterDuff.Mode.SRC_ATOP);
                // The enabled look puts a white icon on the action bar colour, and it swaps the
                // same icon and background as disableSendButton so the two can alternate.
                UiUtils.setDrawableTint(mSendButton.getDrawable(), (int) 0xFFFFFFFF);
            }
        }
    }

    private void updateJoinButton() {
        // The cast requires the edit field's parent to be a RelativeLayout. The LEFT_OF rule
        // anchors the field to whichever of the send or join button is shown.
        RelativeLayout.LayoutParams inputParams = (RelativeLayout.LayoutParams)mInputMsgEditText.getLayoutParams();
        if (isJoined || !isTopicOrSession()) {
            inputParams.addRule(RelativeLayout.LEFT_OF, R.id.message_post_button);
            mChannelJoinButton.setVisibility(View.GONE);
            mSendButton.setVisibility(View.VISIBLE);
        }
        else {
            // Unjoined topic or session rooms show the join button, set up for this roomId, in
            // place of the send button.
            mChannelJoinButton.setVisibility(View.VISIBLE);
            mChannelJoinButton.setup(roomId, "join");
            inputParams.addRule(RelativeLayout.LEFT_OF, R.id.topic_join_button);
            mSendButton.setVisibility(View.GONE);

        }
    }

    private boolean isTopicOrSession() {
        // StringUtils.equals returns false for a null roomType instead of throwing.
        return StringUtils.equals("TOPIC", roomType) || StringUtils.equals("SESSION", roomType);
    }

}
