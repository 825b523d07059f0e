/*
 * Describes a span of feed text, given by a start index and a length, with its value, type and
 * route. Gson reads it from JSON and setters can change it. Equality first defers to BaseModel's
 * equals and then compares its own five fields.
 */
package me.welretor.model.activityfeed;

import com.google.gson.annotations.SerializedName;

import me.welretor.model.BaseModel;

import java.util.Objects;

public class FeedTextSpan extends BaseModel {

    @SerializedName("Route")
    private String route;

    /**
     * Both ints default to 0 when the JSON omits them.
     */
    @SerializedName("StartIndex")
    private int startIndex;

    @SerializedName("Length")
    private int length;

    @SerializedName("Value")
    private String value;

    @SerializedName("Type")
    private String type;

    public FeedTextSpan() {

    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The type can be set but has no getter here. It still takes part in equals and hashCode.
     */
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        FeedTextSpan that = (FeedTextSpan) o;
        return startIndex == that.startIndex && length == that.length && Objects.equals(route, that.route) && Objects.equals(value, that.value) && Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), route, startIndex, length, value, type);
    }
}
