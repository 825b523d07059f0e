// Stand-in server for the app's platform services. This file is the plain stand-in of LinkedIn, the
// outside sign-in service the app connects a profile to (WebOAuthActivity, LinkedInLogin): its sign-in
// page, which redirects with a one-time code, the code's exchange for an access token, and the
// signed-in member's profile. LinkedIn's members here are the seeded users, with their passwords.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import standin.server.Call.Reply;

final class LinkedInHandlers {

    /** One-time codes of the sign-in page: the member's user id, the client and its redirect_uri. */
    private final Map<String, String[]> codes = new HashMap<>();
    /** Access tokens by token: the member's user id. */
    private final Map<String, String> tokens = new HashMap<>();

    /**
     * GET/POST oauth/v2/authorization (the sign-in page of an app in the seed's LinkedInApps), GET
     * oauth/v2/accessToken (the code's exchange), GET v1/people/~:(fields) (the token's member).
     */
    Reply handle(Call c) {
        Store s = c.store;
        if (c.is("GET", "oauth", "v2", "authorization") || c.is("POST", "oauth", "v2", "authorization")) {
            if (!"code".equals(c.param("response_type")) || s.row("LinkedInApps", c.param("client_id")) == null) {
                return Reply.status(400, 400, "unknown client");
            }
            JsonObject account = c.method.equals("POST") ? signIn(s, IdentityHandlers.form(c)) : null;
            if (account == null) {
                // the page's form posts the member's email and password to the page's own address
                return Reply.html("<html><body><p>" + (c.method.equals("POST") ? "Wrong email or password" : "")
                        + "</p><form method=\"post\"><input name=\"session_key\"><input type=\"password\""
                        + " name=\"session_password\"><button>Sign in</button></form></body></html>");
            }
            String code = Store.newSecret();
            // Unlike LinkedIn, which rejects a redirect_uri not registered for the app, this page
            // redirects to any redirect_uri it is given.
            codes.put(code, new String[] {Store.str(account, "UserId"), c.param("client_id"), c.param("redirect_uri")});
            return Reply.redirect(c.param("redirect_uri") + "?code=" + code + "&state="
                    + URLEncoder.encode(c.param("state"), StandardCharsets.UTF_8));
        }
        if (c.is("GET", "oauth", "v2", "accessToken")) {
            JsonObject app = s.row("LinkedInApps", c.param("client_id"));
            String[] grant = codes.remove(String.valueOf(c.param("code")));
            if (app == null || !Store.str(app, "Secret").equals(c.param("client_secret"))) {
                return error(401, "invalid_client", "unknown client or wrong client secret");
            }
            if (!"authorization_code".equals(c.param("grant_type")) || grant == null
                    || !grant[1].equals(c.param("client_id")) || !grant[2].equals(c.param("redirect_uri"))) {
                return error(400, "invalid_grant", "the code is unknown, used or for another redirect_uri");
            }
            String token = Store.newSecret();
            // Tokens here never expire, although expires_in announces a lifetime, unlike LinkedIn,
            // which refuses a token once it has expired.
            tokens.put(token, grant[0]);
            JsonObject answer = new JsonObject();
            answer.addProperty("access_token", token);
            answer.addProperty("expires_in", 5184000);
            return Reply.raw(200, answer);
        }
        // The field selector after "~" is ignored: every member comes back with the same fixed
        // fields, unlike LinkedIn v1, which answered only the fields the selector named.
        if (c.method.equals("GET") && c.path.size() == 3 && c.path.get(0).equals("v1") && c.path.get(1).equals("people")
                && c.path.get(2).startsWith("~")) {
            String header = c.headers.getFirst("Authorization");
            String userId = header == null ? null : tokens.get(header.replaceFirst("^Bearer ", ""));
            return userId == null ? error(401, "unauthorized", "no valid access token") : Reply.raw(200, member(s.user(userId)));
        }
        return null;
    }

    private static JsonObject signIn(Store s, Map<String, String> form) {
        JsonObject account = s.accountByLogin(form.get("session_key"));
        return account != null && Store.str(account, "Password").equals(form.get("session_password")) ? account : null;
    }

    /** The member's profile in LinkedIn's v1 keys, made from the seeded user. */
    private static JsonObject member(JsonObject user) {
        String first = Store.str(user, "FirstName");
        String last = Store.str(user, "LastName");
        JsonObject member = new JsonObject();
        member.addProperty("id", "li-" + Store.str(user, "Id"));
        member.addProperty("firstName", first);
        member.addProperty("lastName", last);
        member.addProperty("pictureUrl", Store.str(user, "ImageUrl"));
        member.addProperty("publicProfileUrl", "https://www.linkedin.com/in/" + (first + "-" + last).toLowerCase());
        JsonObject company = new JsonObject();
        company.addProperty("name", Store.str(user, "Company"));
        JsonObject position = new JsonObject();
        position.addProperty("title", Store.str(user, "Title"));
        position.add("company", company);
        JsonArray values = new JsonArray();
        values.add(position);
        JsonObject positions = new JsonObject();
        positions.add("values", values);
        member.add("positions", positions);
        return member;
    }

    private static Reply error(int status, String error, String description) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", error);
        answer.addProperty("error_description", description);
        return Reply.raw(status, answer);
    }
}
