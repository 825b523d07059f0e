/*
 * Keeps a single websocket connection for the app and tracks whether it is open, closed or in
 * error. subscribe sends a subscription at once when the socket is open; otherwise it queues the
 * subscription and starts a new socket. When the newest socket opens, a USER subscription is sent,
 * then the queue is drained. Every incoming frame is posted as an EventBus event, and frames
 * carrying both UserId and RoomId are handed to ChannelSyncHandler on the main looper to fetch
 * that room. disconnect sets a flag so that the close it causes posts no closed event.
 */
package me.welretor.api.realtime;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Stack;

import javax.net.ssl.SSLContext;

import me.welretor.AppPreferences;
import me.welretor.events.ModelHolder;
import me.welretor.util.Logger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketManager {


    public enum SubscriptionType {
        CHAT, USER, NONE
    }

    public enum SocketEvent {
        WEB_SOCKET_OPENED, WEB_SOCKET_CLOSED, WEB_SOCKET_ERROR, WEB_SOCKET_NEW_EVENT
    }

    private static String TAG    = "WebSocketManager";
    private static WebSocketManager instance;
    /**
     * Because this is a stack, queued elements are drained newest first.
     */
    private final Stack<SubscribeElement> pendingSubscriptions = new Stack<>();
    private Context  context;
    private SocketState state;
    private org.java_websocket.client.WebSocketClient socket;
    private ChannelSyncHandler handler;
    private URI uri;
    /**
     * Set by disconnect and cleared by the next onClose, so only the close that disconnect caused
     * goes unreported.
     */
    private boolean intentionalClose;

    private WebSocketManager(URI uri,Context context) {
        this.uri = uri;
        this.context = context;
        handler = new ChannelSyncHandler(Looper.getMainLooper());
    }

    /**
     * Only the first call's uri and context are kept; the arguments of later calls are ignored.
     */
    public static WebSocketManager getInstance(final URI uri,Context context) {
        if (instance == null) {
            instance = new WebSocketManager(uri,context);
        }
        return instance;
    }


    public void subscribe(SubscribeElement subscribeElement) {
        if (subscribeElement == null) {
            Logger.error("subscribe received a null subscribe element");
            return;
        }

        // Before the first open, state is null, so the element is queued.
        if (socket != null && state == SocketState.WEB_SOCKET_OPEN) {
            sendSubscription(subscribeElement);
        } else {
            // Anything other than an open socket queues the element and builds a fresh socket,
            // closing and replacing any earlier one (whose opening is then ignored).
            pendingSubscriptions.push(subscribeElement);
            if (socket != null) {
                socket.close();
            }
            connect();
            // connect() only builds the client; socket.connect() is what starts the connection.
            socket.connect();
        }
    }

    public void disconnect() {
        if (socket != null) {
            intentionalClose = true;
            // Queued elements are dropped so that a later connection does not send them.
            pendingSubscriptions.clear();
            socket.close();
            // Channel fetches that are queued on the main looper but not yet handled are
            // discarded.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void sendInitialSubscriptions() {
        SubscribeElement subscriptionElement = new SubscribeElement();
        subscriptionElement.type = SubscriptionType.USER;
        sendSubscription(subscriptionElement);
        while (!pendingSubscriptions.isEmpty()) {
            // state is already OPEN here, so subscribe sends each popped element directly instead
            // of queueing it again.
            subscribe(pendingSubscriptions.pop());
        }
    }

    private void sendSubscription(SubscribeElement subscribeElement) {
        if (subscribeElement.type == SubscriptionType.CHAT) {
            // For CHAT, data must be an Integer; the cast unboxes it, so null or any other type
            // throws.
            final int channelListenId = (int) subscribeElement.data;
            socket.send("{\"Listen\":" + channelListenId + "}");
        } else if (subscribeElement.type == SubscriptionType.USER) {
            socket.send("{\"Token\":" + AppPreferences.getUserId(context) + "}");
        }
    }


    private void connect() {
        socket = new org.java_websocket.client.WebSocketClient(uri, new org.java_websocket.drafts.Draft_6455()) {

            @Override
            public void onOpen(final org.java_websocket.handshake.ServerHandshake handshakedata) {
                // a socket replaced before it opened sends nothing: the newest one sends the queue
                if (this == socket) {
                    WebSocketManager.this.onOpen();
                }
            }

            @Override
            public void onMessage(final String message) {
                WebSocketManager.this.onMessage(message);
            }

            @Override
            public void onClose(final int code, final String reason, final boolean remote) {
                if (this == socket) {
                    WebSocketManager.this.onClose();
                }
            }

            @Override
            public void onError(final Exception ex) {
                Logger.error(TAG, ex.toString(), ex);
                WebSocketManager.this.onError();
            }
        };
        // Only a wss:// address gets the TLS socket; a plain ws:// one keeps the client's own socket.
        if ("wss".equals(uri.getScheme())) {
            setupSocket();
        }
    }

    private void dispatchRoomEvent(JSONObject response) {
        if (response.has("UserId") && response.has("RoomId")) {
            // If RoomId cannot be read, the empty string is what reaches the handler.
            String channelId = "";
            try {
                channelId = response.getString("RoomId");
            } catch (Exception ex) {
                Logger.error(TAG, ex.toString(), ex);
            }
            Message msg = new Message();
            msg.what = 0;
            msg.obj = channelId;
            // The handler runs on the main looper, so the channel fetch happens on the main
            // thread.
            handler.sendMessage(msg);
        }
    }

    private void onMessage(String data) {
        // Posted for every frame, before parsing and whether or not parsing succeeds.
        EventBus.getDefault().post(new ModelHolder(SocketEvent.WEB_SOCKET_NEW_EVENT));
        try {
            JSONObject response = new JSONObject(data);
            dispatchRoomEvent(response);
        } catch (JSONException e) {
            Logger.error(TAG, e.toString(), e);
        }
    }


    private void onError() {
        state = SocketState.WEB_SOCKET_ERROR;
        EventBus.getDefault().post(new ModelHolder(SocketEvent.WEB_SOCKET_ERROR));
    }

    private void onClose() {
        state = SocketState.WEB_SOCKET_CLOSE;
        // A close that disconnect did not cause, such as one started by the server, posts
        // WEB_SOCKET_CLOSED.
        if (!intentionalClose) {
            EventBus.getDefault().post(new ModelHolder(SocketEvent.WEB_SOCKET_CLOSED));
        } else {
            intentionalClose = false;
        }
    }

    private void setupSocket() {
        try {
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null arguments make the context use the default key managers, trust managers and
            // random source.
            sslContext.init(null, null, null);
            socket.setSocket(sslContext.getSocketFactory().createSocket());
        } catch (NoSuchAlgorithmException | KeyManagementException | IOException e) {
            // If this fails, the client keeps its default socket and the error is only logged.
            Logger.error(TAG, e.toString(), e);
        }
    }

    private void onOpen() {
                // The state is set before the queue is drained, so the subscribe calls inside
                // sendInitialSubscriptions send directly instead of reconnecting.
                state = SocketState.WEB_SOCKET_OPEN;
                EventBus.getDefault().post(new ModelHolder(SocketEvent.WEB_SOCKET_OPENED));
                sendInitialSubscriptions();
    }


    private enum SocketState {
            WEB_SOCKET_OPEN, WEB_SOCKET_CLOSE, WEB_SOCKET_ERROR
        }
}
