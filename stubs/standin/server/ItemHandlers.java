// Stand-in server for the app's platform services. This file handles the event REST API's item calls
// (ItemService, LeadService, BoothService, PollApiService, SurveyResponseService): items, ratings,
// check-ins, exhibitor messages and booth staff, leads and information requests, booths, polls and
// survey answers.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import standin.server.Call.Reply;

final class ItemHandlers {

    /** The items/{id}/... calls answered here (scans and activitygroups belong to other services). */
    private static final Set<String> ITEM_CALLS = Set.of("ratings", "showups", "messages", "boothstaff", "polls", "leads");

    Reply handle(Call c) {
        Store s = c.store;
        if (c.is("GET", "booths")) {
            return Reply.ok(Store.array(s.since("Booths", c.param("modifiedSince"))));
        }
        if (c.is("GET", "polls")) {
            return Reply.ok(polls(c, null));
        }
        if (c.is("GET", "polls", "*")) {
            JsonObject poll = s.row("Polls", c.seg(1));
            return poll == null ? Reply.fail(404, "No such poll") : Reply.one(pollView(s, poll));
        }
        if (c.is("POST", "polls", "*", "responses")) {
            return vote(c);
        }
        if (c.is("POST", "surveys", "*", "questions", "*", "responses")) {
            return answer(c);
        }
        if (c.is("GET", "leadcapture", "leads")) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject lead : s.since("Leads", c.param("modifiedSince"))) {
                if (ownsLead(s, c.user, lead)) {
                    out.add(lead);
                }
            }
            return Reply.ok(Store.array(out));
        }
        if (c.is("POST", "leadcapture", "leads")) {
            if (!Store.bool(c.me(), "IsExhibitor")) {
                return Reply.fail(1405, "Only exhibitors capture leads");
            }
            JsonObject lead = c.json();
            lead.remove("Id");
            lead.addProperty("OwnerId", c.user);
            // the capturer is the lead's User; the attendee whose badge was scanned fills its LeadUser
            lead.add("User", c.me());
            JsonObject leadUser = lead.getAsJsonObject("LeadUser");
            String identifier = Store.str(leadUser, "Identifier");
            for (JsonObject u : s.rows("Users")) {
                if (identifier != null && identifier.equals(Store.str(u, "UserIdentifierId"))) {
                    for (String key : List.of("Id", "FirstName", "LastName", "EmailAddress", "Title", "Company", "ImageUrl")) {
                        leadUser.add(key, u.get(key));
                    }
                }
            }
            // the app sends Gson's default date text; the server keeps its own time of capture
            lead.addProperty("Created", Store.formatTime(s.now()));
            return Reply.ok(Store.array(List.of(s.put("Leads", lead))));
        }
        if (c.is("PUT", "leadcapture", "leads", "*")) {
            JsonObject lead = s.row("Leads", c.seg(2));
            if (lead == null || !ownsLead(s, c.user, lead)) {
                return Reply.fail(404, "No such lead");
            }
            for (Map.Entry<String, JsonElement> e : c.json().entrySet()) {
                if (!e.getKey().equals("Id") && !e.getKey().equals("OwnerId") && !e.getKey().equals("Updated")
                        && !e.getKey().equals("Created")) {
                    lead.add(e.getKey(), e.getValue());
                }
            }
            s.stamp(lead);
            return Reply.ok(Store.array(List.of(lead)));
        }
        boolean itemCall = c.path.size() >= 2 && c.path.size() <= 3 && c.path.get(0).equals("items")
                && (c.path.size() == 2 || ITEM_CALLS.contains(c.path.get(2)));
        if (!itemCall) {
            return null;
        }
        JsonObject item = s.row("Items", c.seg(1));
        if (item == null) {
            return Reply.fail(404, "No such item");
        }
        if (c.is("GET", "items", "*")) {
            return Reply.one(view(s, item, c.user));
        }
        if (c.is("GET", "items", "*", "ratings")) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject rating : s.rows("Ratings")) {
                if (c.seg(1).equals(Store.str(rating, "ItemId"))) {
                    out.add(rating);
                }
            }
            return Reply.ok(Store.array(out));
        }
        if (c.is("POST", "items", "*", "ratings")) {
            return rate(c, item);
        }
        if (c.is("POST", "items", "*", "showups")) {
            JsonObject showUp = new JsonObject();
            showUp.addProperty("Id", c.user + "-" + c.seg(1));
            showUp.addProperty("UserId", c.user);
            showUp.addProperty("ItemId", c.seg(1));
            showUp.add("Session", item);
            showUp.add("User", c.me());
            return Reply.one(s.put("ShowUps", showUp));
        }
        if (c.is("POST", "items", "*", "messages")) {
            if (!Store.bool(item, "CanMessage")) {
                return Reply.fail(1405, "This exhibitor does not take messages");
            }
            String text = Store.str(c.json(), "Body");
            for (JsonElement staff : boothStaff(s, c.seg(1))) {
                s.mail(Store.str(staff.getAsJsonObject(), "EmailAddress"),
                        "Message from " + UserHandlers.name(c.me()) + " about " + Store.str(item, "Name"), text);
            }
            JsonObject message = new JsonObject();
            message.addProperty("Body", text);
            return Reply.one(message);
        }
        if (c.is("GET", "items", "*", "boothstaff")) {
            return Reply.ok(boothStaff(s, c.seg(1)));
        }
        if (c.is("GET", "items", "*", "polls")) {
            return Reply.ok(polls(c, c.seg(1)));
        }
        if (c.is("POST", "items", "*", "leads") || c.is("DELETE", "items", "*", "leads")) {
            return requestInformation(c, item);
        }
        return null;
    }

    // ---- items

    /** The item as the signed-in user sees it (HasRequestedInformation is per user). */
    static JsonObject view(Store s, JsonObject item, String userId) {
        JsonObject view = item.deepCopy();
        JsonObject request = s.row("Leads", "info-" + userId + "-" + Store.str(item, "Id"));
        view.addProperty("HasRequestedInformation", request != null && !Store.bool(request, "IsDisabled"));
        return view;
    }

    /** Items of the event's AGENDA lists (the sessions). */
    static List<JsonObject> agendaItems(Store s) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : s.rows("Items")) {
            JsonObject list = s.row("Lists", Store.str(item, "ListId"));
            if (list != null && "AGENDA".equalsIgnoreCase(Store.str(list, "Type"))) {
                out.add(item);
            }
        }
        return out;
    }

    /** Users mapped to the exhibitor item through UserExhibitorMappings. */
    static JsonArray boothStaff(Store s, String itemId) {
        List<String> ids = new ArrayList<>();
        for (JsonObject mapping : s.rows("UserExhibitorMappings")) {
            if (itemId.equals(Store.str(mapping, "ItemId"))) {
                ids.add(Store.str(mapping, "UserId"));
            }
        }
        return UserHandlers.profiles(s, ids);
    }

    private static Reply rate(Call c, JsonObject item) {
        Store s = c.store;
        JsonObject body = c.json();
        int value = body.has("Rating") ? body.get("Rating").getAsInt() : 0;
        if (value < 1 || value > 5) {
            return Reply.fail(400, "Rating must be 1 to 5");
        }
        JsonObject rating = new JsonObject();
        rating.addProperty("Id", c.user + "-" + c.seg(1));
        rating.addProperty("UserId", c.user);
        rating.addProperty("ItemId", c.seg(1));
        rating.add("Target", item);
        rating.addProperty("Rating", value);
        rating.add("Source", c.me());
        rating.add("Comments", body.get("Comments"));
        rating.addProperty("ActivityId", c.param("activityid"));
        s.put("Ratings", rating);
        int count = 0;
        int total = 0;
        for (JsonObject r : s.rows("Ratings")) {
            if (c.seg(1).equals(Store.str(r, "ItemId"))) {
                count++;
                total += r.get("Rating").getAsInt();
            }
        }
        // AverageRating.parse reads "<average> <word> <word> <count>"
        item.addProperty("AverageRating", String.format(Locale.US, "%.1f rated by %d", (double) total / count, count));
        s.stamp(item);
        return Reply.one(rating);
    }

    private static boolean ownsLead(Store s, String userId, JsonObject lead) {
        if (userId.equals(Store.str(lead, "OwnerId"))) {
            return true;
        }
        String itemId = Store.str(lead, "ItemId");
        for (JsonObject mapping : s.rows("UserExhibitorMappings")) {
            if (userId.equals(Store.str(mapping, "UserId")) && itemId != null && itemId.equals(Store.str(mapping, "ItemId"))) {
                return true;
            }
        }
        return false;
    }

    /** POST items/{id}/leads asks the exhibitor for information (a lead for its staff); DELETE withdraws it. */
    private static Reply requestInformation(Call c, JsonObject item) {
        Store s = c.store;
        if (!Store.bool(item, "CanRequestInformation")) {
            return Reply.fail(1405, "This exhibitor does not take information requests");
        }
        String id = "info-" + c.user + "-" + c.seg(1);
        JsonObject lead = s.row("Leads", id);
        if (c.method.equals("DELETE")) {
            if (lead == null) {
                return Reply.fail(404, "No information request");
            }
            lead.addProperty("IsDisabled", true);
            s.stamp(lead);
            return Reply.ok(Store.array(List.of(lead)));
        }
        lead = new JsonObject();
        lead.addProperty("Id", id);
        lead.addProperty("ItemId", c.seg(1));
        lead.add("User", c.me());
        lead.add("Notes", c.json().get("Notes"));
        lead.addProperty("Source", 1);
        lead.addProperty("ScanType", 0);
        lead.addProperty("Created", Store.formatTime(s.now()));
        lead.addProperty("IsDisabled", false);
        s.put("Leads", lead);
        s.stamp(item);
        return Reply.ok(Store.array(List.of(lead)));
    }

    // ---- polls and surveys

    /** polls/?type=global (polls of no item) or items/{id}/polls. */
    private static JsonArray polls(Call c, String itemId) {
        JsonArray out = new JsonArray();
        boolean global = itemId == null && "global".equalsIgnoreCase(c.param("type"));
        for (JsonObject poll : c.store.rows("Polls")) {
            String pollItem = Store.str(poll, "ItemId");
            boolean isGlobal = pollItem == null || pollItem.isEmpty();
            if (itemId != null ? itemId.equals(pollItem) : !global || isGlobal) {
                out.add(pollView(c.store, poll));
            }
        }
        return out;
    }

    /** The poll with its Responses summary (Count, Options [{Id, Count}], RecentUsers) from the votes. */
    static JsonObject pollView(Store s, JsonObject poll) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonElement option : poll.getAsJsonArray("Options")) {
            counts.put(Store.str(option.getAsJsonObject(), "Id"), 0);
        }
        List<JsonObject> voters = new ArrayList<>();
        for (JsonObject vote : s.rows("PollResponses")) {
            if (Store.str(poll, "Id").equals(Store.str(vote, "PollId"))) {
                counts.merge(Store.str(vote, "OptionId"), 1, Integer::sum);
                voters.add(0, s.user(Store.str(vote, "UserId")));
            }
        }
        JsonObject responses = new JsonObject();
        responses.addProperty("Count", voters.size());
        JsonArray options = new JsonArray();
        counts.forEach((id, count) -> {
            JsonObject o = new JsonObject();
            o.addProperty("Id", id);
            o.addProperty("Count", count);
            options.add(o);
        });
        responses.add("Options", options);
        responses.add("RecentUsers", Store.array(voters.subList(0, Math.min(5, voters.size()))));
        JsonObject view = poll.deepCopy();
        view.add("Responses", responses);
        return view;
    }

    private static Reply vote(Call c) {
        Store s = c.store;
        JsonObject poll = s.row("Polls", c.seg(1));
        if (poll == null) {
            return Reply.fail(404, "No such poll");
        }
        String optionId = Store.str(c.json(), "OptionId");
        boolean known = false;
        for (JsonElement option : poll.getAsJsonArray("Options")) {
            known |= Store.str(option.getAsJsonObject(), "Id").equals(optionId);
        }
        if (!known) {
            return Reply.fail(400, "No such option");
        }
        long end = Store.parseTime(Store.str(poll, "EndDate"));
        if (end > 0 && end < System.currentTimeMillis()) {
            return Reply.fail(400, "The poll is closed");
        }
        JsonObject vote = new JsonObject();
        vote.addProperty("Id", c.user + "-" + c.seg(1));
        vote.addProperty("UserId", c.user);
        vote.addProperty("PollId", c.seg(1));
        vote.addProperty("OptionId", optionId);
        s.put("PollResponses", vote);
        s.stamp(poll);
        return Reply.one(pollView(s, poll));
    }

    private static Reply answer(Call c) {
        Store s = c.store;
        JsonObject survey = s.row("Surveys", c.seg(1));
        JsonObject question = s.row("SurveyQuestions", c.seg(3));
        if (survey == null || question == null || !c.seg(1).equals(Store.str(question, "SurveyId"))) {
            return Reply.fail(404, "No such survey question");
        }
        JsonObject body = c.json();
        List<String> chosen = Store.strings(body.getAsJsonArray("OptionIds"));
        List<String> options = new ArrayList<>();
        JsonArray questionOptions = question.getAsJsonArray("Options");
        for (JsonElement o : questionOptions == null ? new JsonArray() : questionOptions) {
            options.add(Store.str(o.getAsJsonObject(), "Id"));
        }
        if (!options.containsAll(chosen)) {
            return Reply.fail(400, "No such option");
        }
        int min = question.has("MinSelections") ? question.get("MinSelections").getAsInt() : 0;
        int max = question.has("MaxSelections") ? question.get("MaxSelections").getAsInt() : 0;
        if (!options.isEmpty() && (chosen.size() < min || (max > 0 && chosen.size() > max))) {
            return Reply.fail(400, "Choose between " + min + " and " + max + " options");
        }
        JsonObject response = new JsonObject();
        response.addProperty("Id", c.user + "-" + c.seg(3));
        response.addProperty("UserId", c.user);
        response.addProperty("SurveyId", c.seg(1));
        response.addProperty("QuestionId", c.seg(3));
        response.add("ItemId", survey.get("ItemId"));
        response.add("OptionIds", body.has("OptionIds") ? body.get("OptionIds") : new JsonArray());
        response.add("Value", body.get("Value"));
        response.add("Comment", body.get("ItemId"));
        response.addProperty("ActivityId", c.param("activityid"));
        s.put("SurveyResponses", response);
        JsonObject reference = new JsonObject();
        reference.addProperty("QuestionId", c.seg(3));
        return Reply.one(reference);
    }
}
