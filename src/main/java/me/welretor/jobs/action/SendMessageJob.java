/*
 * Sends a chat message, inserting it into the local message table in onAdded() so it appears
 * before the server answers. onRun() builds a payload of type and body and posts it to
 * ChatService.postChatMessage. The response Index decides what happens next: a real index re-keys
 * the local row and updates the channel preferences, and -1 stores the room as disabled. An API
 * error marks the row with status 1. Each local update finds the row by room id and the message's
 * own index.
 */
package me.welretor.jobs.action;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.welretor.ChannelPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.model.v2.room.Message2;
import me.welretor.api.model.v2.room.Room;
import me.welretor.api.model.v2.services.ChatService;
import me.welretor.api.services.StatusCodeError;
import me.welretor.db.dao.MessageDao;
import me.welretor.db.dao.RoomDao;
import me.welretor.db.tables.channel.MessageTable;
import me.welretor.events.UserSyncData;
import me.welretor.jobs.JobPriority;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.util.Logger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageJob extends Job {

    private Message2 message;

    @Inject
    transient ChatService service;

    public SendMessageJob(Message2 message) {
        super(new Params(JobPriority.highPriority)
                .requireNetwork()
                .persist()
                .groupBy("send_message_action"));
        this.message = message;
        // Injected here and again in onRun(), because the transient service is lost when the job is
        // serialized.
        WelreTorApplication.getInstance().getConfiguration().inject(this);
    }


    @Override
    public void onAdded() {
        insertLocalMessage();
    }

    @Override
    public void onRun() throws Throwable {
        WelreTorApplication.getInstance().getConfiguration().inject(this);
        JSONObject messagePayload = buildPayload();
        // When the payload could not be built, no request is made and the inserted row is left as
        // it is.
        if (messagePayload != null) {

            service.postChatMessage(message.getRoomId(), messagePayload, new ApiResponseListener<JsonObject>() {


                @Override
                protected void onSuccess(ApiResponse<JsonObject> response) {
                    JsonObject responseModel = response.getValue();
                    // A null response, or one without Index, leaves the local row untouched.
                    if (responseModel != null && responseModel.get("Index") != null ) {
                        int newMessageIndex = responseModel.get("Index").getAsInt();
                        // For example, Index 42 moves the row from the message's local index to 42
                        // and sets both channel preferences to 42, while -1 leads to
                        // insertNewRoom() instead.
                        if (newMessageIndex != -1) {
                            saveMessage(newMessageIndex);
                        } else {
                            insertNewRoom();
                        }
                    }
                }

                @Override
                protected void onApiError(StatusCodeError error) {
                    updateMessageStatus(1);
                }
            });
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int retryCount, int maxRetryCount) {
        // Throwables cancel the job; API failures are handled by the listener.
        return RetryConstraint.CANCEL;
    }


    @Override
    protected void onCancel(int i, Throwable throwable) {
    }

    private void insertLocalMessage() {
        WelreTorApplication.getInstance().getContentResolver().insert(MessageTable.CONTENT_URI, message.toContentValues());
    }

    private void saveMessage(int messageIndex) {
        MessageDao mMessageDao = new MessageDao();
        // The index the row was inserted with in onAdded(), which identifies the row for the
        // update.
        int previousIndex = message.getIndex();

        ArrayList<ContentProviderOperation> ops = mMessageDao.updateMessageIndex(Integer.toString(message.getRoomId()), previousIndex, messageIndex);

        try {
            WelreTorApplication.getInstance().getContentResolver().applyBatch(WelreTorApplication.getInstance().getResources().getString(R.string.provider_authority), ops);
            // The preferences are written only after applyBatch returns without throwing, so a
            // failed batch leaves them unchanged.
            ChannelPreferences.setChannelIndex(WelreTorApplication.getInstance(), Integer.toString(message.getRoomId()), messageIndex);
            ChannelPreferences.setLastReceived(WelreTorApplication.getInstance(), Integer.toString(message.getRoomId()), messageIndex);
        } catch (RemoteException | OperationApplicationException e) {
           Logger.logError(Logger.TAG, e.toString(), e);
        }
    }

    private void insertNewRoom() {
        // Only the id and the disabled flag are set, so the room holds no other data.
        Room roomResponse = new Room();
        roomResponse.setId(Integer.toString(message.getRoomId()));
        roomResponse.setDisabled(true);
        List<Room> rooms = new ArrayList<>();
        rooms.add(roomResponse);


        try {
            RoomDao dao = new RoomDao();
            dao.syncAll(WelreTorApplication.getInstance().getApplicationContext(), rooms);
            // The Marker event is posted only when syncAll() does not throw.
            EventBus.getDefault().post(new UserSyncData.Marker());

        } catch (Exception e) {
            Logger.logError(Logger.TAG, e.toString(), e);
        }
    }

    /**
     * Returns null on JSON errors; onRun() checks for this before sending.
     */
    private JSONObject buildPayload() {
        // Produces {"Type": type, "Data": {"body": body}}, and no other message field is sent.
        try {
            JSONObject messagePayload = new JSONObject();
            messagePayload.put("Type", message.getType());

            JSONObject data = new JSONObject();
            data.put("body", message.getData().getBody());
            messagePayload.put("Data", data);

            return messagePayload;
        } catch (JSONException e) {
            Logger.logError(Logger.TAG, e.toString(), e);
            return null;
        }
    }

    private void updateMessageStatus(int status) {
        MessageDao mMessageDao = new MessageDao();

        // Uses the original local index, because on this path saveMessage() has not re-keyed the
        // row.
        ArrayList<ContentProviderOperation> ops = mMessageDao.updateMessageStatus(Integer.toString(message.getRoomId()), message.getIndex(), status);

        try {
            WelreTorApplication.getInstance().getContentResolver().applyBatch(WelreTorApplication.getInstance().getResources().getString(R.string.provider_authority), ops);
        } catch (RemoteException | OperationApplicationException e) {
            Logger.logError(Logger.TAG, e.toString(), e);
        }
    }
}
