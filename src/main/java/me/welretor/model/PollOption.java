/*
 * Holds one poll choice read from JSON, with value equality over its identifier, name and display
 * order.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class PollOption implements Serializable {

    @SerializedName("Id")
    private String id;

    @SerializedName("Name")
    private String name;

    /**
     * Has no SerializedName, so Gson maps it by its field name. It stays 0 when that key is
     * absent.
     */
    private int displayOrder;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    @Override
    public String toString() {
        return "PollOptions{" +
            "id='" + id + '\'' +
            ", name='" + name + '\'' +
            ", displayOrder=" + displayOrder +
            '}';
    }

    /**
     * Two options with the same id and name but different display orders are unequal. hashCode
     * uses the same three fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PollOption that = (PollOption) o;

        if (displayOrder != that.displayOrder) return false;
        if (!Objects.equals(id, that.id)) return false;
        return Objects.equals(name, that.name);

    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, displayOrder);
    }
}
