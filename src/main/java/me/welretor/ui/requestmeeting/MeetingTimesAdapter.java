/*
 * Flattens the available time slots of a MeetingRequestResponse into a list of day headers, each
 * followed by that day's time buttons. Slots are grouped by calendar day in the time zone from the
 * cloud config, and the days are ordered by DateComparator. In MeetingTimesFragment's three-column
 * grid, getSpanSize makes headers fill a row while times sit three to a row, and
 * SpacingItemDecoration packs the time buttons closer. Tapping a time posts a Tagged
 * MEETING_TIME_SELECTED event carrying a Meeting, which MeetingDetailsFragment2 turns into the
 * request's time.
 */
package me.welretor.ui.requestmeeting;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.welretor.WelreTorApplication;
import me.welretor.events.Tagged;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Meeting;
import me.welretor.model.MeetingRequestResponse;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils2;
import me.welretor.util.Logger;
import me.welretor.views.VerticalLine;

import org.greenrobot.eventbus.EventBus;

public class
MeetingTimesAdapter extends RecyclerView.Adapter {


    public enum ItemType {
        DAY,
        HOUR,
        VERTICAL_LINE
    }

    /**
     * For a DAY item, date is the first slot of that day, so headers are formatted from a real
     * slot.
     */
    static class TimeSlotItem {
        Date date;
        ItemType type;

        public TimeSlotItem(Date date, ItemType type) {
            this.date = date;
            this.type = type;
        }
    }

    private LayoutInflater inflater;
    private List<TimeSlotItem> items = new ArrayList<>();
    /**
     * Loaded in setTimes and again when the first view holder is created; it is used to format
     * every header and every time.
     */
    private String timeZoneId;
    /**
     * Kept equal to items.size(): setTimes adds one per day for the header and one per slot.
     */
    private int itemCount;

    public static class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private MeetingTimesAdapter adapter;

        public SpacingItemDecoration(MeetingTimesAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Headers get no offsets, while time buttons get -20 pixels on every side, which
            // shrinks the space each one takes so that neighbouring buttons sit closer together.
            int pos = parent.getChildAdapterPosition(view);
            ItemType itemType = adapter.getItemType(pos);
            switch (itemType) {
                case DAY:
                    outRect.setEmpty();
                    break;
                case HOUR:
                    outRect.top = -20;
                    outRect.bottom = -20;
                    outRect.right = -20;
                    outRect.left = -20;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTimeSlotViewHolder((TimeSlotViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTimeSlotViewHolder(parent, viewType);
    }

    /**
     * Reads the event time zone id from the cloud configuration through the application context.
     */
    private String loadTimeZoneId() {
        return CloudConfigFileManager.loadConfig(WelreTorApplication.getInstance().
                getApplicationContext()).getTimeZoneId();
    }

    public void setTimes(MeetingRequestResponse response) {
        // A null response leaves the current list unchanged.
        if (response == null) {
            return;
        }
        itemCount = 0;
        items.clear();

        // Keys are day strings, so the comparator orders the days, while slots inside a day keep
        // the order the response gave them.
        Map<String, List<Date>> dateMap = new TreeMap<>(new MeetingTimesAdapter.DateComparator());
        timeZoneId = loadTimeZoneId();

        if (response.getAvailableTimeSlots() != null) {
            for (Date time : response.getAvailableTimeSlots()) {
                // Slots that fall on the same calendar day in the configured zone share one key,
                // even when they fall on different days in UTC.
                String day = DateUtils2.formatInZone(DateUtils2.DateFormatStyle.YEAR_MONTH_DAY, time, timeZoneId);
                List<Date> dayList = dateMap.get(day);
                if (dayList == null) {
                    dayList = new ArrayList<>();
                    dateMap.put(day, dayList);
                }
                dayList.add(time);
            }
        }

        for (String dayStr : dateMap.keySet()) {
            // Example: two days with three and two slots give the items DAY, HOUR, HOUR, HOUR,
            // DAY, HOUR, HOUR and an itemCount of 2 + 5 = 7.
            itemCount++; // vertical line
            List<Date> dayList = dateMap.get(dayStr);
            itemCount += dayList.size(); // time slots
            items.add(new TimeSlotItem(dayList.get(0), ItemType.DAY));
            for (Date time : dayList) {
                items.add(new TimeSlotItem(time, ItemType.HOUR));
            }
        }
        // A full refresh, since the whole list was rebuilt.
        MeetingTimesAdapter.this.notifyDataSetChanged();
    }

    public int getSpanSize(int position) {

        int viewType = getItemViewType(position);
        // View type 0 is a day header, which takes all three grid columns; every other item takes
        // one.
        return viewType == 0 ? 3 : 1;
    }

    public TimeSlotViewHolder createTimeSlotViewHolder(ViewGroup parent, int viewType) {

        final View view;
        // The inflater is created from the first parent seen, and the time zone is loaded at the
        // same moment in case setTimes has not yet run.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
            timeZoneId = loadTimeZoneId();
        }

        VerticalLine verticalLine;
        switch (viewType) {
            // Type 0 inflates the day header, type 1 the time button, and type 2 builds a
            // VerticalLine drawn at x position 18 in the vertical line colour.
            case 0:
                view = inflater.inflate(R.layout.meeting_request_header, parent, false);
                break;
            case 1:
                view = inflater.inflate(R.layout.time_button, parent, false);
                break;
            case 2:
                verticalLine = new VerticalLine(parent.getContext());
                verticalLine.setColorRes(R.color.vertical_line_color);
                verticalLine.setXPos(18);
                view = verticalLine;
                break;
            default:
                view = null;
        }
        TimeSlotViewHolder holder = new TimeSlotViewHolder(view);
        return holder;
    }

    public void bindTimeSlotViewHolder(TimeSlotViewHolder holder, int position) {
        switch (getItemType(position)) {
            case DAY:
                // A holder whose layout lacks the expected text view is logged and left unbound.
                if (holder.dayText == null) {

                    Logger.log("Could not find current day for position " + position);
                    return;
                }
                holder.dayText.setText(DateUtils2.formatInZone(DateUtils2.DateFormatStyle.DATE_MONTH_DAY_FORMAT, getDateAt(position), timeZoneId));
                break;
            case HOUR:
                if (holder.timeText == null) {
                    Logger.log("Could not find time slot for position " + position);
                    return;
                }
                holder.timeText.setText(DateUtils2.formatInZone(DateUtils2.DateFormatStyle.TIME_FORMAT, getDateAt(position), timeZoneId));
                // The slot's Date is stored in the button's tag so the click handler can read it
                // directly.
                holder.timeText.setTag(getDateAt(position));
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // These numbers are the view types that createTimeSlotViewHolder and getSpanSize switch
        // on.
        switch (getItemType(position)) {
            case DAY:
                return 0;
            case HOUR:
                return 1;
            default:
                return 2;
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    private Date getDateAt(int position) {
        // Positions greater than items.size() are logged and answered with null instead of a list
        // lookup.
        if (position > items.size()) {
            Logger.log("Position " + position + " > " + items.size());
            return null;
        }
        return items.get(position).date;
    }

    protected TimeSlotItem getItem(int position) {
        return items.get(position);
    }

    private ItemType getItemType(int position) {
        // Same guard as getDateAt, but it answers DAY.
        if (position > items.size()) {
            Logger.log("Position " + position + " > " + items.size());
            return ItemType.DAY;
        }
        return items.get(position).type;
    }

    class TimeSlotViewHolder extends RecyclerView.ViewHolder {

        private TextView dayText;
        private TextView timeText;

        public TimeSlotViewHolder(View itemView) {
            super(itemView);
            // Only the view present in the inflated layout is found; the other field stays null,
            // which is how binding tells headers from times.
            dayText = (TextView) itemView.findViewById(R.id.current_day);
            timeText = (TextView) itemView.findViewById(R.id.time_slot);

            if (dayText != null) {
                // The header's small circle is tinted with the action bar colour when its
                // background is a GradientDrawable.
                Drawable background = itemView.findViewById(R.id.small_circle).getBackground();
                if (background != null && background instanceof GradientDrawable) {
                    ((GradientDrawable) background).setColor(UiUtils.getActionBarColor(dayText.getContext()));
                }
            }
            if (timeText != null) {
                timeText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // For a time button, the item's date and the tag hold the same slot Date,
                        // so the Meeting gets that instant as both its day and its time.
                        int position = getAdapterPosition();
                        Meeting meeting = new Meeting();
                        meeting.setDay(getItem(position).date);
                        meeting.setTime(((Date) timeText.getTag()));
                        EventBus.getDefault().post(new Tagged<>(new ValueHolder<>(meeting),
                                MeetingDetailsFragment2.MEETING_TIME_SELECTED));
                    }
                });
            }

        }
    }

    /**
     * This Comparator sorts Strings representing dates in the format "YYYY-MM-DD",
     * based on the actual date. For example, in the map built in setTimes the keys would be in
     * the order 1999-01-01, 1999-01-02, 1999-02-01, 2000-01-01.
     */
    static class DateComparator implements Comparator {
        /**
         * Captures four year digits, two month digits and two day digits as groups 1 to 3.
         */
        Pattern datePattern = Pattern.compile("(\\d\\d\\d\\d)-(\\d\\d)-(\\d\\d)");

        @Override
        public int compare(Object arg0, Object arg1) {
            return compareDates((String) arg0, (String) arg1);
        }

        public int compareDates(String arg0, String arg1) {

            // Only arg0 is checked for a match; arg1 must match too, because Matcher.group throws
            // IllegalStateException after a failed match.
            Matcher tok0 = datePattern.matcher(arg0);
            if (tok0.matches()) {
                String year0 = tok0.group(1);
                String month0 = tok0.group(2);
                String day0 = tok0.group(3);
                Matcher tok1 = datePattern.matcher(arg1);
                tok1.matches();
                String year1 = tok1.group(1);
                String month1 = tok1.group(2);
                String day1 = tok1.group(3);

                // Zero-padded digit strings compare lexicographically in numeric order, so "1999"
                // sorts before "2000" and "01" before "02".
                if (!year0.equalsIgnoreCase(year1)) {
                    return year0.compareTo(year1);
                } else if (!month0.equalsIgnoreCase(month1)) {
                    return month0.compareTo(month1);
                } else if (!day0.equalsIgnoreCase(year1)) {
                    return day0.compareTo(day1);
                }
            }
            // A key that does not match the pattern compares equal to everything, so TreeMap would
            // merge it into an existing entry.
            return 0;
        }
    }
}
