// Stand-in server for the app's platform services. This file is one request as the handlers see it
// (method, path segments, parameters, body, signed-in user) and the answers they give back.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

final class Call {

    final String method;
    /** Path segments after the service's base path, e.g. [users, 1001, following]. */
    final List<String> path;
    /** Query parameters and the "&x=y" parameters some paths carry, decoded. */
    final Map<String, String> params;
    final byte[] body;
    final Headers headers;
    final Store store;
    /** The signed-in user's id; null before sign-in and for client-only tokens. */
    String user;

    Call(String method, List<String> path, Map<String, String> params, byte[] body, Headers headers, Store store) {
        this.method = method;
        this.path = path;
        this.params = params;
        this.body = body;
        this.headers = headers;
        this.store = store;
    }

    /** True when the method matches and the path has these segments; "*" matches any one. */
    boolean is(String m, String... pattern) {
        if (!method.equals(m) || path.size() != pattern.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(path.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** Path segment i, with "me" standing for the signed-in user. */
    String seg(int i) {
        String s = path.get(i);
        return "me".equals(s) ? user : s;
    }

    String param(String name) {
        return params.get(name);
    }

    String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The JSON body as an object; an empty body reads as {}. */
    JsonObject json() {
        String t = text().trim();
        if (t.isEmpty()) {
            return new JsonObject();
        }
        JsonElement e = new JsonParser().parse(t);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    JsonObject me() {
        return store.user(user);
    }

    /** One answer: HTTP status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;
        final boolean json;
        /** Where a redirect (302) sends the client, else null. */
        String location;

        private Reply(int status, String type, byte[] bytes, boolean json) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
            this.json = json;
        }

        /** The envelope every API parser reads: IsSuccess, Message, ErrorCode, Value. */
        static Reply ok(JsonElement value) {
            return envelope(200, true, 0, null, value);
        }

        /** The envelope with one more top-level field, e.g. the "Supplement" of SupplementedResponse. */
        static Reply ok(JsonElement value, String extraKey, JsonElement extra) {
            JsonObject o = envelopeObject(true, 0, null, value);
            o.add(extraKey, extra);
            return raw(200, o);
        }

        static Reply ok(boolean value) {
            return ok(new JsonPrimitive(value));
        }

        /** For parsers that read Value as a list and keep its first element. */
        static Reply one(JsonElement value) {
            JsonArray list = new JsonArray();
            list.add(value);
            return ok(list);
        }

        /** An error the app's listeners turn into StatusCodeError(message, code). */
        static Reply fail(int code, String message) {
            return envelope(200, false, code, message, JsonNull.INSTANCE);
        }

        static Reply status(int httpStatus, int code, String message) {
            return envelope(httpStatus, false, code, message, JsonNull.INSTANCE);
        }

        private static Reply envelope(int http, boolean success, int code, String message, JsonElement value) {
            return raw(http, envelopeObject(success, code, message, value));
        }

        private static JsonObject envelopeObject(boolean success, int code, String message, JsonElement value) {
            JsonObject o = new JsonObject();
            o.addProperty("IsSuccess", success);
            o.addProperty("Message", message);
            o.addProperty("ErrorCode", code);
            o.add("Value", value == null ? JsonNull.INSTANCE : value);
            return o;
        }

        /** Plain JSON, for the identity service's OAuth2 answers. */
        static Reply raw(int http, JsonElement body) {
            String text = new Gson().newBuilder().serializeNulls().create().toJson(body);
            return new Reply(http, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8), true);
        }

        static Reply bytes(String type, byte[] bytes) {
            return new Reply(200, type, bytes, false);
        }

        static Reply html(String page) {
            return bytes("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        static Reply redirect(String location) {
            Reply reply = new Reply(302, "text/plain", new byte[0], false);
            reply.location = location;
            return reply;
        }
    }
}
