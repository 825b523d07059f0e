// Stand-in server for the app's platform services. This file handles the event REST API's admin,
// bundle and utility calls (AdminV2Service, BundleService, UtilityService): bundle sign-in, the event
// list and link, the data syncs, and the event config zip that CloudConfigFileManager downloads.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.server.Call.Reply;

final class EventHandlers {

    Reply handle(Call c) {
        Store s = c.store;
        if (c.is("POST", "admin", "auth", "authenticatebundle")) {
            return authenticateBundle(c);
        }
        if (c.is("POST", "admin", "auth", "logout")) {
            String deviceId = Store.str(c.json(), "DeviceId");
            for (JsonObject device : s.rows("Devices")) {
                if (deviceId != null && deviceId.equals(Store.str(device, "DeviceId"))) {
                    device.addProperty("IsDisabled", true);
                    s.stamp(device);
                }
            }
            return Reply.ok(true);
        }
        if (c.is("POST", "admin", "auth", "resetpassword")) {
            JsonObject account = s.accountByLogin(Store.str(c.json(), "EmailAddress"));
            if (account == null) {
                return Reply.fail(1106, "User not found");
            }
            String userId = Store.str(account, "UserId");
            s.mail(Store.str(s.user(userId), "EmailAddress"), "Reset your password",
                    "Your sign-in code: " + issueCode(s, userId));
            return Reply.ok(true);
        }
        if (c.is("POST", "admin", "register")) {
            return register(c);
        }
        if (c.is("GET", "admin", "applications")) {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement id : events(c)) {
                mine.add(event(s, id.getAsString()));
            }
            return Reply.ok(Store.array(mine));
        }
        if (c.is("GET", "admin", "applications", "*")) {
            JsonObject event = event(s, c.seg(2));
            return event != null ? Reply.ok(Store.array(List.of(event))) : Reply.fail(404, "No such event");
        }
        if (c.is("POST", "admin", "applications", "*", "link")) {
            JsonObject event = event(s, c.seg(2));
            if (event == null || !events(c).contains(event.get("Id"))) {
                return Reply.fail(404, "No such event");
            }
            s.accounts.get(c.user).add("EventId", event.get("Id"));
            JsonObject profile = c.me().deepCopy();
            profile.addProperty("PasswordToken", s.issueTokenSecret(c.user));
            return Reply.ok(Store.array(List.of(profile)));
        }
        if (c.is("GET", "admin", "datasync")) {
            return dataSync(c);
        }
        if (c.is("GET", "admin", "usersync", "*")) {
            return c.user.equals(c.seg(2)) ? userSync(c) : Reply.fail(1405, "Access denied");
        }
        if (c.is("GET", "admin", "userlist")) {
            return Reply.ok(Store.array(s.since("Users", c.param("modifiedSince"))));
        }
        if (c.is("GET", "bundles", "*")) {
            // the settings of the event the user is linked to
            JsonObject event = event(s, Store.str(s.accounts.get(c.user), "EventId"));
            return isEvent(s, c.seg(1)) || s.bundleKey.equals(c.seg(1))
                    ? Reply.one(event != null && event.has("Settings") ? event.get("Settings") : s.settings) : Reply.fail(404, "No such bundle");
        }
        if (c.is("POST", "utility", "reporting", "metrics")) {
            JsonElement metrics = new JsonParser().parse(c.text().isEmpty() ? "[]" : c.text());
            for (JsonElement metric : metrics.isJsonArray() ? metrics.getAsJsonArray() : Store.array(List.of(metrics))) {
                JsonObject row = new JsonObject();
                row.add("Metric", metric);
                s.put("Metrics", row);
            }
            return Reply.ok(true);
        }
        if (c.is("GET", "utility", "simulateerror", "*")) {
            int code = Integer.parseInt(c.seg(2));
            return Reply.status(code >= 400 && code < 600 ? code : 200, code, "Simulated error " + code);
        }
        if (c.is("POST", "utility", "declareinterest")) {
            JsonObject row = new JsonObject();
            row.addProperty("UserId", c.user);
            s.put("Interest", row);
            return Reply.ok(true);
        }
        return null;
    }

    static boolean isEvent(Store s, String id) {
        return id != null && (id.equals(Store.str(s.event, "Id")) || id.equals(Store.str(s.event, "BundleId")));
    }

    /** The seed's event or one of its other "Events", by id or bundle id; null for none. */
    static JsonObject event(Store s, String id) {
        for (JsonObject event : s.rows("Events")) {
            if (id != null && (id.equals(Store.str(event, "Id")) || id.equals(Store.str(event, "BundleId")))) {
                return event;
            }
        }
        return isEvent(s, id) ? s.event : null;
    }

    /** The ids of the events the user takes part in: the account's "Events", else the seed's event. */
    private static JsonArray events(Call c) {
        JsonArray ids = c.store.accounts.get(c.user).getAsJsonArray("Events");
        return ids != null ? ids : Store.array(List.of(c.store.event.get("Id")));
    }

    static String issueCode(Store s, String userId) {
        String code = Store.newSecret();
        s.signInCodes.put(code, new String[] {userId, null});
        return code;
    }

    /** Checks the seeded password; answers the global user with a new PasswordToken (OAuth1 token secret). */
    private Reply authenticateBundle(Call c) {
        JsonObject credentials = c.json();
        JsonObject account = c.store.accountByLogin(Store.str(credentials, "EmailAddress"));
        if (account == null) {
            return Reply.fail(1106, "User not found");
        }
        String password = Store.str(credentials, "Password");
        if (password == null || password.isEmpty()) {
            return Reply.fail(1404, "Password required");
        }
        if (!password.equals(Store.str(account, "Password"))) {
            return Reply.fail(1405, "Access denied: wrong password");
        }
        String userId = Store.str(account, "UserId");
        JsonObject device = new JsonObject();
        device.addProperty("UserId", userId);
        device.addProperty("InstallId", c.param("installid"));
        device.addProperty("AppTypeId", c.param("apptypeid"));
        c.store.put("Installs", device);
        return Reply.ok(Store.array(List.of(globalUser(c.store, userId))));
    }

    /** UserProfile2: the global account, with a PasswordToken issued for it. */
    static JsonObject globalUser(Store s, String userId) {
        JsonObject user = s.user(userId);
        JsonObject global = new JsonObject();
        global.addProperty("Id", userId);
        global.add("Updated", user.get("Updated"));
        global.add("UserName", user.get("UserName"));
        global.add("EmailAddress", user.get("EmailAddress"));
        global.add("Title", user.get("Title"));
        global.addProperty("PasswordToken", s.issueTokenSecret(userId));
        return global;
    }

    /** A new account for the address; its first password goes out by mail. */
    private Reply register(Call c) {
        Store s = c.store;
        String email = Store.str(c.json(), "EmailAddress");
        if (email == null || !email.contains("@")) {
            return Reply.fail(400, "A valid email address is required");
        }
        if (s.accountByLogin(email) != null) {
            // a known account signs in with its password (SignInEnterEmailActivity: 1404)
            return Reply.fail(1404, "Password required");
        }
        JsonObject user = new JsonObject();
        user.addProperty("UserName", email);
        user.addProperty("EmailAddress", email);
        user.addProperty("IsProfileSetup", false);
        user.addProperty("AllowMessaging", true);
        user.add("UserGroups", new JsonArray());
        s.put("Users", user);
        String userId = Store.str(user, "Id");
        user.addProperty("UserId", userId);
        JsonObject account = new JsonObject();
        account.addProperty("UserId", userId);
        account.addProperty("Password", Store.newSecret().substring(0, 10));
        s.accounts.put(userId, account);
        s.mail(email, "Welcome", "Your password: " + Store.str(account, "Password"));
        JsonObject result = new JsonObject();
        result.addProperty("Id", userId);
        return Reply.ok(result);
    }

    private Reply dataSync(Call c) {
        Store s = c.store;
        JsonObject data = new JsonObject();
        data.add("Id", s.event.get("Id"));
        for (String key : Store.EVENT_DATA) {
            List<JsonObject> rows = s.since(key, c.param("modifiedSince"));
            if (key.equals("Items") || key.equals("Polls")) {
                List<JsonObject> views = new ArrayList<>();
                for (JsonObject row : rows) {
                    views.add(key.equals("Items") ? ItemHandlers.view(s, row, c.user) : ItemHandlers.pollView(s, row));
                }
                rows = views;
            }
            data.add(key, Store.array(rows));
        }
        return Reply.ok(data);
    }

    /** UserDump: the user's own records; removed ones come with IsDisabled so the app drops them. */
    private Reply userSync(Call c) {
        Store s = c.store;
        String since = c.param("modifiedSince");
        JsonObject dump = new JsonObject();
        dump.addProperty("Id", c.user);
        List<JsonObject> likes = new ArrayList<>();
        for (JsonObject group : s.rows("ActivityGroups")) {
            for (JsonElement like : FeedHandlers.activity(group).getAsJsonArray("Likes")) {
                if (c.user.equals(Store.str(like.getAsJsonObject(), "UserId"))) {
                    likes.add(like.getAsJsonObject());
                }
            }
        }
        dump.add("Likes", Store.array(Store.since(likes, since)));
        dump.add("Followers", Store.array(followRows(s, c.user, true, since)));
        dump.add("Following", Store.array(followRows(s, c.user, false, since)));
        dump.add("Ratings", mine(s, "Ratings", c.user, since));
        dump.add("Favorites", mine(s, "Favorites", c.user, since));
        dump.add("ShowUps", mine(s, "ShowUps", c.user, since));
        dump.add("SurveyQuestionResponses", mine(s, "SurveyResponses", c.user, since));
        dump.add("PollResponses", mine(s, "PollResponses", c.user, since));
        dump.add("Notifications", mine(s, "Notifications", c.user, since));
        return Reply.ok(dump);
    }

    static JsonArray mine(Store s, String table, String userId, String since) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : s.since(table, since)) {
            if (userId.equals(Store.str(row, "UserId"))) {
                out.add(row);
            }
        }
        return Store.array(out);
    }

    /** UserResponse rows ({Id, User, IsDisabled}) for the user's followers or followed users. */
    private static List<JsonObject> followRows(Store s, String userId, boolean followers, String since) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : s.since("Follows", since)) {
            if (userId.equals(Store.str(f, followers ? "FollowedUserId" : "UserId"))) {
                JsonObject row = new JsonObject();
                row.add("Id", f.get("Id"));
                row.add("Updated", f.get("Updated"));
                row.add("IsDisabled", f.get("IsDisabled"));
                row.add("User", s.user(Store.str(f, followers ? "UserId" : "FollowedUserId")));
                out.add(row);
            }
        }
        return out;
    }

    // ---- event config zip

    boolean isConfigZip(Call c) {
        return c.is("GET", "bundles", "*", "assets.zip");
    }

    /**
     * The zip holds the pictures CloudConfigFileManager looks up by resolveImageFileName: for each
     * nav tab icon NAME the grid pictures NAME.png and NAME@2x.png, for each update object icon NAME
     * the pictures NAME.png and NAME@40px.png. It is built from the event's configuration on request.
     */
    Reply configZip(Call c) {
        Store s = c.store;
        JsonObject event = event(s, c.seg(1));
        if (event == null) {
            return null;
        }
        JsonObject config = event.getAsJsonObject("Configuration");
        Set<String> names = new LinkedHashSet<>();
        for (JsonElement tab : config.getAsJsonArray("Grid")) {
            String icon = Store.str(tab.getAsJsonObject(), "Icon");
            if (icon != null && !icon.contains(".")) {
                names.add(icon + ".png");
                names.add(icon + "@2x.png");
            }
        }
        JsonArray updates = config.getAsJsonArray("UpdateObjects");
        for (JsonElement update : updates == null ? new JsonArray() : updates) {
            String icon = Store.str(update.getAsJsonObject(), "Icon");
            if (icon != null && !icon.contains(".")) {
                names.add(icon + ".png");
                names.add(icon + "@40px.png");
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(Png.forName(name.substring(0, name.indexOf('.')).replaceAll("@.*", ""),
                        name.contains("@2x") ? 96 : name.contains("@40px") ? 40 : 48));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Reply.bytes("application/zip", bytes.toByteArray());
    }
}
