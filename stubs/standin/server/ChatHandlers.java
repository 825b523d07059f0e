// Stand-in server for the app's platform services. This file handles the chat REST API
// (api.chat_url, ChatService): rooms, messages, joining and leaving, session rooms; and the channel
// blocks ChatService keeps on the event REST API. A posted message is pushed over the chat websocket.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.server.Call.Reply;

/**
 * Rooms: TOPIC and SESSION rooms are open to all (join to post), GROUP rooms only to their members.
 * Messages carry a per-room Index from 1; chat/{room}/{from}/ answers those with Index >= from.
 */
final class ChatHandlers {

    private final ChatSocket socket;

    ChatHandlers(ChatSocket socket) {
        this.socket = socket;
    }

    Reply handle(Call c) {
        Store s = c.store;
        if (c.is("GET", "rooms")) {
            JsonArray rooms = new JsonArray();
            for (JsonObject room : s.rows("Rooms")) {
                if (visible(room, c.user)) {
                    rooms.add(view(s, room, c.user));
                }
            }
            return Reply.ok(rooms);
        }
        if (c.is("POST", "rooms")) {
            return createRoom(c);
        }
        if (c.is("POST", "sessions", "*", "*")) {
            return sessionRoom(c);
        }
        JsonObject room = c.path.size() >= 2 ? s.row("Rooms", c.seg(1)) : null;
        if (c.path.size() >= 2 && (c.path.get(0).equals("chat") || c.path.get(0).equals("rooms"))
                && (room == null || !visible(room, c.user))) {
            return Reply.fail(1106, "Room not found");
        }
        if (c.is("GET", "chat", "*", "*")) {
            int from = Integer.parseInt(c.seg(2));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject message : s.rows("Messages")) {
                if (c.seg(1).equals(Store.str(message, "Room_id")) && message.get("Index").getAsInt() >= from) {
                    out.add(message);
                }
            }
            out.sort((a, b) -> a.get("Index").getAsInt() - b.get("Index").getAsInt());
            return Reply.ok(Store.array(out));
        }
        if (c.is("POST", "chat", "*")) {
            if (!members(room).contains(c.user)) {
                return Reply.fail(1405, "Join the room to post in it");
            }
            JsonObject body = c.json();
            JsonObject data = body.getAsJsonObject("Data");
            if (data == null || Store.str(data, "body") == null) {
                return Reply.fail(400, "A message needs Data.body");
            }
            JsonObject message = new JsonObject();
            message.addProperty("UserId", c.user);
            message.addProperty("Index", lastIndex(s, c.seg(1)) + 1);
            message.addProperty("Room_id", Integer.parseInt(c.seg(1)));
            message.add("Type", body.get("Type"));
            message.add("Data", data);
            message.addProperty("Created", Store.formatChatTime(s.now()));
            s.put("Messages", message);
            socket.notifyRoom(c.seg(1), c.user, members(room));
            return Reply.ok(message);
        }
        if (c.is("POST", "rooms", "*", "join") || c.is("POST", "rooms", "*", "leave")) {
            JsonArray members = room.getAsJsonArray("Members");
            boolean join = c.path.get(2).equals("join");
            if (join && "GROUP".equals(Store.str(room, "Type")) && !members(room).contains(c.user)) {
                return Reply.fail(1106, "Room not found");
            }
            members.remove(new JsonPrimitive(c.user));
            if (join) {
                members.add(c.user);
            }
            return Reply.ok(view(s, room, c.user));
        }
        return null;
    }

    /** POST/GET users/{id}/channelblocked and DELETE users/{id}/deleteblocked on the event REST API. */
    Reply handleBlocks(Call c) {
        Store s = c.store;
        if (c.is("POST", "users", "*", "channelblocked")) {
            if (s.user(c.seg(1)) == null) {
                return Reply.fail(1106, "User not found");
            }
            JsonObject block = new JsonObject();
            block.addProperty("Id", c.user + "-" + c.seg(1));
            block.addProperty("UserId", c.user);
            block.addProperty("BlockedUserId", c.seg(1));
            block.addProperty("IsDisabled", false);
            s.put("ChannelBlocks", block);
            return Reply.ok(true);
        }
        if (c.is("DELETE", "users", "*", "deleteblocked")) {
            JsonObject block = s.row("ChannelBlocks", c.user + "-" + c.seg(1));
            if (block == null || Store.bool(block, "IsDisabled")) {
                return Reply.fail(1106, "User is not blocked");
            }
            block.addProperty("IsDisabled", true);
            s.stamp(block);
            return Reply.ok(true);
        }
        if (c.is("GET", "users", "*", "channelblocked")) {
            if (!c.user.equals(c.seg(1))) {
                return Reply.fail(1405, "Access denied");
            }
            JsonArray blocked = new JsonArray();
            for (JsonObject block : s.rows("ChannelBlocks")) {
                if (c.user.equals(Store.str(block, "UserId")) && !Store.bool(block, "IsDisabled")) {
                    JsonObject row = new JsonObject();
                    row.add("Id", block.get("BlockedUserId"));
                    row.add("Updated", block.get("Updated"));
                    blocked.add(row);
                }
            }
            return Reply.ok(blocked);
        }
        return null;
    }

    private static boolean visible(JsonObject room, String userId) {
        return !"GROUP".equals(Store.str(room, "Type")) || members(room).contains(userId);
    }

    static List<String> members(JsonObject room) {
        return Store.strings(room.getAsJsonArray("Members"));
    }

    private static int lastIndex(Store s, String roomId) {
        int last = 0;
        for (JsonObject message : s.rows("Messages")) {
            if (roomId.equals(Store.str(message, "Room_id"))) {
                last = Math.max(last, message.get("Index").getAsInt());
            }
        }
        return last;
    }

    /** The room as the user sees it: membership, counts, sample members and the last message. */
    private static JsonObject view(Store s, JsonObject room, String userId) {
        JsonObject view = room.deepCopy();
        List<String> members = members(room);
        view.addProperty("IsMember", members.contains(userId));
        view.addProperty("MemberCount", members.size());
        view.add("SampleMembers", new JsonArray());
        for (String id : members.subList(0, Math.min(3, members.size()))) {
            view.getAsJsonArray("SampleMembers").add(id);
        }
        JsonObject last = null;
        int count = 0;
        for (JsonObject message : s.rows("Messages")) {
            if (Store.str(room, "Id").equals(Store.str(message, "Room_id"))) {
                count++;
                if (last == null || message.get("Index").getAsInt() > last.get("Index").getAsInt()) {
                    last = message;
                }
            }
        }
        view.addProperty("Count", count);
        view.add("LastMessage", last);
        return view;
    }

    /** POST rooms/ {Type, Users}: a GROUP room of the users and the caller (an existing one is reused). */
    private static Reply createRoom(Call c) {
        Store s = c.store;
        JsonObject body = c.json();
        Set<String> members = new HashSet<>(Store.strings(body.getAsJsonArray("Users")));
        for (String id : members) {
            if (s.user(id) == null) {
                return Reply.fail(1106, "User not found");
            }
        }
        members.add(c.user);
        String type = Store.str(body, "Type") == null ? "GROUP" : Store.str(body, "Type");
        for (JsonObject room : s.rows("Rooms")) {
            if ("GROUP".equals(type) && type.equals(Store.str(room, "Type")) && new HashSet<>(members(room)).equals(members)) {
                return Reply.ok(view(s, room, c.user));
            }
        }
        JsonObject room = new JsonObject();
        room.addProperty("Type", type);
        room.addProperty("Title", "");
        room.add("Members", new JsonArray());
        for (String id : members) {
            room.getAsJsonArray("Members").add(id);
        }
        room.addProperty("Created", Store.formatChatTime(s.now()));
        s.put("Rooms", room);
        return Reply.ok(view(s, room, c.user));
    }

    /** POST sessions/{appId}/{sessionId}/: the session's room (made on first use), joined by the caller. */
    private static Reply sessionRoom(Call c) {
        Store s = c.store;
        JsonObject session = s.row("Items", c.seg(2));
        if (!EventHandlers.isEvent(s, c.seg(1)) || session == null || !ItemHandlers.agendaItems(s).contains(session)) {
            return Reply.fail(1106, "Session not found");
        }
        JsonObject room = null;
        for (JsonObject r : s.rows("Rooms")) {
            if (c.seg(2).equals(Store.str(r, "SessionId"))) {
                room = r;
            }
        }
        if (room == null) {
            room = new JsonObject();
            room.addProperty("Type", "SESSION");
            room.add("Title", session.get("Name"));
            room.add("Description", session.get("Summary"));
            room.addProperty("SessionId", c.seg(2));
            room.add("Members", new JsonArray());
            room.addProperty("Created", Store.formatChatTime(s.now()));
            s.put("Rooms", room);
        }
        if (!members(room).contains(c.user)) {
            room.getAsJsonArray("Members").add(c.user);
        }
        return Reply.ok(view(s, room, c.user));
    }
}
