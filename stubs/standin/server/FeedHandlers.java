// Stand-in server for the app's platform services. This file handles the event REST API's activity
// feed calls (ActivityFeedApiService): feed pages, hashtag, user and item feeds, posts, photos,
// likes, comments, flags and the photo feed.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import standin.server.Call.Reply;

/**
 * Each ActivityGroups row holds one activity (a post); the activity keeps its Likes (CheckIn) and
 * Comments (CheckinComment). Users in them are stored by Id and filled in from the store when read.
 */
final class FeedHandlers {

    Reply handle(Call c) {
        Store s = c.store;
        if (c.is("GET", "activitygroups")) {
            String tag = c.param("hashtag");
            List<JsonObject> groups = new ArrayList<>();
            for (JsonObject group : page(c, s.rows("ActivityGroups"), c.param("modifiedSince") != null)) {
                String notes = String.valueOf(Store.str(activity(group), "Notes")).toLowerCase(Locale.US);
                if (tag == null || notes.contains("#" + tag.replace("#", "").toLowerCase(Locale.US))) {
                    groups.add(group);
                }
            }
            return Reply.ok(views(s, groups));
        }
        if (c.is("GET", "users", "*", "activitygroups")) {
            return Reply.ok(views(s, page(c, select(s, "Source", c.seg(1)), false)));
        }
        if (c.is("GET", "items", "*", "activitygroups")) {
            if (s.row("Items", c.seg(1)) == null) {
                return Reply.fail(404, "No such item");
            }
            JsonArray showUps = new JsonArray();
            for (JsonObject showUp : s.rows("ShowUps")) {
                if (c.seg(1).equals(Store.str(showUp, "ItemId"))) {
                    showUps.add(showUp);
                }
            }
            JsonObject supplement = new JsonObject();
            supplement.add("ShowUps", showUps);
            return Reply.ok(views(s, page(c, select(s, "Target", c.seg(1)), false)), "Supplement", supplement);
        }
        if (c.is("GET", "images", "activities")) {
            return Reply.ok(photoFeed(c));
        }
        if (c.is("POST", "activities")) {
            return post(c);
        }
        if (c.path.size() < 2 || !c.path.get(0).equals("activities")) {
            return null;
        }
        JsonObject group = groupOf(s, c.seg(1));
        if (group == null || Store.bool(group, "IsDeleted")) {
            return Reply.fail(404, "No such activity");
        }
        JsonObject activity = activity(group);
        String author = Store.str(activity.getAsJsonObject("Source"), "Id");
        if (c.is("GET", "activities", "*")) {
            return Reply.one(view(s, group).getAsJsonArray("Activities").get(0));
        }
        if (c.is("DELETE", "activities", "*")) {
            if (!c.user.equals(author)) {
                return Reply.fail(1405, "Only the author can delete a post");
            }
            activity.addProperty("IsDeleted", true);
            group.addProperty("IsDeleted", true);
            s.stamp(group);
            return Reply.one(view(s, group).getAsJsonArray("Activities").get(0));
        }
        if (c.is("POST", "activities", "*", "images")) {
            JsonObject image = UserHandlers.upload(c);
            image.addProperty("DisplayOrder", activity.getAsJsonArray("Images").size());
            activity.getAsJsonArray("Images").add(image);
            s.stamp(group);
            return Reply.one(image);
        }
        if (c.is("POST", "activities", "*", "likes")) {
            JsonObject like = find(activity.getAsJsonArray("Likes"), c.user + "-" + c.seg(1));
            if (like == null) {
                like = new JsonObject();
                like.addProperty("Id", c.user + "-" + c.seg(1));
                activity.getAsJsonArray("Likes").add(like);
                if (!c.user.equals(author)) {
                    s.notify(author, c.user, UserHandlers.name(c.me()) + " likes your post", c.seg(1),
                            "dd://activity/" + c.seg(1));
                }
            }
            like.addProperty("CheckInId", c.seg(1));
            like.addProperty("UserId", c.user);
            like.addProperty("Created", Store.formatTime(s.now()));
            like.addProperty("IsDisabled", false);
            s.stamp(like);
            s.stamp(group);
            return Reply.one(withUser(s, like));
        }
        if (c.is("DELETE", "activities", "*", "likes")) {
            JsonObject like = find(activity.getAsJsonArray("Likes"), c.user + "-" + c.seg(1));
            if (like == null || Store.bool(like, "IsDisabled")) {
                return Reply.fail(404, "Not liked");
            }
            like.addProperty("IsDisabled", true);
            s.stamp(like);
            s.stamp(group);
            return Reply.ok(new JsonArray());
        }
        if (c.is("POST", "activities", "*", "comments")) {
            JsonObject body = c.json();
            String text = Store.str(body, "Comments");
            if (text == null || text.trim().isEmpty()) {
                return Reply.fail(400, "A comment needs text");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("Id", s.newId());
            comment.addProperty("CheckInId", c.seg(1));
            comment.addProperty("UserId", c.user);
            comment.addProperty("Comments", text);
            comment.addProperty("Created", Store.formatTime(s.now()));
            comment.addProperty("DisplayOrder", activity.getAsJsonArray("Comments").size());
            comment.add("MetadataTags", body.has("MetadataTags") ? body.get("MetadataTags") : new JsonArray());
            s.stamp(comment);
            activity.getAsJsonArray("Comments").add(comment);
            s.stamp(group);
            if (!c.user.equals(author)) {
                s.notify(author, c.user, UserHandlers.name(c.me()) + " commented on your post", c.seg(1),
                        "dd://activity/" + c.seg(1));
            }
            return Reply.one(withUser(s, comment));
        }
        if (c.is("DELETE", "activities", "*", "comments", "*")) {
            JsonObject comment = find(activity.getAsJsonArray("Comments"), c.seg(3));
            if (comment == null) {
                return Reply.fail(404, "No such comment");
            }
            if (!c.user.equals(Store.str(comment, "UserId")) && !c.user.equals(author)) {
                return Reply.fail(1405, "Only the author can delete a comment");
            }
            activity.getAsJsonArray("Comments").remove(comment);
            s.stamp(group);
            return Reply.ok(new JsonArray());
        }
        if (c.is("POST", "activities", "*", "flag")) {
            JsonObject flag = new JsonObject();
            flag.addProperty("Id", c.user + "-" + c.seg(1));
            flag.addProperty("UserId", c.user);
            flag.addProperty("ActivityId", c.seg(1));
            s.put("Flags", flag);
            return Reply.ok(true);
        }
        return null;
    }

    static JsonObject activity(JsonObject group) {
        return group.getAsJsonArray("Activities").get(0).getAsJsonObject();
    }

    private static JsonObject groupOf(Store s, String activityId) {
        for (JsonObject group : s.rows("ActivityGroups")) {
            if (activityId.equals(Store.str(activity(group), "Id"))) {
                return group;
            }
        }
        return null;
    }

    /** Groups whose activity's Source (author) or Target (item) has the id. */
    private static List<JsonObject> select(Store s, String key, String id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject group : s.rows("ActivityGroups")) {
            if (id.equals(Store.str(activity(group).getAsJsonObject(key), "Id"))) {
                out.add(group);
            }
        }
        return out;
    }

