// Stand-in server for the app's platform services. This file is its one router: it reads each HTTP
// request the way the app's service classes build it, checks the token it carries and hands it to
// the handlers of that service.
package standin.server;

import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.Call.Reply;

/**
 * Base paths (app.properties): /api/v2 (api.url_v2), /exhibitor (api.exhibitor_api_url),
 * /recommendation (api.recommendation_url), /identity (api.identity_host), /chat (api.chat_url), /linkedin (the
 * linkedin.* settings);
 * /files and /images serve the files and pictures the data links to, /tiles the map levels' floor plan tiles.
 */
final class Router implements HttpHandler {

    private final Store store;
    private final IdentityHandlers identity;
    private final EventHandlers events;
    private final UserHandlers users;
    private final ItemHandlers items;
    private final FeedHandlers feed;
    private final ExhibitorHandlers exhibitors;
    private final ChatHandlers chat;
    private final LinkedInHandlers linkedIn;
    private final boolean log;

    Router(Store store, ChatSocket socket, boolean log) {
        this.store = store;
        this.identity = new IdentityHandlers();
        this.events = new EventHandlers();
        this.users = new UserHandlers();
        this.items = new ItemHandlers();
        this.feed = new FeedHandlers();
        this.exhibitors = new ExhibitorHandlers();
        this.chat = new ChatHandlers(socket);
        this.linkedIn = new LinkedInHandlers();
        this.log = log;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        String rawPath = exchange.getRequestURI().getRawPath();
        try {
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            synchronized (store) {
                reply = route(exchange, rawPath, body);
            }
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            reply = Reply.status(400, 400, "Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.status(500, 500, "Server error: " + e);
        }
        if (reply == null) {
            reply = Reply.status(404, 404, "No such resource: " + exchange.getRequestMethod() + " " + rawPath);
        }
        byte[] bytes = reply.bytes;
        if (reply.json) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            bytes = new String(bytes, StandardCharsets.UTF_8).replace("{base}", "http://" + host)
                    .getBytes(StandardCharsets.UTF_8);
        }
        if (log) {
            System.out.println("standin: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> "
                    + reply.status);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.location != null) {
            exchange.getResponseHeaders().set("Location", reply.location);
        }
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(HttpExchange exchange, String rawPath, byte[] body) {
        // Some service paths carry parameters straight after the path ("authenticatebundle&apptypeid=3",
        // "users/&q=x", "activitygroups/&hashtag=x"); they count as parameters, not as path.
        int amp = rawPath.indexOf('&');
        String pathPart = amp < 0 ? rawPath : rawPath.substring(0, amp);
        Map<String, String> params = new LinkedHashMap<>();
        if (amp >= 0) {
            parseForm(rawPath.substring(amp + 1), params);
        }
        List<String[]> query = parseForm(exchange.getRequestURI().getRawQuery(), params);

        List<String> segments = new ArrayList<>();
        for (String s : pathPart.split("/")) {
            if (!s.isEmpty()) {
                segments.add(decode(s));
            }
        }
        if (segments.isEmpty()) {
            return null;
        }
        String service = segments.get(0);
        int skip = service.equals("api") && segments.size() > 1 && segments.get(1).equals("v2") ? 2 : 1;
        Call c = new Call(exchange.getRequestMethod(), segments.subList(skip, segments.size()), params, body,
                exchange.getRequestHeaders(), store);

        switch (service) {
            case "identity":
                return identity.handle(c);
            case "linkedin":
                return linkedIn.handle(c);
            case "files":
                return file(c);
            case "images":
                return image(c);
            case "tiles":
                return tile(c);
            case "pages":
                // the app's page for a link it can't open (web.error_url), the link in its query
                return c.is("GET", "error") ? Reply.html("<html><body><p>This link can't be opened in the app.</p></body></html>") : null;
            case "api":
                if (skip != 2) {
                    return null;
                }
                if (events.isConfigZip(c)) {
                    return identity.zipAllowed(c) ? events.configZip(c)
                            : Reply.status(401, 115, "The Authorization header carries no valid token");
                }
                if (!isOpen(c)) {
                    Reply denied = signIn(exchange, rawPath, query, c);
                    if (denied != null) {
                        return denied;
                    }
                }
                Reply reply = events.handle(c);
                reply = reply != null ? reply : users.handle(c);
                reply = reply != null ? reply : items.handle(c);
                reply = reply != null ? reply : feed.handle(c);
                return reply != null ? reply : chat.handleBlocks(c);
            case "exhibitor":
            case "recommendation":
            case "chat": {
                Reply denied = signIn(exchange, rawPath, query, c);
                if (denied != null) {
                    return denied;
                }
                return service.equals("exhibitor") ? exhibitors.handle(c)
                        : service.equals("chat") ? chat.handle(c) : users.recommend(c);
            }
            default:
                return null;
        }
    }

    /** Calls the app makes before anyone has signed in. */
    private static boolean isOpen(Call c) {
        return c.is("POST", "admin", "auth", "authenticatebundle") || c.is("POST", "admin", "auth", "logout")
                || c.is("POST", "admin", "auth", "resetpassword") || c.is("POST", "admin", "register")
                || c.is("POST", "utility", "reporting", "metrics") || c.is("GET", "utility", "simulateerror", "*");
    }

    /** Sets the call's user from its Bearer or OAuth1 token; answers 401 (code 115) without one. */
    private Reply signIn(HttpExchange exchange, String rawPath, List<String[]> query, Call c) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String url = "http://" + (host == null ? "" : host.toLowerCase()) + rawPath;
        c.user = identity.userFor(c, url, query);
        if (c.user == null || c.user.isEmpty() || c.me() == null) {
            c.user = null;
            return Reply.status(401, 115, "Session expired: the request carries no valid user token");
        }
        return null;
    }

