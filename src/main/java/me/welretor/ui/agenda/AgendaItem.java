package me.welretor.ui.agenda;

import android.database.Cursor;

import java.util.Date;

import me.welretor.db.tables.MeetingTable;
import me.welretor.model.Item;
import me.welretor.model.Meeting2;

/**
 * One row of an agenda list: a session (kind 0), a meeting of the user (kind 2, in bookmark) or
 * the header of a day (kind 1, with the day as title). Rows sort by start time, a day's header
 * before the rows that start with it.
 */
public class AgendaItem implements Comparable<AgendaItem> {

    public static final int KIND_SESSION = 0;
    public static final int KIND_DAY = 1;
    public static final int KIND_MEETING = 2;

    public int kind;
    public Item session;
    public Meeting2 bookmark;
    public String title;
    /**
     * For a session with micro sessions, how many it has.
     */
    public int sortRank;

    /**
     * Set only for a day header. Sessions and meetings leave it 0.
     */
    private long dayStart;

    /**
     * A session from a row of ListQueries.ItemColumns.
     */
    public AgendaItem(Cursor cursor) {
        kind = KIND_SESSION;
        session = new Item(cursor, true);
    }

    /**
     * A meeting from its stored row.
     */
    public AgendaItem(MeetingTable meeting) {
        kind = KIND_MEETING;
        bookmark = new Meeting2(meeting);
    }

    /**
     * The header of the day that starts with the given time.
     */
    public AgendaItem(long dayStart, String title) {
        kind = KIND_DAY;
        this.dayStart = dayStart;
        this.title = title;
    }

    public Item getSession() {
        return session;
    }

    /**
     * When the row starts; a session or meeting with no start time gives the epoch.
     */
    public Date getStart() {
        // A session wins over a bookmark. A meeting with no time range falls through to the epoch,
        // so it sorts before every dated row.
        Date start = null;
        if (session != null) {
            start = session.getStartDate();
        } else if (bookmark != null && bookmark.getTimeRange() != null) {
            start = bookmark.getTimeRange().getStart();
        } else if (kind == KIND_DAY) {
            start = new Date(dayStart);
        }
        return start == null ? new Date(0) : start;
    }

    @Override
    public int compareTo(AgendaItem other) {
        int byStart = getStart().compareTo(other.getStart());
        if (byStart != 0) {
            return byStart;
        }
        // At equal start a day header comes first. Two headers, or two rows of other kinds,
        // compare equal, so a stable sort keeps their order.
        if (kind == KIND_DAY && other.kind != KIND_DAY) {
            return -1;
        }
        if (other.kind == KIND_DAY && kind != KIND_DAY) {
            return 1;
        }
        return 0;
    }
}