    /**
     * Newest post first, at most &count=, posted before &modifiedBefore= (the app sends the Created
     * time of the oldest post it holds), changed after &modifiedSince=.
     */
    private static List<JsonObject> page(Call c, Collection<JsonObject> groups, boolean withDeleted) {
        long before = Store.parseTime(c.param("modifiedBefore"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject group : Store.since(groups, c.param("modifiedSince"))) {
            if ((before < 0 || created(group) < before) && (withDeleted || !Store.bool(group, "IsDeleted"))) {
                out.add(group);
            }
        }
        out.sort(Comparator.comparingLong(FeedHandlers::created).reversed());
        int count = c.param("count") == null ? 20 : Integer.parseInt(c.param("count"));
        return new ArrayList<>(out.subList(0, Math.min(count, out.size())));
    }

    /** POST activities/: a PostRequest (Notes, Target item, MetadataTags, ExpectedImageCount) becomes a post. */
    private static Reply post(Call c) {
        Store s = c.store;
        JsonObject request = c.json();
        String notes = Store.str(request, "Notes");
        int images = request.has("ExpectedImageCount") ? request.get("ExpectedImageCount").getAsInt() : 0;
        if ((notes == null || notes.trim().isEmpty()) && images == 0) {
            return Reply.fail(400, "A post needs text or a photo");
        }
        JsonObject activity = new JsonObject();
        activity.addProperty("Id", s.newId());
        activity.addProperty("Created", Store.formatTime(s.now()));
        activity.addProperty("Type", "ItemCheckedIn");
        activity.addProperty("Verb", "CheckedIn");
        activity.addProperty("Notes", notes);
        JsonObject source = new JsonObject();
        source.addProperty("Id", c.user);
        activity.add("Source", source);
        JsonObject item = s.row("Items", Store.str(request.getAsJsonObject("Target"), "Id"));
        if (item != null) {
            JsonObject target = new JsonObject();
            target.add("Id", item.get("Id"));
            target.add("Name", item.get("Name"));
            target.add("Description", item.get("Summary"));
            target.add("ImageUrl", item.get("ImageUrl"));
            target.addProperty("ItemType", "Item");
            target.addProperty("DataType", "Item");
            activity.add("Target", target);
        }
        activity.add("Comments", new JsonArray());
        activity.add("Likes", new JsonArray());
        activity.add("Images", new JsonArray());
        activity.add("CallToAction", new JsonArray());
        activity.add("MetadataTags", request.has("MetadataTags") ? request.get("MetadataTags") : new JsonArray());
        activity.addProperty("IsPromoted", false);
        activity.addProperty("IsDeleted", false);
        JsonObject group = new JsonObject();
        group.addProperty("Type", "Source");
        group.addProperty("Verb", "CheckedIn");
        group.addProperty("ActivityType", "ItemCheckedIn");
        group.addProperty("IsFeedSorted", false);
        group.addProperty("IsDeleted", false);
        JsonArray activities = new JsonArray();
        activities.add(activity);
        group.add("Activities", activities);
        s.put("ActivityGroups", group);
        activity.add("ActivityGroupId", group.get("Id"));
        return Reply.one(view(s, group).getAsJsonArray("Activities").get(0));
    }

    /** images/activities&count=N&page=P (pages from 1): PhotoFeed rows of the posts with photos. */
    private static JsonArray photoFeed(Call c) {
        Store s = c.store;
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject group : s.rows("ActivityGroups")) {
            if (!Store.bool(group, "IsDeleted") && activity(group).getAsJsonArray("Images").size() > 0) {
                posts.add(view(s, group));
            }
        }
        posts.sort(Comparator.comparingLong((JsonObject g) -> Store.parseTime(Store.str(activity(g), "Created"))).reversed());
        int count = c.param("count") == null ? 50 : Integer.parseInt(c.param("count"));
        int page = c.param("page") == null ? 1 : Math.max(1, Integer.parseInt(c.param("page")));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(posts.size(), page * count); i++) {
            JsonObject a = activity(posts.get(i));
            JsonObject photo = new JsonObject();
            photo.add("Id", a.get("Id"));
            photo.add("IsPromoted", a.get("IsPromoted"));
            photo.add("Images", a.get("Images"));
            photo.add("Likes", a.get("Likes"));
            photo.add("Comments", a.get("Comments"));
            photo.add("Created", a.get("Created"));
            photo.add("Updated", posts.get(i).get("Updated"));
            out.add(photo);
        }
        return out;
    }

    private static long created(JsonObject group) {
        return Store.parseTime(Store.str(activity(group), "Created"));
    }

    private static JsonArray views(Store s, List<JsonObject> groups) {
        JsonArray out = new JsonArray();
        for (JsonObject group : groups) {
            out.add(view(s, group));
        }
        return out;
    }

    /** A copy with the author and the users of likes and comments filled in; withdrawn likes left out. */
    private static JsonObject view(Store s, JsonObject group) {
        JsonObject copy = group.deepCopy();
        JsonObject a = activity(copy);
        a.add("Source", s.user(Store.str(a.getAsJsonObject("Source"), "Id")));
        JsonArray likes = new JsonArray();
        for (JsonElement like : a.getAsJsonArray("Likes")) {
            if (!Store.bool(like.getAsJsonObject(), "IsDisabled")) {
                likes.add(withUser(s, like.getAsJsonObject()));
            }
        }
        a.add("Likes", likes);
        JsonArray comments = new JsonArray();
        for (JsonElement comment : a.getAsJsonArray("Comments")) {
            comments.add(withUser(s, comment.getAsJsonObject()));
        }
        a.add("Comments", comments);
        // a poll card carries the poll as it stands, with its votes
        JsonObject context = a.getAsJsonObject("ActivityContext");
        if (context != null && context.has("Poll")) {
            context.add("Poll", ItemHandlers.pollView(s, s.row("Polls", Store.str(context.getAsJsonObject("Poll"), "Id"))));
        }
        return copy;
    }

    private static JsonObject withUser(Store s, JsonObject o) {
        JsonObject copy = o.deepCopy();
        copy.add("User", s.user(Store.str(o, "UserId")));
        return copy;
    }

    private static JsonObject find(JsonArray rows, String id) {
        for (JsonElement row : rows) {
            if (id.equals(Store.str(row.getAsJsonObject(), "Id"))) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }
}
