// Stand-in server for the app's platform services. This file handles the event REST API's user calls
// (UserService, NotificationService, MetadataTagService) and the recommendation API
// (FollowedPeopleService): profiles, follows, favorites, settings, devices, messages, badges, scans,
// photos, notifications, @mention and #hashtag suggestions, recommendations.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.Call.Reply;

final class UserHandlers {

    /** Keys a user may not change on the own profile. */
    private static final Set<String> FIXED = Set.of("Id", "UserId", "UserName", "PasswordToken", "Updated",
            "SyncState", "_Class", "IsDisabled", "Score", "Points", "Rank", "IsExhibitor", "IsScanner", "IsGuest");

    Reply handle(Call c) {
        Store s = c.store;
        if (c.is("GET", "users")) {
            return Reply.ok(Store.array(search(c)));
        }
        if (c.is("GET", "users", "global")) {
            return Reply.one(EventHandlers.globalUser(s, c.user));
        }
        if (c.is("GET", "users", "me", "settings")) {
            return Reply.ok(settings(c));
        }
        if (c.is("PUT", "users", "me", "settings")) {
            JsonObject settings = settings(c);
            JsonObject body = c.json();
            for (String key : new String[] {"SendToFollowers", "ReceiveFromFollowers", "AllowMessaging"}) {
                if (body.has(key)) {
                    settings.add(key, body.get(key));
                }
            }
            c.me().add("AllowMessaging", settings.get("AllowMessaging"));
            s.stamp(c.me());
            return Reply.ok(true);
        }
        if (c.is("PUT", "users", "me", "registerdevice")) {
            JsonObject device = c.json();
            if (Store.str(device, "DeviceId") == null) {
                return Reply.fail(400, "DeviceId is required");
            }
            device.addProperty("Id", Store.str(device, "DeviceId"));
            device.addProperty("UserId", c.user);
            device.addProperty("IsDisabled", false);
            s.put("Devices", device);
            return Reply.ok(true);
        }
        if (c.is("GET", "users", "*")) {
            JsonObject user = s.user(c.seg(1));
            return user == null ? Reply.fail(1106, "User not found") : Reply.one(user);
        }
        if (c.is("PUT", "users", "*")) {
            return c.user.equals(c.seg(1)) ? updateProfile(c) : Reply.fail(1405, "Access denied");
        }
        if (c.is("GET", "users", "*", "following") || c.is("GET", "users", "*", "followers")) {
            if (s.user(c.seg(1)) == null) {
                return Reply.fail(1106, "User not found");
            }
            return Reply.ok(profiles(s, s.follows(c.seg(1), c.path.get(2).equals("followers"))));
        }
        if (c.is("POST", "users", "*", "following")) {
            JsonObject body = c.json();
            String followed = first(body, "FollowedUserId", "UserId", "Id");
            if (!c.user.equals(c.seg(1))) {
                return Reply.fail(1405, "Access denied");
            }
            if (s.user(followed) == null || followed.equals(c.user)) {
                return Reply.fail(1106, "User not found");
            }
            s.follow(c.user, followed);
            s.notify(followed, c.user, name(c.me()) + " is now following you", c.user, "dd://profile/" + c.user);
            return Reply.one(s.user(followed));
        }
        if (c.is("DELETE", "users", "*", "following", "*")) {
            JsonObject follow = s.row("Follows", c.user + "-" + c.seg(3));
            if (!c.user.equals(c.seg(1)) || follow == null) {
                return Reply.fail(1106, "User not found");
            }
            follow.addProperty("IsDisabled", true);
            s.stamp(follow);
            return Reply.one(s.user(c.seg(3)));
        }
        if (c.is("GET", "usergroups", "matches", "users")) {
            List<String> mine = Store.strings(c.me().getAsJsonArray("UserGroups"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject user : s.rows("Users")) {
                List<String> theirs = Store.strings(user.getAsJsonArray("UserGroups"));
                theirs.retainAll(mine);
                if (!theirs.isEmpty() && !c.user.equals(Store.str(user, "Id"))) {
                    out.add(user);
                }
            }
            return Reply.ok(Store.array(out));
        }
        if (c.is("GET", "usergroups", "*", "users")) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject user : s.rows("Users")) {
                if (Store.strings(user.getAsJsonArray("UserGroups")).contains(c.seg(1))) {
                    out.add(user);
                }
            }
            return Reply.ok(Store.array(out));
        }
        if (c.is("POST", "users", "*", "messages")) {
            JsonObject target = s.user(c.seg(1));
            if (target == null) {
                return Reply.fail(1106, "User not found");
            }
            if (!Store.bool(target, "AllowMessaging")) {
                return Reply.fail(1405, "This user does not accept messages");
            }
            String text = Store.str(c.json(), "Body");
            s.mail(Store.str(target, "EmailAddress"), "Message from " + name(c.me()), text);
            s.notify(target.get("Id").getAsString(), c.user, name(c.me()) + " sent you a message", c.user,
                    "dd://profile/" + c.user);
            JsonObject message = new JsonObject();
            message.addProperty("Body", text);
            message.add("Source", c.me());
            return Reply.one(message);
        }
        if (c.is("POST", "users", "*", "favorites")) {
            JsonObject body = c.json();
            String itemId = first(body, "ItemId", "Id");
            JsonObject item = s.row("Items", itemId);
            if (!c.user.equals(c.seg(1))) {
                return Reply.fail(1405, "Access denied");
            }
            if (item == null) {
                return Reply.fail(404, "No such item");
            }
            JsonObject favorite = new JsonObject();
            favorite.addProperty("Id", c.user + "-" + itemId);
            favorite.addProperty("UserId", c.user);
            favorite.add("Item", item);
            // a session with a Capacity that its other attendees' favorites fill puts this one on the waitlist
            int taken = 0;
            for (JsonObject other : s.rows("Favorites")) {
                if (itemId.equals(Store.str(other.getAsJsonObject("Item"), "Id")) && !c.user.equals(Store.str(other, "UserId"))
                        && !Store.bool(other, "IsDisabled") && !Store.bool(other, "IsWaitlisted")) {
                    taken++;
                }
            }
            favorite.addProperty("IsWaitlisted", item.has("Capacity") && taken >= item.get("Capacity").getAsInt());
            favorite.addProperty("IsDisabled", false);
            return Reply.one(s.put("Favorites", favorite));
        }
        if (c.is("DELETE", "users", "*", "favorites", "*")) {
            JsonObject favorite = s.row("Favorites", c.user + "-" + c.seg(3));
            if (!c.user.equals(c.seg(1)) || favorite == null || Store.bool(favorite, "IsDisabled")) {
                return Reply.fail(404, "No such favorite");
            }
            favorite.addProperty("IsDisabled", true);
            s.stamp(favorite);
            return Reply.one(favorite);
        }
        if (c.is("POST", "users", "*", "blocked")) {
            if (s.user(c.seg(1)) == null) {
                return Reply.fail(1106, "User not found");
            }
            JsonObject block = new JsonObject();
            block.addProperty("Id", c.user + "-" + c.seg(1));
            block.addProperty("UserId", c.user);
            block.addProperty("BlockedUserId", c.seg(1));
            s.put("Blocks", block);
            return Reply.ok(true);
        }
        if (c.is("POST", "emails", "sessionnotes")) {
            JsonObject note = c.json();
            String to = Store.str(note, "UserId");
            JsonObject user = s.user(to);
            String address = to != null && to.contains("@") ? to : Store.str(user == null ? c.me() : user, "EmailAddress");
            s.mail(address, "Session notes", Store.str(note, "Notes"));
            return Reply.ok(true);
        }
        if (c.is("GET", "items", "*", "scans")) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject scan : s.since("Scans", c.param("modifiedSince"))) {
                if (c.seg(1).equals(Store.str(scan, "ItemId"))) {
                    out.add(scan);
                }
            }
            return Reply.ok(Store.array(out));
        }
        if (c.is("POST", "items", "*", "scans")) {
            return scan(c);
        }
        if (c.is("POST", "users", "*", "images")) {
            if (!c.user.equals(c.seg(1))) {
                return Reply.fail(1405, "Access denied");
            }
            JsonObject image = upload(c);
            c.me().add("ImageUrl", image.get("Url"));
            s.stamp(c.me());
            return Reply.one(image);
        }
        if (c.is("DELETE", "users", "me", "oauthtokens", "*")) {
            // the network's id on the profile goes, and its connected flag where it has one
            List<String> keys = Map.of("1", List.of("FacebookUserId"), "2", List.of("TwitterUserName", "IsOAuthConnectedToTwitter"),
                    "6", List.of("LinkedInId", "IsOAuthConnectedToLinkedIn")).get(c.seg(3));
            if (keys == null) {
                return Reply.fail(400, "Unknown social network " + c.seg(3));
            }
            c.me().remove(keys.get(0));
            if (keys.size() > 1) {
                c.me().addProperty(keys.get(1), false);
            }
            s.stamp(c.me());
            return Reply.ok(true);
        }
        if (c.is("GET", "users", "*", "badges")) {
            JsonObject account = s.accounts.get(c.seg(1));
            if (account == null) {
                return Reply.fail(1106, "User not found");
            }
            List<JsonObject> badges = new ArrayList<>();
            for (String id : Store.strings(account.getAsJsonArray("Badges"))) {
                if (s.row("Badges", id) != null) {
                    badges.add(s.row("Badges", id));
                }
            }
            return Reply.ok(Store.array(badges));
        }
        if (c.is("POST", "users", "satisfaction", "*")) {
            JsonObject rating = c.json();
            int value = rating.has("Rating") ? rating.get("Rating").getAsInt() : 0;
            if (value < 1 || value > 5) {
                return Reply.fail(400, "Rating must be 1 to 5");
            }
            rating.addProperty("Id", c.user + "-" + c.seg(2));
            rating.addProperty("UserId", c.user);
            rating.addProperty("SatisfactionId", c.seg(2));
            s.put("Satisfaction", rating);
            return Reply.ok(true);
        }
        if (c.is("PUT", "users", "me", "notifications")) {
            JsonObject change = c.json();
            List<JsonObject> changed = new ArrayList<>();
            for (JsonObject n : s.rows("Notifications")) {
                if (c.user.equals(Store.str(n, "UserId"))) {
                    changed.add(hide(s, n, change));
                }
            }
            return Reply.ok(Store.array(changed));
        }
        if (c.is("PUT", "users", "me", "notifications", "*")) {
            JsonObject n = s.row("Notifications", c.seg(3));
            if (n == null || !c.user.equals(Store.str(n, "UserId"))) {
                return Reply.fail(404, "No such notification");
            }
            return Reply.one(hide(s, n, c.json()));
        }
        if (c.is("GET", "metadatatags")) {
            return "Hashtag".equalsIgnoreCase(c.param("type")) ? Reply.ok(hashtags(c)) : Reply.ok(mentions(c));
        }
        return null;
    }

    /** The recommendation API: GET session and GET people/followed/{userId}. */
    Reply recommend(Call c) {
        Store s = c.store;
        if (c.is("GET", "session")) {
            Map<String, Integer> popularity = new LinkedHashMap<>();
            for (JsonObject item : ItemHandlers.agendaItems(s)) {
                popularity.put(Store.str(item, "Id"), 0);
            }
            for (JsonObject favorite : s.rows("Favorites")) {
                String itemId = Store.str(favorite.getAsJsonObject("Item"), "Id");
                if (!popularity.containsKey(itemId) || Store.bool(favorite, "IsDisabled")) {
                    continue;
                }
                popularity.put(itemId, c.user.equals(Store.str(favorite, "UserId")) ? Integer.MIN_VALUE
                        : popularity.get(itemId) + 1);
            }
            List<String> ids = new ArrayList<>();
            popularity.forEach((id, count) -> {
                if (count >= 0) {
                    ids.add(id);
                }
            });
            ids.sort(Comparator.comparing(popularity::get).reversed());
            return Reply.ok(recommendations(ids, 1));
        }
        if (c.is("GET", "people", "followed", "*")) {
            String userId = c.seg(2);
            if (s.user(userId) == null) {
                return Reply.fail(1106, "User not found");
            }
            List<String> followed = s.follows(userId, false);
            List<String> ids = new ArrayList<>();
            for (String friend : followed) {
                for (String candidate : s.follows(friend, false)) {
                    if (!candidate.equals(userId) && !followed.contains(candidate) && !ids.contains(candidate)) {
                        ids.add(candidate);
                    }
                }
            }
            return Reply.ok(recommendations(ids, 2));
        }
        return null;
    }

    private static JsonArray recommendations(List<String> ids, int algorithm) {
        JsonArray out = new JsonArray();
        for (String id : ids) {
            JsonObject r = new JsonObject();
            r.addProperty("Id", id);
            r.addProperty("AlgorithmId", algorithm);
            out.add(r);
        }
        return out;
    }

    /** users/ with &q= (name, company, title), or ?count=N&so=Score&sd=Descending for the top users. */
    private static List<JsonObject> search(Call c) {
        String q = c.param("q") == null ? null : c.param("q").toLowerCase(Locale.US);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject user : c.store.rows("Users")) {
            String text = String.join(" ", String.valueOf(Store.str(user, "FirstName")),
                    String.valueOf(Store.str(user, "LastName")), String.valueOf(Store.str(user, "Company")),
                    String.valueOf(Store.str(user, "Title"))).toLowerCase(Locale.US);
            if (q == null || text.contains(q)) {
                out.add(user);
            }
        }
        if ("Score".equalsIgnoreCase(c.param("so"))) {
            Comparator<JsonObject> byScore = Comparator.comparingInt(u -> u.has("Score") ? u.get("Score").getAsInt() : 0);
            out.sort("Descending".equalsIgnoreCase(c.param("sd")) ? byScore.reversed() : byScore);
        }
        if (c.param("count") != null) {
            out = new ArrayList<>(out.subList(0, Math.min(out.size(), Integer.parseInt(c.param("count")))));
        }
        return out;
    }

    private static JsonObject settings(Call c) {
        JsonObject account = c.store.accounts.get(c.user);
        if (!account.has("Settings")) {
            JsonObject settings = new JsonObject();
            settings.addProperty("SendToFollowers", true);
            settings.addProperty("ReceiveFromFollowers", true);
            settings.add("AllowMessaging", c.me().get("AllowMessaging"));
            account.add("Settings", settings);
        }
        return account.getAsJsonObject("Settings");
    }

    private static Reply updateProfile(Call c) {
        JsonObject user = c.me();
        for (Map.Entry<String, JsonElement> e : c.json().entrySet()) {
            if (!FIXED.contains(e.getKey()) && !e.getValue().isJsonNull()) {
                user.add(e.getKey(), e.getValue());
            }
        }
        boolean named = Store.str(user, "FirstName") != null && !Store.str(user, "FirstName").isEmpty()
                && Store.str(user, "LastName") != null && !Store.str(user, "LastName").isEmpty();
        user.addProperty("IsProfileSetup", named);
        c.store.stamp(user);
        return Reply.one(user);
    }

    private static Reply scan(Call c) {
        Store s = c.store;
        if (s.row("Items", c.seg(1)) == null) {
            return Reply.fail(404, "No such item");
        }
        JsonObject record = c.json();
        JsonObject scanned = record.getAsJsonObject("ScannedUser");
        String identifier = Store.str(scanned, "Identifier");
        JsonObject user = s.user(identifier);
        if (user == null && identifier != null) {
            for (JsonObject u : s.rows("Users")) {
                if (identifier.equals(Store.str(u, "UserIdentifierId")) || identifier.equalsIgnoreCase(Store.str(u, "EmailAddress"))) {
                    user = u;
                }
            }
        }
        JsonObject scan = new JsonObject();
        scan.addProperty("ItemId", c.seg(1));
        scan.add("ScannedUser", user);
        scan.add("ScannedData", record.get("ScannedData"));
        scan.add("Created", record.get("Created"));
        scan.addProperty("ScannedBy", c.user);
        return Reply.one(s.put("Scans", scan));
    }

    /** Keeps an uploaded JPEG; it is served again at {base}/images/uploads/{id}.jpg. */
    static JsonObject upload(Call c) {
        if (c.body.length == 0) {
            throw new IllegalStateException("the image body is empty");
        }
        JsonObject image = new JsonObject();
        String id = c.store.newId();
        c.store.uploads.put("uploads/" + id + ".jpg", c.body);
        image.addProperty("Id", id);
        image.addProperty("Url", "{base}/images/uploads/" + id + ".jpg");
        image.addProperty("ThumbnailUrl", "{base}/images/uploads/" + id + ".jpg");
        image.addProperty("DisplayOrder", 0);
        return c.store.put("Images", image);
    }

    private static JsonObject hide(Store s, JsonObject n, JsonObject change) {
        n.addProperty("IsHidden", !change.has("IsHidden") || change.get("IsHidden").getAsBoolean());
        n.addProperty("IsDisabled", change.has("IsDisabled") && change.get("IsDisabled").getAsBoolean());
        s.stamp(n);
        return n;
    }

    /** UserContact rows for @mentions: users whose name starts with the typed text. */
    private static JsonArray mentions(Call c) {
        String q = String.valueOf(c.param("q")).toLowerCase(Locale.US);
        JsonArray out = new JsonArray();
        for (JsonObject user : c.store.rows("Users")) {
            String first = String.valueOf(Store.str(user, "FirstName")).toLowerCase(Locale.US);
            String last = String.valueOf(Store.str(user, "LastName")).toLowerCase(Locale.US);
            if (q.isEmpty() || first.startsWith(q) || last.startsWith(q) || (first + " " + last).startsWith(q)) {
                JsonObject contact = new JsonObject();
                contact.add("Id", user.get("Id"));
                contact.add("UserId", user.get("Id"));
                contact.add("FirstName", user.get("FirstName"));
                contact.add("LastName", user.get("LastName"));
                contact.add("ImageUrl", user.get("ImageUrl"));
                out.add(contact);
            }
        }
        return out;
    }

    /** ValueCount rows for #hashtags: tags used in feed posts that start with the typed text. */
    private static JsonArray hashtags(Call c) {
        String q = String.valueOf(c.param("q")).toLowerCase(Locale.US).replace("#", "");
        Map<String, Integer> counts = new HashMap<>();
        Pattern tag = Pattern.compile("#(\\w+)");
        for (JsonObject group : c.store.rows("ActivityGroups")) {
            Matcher m = tag.matcher(String.valueOf(Store.str(FeedHandlers.activity(group), "Notes")));
            while (m.find()) {
                if (m.group(1).toLowerCase(Locale.US).startsWith(q)) {
                    counts.merge(m.group(1), 1, Integer::sum);
                }
            }
        }
        JsonArray out = new JsonArray();
        counts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).forEach(e -> {
            JsonObject v = new JsonObject();
            v.addProperty("Id", e.getKey());
            v.addProperty("Value", e.getKey());
            v.addProperty("Count", e.getValue());
            out.add(v);
        });
        return out;
    }

    static JsonArray profiles(Store s, List<String> ids) {
        JsonArray out = new JsonArray();
        for (String id : ids) {
            if (s.user(id) != null) {
                out.add(s.user(id));
            }
        }
        return out;
    }

    static String name(JsonObject user) {
        return Store.str(user, "FirstName") + " " + Store.str(user, "LastName");
    }

    private static String first(JsonObject o, String... keys) {
        for (String key : keys) {
            if (Store.str(o, key) != null) {
                return Store.str(o, key);
            }
        }
        return null;
    }
}
