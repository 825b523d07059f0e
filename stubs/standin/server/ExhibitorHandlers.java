// Stand-in server for the app's platform services. This file handles the exhibitor API
// (api.exhibitor_api_url: AdminV2Service.syncData, CollateralService, ExhibitorItemService,
// OfferService, MeetingService): meeting sync, collateral and its emails, products, targeted offers,
// meeting availability and meeting requests, answers and cancellations.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import standin.server.Call.Reply;

/**
 * Meeting states: StatusID 0 active, 1 cancelled; member InviteStatusID 0 pending, 1 accepted, 2 declined,
 * 3 cancelled (as the app's RespondMeetingJob stores them). Error 10001: the time slot is taken; 10005: the meeting is cancelled.
 */
final class ExhibitorHandlers {

    Reply handle(Call c) {
        Store s = c.store;
        if (c.is("GET", "datasync")) {
            List<JsonObject> meetings = new ArrayList<>();
            for (JsonObject meeting : s.since("Meetings", c.param("modifiedSince"))) {
                if (involves(meeting, c.user)) {
                    meetings.add(meeting);
                }
            }
            JsonObject response = new JsonObject();
            response.addProperty("Id", c.user);
            response.add("Meetings", Store.array(meetings));
            return Reply.ok(response);
        }
        if (c.is("GET", "collateral")) {
            return Reply.ok(ofExhibitor(s, "Collateral", c.param("exhibitorItemID")));
        }
        if (c.is("POST", "collateral", "email")) {
            return emailCollateral(c);
        }
        if (c.is("GET", "product")) {
            return Reply.ok(ofExhibitor(s, "Products", c.param("exhibitorItemID")));
        }
        if (c.is("GET", "offers", "attendee")) {
            JsonArray offers = new JsonArray();
            for (JsonObject offer : s.since("Offers", c.param("modifiedSince"))) {
                JsonObject view = offer.deepCopy();
                view.addProperty("Redeemed", s.row("Redemptions", c.user + "-" + Store.str(offer, "OfferID")) != null);
                offers.add(view);
            }
            return Reply.ok(offers);
        }
        if (c.is("POST", "offers", "redeem")) {
            JsonObject offer = s.row("Offers", Store.str(c.json(), "OfferID"));
            if (offer == null) {
                return Reply.fail(404, "No such offer");
            }
            JsonObject redemption = new JsonObject();
            redemption.addProperty("Id", c.user + "-" + Store.str(offer, "OfferID"));
            redemption.addProperty("UserId", c.user);
            redemption.add("OfferID", offer.get("OfferID"));
            s.put("Redemptions", redemption);
            s.stamp(offer);
            return Reply.ok(true);
        }
        if (c.is("GET", "attendees", "availability")) {
            return availability(c);
        }
        if (c.is("GET", "meetings")) {
            List<JsonObject> meetings = new ArrayList<>();
            for (JsonObject meeting : s.rows("Meetings")) {
                if (involves(meeting, c.user)) {
                    meetings.add(meeting);
                }
            }
            return Reply.ok(Store.array(meetings));
        }
        if (c.is("GET", "meeting")) {
            JsonObject meeting = s.row("Meetings", c.param("meetingid"));
            return meeting == null || !involves(meeting, c.user) ? Reply.fail(404, "No such meeting") : Reply.ok(meeting);
        }
        if (c.is("POST", "meetings")) {
            return createMeeting(c);
        }
        if (c.is("POST", "meetings", "respond") || c.is("POST", "meetings", "cancel")) {
            return changeMeeting(c);
        }
        return null;
    }

    /** Rows of a table whose ExhibitorID is the exhibitor (portal id) of the exhibitor item. */
    private static JsonArray ofExhibitor(Store s, String table, String itemId) {
        List<String> portalIds = portalIds(s, itemId);
        JsonArray out = new JsonArray();
        for (JsonObject row : s.rows(table)) {
            if (portalIds.contains(Store.str(row, "ExhibitorID"))) {
                out.add(row);
            }
        }
        return out;
    }

    static List<String> portalIds(Store s, String itemId) {
        List<String> ids = new ArrayList<>();
        for (JsonObject mapping : s.rows("ExhibitorPortalMappings")) {
            if (itemId != null && itemId.equals(Store.str(mapping, "ItemId"))) {
                ids.add(Store.str(mapping, "ExhibitorPortalId"));
            }
        }
        return ids;
    }

