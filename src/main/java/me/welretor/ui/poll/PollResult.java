/*
 * Turns provider cursor rows into Poll objects, with their options and response counts parsed from
 * JSON columns. As each row is read, it is put into one of three buckets by comparing its start
 * and end dates with the current time. getPolls joins the buckets in a fixed order, and status
 * tells callers whether polls were loaded, loading failed, or there was nothing to show.
 */
package me.welretor.ui.poll;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.welretor.image.GsonProvider;
import me.welretor.model.Poll;
import me.welretor.model.PollOption;
import me.welretor.model.PollResponseSummary;
import me.welretor.util.Logger;

import org.apache.commons.lang3.StringUtils;

public class PollResult {
    /**
     * One Gson instance, shared by all results, parses the JSON option and response-count columns.
     */
    private static final Gson gson = GsonProvider.getGson();

    private List<Poll> closedPolls = new ArrayList<Poll>();
    private List<Poll> openPolls = new ArrayList<Poll>();
    /**
     * Rebuilt from the three buckets on every getPolls call.
     */
    private List<Poll> sortedPolls;
    private List<Poll> upcomingPolls = new ArrayList<Poll>();
    // 1: loaded, 2: error, 3: no data
    private int status;

    PollResult(int status) {
        this.status = status;
    }

    PollResult(Cursor cursor) {
        // A null cursor or one with no rows falls through to status 3. Note that the cursor
        // position is moved by this constructor.
        if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
            this.status = 1;
            do {
                Poll poll = new Poll();
                // The index numbers follow the order of PollColumns.COLUMNS: 1 is poll_id, 2 is
                // item_id, 3 is poll_name, and so on up to 10, poll_response_count.
                poll.setId(cursor.getString(1));
                poll.setItemId(cursor.getString(2));
                poll.setName(cursor.getString(3));
                poll.setPoints(cursor.getInt(8));
                // The start and end columns are read as epoch milliseconds.
                poll.setStartDate(new Date(cursor.getLong(4)));
                poll.setEndDate(new Date(cursor.getLong(5)));
                String raw = cursor.getString(6);
                // When the options JSON is blank, setOptions is never called for this poll.
                if (StringUtils.isNotBlank(raw)) {
                    List<PollOption> options = gson.fromJson(raw, new TypeToken<List<PollOption>>() {}.getType());
                    // Sorts the options by display order, ascending, so orders 2, 0, 1 come out as
                    // 0, 1, 2.
                    Collections.sort(options, new Comparator<PollOption>() {
                        @Override
                        public int compare(PollOption item1, PollOption item2) {
                            return item1.getDisplayOrder() - item2.getDisplayOrder();
                        }
                    });
                    poll.setOptions(options);
                }
                PollResponseSummary summary = new PollResponseSummary();
                summary.setResponseCount(cursor.getInt(10));
                String rawrawResponse = cursor.getString(7);
                Logger.debug("DD", "Response Options " + rawrawResponse);
                cursor.getString(9);
                // When the response-options JSON is blank, the summary carries only the response
                // count.
                if (StringUtils.isNotBlank(rawrawResponse)) {
                    List<PollResponseSummary.OptionCount> optionCount = gson.fromJson(rawrawResponse, new TypeToken<List<PollResponseSummary.OptionCount>>() {}.getType());
                    summary.setOptionCounts(optionCount);
                }
                // The time is taken again for each row. With now at 12:00, a poll starting at
                // 13:00 goes to openPolls, one that ended at 11:00 goes to closedPolls, and one
                // running from 11:00 to 13:00 goes to upcomingPolls.
                Date d = new Date();
                if (poll.getStartDate().after(d)) {
                    this.openPolls.add(poll);
                } else if (poll.getEndDate().before(d)) {
                    this.closedPolls.add(poll);
                } else {
                    this.upcomingPolls.add(poll);
                }
                poll.setResponseSummary(summary);
            } while (cursor.moveToNext());
            return;
        }
        this.status = 3;
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * Returns a new list on each call, in the order upcomingPolls, openPolls, closedPolls, which
     * is the running, future-start and ended polls as the constructor sorts them.
     */
    public List<Poll> getPolls() {
        this.sortedPolls = new ArrayList<Poll>();
        this.sortedPolls.addAll(this.upcomingPolls);
        this.sortedPolls.addAll(this.openPolls);
        this.sortedPolls.addAll(this.closedPolls);
        return this.sortedPolls;
    }

    /**
     * The PollResult(Cursor) constructor reads these columns by position, so reordering this array
     * changes which value lands in each Poll field.
     */
    public interface PollColumns {
        public static final String[] COLUMNS = new String[]{
                "poll._id", "poll.poll_id", "poll.item_id",
                "poll.poll_name", "poll.poll_start_date",
                "poll.poll_end_date", "poll.poll_options",
                "poll.poll_response_options", "poll.poll_points",
                "poll.poll_user_response", "poll.poll_response_count",
        };
    }
}
