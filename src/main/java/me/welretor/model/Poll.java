/*
 * Models a poll read from JSON and writes it through a content provider. buildOperations returns
 * one operation on the poll's PollTable URI: a delete when disabled, otherwise an insert of the
 * values from toContentValues. In those values, dates become epoch milliseconds and the options
 * and response data become JSON text. equals and hashCode cover every declared field plus the
 * superclass's own equals and hashCode.
 */
package me.welretor.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import me.welretor.db.provider.PollTable;
import me.welretor.image.GsonFactory;

public class Poll extends BaseModel{

    private static final long serialVersionUID = 2L;
    /**
     * Shared Gson instance built with a date format. It turns the options and response data into
     * JSON strings for the row.
     */
    private static final Gson gson3 = GsonFactory.createGsonWithDateFormat();

    @SerializedName("ItemId")
    private String itemId;

    @SerializedName("Name")
    private String name;

    @SerializedName("StartDate")
    private Date startDate;

    @SerializedName("EndDate")
    private Date endDate;

    @SerializedName("Points")
    private int points;

    /**
     * Serialized whole into one column, so each option's fields, including its display order, are
     * stored with it.
     */
    @SerializedName("Options")
    private List<PollOption> options;

    @SerializedName("Responses")
    private RecentUsersSummary responses;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public RecentUsersSummary getResponses() {
        return responses;
    }

    /**
     * Named differently from its getter, but sets the same responses field.
     */
    public void setResponseSummary(RecentUsersSummary responses) {
        this.responses = responses;
    }

    public List<PollOption> getOptions() {
        return options;
    }

    public void setOptions(List<PollOption> options) {
        this.options = options;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    /**
     * Start and end dates must be non-null, or getTime throws. A null options list is stored as
     * the JSON text null. Without a responses summary, the count gets 0 and both response JSON
     * values are null.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Reads the inherited id field directly.
        values.put("poll_id", id);
        values.put("poll_end_date", endDate.getTime());
        values.put("item_id", itemId);
        values.put("poll_options", gson3.toJson(options));
        values.put("poll_points", points);
        values.put("poll_name", name);
        values.put("poll_start_date", startDate.getTime());
        values.put("poll_response_count", responses != null ? responses.getCount() : 0);
        values.put("poll_user_response", responses != null ? gson3.toJson(responses.getRecentUsers()) : null);
        values.put("poll_response_options", responses != null ? gson3.toJson(responses.getOptions()) : null);
        return values;
    }

    @Override
    public String toString() {
        return "Poll{" +
            "itemId='" + itemId + '\'' +
            ", name='" + name + '\'' +
            ", startDate=" + startDate +
            ", endDate=" + endDate +
            ", points=" + points +
            ", options=" + options +
            ", responses=" + responses +
            '}';
    }

    @Override
    public ArrayList<ContentProviderOperation> buildOperations(final Object... vars) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        if (isDisabled()) {
            operations.add(ContentProviderOperation
                .newDelete(PollTable.getUriForId(getId()))
                .build());

        } else {
            ContentValues values = toContentValues();
            operations.add(ContentProviderOperation
                .newInsert(PollTable.getUriForId(getId()))
                .withValues(values)
                .build());
        }
        return operations;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Checks the superclass state first, then each field. Objects.equals is used for
        // references, so two nulls match.
        if (!super.equals(o)) return false;

        Poll poll = (Poll) o;

        if (points != poll.points) return false;
        if (!Objects.equals(itemId, poll.itemId)) return false;
        if (!Objects.equals(name, poll.name)) return false;
        if (!Objects.equals(startDate, poll.startDate)) return false;
        if (!Objects.equals(endDate, poll.endDate)) return false;
        if (!Objects.equals(options, poll.options)) return false;
        return Objects.equals(responses, poll.responses);

    }

    @Override
    public int hashCode() {
        // Combines the superclass hash with the same fields that equals compares, which keeps the
        // two methods consistent.
        return Objects.hash(super.hashCode(), itemId, name, startDate, endDate, points, options, responses);
    }
}
