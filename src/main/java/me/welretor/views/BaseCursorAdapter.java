package me.welretor.views;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Cursor adapter whose rows are grouped into alphabetical sections by the first letter of one
 * column (setSectionColumn). The sections feed the list's fast-scroll index; with sections enabled
 * each section also gets a header row (view type 1, inflated from setSectionLayout) ahead of its
 * rows (view type 0), and list positions are mapped to cursor positions around the headers.
 */
public abstract class BaseCursorAdapter extends CursorAdapter implements SectionIndexer {

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_SECTION = 1;

    private int sectionLayout;
    private int sectionColumn = -1;
    private boolean sectionsEnabled = false;
    private boolean indexEnabled = true;

    /** Section labels, and the cursor position each section starts at. */
    private final List<String> sections = new ArrayList<>();
    private final List<Integer> sectionStarts = new ArrayList<>();

    public BaseCursorAdapter(Context context, Cursor c, int flags, boolean autoRequery) {
        // The auto-requery flag is set or cleared from autoRequery, whatever the flags passed.
        super(context, c, autoRequery ? flags | FLAG_AUTO_REQUERY : flags & ~FLAG_AUTO_REQUERY);
        // sectionColumn is still -1 here, so there are no sections until setSectionColumn.
        buildSections();
    }

    public void setSectionLayout(int layoutRes) {
        this.sectionLayout = layoutRes;
    }

    /**
     * The cursor column whose first letter names a row's section; -1 for no sections.
     */
    public void setSectionColumn(int column) {
        this.sectionColumn = column;
        buildSections();
    }

    public void setSectionsEnabled(boolean enabled) {
        this.sectionsEnabled = enabled;
        notifyDataSetChanged();
    }

    public boolean isSectionsEnabled() {
        return sectionsEnabled;
    }

    /**
     * Whether the sections are offered to the list's fast-scroll index.
     */
    public void setIndexEnabled(boolean enabled) {
        // Only hides the sections from the index; the header rows and the position mapping stay.
        this.indexEnabled = enabled;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        Cursor old = super.swapCursor(newCursor);
        // Rebuilt for the new cursor; a null cursor leaves no sections.
        buildSections();
        return old;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilt before the list is told, so it reads counts that include the new sections.
        buildSections();
        super.notifyDataSetChanged();
    }

    private void buildSections() {
        sections.clear();
        sectionStarts.clear();
        Cursor cursor = getCursor();
        // No sections for a missing or closed cursor, or a column outside its range.
        if (cursor == null || cursor.isClosed() || sectionColumn < 0 || sectionColumn >= cursor.getColumnCount()) {
            return;
        }
        // The position is restored afterwards, as this is the same cursor the base adapter moves
        // for each row.
        int saved = cursor.getPosition();
        String last = null;
        for (int i = 0; cursor.moveToPosition(i); i++) {
            String label = getSectionTitle(cursor.getString(sectionColumn));
            // A section starts wherever the label changes, so rows must be sorted by the column;
            // unsorted rows repeat labels, e.g. A, B, A.
            if (!label.equals(last)) {
                sections.add(label);
                sectionStarts.add(i);
                last = label;
            }
        }
        cursor.moveToPosition(saved);
    }

    /**
     * The title of the section a row's section-column value falls in; by default its first letter
     * in upper case, or "#" when it does not start with a letter. Subclasses may name sections
     * another way.
     */
    public String getSectionTitle(Object value) {
        if (value != null) {
            String trimmed = value.toString().trim();
            if (!trimmed.isEmpty() && Character.isLetter(trimmed.charAt(0))) {
                // Upper case in the device locale, so a label can differ by locale, e.g. "i" gives
                // "İ" in Turkish.
                return trimmed.substring(0, 1).toUpperCase(Locale.getDefault());
            }
        }
        return "#";
    }

    private boolean hasHeaders() {
        return sectionsEnabled && !sections.isEmpty();
    }

