// Stand-in server for the app's platform services (event REST API, exhibitor API, recommendation API,
// identity service, chat REST API and websocket, event config zip). This file is its one in-memory
// store: seeded at start from seed.json, changed by every write, read by every answer.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Tables of JSON rows in the app's own keys (UPPER_CAMEL_CASE, the model classes' SerializedName
 * keys), plus the accounts, tokens and sent mail of the sign-in services. Not thread-safe: the router
 * runs each request while holding the store's lock.
 */
final class Store {

    /** The EventData lists that admin/datasync answers, by their JSON key; each is a table here. */
    static final String[] EVENT_DATA = {"Lists", "Items", "Filters", "FilterGroups", "ItemRelationships",
            "ItemFiles", "Files", "Surveys", "Polls", "SurveyQuestions", "SurveyListMappings", "SurveyItemMappings",
            "UserGroups", "UserExhibitorMappings", "MapLevels", "BeaconMessages", "Badges", "ExhibitorPortalMappings"};

    /** Tables of the exhibitor API, whose models key their ids differently. */
    private static final Map<String, String> ID_KEYS = Map.of(
            "Collateral", "CollateralID", "Products", "ProductID", "Offers", "OfferID", "Meetings", "MeetingID");

    /** Chat rows are read with the chat date format, so they get no main-API "Updated" stamp. */
    private static final Set<String> CHAT_TABLES = Set.of("Rooms", "Messages");

    final JsonObject event;
    final JsonObject settings;
    final String bundleKey;
    final String bundleSecret;
    final Map<String, String> identityClients = new HashMap<>();
    final Map<String, String> fileContents = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();

    /** Server-side account data by user id: Password, Badges, Settings, Availability. */
    final Map<String, JsonObject> accounts = new LinkedHashMap<>();

    /** Identity service: bearer access tokens and refresh tokens, and one-time sign-in codes. */
    final Map<String, Grant> accessTokens = new HashMap<>();
    final Map<String, Grant> refreshTokens = new HashMap<>();
    final Map<String, String[]> signInCodes = new HashMap<>();

    /** Event REST API (OAuth1): the token secrets ("PasswordToken") issued per user id. */
    final Map<String, Set<String>> tokenSecrets = new HashMap<>();

    private final Map<String, LinkedHashMap<String, JsonObject>> tables = new HashMap<>();
    private long lastStamp;
    private long lastId = 5000;

    /** One issued bearer grant; userId is null for a client_credentials token. */
    static final class Grant {
        final String userId;
        final String clientId;
        String accessToken;
        String refreshToken;

        Grant(String userId, String clientId) {
            this.userId = userId;
            this.clientId = clientId;
        }
    }

