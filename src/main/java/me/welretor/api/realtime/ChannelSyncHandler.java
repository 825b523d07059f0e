/*
 * Receives room events on the looper it is given and, for each message whose what is 0, fetches
 * messages for that single channel through a new ChannelRoomManager. Messages with any other what
 * value are ignored.
 */
package me.welretor.api.realtime;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import me.welretor.ui.channels.ChannelRoomManager;
import me.welretor.util.Logger;

/**
 * Takes in room messages from the websocket and triggers a fetch for that channel
 */
class ChannelSyncHandler extends Handler {
    protected ChannelSyncHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        if(msg.what == 0) {
            // msg.obj must be a String holding a decimal integer; otherwise the cast or parseInt
            // throws.
            loadChannels(Integer.parseInt((String)msg.obj));
        }
    }

    private void loadChannels(Integer channelId){
        List<Integer> channelIds = new ArrayList<>();
        channelIds.add(channelId);
        // The listener only logs; the loading state is not used anywhere else.
        ChannelRoomManager csm = new ChannelRoomManager(new ChannelRoomManager.LoadingListener() {
            @Override
            public void setLoading(boolean isLoading) {
                Logger.debug("ChannelSyncHandler", "Processed Channel Fetch Event");
            }
        });
        csm.fetchMessages(channelIds);
    }
}
