/*
 * Creates a chat room on the server and caches it locally. onRun() sends the room type and member
 * list to ChatService.createRoom. When the response carries an Id, that id is set on the room
 * model and saveRoom() writes the room through a content-provider batch. Subscribers learn the
 * outcome from a UserSyncData.SyncEntry: room id, owner and true on success, or null, null and
 * false on a failure.
 */
package me.welretor.jobs.action;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.model.v2.room.Room;
import me.welretor.api.model.v2.services.ChatService;
import me.welretor.api.services.StatusCodeError;
import me.welretor.cache.task.CacheOperationBuilder;
import me.welretor.events.UserSyncData;
import me.welretor.jobs.JobPriority;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.util.Logger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateRoomJob extends Job {

    private Room roomModel;
    private UserProfile owner;

    @Inject
    transient ChatService service;

    public CreateRoomJob(Room roomModel, UserProfile owner) {
        super(new Params(JobPriority.highPriority)
                .requireNetwork()
                .persist()
                .groupBy("create_room_action"));

        this.roomModel = roomModel;
        this.owner = owner;
        // The transient service is injected here and again in onRun().
        WelreTorApplication.getInstance().getConfiguration().inject(this);
    }


    @Override
    public void onAdded() {
        // no-op
    }

    @Override
    public void onRun() throws Throwable {
        // Injection is repeated because transient fields are not serialized with the persisted
        // job.
        WelreTorApplication.getInstance().getConfiguration().inject(this);

        JSONObject roomPayload = buildRoomPayload();
        service.createRoom(roomPayload, new ApiResponseListener<JsonObject>() {
            @Override
            protected void onSuccess(ApiResponse<JsonObject> response) {
                JsonObject responseModel = response.getValue();
                // A null body, or a body without an Id, counts as a failure and no room is cached.
                if (responseModel != null && responseModel.get("Id") != null) {
                    String roomId = responseModel.get("Id").getAsString();
                    // The server id is set before saveRoom(), so the cache operations and the
                    // success event both use it.
                    roomModel.setId(roomId);
                    saveRoom();
                } else {
                    // unknown error
                    EventBus.getDefault().post(new UserSyncData.SyncEntry(null, null, false));
                }
            }

            @Override
            protected void onApiError(StatusCodeError error) {
                Logger.logError("RoomCreationJob", error.toString(), error);
                postRoomFailure();
            }
        });
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int retryCount, int maxRetryCount) {
        return RetryConstraint.CANCEL;
    }

    private void saveRoom() {
        List<Room> rooms = new ArrayList<Room>();
        rooms.add(roomModel);
        try {
            CacheOperationBuilder builder = new CacheOperationBuilder();
            // The cast is needed because ContentResolver.applyBatch takes an ArrayList, so
            // roomOperations must return one.
            ArrayList<ContentProviderOperation> operations = (ArrayList<ContentProviderOperation>) builder.roomOperations(rooms);
            ContentProviderResult[] result = WelreTorApplication.getInstance().getContentResolver().applyBatch(WelreTorApplication.getInstance().getResources().getString(R.string.provider_authority), operations);
            int operationSize = operations.size();
            // Success is reported only when one result comes back per operation; if the counts
            // differ, no event is posted at all.
            boolean cacheResult = (result.length == operationSize);
            if (cacheResult) {
                EventBus.getDefault().post(new UserSyncData.SyncEntry(roomModel.getId(), owner, true));
            }

        } catch (IOException | RemoteException | OperationApplicationException e) {
            // An IOException here can only come from CacheOperationBuilder, since applyBatch does
            // not declare it.
            Logger.logError("RoomCreationJob", e.toString(), e);
            postRoomFailure();
        }
    }


    private void postRoomFailure() {
        EventBus.getDefault().post(new UserSyncData.SyncEntry(null, null, false));
    }

    /**
     * Builds {"Type": type, "Users": [members]}. On a JSONException it posts the failure event and
     * returns null.
     */
    private JSONObject buildRoomPayload() {
        try {
            JSONObject roomPayload = new JSONObject();
            roomPayload.put("Type", roomModel.getType());
            // JSONArray wraps the member collection, with one array element per member.
            JSONArray usersArray = new JSONArray(roomModel.getMembers());
            roomPayload.put("Users",usersArray);
            return roomPayload;
        } catch (JSONException e) {
            Logger.logError("RoomCreationJob", e.toString(), e);
            postRoomFailure();
            return null;
        }
    }

    @Override
    protected void onCancel(int i, Throwable throwable) {
    }
}