    private Store(JsonObject seed) {
        event = seed.getAsJsonObject("Event");
        settings = seed.getAsJsonObject("Settings");
        JsonObject bundle = seed.getAsJsonObject("Bundle");
        bundleKey = str(bundle, "Key");
        bundleSecret = str(bundle, "Secret");
        for (JsonElement c : seed.getAsJsonArray("IdentityClients")) {
            identityClients.put(str(c.getAsJsonObject(), "Id"), str(c.getAsJsonObject(), "Secret"));
        }
        for (Map.Entry<String, JsonElement> f : seed.getAsJsonObject("FileContents").entrySet()) {
            fileContents.put(f.getKey(), f.getValue().getAsString());
        }
        for (JsonElement a : seed.getAsJsonArray("Accounts")) {
            JsonObject account = a.getAsJsonObject();
            accounts.put(str(account, "UserId"), account);
        }
        stamp(event);
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            if (entry.getValue().isJsonArray() && !entry.getKey().equals("Accounts")
                    && !entry.getKey().equals("IdentityClients")) {
                for (JsonElement row : entry.getValue().getAsJsonArray()) {
                    put(entry.getKey(), row.getAsJsonObject());
                }
            }
        }
        for (JsonObject account : accounts.values()) {
            for (String followed : strings(account.getAsJsonArray("Following"))) {
                follow(str(account, "UserId"), followed);
            }
        }
    }

    /** Reads the seed from the class path (/standin/server/seed.json). */
    static Store load() {
        try (InputStream in = Store.class.getResourceAsStream("/standin/server/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("seed.json is not on the class path at /standin/server/seed.json");
            }
            return new Store(new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    // ---- tables

    private LinkedHashMap<String, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    static String idKey(String table) {
        return ID_KEYS.getOrDefault(table, "Id");
    }

    JsonObject row(String table, String id) {
        return id == null ? null : table(table).get(id);
    }

    Collection<JsonObject> rows(String table) {
        return table(table).values();
    }

    /** Stores the row (giving it an id when it has none) and stamps it as changed now. */
    JsonObject put(String table, JsonObject row) {
        String key = idKey(table);
        if (!row.has(key) || row.get(key).isJsonNull()) {
            row.addProperty(key, newId());
        }
        if (!CHAT_TABLES.contains(table)) {
            stamp(row);
        }
        table(table).put(row.get(key).getAsString(), row);
        return row;
    }

    /** Rows of a table changed after modifiedSince (all rows when it is null or unreadable). */
    List<JsonObject> since(String table, String modifiedSince) {
        return since(rows(table), modifiedSince);
    }

    static List<JsonObject> since(Collection<JsonObject> rows, String modifiedSince) {
        long after = parseTime(modifiedSince);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) {
            if (after < 0 || parseTime(str(row, "Updated")) > after) {
                out.add(row);
            }
        }
        return out;
    }

    String newId() {
        return Long.toString(++lastId);
    }

    static String newSecret() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- users

    JsonObject user(String userId) {
        return row("Users", userId);
    }

    /** The account whose user name or email address is the login, ignoring case. */
    JsonObject accountByLogin(String login) {
        if (login == null) {
            return null;
        }
        for (JsonObject account : accounts.values()) {
            JsonObject user = user(str(account, "UserId"));
            if (user != null && (login.equalsIgnoreCase(str(user, "UserName"))
                    || login.equalsIgnoreCase(str(user, "EmailAddress")))) {
                return account;
            }
        }
        return null;
    }

    /** Issues a new OAuth1 token secret ("PasswordToken") for the user. */
    String issueTokenSecret(String userId) {
        String secret = newSecret();
        tokenSecrets.computeIfAbsent(userId, k -> new HashSet<>()).add(secret);
        return secret;
    }

    void follow(String followerId, String followedId) {
        JsonObject row = new JsonObject();
        row.addProperty("Id", followerId + "-" + followedId);
        row.addProperty("UserId", followerId);
        row.addProperty("FollowedUserId", followedId);
        row.addProperty("IsDisabled", false);
        put("Follows", row);
    }

    /** Ids of the users the given user follows (or, with reverse, who follow the user). */
    List<String> follows(String userId, boolean reverse) {
        List<String> ids = new ArrayList<>();
        for (JsonObject f : rows("Follows")) {
            if (!bool(f, "IsDisabled") && userId.equals(str(f, reverse ? "FollowedUserId" : "UserId"))) {
                ids.add(str(f, reverse ? "UserId" : "FollowedUserId"));
            }
        }
        return ids;
    }

    /** Keeps a mail the services would have sent (sign-in links, resets, messages, collateral). */
    JsonObject mail(String to, String subject, String body) {
        JsonObject mail = new JsonObject();
        mail.addProperty("To", to);
        mail.addProperty("Subject", subject);
        mail.addProperty("Body", body);
        return put("Outbox", mail);
    }

    /** A notification row for the user, read back through admin/usersync. */
    void notify(String userId, String fromUserId, String description, String targetId, String route) {
        JsonObject n = new JsonObject();
        n.addProperty("UserId", userId);
        n.addProperty("Description", description);
        n.addProperty("Type", 0);
        n.add("Source", user(fromUserId));
        n.addProperty("TargetId", targetId);
        n.addProperty("Route", route);
        n.addProperty("IsHidden", false);
        n.addProperty("IsDisabled", false);
        put("Notifications", n);
    }

    // ---- time

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        f.setLenient(false);
        return f;
    }

    /** Main API dates: GMT with a four-digit fraction, which the app's date reader turns into ms. */
    static String formatTime(long millis) {
        return format("yyyy-MM-dd'T'HH:mm:ss.SSS'0Z'").format(new Date(millis));
    }

    /** Chat API dates, as the app's chat date reader expects them. */
    static String formatChatTime(long millis) {
        return format("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** A strictly increasing "now", so modifiedSince never misses two writes in one millisecond. */
    long now() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    void stamp(JsonObject row) {
        row.addProperty("Updated", formatTime(now()));
    }

    private static final String[] PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ss.SSSXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ssX",
            "yyyy-MM-dd'T'HH:mm:ssXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm.SZ'Z'",
            "yyyy-MM-dd'T'HH:mmX", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd"};

    /** Reads any date the app sends or the seed holds; -1 when there is none or it is unreadable. */
    static long parseTime(String text) {
        if (text == null || text.trim().isEmpty()) {
            return -1;
        }
        String t = text.trim().replace(' ', 'T');
        if (t.matches("-?\\d{9,}")) {
            return Long.parseLong(t);
        }
        t = t.replaceAll("\\.(\\d{3})\\d+", ".$1");          // 4-digit fractions of our own stamps
        t = t.replaceAll("T(\\d{2}:\\d{2}:\\d{2})T", "T$1+"); // a "+0000" whose '+' was decoded to a space
        for (String pattern : PATTERNS) {
            ParsePosition pos = new ParsePosition(0);
            Date date = format(pattern).parse(t, pos);
            if (date != null && pos.getIndex() == t.length()) {
                return date.getTime();
            }
        }
        return -1;
    }

    // ---- json helpers

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    static List<String> strings(JsonArray array) {
        List<String> out = new ArrayList<>();
        if (array != null) {
            for (JsonElement e : array) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    static JsonArray array(Collection<? extends JsonElement> rows) {
        JsonArray out = new JsonArray();
        for (JsonElement row : rows) {
            out.add(row);
        }
        return out;
    }
}