    /** Mails the user the collateral (with collateralID) or the exhibitor's details (without). */
    private static Reply emailCollateral(Call c) {
        Store s = c.store;
        String exhibitor = c.param("exhibitorUID");
        JsonObject item = null;
        for (JsonObject mapping : s.rows("ExhibitorPortalMappings")) {
            if (exhibitor != null && exhibitor.equals(Store.str(mapping, "ExhibitorPortalId"))) {
                item = s.row("Items", Store.str(mapping, "ItemId"));
            }
        }
        if (item == null) {
            return Reply.fail(404, "No such exhibitor");
        }
        String address = Store.str(c.me(), "EmailAddress");
        String collateralId = c.param("collateralID");
        if (collateralId == null) {
            s.mail(address, Store.str(item, "Name"), Store.str(item, "Description") + "\n" + Store.str(item, "Website"));
            return Reply.ok(JsonNull.INSTANCE);
        }
        JsonObject collateral = s.row("Collateral", collateralId);
        if (collateral == null || !exhibitor.equals(Store.str(collateral, "ExhibitorID"))) {
            return Reply.fail(404, "No such collateral");
        }
        s.mail(address, Store.str(collateral, "Name"), Store.str(collateral, "DataURL"));
        return Reply.ok(JsonNull.INSTANCE);
    }

    // ---- meetings

    private static boolean involves(JsonObject meeting, String userId) {
        if (userId.equals(Store.str(meeting, "RequesterID"))) {
            return true;
        }
        return member(meeting, userId) != null;
    }

