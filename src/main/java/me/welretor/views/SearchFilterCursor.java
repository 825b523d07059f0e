package me.welretor.views;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.image.ImageUtils;

/**
 * Wraps a cursor of user groups (_id, group_id, group_name) for the attendee filter spinner and
 * leaves out the "All" and "Your Matches" groups where they do not apply. Those two are recognised
 * by name (column 2), in English or as localized, as the spinner's listeners recognise them.
 */
public class SearchFilterCursor extends CursorWrapper {

    /**
     * Index of group_name in (_id, group_id, group_name) rows; a cursor with fewer columns gives
     * no name, so every row is kept.
     */
    private static final int NAME_COLUMN = 2;

    /** Positions in the wrapped cursor of the rows that are kept. */
    private final List<Integer> rows = new ArrayList<>();
    /**
     * -1 is before the first kept row and rows.size() is after the last, as Cursor positions go.
     */
    private int position = -1;

    /**
     * @param showAll     keep the "All" group
     * @param showMatches keep the "Your Matches" group
     */
    public SearchFilterCursor(Cursor cursor, boolean showAll, boolean showMatches) {
        super(cursor);
        Context context = WelreTorApplication.getInstance();
        String all = ImageUtils.getLocalizedString(context, "All");
        String matches = ImageUtils.getLocalizedString(context, "Your Matches");
        // Walks the wrapped cursor until moveToPosition fails past its end; an empty cursor leaves
        // rows empty and getCount() at 0.
        for (int i = 0; cursor.moveToPosition(i); i++) {
            String name = cursor.getColumnCount() > NAME_COLUMN ? cursor.getString(NAME_COLUMN) : null;
            // Both the localized and the English name match, ignoring case, so the group is found
            // whichever the data holds.
            boolean isAll = name != null && (name.equalsIgnoreCase(all) || name.equalsIgnoreCase("All"));
            boolean isMatches = name != null
                    && (name.equalsIgnoreCase(matches) || name.equalsIgnoreCase("Your Matches"));
            if ((isAll && !showAll) || (isMatches && !showMatches)) {
                continue;
            }
            rows.add(i);
        }
        // Parks the wrapped cursor before its first row, matching position -1.
        cursor.moveToPosition(-1);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public boolean moveToPosition(int newPosition) {
        int count = rows.size();
        // Out-of-range moves park both cursors past the end or before the start and return false,
        // as Cursor requires.
        if (newPosition >= count) {
            position = count;
            getWrappedCursor().moveToPosition(getWrappedCursor().getCount());
            return false;
        }
        if (newPosition < 0) {
            position = -1;
            getWrappedCursor().moveToPosition(-1);
            return false;
        }
        position = newPosition;
        // Maps the filtered position to a wrapped row: with rows [0, 2, 3], position 1 reads
        // wrapped row 2.
        return getWrappedCursor().moveToPosition(rows.get(newPosition));
    }

    @Override
    public boolean move(int offset) {
        return moveToPosition(position + offset);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        return moveToPosition(rows.size() - 1);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(position + 1);
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(position - 1);
    }

    @Override
    public boolean isFirst() {
        return position == 0 && !rows.isEmpty();
    }

    @Override
    public boolean isLast() {
        return !rows.isEmpty() && position == rows.size() - 1;
    }

    @Override
    public boolean isBeforeFirst() {
        // An empty filtered cursor counts as both before the first row and after the last.
        return rows.isEmpty() || position == -1;
    }

    @Override
    public boolean isAfterLast() {
        return rows.isEmpty() || position == rows.size();
    }
}
