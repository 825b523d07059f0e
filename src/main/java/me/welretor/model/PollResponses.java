/*
 * Holds a poll's responses as Gson reads them from the JSON names below: the total count, a count
 * per option and the recent users. Equality compares all three values, with each OptionCount
 * compared by id and count. The fields are protected so the summary subclasses can fill them from
 * a stored row.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * Responses to a poll: how many people answered, how many chose each option, and the users who
 * answered last.
 */
public class PollResponses implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * PollResponseSummary sets this and options directly when it rebuilds a stored poll row.
     */
    @SerializedName("Count")
    protected int count;

    @SerializedName("Options")
    protected List<OptionCount> options;

    @SerializedName("RecentUsers")
    protected List<UserProfile> recentUsers;

    public int getCount() {
        return count;
    }

    public List<OptionCount> getOptions() {
        return options;
    }

    public List<UserProfile> getRecentUsers() {
        return recentUsers;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a RecentUsersSummary never equals a plain
        // PollResponses holding the same values.
        if (o == null || getClass() != o.getClass()) return false;
        PollResponses that = (PollResponses) o;
        // List equality depends on order, so the same option counts in a different order compare
        // unequal.
        return count == that.count && Objects.equals(options, that.options) && Objects.equals(recentUsers, that.recentUsers);
    }

    @Override
    public int hashCode() {
        return Objects.hash(count, options, recentUsers);
    }

    /**
     * Number of responses that chose one option.
     */
    public static class OptionCount implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("Id")
        private String id;

        @SerializedName("Count")
        private int count;

        public String getId() {
            return id;
        }

        public int getCount() {
            return count;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            OptionCount that = (OptionCount) o;
            return count == that.count && Objects.equals(id, that.id);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, count);
        }
    }
}
