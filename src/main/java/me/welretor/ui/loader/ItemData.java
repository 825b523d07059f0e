package me.welretor.ui.loader;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * One item as ItemLoader publishes it, with the load state: 1 when the row was found and read, 2
 * when reading it failed and 3 when no row matched. Only a state 1 result carries the item's
 * fields.
 */
public class ItemData {

    /**
     * The columns readCursor expects, in this order.
     */
    public interface Columns {
        /**
         * readCursor reads by index, so this order fixes which column lands in which field;
         * reordering or inserting here shifts every field after it.
         */
        String[] PROJECTION = {"items.id", "items.name", "items.item_title", "items.item_company",
                "items.description"};
    }

    private int state;
    private String itemId;
    private String name;
    private String title;
    private String company;
    private String description;
    private List<String> speakerIds = new ArrayList<String>();

    public ItemData() {
    }

    public ItemData(int state, String itemId) {
        this.state = state;
        this.itemId = itemId;
    }

    /**
     * Reads the current row of a cursor made with {@link Columns#PROJECTION}.
     */
    public void readCursor(Cursor cursor) {
        // Indexes follow PROJECTION: 0 id, 1 name, 2 title, 3 company, 4 description.
        itemId = cursor.getString(0);
        name = cursor.getString(1);
        title = cursor.getString(2);
        company = cursor.getString(3);
        description = cursor.getString(4);
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getCompany() {
        return company;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Ids of the items related to this one, for a session its speakers.
     */
    public void setSpeakerIds(List<String> speakerIds) {
        this.speakerIds = speakerIds;
    }

    /**
     * Joins title and company as "title, company"; a blank part is left out, so only one of them
     * gives that one alone and neither gives an empty string.
     */
    public static String formatTitleAndCompany(String title, String company) {
        boolean hasTitle = StringUtils.isNotBlank(title);
        boolean hasCompany = StringUtils.isNotBlank(company);
        if (hasTitle && hasCompany) {
            // Each part is trimmed: title " Chair " and company "Board " give "Chair, Board".
            return title.trim() + ", " + company.trim();
        } else if (hasTitle) {
            return title.trim();
        } else if (hasCompany) {
            return company.trim();
        }
        // Null counts as blank, so a null title and a null company also give "".
        return "";
    }
}