    /**
     * The section a cursor position belongs to.
     */
    private int sectionOfCursorPosition(int cursorPosition) {
        int section = 0;
        for (int i = 0; i < sectionStarts.size(); i++) {
            // sectionStarts ascends, so the last start at or before the position wins.
            if (sectionStarts.get(i) <= cursorPosition) {
                section = i;
            } else {
                break;
            }
        }
        return section;
    }

    /**
     * The list position of a section's header, or with no headers of its first row.
     */
    private int listPositionOfSection(int section) {
        int start = sectionStarts.get(section);
        // Each earlier section adds one header row. E.g. with starts 0, 3, 7, section 2's header
        // is at 7 + 2 = 9.
        return hasHeaders() ? start + section : start;
    }

    /**
     * The cursor position shown at a list position; -1 for a header row.
     */
    public int getCursorPosition(int position) {
        if (!hasHeaders()) {
            return position;
        }
        // From the last section back, the first header at or before the position is its section's.
        // E.g. starts 0, 3: header A at 0, rows 0 to 2 at 1 to 3, header B at 4, row 3 at 5 (5 - 1
        // - 1).
        for (int i = sections.size() - 1; i >= 0; i--) {
            int header = listPositionOfSection(i);
            if (position == header) {
                return -1;
            }
            if (position > header) {
                return position - i - 1;
            }
        }
        // Only a negative position gets here, as section 0's header is always at 0.
        return position;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // One header per section, none for an empty cursor. E.g. 10 rows in 3 sections give 13.
        return count > 0 && hasHeaders() ? count + sections.size() : count;
    }

    @Override
    public Object getItem(int position) {
        int cursorPosition = getCursorPosition(position);
        return cursorPosition < 0 ? null : super.getItem(cursorPosition);
    }

    @Override
    public long getItemId(int position) {
        int cursorPosition = getCursorPosition(position);
        // Headers get -1 - position as id, e.g. -5 at position 4, so no two headers share an id.
        return cursorPosition < 0 ? -1 - position : super.getItemId(cursorPosition);
    }

    @Override
    public int getViewTypeCount() {
        // Fixed at 2 even with headers off, as the list reads the count only when the adapter is
        // set.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getCursorPosition(position) < 0 ? TYPE_SECTION : TYPE_ITEM;
    }

    /**
     * TYPE_SECTION for a header row, TYPE_ITEM for a cursor row.
     */
    public int getItemType(int position) {
        return getItemViewType(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected.
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return !hasHeaders();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int cursorPosition = getCursorPosition(position);
        if (cursorPosition >= 0) {
            return super.getView(cursorPosition, convertView, parent);
        }
        // Any convertView here is a header, as the list recycles only views of the same type.
        View header = convertView;
        if (header == null) {
            // Without a section layout, a bare TextView is the header.
            header = sectionLayout != 0
                    ? LayoutInflater.from(parent.getContext()).inflate(sectionLayout, parent, false)
                    : new TextView(parent.getContext());
        }
        // The first TextView found depth-first gets the label; a layout without one shows none.
        TextView text = findText(header);
        if (text != null) {
            text.setText(sections.get(getSectionForPosition(position)));
        }
        return header;
    }

    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- SectionIndexer

    @Override
    public Object[] getSections() {
        if (!indexEnabled) {
            // An empty array turns the fast-scroll letters off while the headers stay.
            return new Object[0];
        }
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sections.isEmpty()) {
            return 0;
        }
        // Out-of-range indexes are clamped, e.g. 9 with 3 sections gives the last section.
        int section = Math.max(0, Math.min(sectionIndex, sections.size() - 1));
        return listPositionOfSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (sections.isEmpty()) {
            return 0;
        }
        int cursorPosition = getCursorPosition(position);
        if (cursorPosition >= 0) {
            return sectionOfCursorPosition(cursorPosition);
        }
        // A header belongs to the section whose header sits at this position.
        for (int i = 0; i < sections.size(); i++) {
            if (listPositionOfSection(i) == position) {
                return i;
            }
        }
        // Reached only for a position before the first header.
        return 0;
    }
}
