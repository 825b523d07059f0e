// Stand-in server for the app's platform services: the event REST API (api.url_v2), the exhibitor API
// (api.exhibitor_api_url), the recommendation API (api.recommendation_url), the identity service
// (api.identity_host), the chat REST API (api.chat_url), the chat websocket (api.chat_wss_url) and the
// event config zip, served on this machine from an in-memory store seeded from seed.json.
package standin.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Starts the HTTP services on a port of the loopback address and the chat websocket on the next
 * port (src/main/assets/app.properties names 8089 and 8090). Each start seeds a fresh store.
 */
public final class StandInServer {

    public static final int DEFAULT_PORT = 8089;

    private HttpServer http;
    private ChatSocket socket;
    private ExecutorService executor;
    private Store store;
    private final boolean log;

    public StandInServer() {
        this(false);
    }

    private StandInServer(boolean log) {
        this.log = log;
    }

    /** Runs the server until the process ends; the optional argument is the HTTP port (default 8089). */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInServer server = new StandInServer(true);
        server.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("standin: platform services on http://localhost:" + port
                + " (/api/v2, /exhibitor, /recommendation, /identity, /chat), chat websocket on ws://localhost:"
                + (port + 1) + "/");
    }

    /** Starts HTTP on the port and the chat websocket on port + 1, with a freshly seeded store. */
    public synchronized void start(int port) {
        if (http != null) {
            throw new IllegalStateException("already started");
        }
        store = Store.load();
        socket = new ChatSocket(port + 1);
        socket.startAndWait();
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            stopSocket();
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
        executor = Executors.newFixedThreadPool(8);
        http.setExecutor(executor);
        http.createContext("/", new Router(store, socket, log));
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
        stopSocket();
    }

    private void stopSocket() {
        if (socket != null) {
            try {
                socket.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            socket = null;
        }
    }

    /** Whether the app's chat socket listens to the room or is signed in as the user (a test waits for it). */
    public boolean listening(String roomId, String userId) {
        return socket.listening(roomId, userId);
    }

    /**
     * Posts a text message to the chat room as that user, as their own app would (POST chat/{room}/):
     * the store keeps it and the chat websocket pushes it to the room's listeners.
     */
    public synchronized void postChatMessage(String roomId, String userId, String text) {
        JsonObject data = new JsonObject();
        data.addProperty("body", text);
        JsonObject message = new JsonObject();
        message.addProperty("Type", "TEXT");
        message.add("Data", data);
        Call call = new Call("POST", List.of("chat", roomId), Map.of(),
                message.toString().getBytes(StandardCharsets.UTF_8), new Headers(), store);
        call.user = userId;
        synchronized (store) {
            if (new ChatHandlers(socket).handle(call).status != 200) {
                throw new IllegalStateException("chat message refused");
            }
        }
    }

    /**
     * Bodies of the mails the services would have sent to the address (sign-in links, password
     * resets, messages, collateral), oldest first; the stand-in sends no mail.
     */
    public synchronized List<String> sentMail(String address) {
        List<String> bodies = new ArrayList<>();
        if (store != null) {
            synchronized (store) {
                for (JsonObject mail : store.rows("Outbox")) {
                    if (address.equalsIgnoreCase(Store.str(mail, "To"))) {
                        bodies.add(Store.str(mail, "Body"));
                    }
                }
            }
        }
        return bodies;
    }

    /** The rows of one of the store's tables (as in seed.json), as they stand now. */
    public synchronized List<JsonObject> rows(String table) {
        synchronized (store) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : store.rows(table)) {
                rows.add(row.deepCopy());
            }
            return rows;
        }
    }

    /** Adds or replaces a row of one of the store's tables, as a change on the platform would. */
    public synchronized void put(String table, String json) {
        synchronized (store) {
            store.put(table, new JsonParser().parse(json).getAsJsonObject());
        }
    }
}
