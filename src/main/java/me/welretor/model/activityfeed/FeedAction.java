/*
 * Read-only model of an action attached to a feed item, filled by Gson from the "Route", "Title"
 * and "HasCurrentUserPerformedAction" properties. It has no setters, so its values come from
 * deserialization or stay at the no-arg defaults.
 */
package me.welretor.model.activityfeed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class FeedAction implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("HasCurrentUserPerformedAction")
    private boolean performedByCurrentUser;

    @SerializedName("Route")
    private String route;

    @SerializedName("Title")
    private String title;

    public FeedAction(){}

    public String getRoute() {
        return route;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPerformedByCurrentUser() {
        return performedByCurrentUser;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FeedAction that = (FeedAction) o;
        // Equality compares all three fields. The boolean stays false when the JSON omits it, so
        // an absent flag matches an explicit false.
        return performedByCurrentUser == that.performedByCurrentUser && Objects.equals(route, that.route) && Objects.equals(title, that.title);
    }

    @Override
    public int hashCode() {
        return Objects.hash(route, title, performedByCurrentUser);
    }
}