    private static JsonObject member(JsonObject meeting, String userId) {
        for (JsonElement m : meeting.getAsJsonArray("Members")) {
            if (userId.equals(Store.str(m.getAsJsonObject(), "MemberID"))) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    /** True when an active meeting the user takes part in overlaps [start, end). */
    private static boolean busy(Store s, String userId, long start, long end) {
        for (JsonObject meeting : s.rows("Meetings")) {
            if (meeting.get("StatusID").getAsInt() == 1) {
                continue;
            }
            JsonObject member = member(meeting, userId);
            boolean takesPart = userId.equals(Store.str(meeting, "RequesterID"))
                    || member != null && member.get("InviteStatusID").getAsInt() != 2
                    && member.get("InviteStatusID").getAsInt() != 3;
            JsonObject time = meeting.getAsJsonObject("Time");
            if (takesPart && Store.parseTime(Store.str(time, "StartTime")) < end
                    && Store.parseTime(Store.str(time, "EndTime")) > start) {
                return true;
            }
        }
        return false;
    }

    /** True when the slot lies in one of the user's seeded availability windows (or none are set). */
    private static boolean available(Store s, String userId, long start, long end) {
        JsonArray windows = s.accounts.get(userId).getAsJsonArray("Availability");
        if (windows == null) {
            return true;
        }
        for (JsonElement w : windows) {
            if (Store.parseTime(Store.str(w.getAsJsonObject(), "Start")) <= start
                    && Store.parseTime(Store.str(w.getAsJsonObject(), "End")) >= end) {
                return true;
            }
        }
        return false;
    }

    /** MeetingRequestResponse: the free slots of slotduration minutes in the user's availability. */
    private static Reply availability(Call c) {
        Store s = c.store;
        String userId = c.param("userid");
        if (userId == null || s.accounts.get(userId) == null) {
            return Reply.fail(1106, "User not found");
        }
        long slot = Long.parseLong(c.param("slotduration") == null ? "30" : c.param("slotduration")) * 60_000L;
        if (slot <= 0) {
            return Reply.fail(400, "slotduration must be positive");
        }
        JsonArray slots = new JsonArray();
        JsonArray windows = s.accounts.get(userId).getAsJsonArray("Availability");
        for (JsonElement w : windows == null ? new JsonArray() : windows) {
            long end = Store.parseTime(Store.str(w.getAsJsonObject(), "End"));
            for (long t = Store.parseTime(Store.str(w.getAsJsonObject(), "Start")); t + slot <= end; t += slot) {
                if (!busy(s, userId, t, t + slot) && !busy(s, c.user, t, t + slot)) {
                    slots.add(Store.formatTime(t));
                }
            }
        }
        JsonObject response = new JsonObject();
        response.add("AvailableTimeSlots", slots);
        return Reply.ok(response);
    }

    private static Reply createMeeting(Call c) {
        Store s = c.store;
        JsonObject request = c.json();
        JsonObject time = request.getAsJsonObject("Time");
        long start = Store.parseTime(Store.str(time, "StartTime"));
        long end = Store.parseTime(Store.str(time, "EndTime"));
        if (start < 0 || end <= start) {
            return Reply.fail(400, "The meeting needs a start and a later end time");
        }
        List<String> memberIds = Store.strings(request.getAsJsonArray("MemberIDs"));
        if (memberIds.isEmpty()) {
            return Reply.fail(400, "The meeting needs a member");
        }
        for (String id : memberIds) {
            if (s.user(id) == null) {
                return Reply.fail(1106, "User not found");
            }
            if (busy(s, id, start, end) || !available(s, id, start, end)) {
                return Reply.fail(10001, "The time slot is no longer available");
            }
        }
        if (busy(s, c.user, start, end)) {
            return Reply.fail(10001, "The time slot is no longer available");
        }
        JsonObject me = c.me();
        JsonObject meeting = new JsonObject();
        String itemId = Store.str(request, "ExhibitorItemID");
        JsonObject item = s.row("Items", itemId);
        List<String> portal = portalIds(s, itemId);
        meeting.add("ApplicationID", s.event.get("Id"));
        meeting.addProperty("ExhibitorItemID", itemId);
        meeting.addProperty("ExhibitorID", portal.isEmpty() ? null : portal.get(0));
        meeting.add("OfferID", request.get("OfferID"));
        meeting.addProperty("RequesterID", c.user);
        meeting.addProperty("RequesterGlobalUserID", c.user);
        meeting.add("RequesterFirstName", me.get("FirstName"));
        meeting.add("RequesterLastName", me.get("LastName"));
        meeting.add("RequesterImageURL", me.get("ImageUrl"));
        meeting.add("RequesterTitle", me.get("Title"));
        meeting.add("RequesterCompany", me.get("Company"));
        JsonObject meetingTime = new JsonObject();
        meetingTime.addProperty("StartTime", Store.formatTime(start));
        meetingTime.addProperty("EndTime", Store.formatTime(end));
        meeting.add("Time", meetingTime);
        meeting.addProperty("Title", item == null ? "Meeting with " + UserHandlers.name(me) : "Meeting at " + Store.str(item, "Name"));
        meeting.add("Location", request.get("Location"));
        meeting.add("Description", request.get("Description"));
        meeting.addProperty("StatusID", 0);
        JsonArray members = new JsonArray();
        for (String id : memberIds) {
            JsonObject user = s.user(id);
            JsonObject member = new JsonObject();
            member.addProperty("MemberID", id);
            member.addProperty("MemberGlobalUserID", id);
            member.addProperty("InviteStatusID", 0);
            member.add("FirstName", user.get("FirstName"));
            member.add("LastName", user.get("LastName"));
            member.add("Title", user.get("Title"));
            member.add("Company", user.get("Company"));
            member.add("ImageURL", user.get("ImageUrl"));
            members.add(member);
        }
        meeting.add("Members", members);
        s.put("Meetings", meeting);
        for (String id : memberIds) {
            s.notify(id, c.user, UserHandlers.name(me) + " asks to meet you", Store.str(meeting, "MeetingID"),
                    "dd://meetings/" + Store.str(meeting, "MeetingID"));
        }
        JsonObject response = new JsonObject();
        response.add("MeetingID", meeting.get("MeetingID"));
        return Reply.ok(response);
    }

    /** meetings/respond?meetingid=&isaccept= and meetings/cancel?meetingid= (body: MeetingID, CancelReason). */
    private static Reply changeMeeting(Call c) {
        Store s = c.store;
        JsonObject meeting = s.row("Meetings", c.param("meetingid"));
        if (meeting == null || !involves(meeting, c.user)) {
            return Reply.fail(404, "No such meeting");
        }
        if (meeting.get("StatusID").getAsInt() == 1) {
            return Reply.fail(10005, "The meeting has been cancelled");
        }
        if (c.path.get(1).equals("respond")) {
            JsonObject member = member(meeting, c.user);
            if (member == null) {
                return Reply.fail(1405, "Only an invited member can answer");
            }
            boolean accept = Boolean.parseBoolean(c.param("isaccept"));
            member.addProperty("InviteStatusID", accept ? 1 : 2);
            s.notify(Store.str(meeting, "RequesterID"), c.user, UserHandlers.name(c.me())
                    + (accept ? " accepted" : " declined") + " your meeting", Store.str(meeting, "MeetingID"),
                    "dd://meetings/" + Store.str(meeting, "MeetingID"));
        } else {
            meeting.addProperty("StatusID", 1);
            meeting.add("CancelReason", c.json().get("CancelReason"));
            for (JsonElement m : meeting.getAsJsonArray("Members")) {
                m.getAsJsonObject().addProperty("InviteStatusID", 3);
            }
        }
        s.stamp(meeting);
        return Reply.ok(true);
    }
}
