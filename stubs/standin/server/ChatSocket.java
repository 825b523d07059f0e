// Stand-in server for the app's platform services. This file is the chat websocket (api.chat_wss_url)
// on Java-WebSocket's server: the app's WebSocketManager sends {"Listen":roomId} and {"Token":userId};
// when a chat message is posted the socket pushes {"UserId":..., "RoomId":...} to the listeners.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class ChatSocket extends WebSocketServer {

    /** What one connection listens to: its user (Token) and the rooms it named (Listen). */
    private static final class Listener {
        volatile String userId;
        final Set<String> rooms = ConcurrentHashMap.newKeySet();
    }

    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    ChatSocket(int port) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        setReuseAddr(true);
    }

    /** Starts the socket and waits until it listens; throws when the port cannot be bound. */
    void startAndWait() {
        start();
        try {
            if (!started.await(10, TimeUnit.SECONDS) || startError != null) {
                throw new IllegalStateException("chat websocket did not start on port " + getPort(), startError);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(new Listener());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Listener listener = conn.getAttachment();
        JsonElement parsed;
        try {
            parsed = new JsonParser().parse(message);
        } catch (RuntimeException e) {
            return; // not JSON: nothing to listen to
        }
        if (listener == null || !parsed.isJsonObject()) {
            return;
        }
        JsonObject o = parsed.getAsJsonObject();
        if (o.has("Listen") && !o.get("Listen").isJsonNull()) {
            listener.rooms.add(o.get("Listen").getAsString());
        }
        if (o.has("Token") && !o.get("Token").isJsonNull()) {
            listener.userId = o.get("Token").getAsString();
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        // nothing kept per connection beyond its attachment
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            startError = ex;
            started.countDown();
        }
    }

    /** Whether an open connection listens to the room or is signed in as the user. */
    boolean listening(String roomId, String userId) {
        for (WebSocket conn : getConnections()) {
            Listener listener = conn.getAttachment();
            if (conn.isOpen() && listener != null && (listener.rooms.contains(roomId) || userId.equals(listener.userId))) {
                return true;
            }
        }
        return false;
    }

    /** Pushes {UserId, RoomId} to every connection listening to the room or signed in as a member. */
    void notifyRoom(String roomId, String fromUserId, Collection<String> members) {
        JsonObject push = new JsonObject();
        push.addProperty("UserId", fromUserId);
        push.addProperty("RoomId", roomId);
        String text = push.toString();
        for (WebSocket conn : getConnections()) {
            Listener listener = conn.getAttachment();
            if (conn.isOpen() && listener != null
                    && (listener.rooms.contains(roomId) || members.contains(listener.userId))) {
                conn.send(text);
            }
        }
    }
}
