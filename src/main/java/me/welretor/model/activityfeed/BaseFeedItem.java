/*
 * Holds the "Id" of a feed item, filled by Gson through its SerializedName mapping. Two items are
 * equal only when they are the same class and have equal ids, and two null ids also count as
 * equal.
 */
package me.welretor.model.activityfeed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class BaseFeedItem implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Id")
    private String id;

    public BaseFeedItem() {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaseFeedItem that = (BaseFeedItem) o;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
