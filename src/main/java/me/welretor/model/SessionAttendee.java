package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import me.welretor.ui.agenda.details.view.HorizontalPersonListView;

/**
 * A user's show-up at a session, from the server or from a row of the showups table.
 */
public class SessionAttendee extends BaseModel implements HorizontalPersonListView.PersonItem {
    private static final long serialVersionUID = 1L;

    @SerializedName("Session")
    private Item session;

    @SerializedName("User")
    private UserProfile user;

    public SessionAttendee() {
    }

    /**
     * Reads a row of ListQueries.ShowupColumns.showupColumns: _id, session_id, user_first_name,
     * user_last_name, user_id, user_image_url. The table keeps no show-up id, so the row's id is
     * its user's id, which is the id the person list opens.
     */
    public SessionAttendee(Cursor c) {
        session = new Item();
        // Only the id is set. Every other field of the session keeps Item's defaults.
        session.setId(c.getString(1));
        // Column 0 (_id) is never read. Reordering ListQueries.ShowupColumns shifts these indices
        // and silently swaps fields.
        user = UserProfile.create(c.getString(4), c.getString(2), c.getString(3), c.getString(5), null);
        id = user.getId();
    }

    public Item getSession() {
        return session;
    }

    public UserProfile getUser() {
        return user;
    }

    /**
     * Person-list contract, as UserProfile keeps it: the user's image URL.
     */
    @Override
    public String getFirstName() {
        // A null user gives null instead of throwing, unlike toContentValues.
        return user != null ? user.getFirstName() : null;
    }

    /**
     * Person-list contract, as UserProfile keeps it: the user's full display name.
     */
    @Override
    public String getLastName() {
        return user != null ? user.getLastName() : null;
    }

    @Override
    public PersonListItemType getPersonType() {
        return PersonListItemType.USER;
    }

    /**
     * Columns of the showups table; session and user must both be set.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // No _id is put here. A null session or user throws NullPointerException.
        values.put("session_id", session.getId());
        values.put("user_id", user.getId());
        values.put("user_first_name", user.getFirstName2());
        values.put("user_last_name", user.getLastName2());
        values.put("user_image_url", user.getImageUrl());
        return values;
    }
}