    /** GET /files/{id}: the content of an event file (Files and ItemFiles link here). */
    private Reply file(Call c) {
        if (c.path.size() != 1 || !c.method.equals("GET")) {
            return null;
        }
        String content = store.fileContents.get(c.path.get(0));
        String type = c.path.get(0).endsWith(".pdf") ? "application/pdf" : "text/plain; charset=utf-8";
        return content == null ? null : Reply.bytes(type, content.getBytes(StandardCharsets.UTF_8));
    }

    /** GET /images/{name}: an uploaded photo, or a plain picture drawn for the name. */
    private Reply image(Call c) {
        if (c.path.isEmpty() || !c.method.equals("GET")) {
            return null;
        }
        String name = String.join("/", c.path);
        byte[] upload = store.uploads.get(name);
        return upload != null ? Reply.bytes("image/jpeg", upload) : Reply.bytes("image/png", Png.forName(name, 96));
    }

    private static final Pattern TILE = Pattern.compile("([^_]+)_(\\d{1,2})_(\\d+)_(\\d+)(_512)?\\.png");

    /**
     * GET /tiles/{event}/{level}_{zoom}_{x}_{y}[_512].png (the app's tile_location_url): a tile of a map level's
     * floor plan, 256 px (512 with the suffix), inside the level's grid of 2^zoom by 2^zoom tiles.
     */
    private Reply tile(Call c) {
        Matcher m = TILE.matcher(c.path.size() == 2 && c.method.equals("GET") ? c.path.get(1) : "");
        if (!m.matches() || store.row("MapLevels", m.group(1)) == null) {
            return null;
        }
        long grid = 1L << Integer.parseInt(m.group(2));
        if (Long.parseLong(m.group(3)) >= grid || Long.parseLong(m.group(4)) >= grid) {
            return null;
        }
        return Reply.bytes("image/png", Png.forName(c.path.get(1), m.group(5) == null ? 256 : 512));
    }

    private static List<String[]> parseForm(String raw, Map<String, String> into) {
        List<String[]> pairs = new ArrayList<>();
        if (raw == null || raw.isEmpty()) {
            return pairs;
        }
        for (String part : raw.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String key = decode(eq < 0 ? part : part.substring(0, eq));
            String value = eq < 0 ? "" : decode(part.substring(eq + 1));
            pairs.add(new String[] {key, value});
            into.put(key, value);
        }
        return pairs;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }
}
