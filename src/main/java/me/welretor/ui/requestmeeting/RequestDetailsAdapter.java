/*
 * Builds a fixed four-row form for meeting details: duration, booth staff, location and
 * description. The host sets texts and the selected staff through setters; only setDuration and
 * setSelectedStaff refresh their rows, 0 and 1. Typed location and description are kept in fields
 * and posted as plain strings on the default EventBus. A tap on the duration row posts a Tagged
 * event with tag 3, and a tap on the staff row posts tag 4 while staffSelectable is true. Rows 2
 * and 3 share one layout and are told apart only by position in bindDetailsHolder.
 */
package me.welretor.ui.requestmeeting;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import me.welretor.analytics.MetricBuilder;
import me.welretor.events.Tagged;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.ui.util.CharacterCounter;
import me.welretor.views.CircularPersonView;

public class RequestDetailsAdapter extends RecyclerView.Adapter {

    /**
     * Null until set. createDetailsHolder fills in a 30-minute default on first inflation if it is
     * still null.
     */
    private String durationText;
    /**
     * If this is still null at first inflation, both header and prompt get default strings. A
     * header set without a prompt leaves the prompt null, which hides the title line in row 1.
     */
    private String staffHeader;
    private String staffPrompt;
    private String location;
    private String description;
    /**
     * Row 1 posts its tap event only while this is true.
     */
    private boolean staffSelectable = false;
    private UserProfile selectedStaff;
    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDetailsHolder((DetailsViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDetailsHolder(parent, viewType);
    }

    public void setDuration(String text) {
        this.durationText = text;
        // Redraws only row 0, the duration row.
        notifyItemChanged(0);
    }

    public void setStaffHeader(String text) {
        // No refresh here or in setStaffPrompt, so these take effect only on the next bind of row
        // 1.
        this.staffHeader = text;
    }

    public void setStaffPrompt(String text) {
        this.staffPrompt = text;
    }

    public boolean isStaffSelectable() {
        return staffSelectable;
    }

    public void setStaffSelectable(boolean enabled) {
        this.staffSelectable = enabled;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        // No refresh either: the value shows when row 2 is next bound. It is also overwritten by
        // every edit in that row.
        this.location = location;
    }

    /**
     * There is no setter; the value comes only from edits in row 3, and it is null until the user
     * types.
     */
    public String getDescription() {
        return description;
    }

    public void setSelectedStaff(UserProfile selectedStaff) {
        this.selectedStaff = selectedStaff;
        // Redraws only row 1, the staff row.
        notifyItemChanged(1);
    }

    public DetailsViewHolder createDetailsHolder(ViewGroup parent, int viewType) {
        // Defaults are applied once, on first inflation, using the parent's context. Values
        // already set by then are kept.
        if (inflater == null) {
            Context context = parent.getContext();
            inflater = LayoutInflater.from(context);
         if (durationText == null) {
             durationText = context.getString(R.string.time_meeting, 30, context.getString(R.string.minute));
         }
         if (staffHeader == null) {
             staffHeader = context.getString(R.string.choose_booth_staff);
             staffPrompt = context.getString(R.string.pick_staff_member);
         }
        }
        // getItemViewType returns only 0, 1 or 2, so one of these branches inflates a layout for
        // every holder.
        View view = null;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.request_details_row, parent, false);
                break;
            case 1:
                view = inflater.inflate(R.layout.request_people_row, parent, false);
                break;
            case 2:
            case 3:
                view = inflater.inflate(R.layout.request_details_description, parent, false);
                break;
        }
        return new DetailsViewHolder(view);
    }

    public void bindDetailsHolder(final DetailsViewHolder holder, final int position) {
        // Runs before the switch so that setText below does not fire the previous row's watcher.
        // Without it, a holder recycled between rows 2 and 3 would write one field's text into the
        // other.
        if (holder.watcher != null) {
            holder.descriptionField.removeTextChangedListener(holder.watcher);
            holder.watcher = null;
        }
        switch (position) {
            case 0:
                holder.icon.setBackground(ContextCompat.getDrawable(inflater.getContext(), R.drawable.clock));
                holder.detailText.setText(durationText);
                break;
            case 1:
                holder.icon.setBackground(ContextCompat.getDrawable(inflater.getContext(), R.drawable.userplus));
                holder.nameText.setText(staffHeader);
                holder.titleText.setText(staffPrompt);

                // An empty or null prompt hides the second line and centers the name vertically in
                // the row.
                if (org.apache.commons.lang3.StringUtils.isEmpty(staffPrompt)) {
                    holder.titleText.setVisibility(View.GONE);
                    ((RelativeLayout.LayoutParams)holder.nameText.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, 1);
                }

                // With a selected staff member, the plus icon gives way to that person's avatar.
                if (selectedStaff != null) {
                    holder.icon.setVisibility(View.GONE);
                    holder.avatar.setVisibility(View.VISIBLE);
                    holder.avatar.setPerson(selectedStaff, 1, null);
                }
                break;
            case 2:
                holder.icon.setBackground(ContextCompat.getDrawable(inflater.getContext(), R.drawable.map));
                holder.descriptionField.setHint(inflater.getContext().getString(R.string.location_hint));
                // The filter is set before setText, so a stored location longer than 50 characters
                // is cut to 50 when shown.
                holder.descriptionField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                holder.descriptionField.setText(location);

                int locationCount = CharacterCounter.countCharacters(location);
                // Shows what remains of 50. For example, a location counted as 6 characters shows
                // 44, while a null location shows "0".
                holder.characterCount.setText(location != null ? String.valueOf(50 - locationCount) : "0");
                // The previous watcher is removed at the start of each bind, so a rebound or
                // recycled row calls only one watcher for each edit.
                holder.descriptionField.addTextChangedListener(holder.watcher = new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        location = s.toString();
                        int characterCountRemaining = 50 - CharacterCounter.countCharacters(location);
                        // The counter turns to the error color once 10 or fewer characters remain.
                        // For example, 40 counted characters leaves 10 and switches the color.
                        if (characterCountRemaining <= 10) {
                            holder.characterCount.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.character_limit_error));
                        } else {
                            holder.characterCount.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.light_grey_text_color));
                        }
                        holder.characterCount.setText(String.valueOf(characterCountRemaining));
                        // The location is posted as a plain String, the same type row 3 posts for
                        // the description.
                        EventBus.getDefault().post(location);
                    }
                });

                holder.descriptionField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // The listener removes itself, so the metric is sent once per bind, on the
                        // first focus change, whether focus is gained or lost.
                        v.setOnFocusChangeListener(null);
                        trackAction("meetingLocationTextField", "meetingDetails");
                    }
                });
                break;
            case 3:
                holder.icon.setBackground(ContextCompat.getDrawable(inflater.getContext(), R.drawable.note));
                // Same scheme as row 2 but with a 150-character limit. The filter is applied
                // before setText, so a longer stored description is cut to 150.
                holder.descriptionField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
                holder.descriptionField.setText(description);
                int descriptionCount = CharacterCounter.countCharacters(description);
                // For example, 100 counted characters shows 50 remaining; a null description shows
                // "0".
                holder.characterCount.setText(description != null ? String.valueOf(150 - descriptionCount) : "0");
                holder.descriptionField.addTextChangedListener(holder.watcher = new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        description = s.toString();
                        int characterCountRemaining = 150 - CharacterCounter.countCharacters(description);
                        // 140 counted characters leaves 10 and switches to the error color.
                        if (characterCountRemaining <= 10) {
                            holder.characterCount.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.character_limit_error));
                        } else {
                            holder.characterCount.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.light_grey_text_color));
                        }
                        holder.characterCount.setText(String.valueOf(characterCountRemaining));
                        EventBus.getDefault().post(description);
                    }
                });

                holder.descriptionField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        view.setOnFocusChangeListener(null);
                        trackAction("meetingDescriptionTextField", "meetingDetails");
                    }
                });
                break;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bind-time position is safe to use here because the row count is fixed at 4
                // and rows never move.
                switch (position) {
                    case 0:
                        EventBus.getDefault().post(new Tagged(null, 3));
                        break;
                    case 1:
                        if (staffSelectable) {
                            EventBus.getDefault().post(new Tagged(null, 4));
                        }
                        break;
                }
            }
        });
    }

    private void trackAction(String identifier, String view) {
        MetricBuilder metricBuilder = MetricBuilder.forMetricAndIdentifier("action", identifier)
                .withProperty("View", (Object) view);
        metricBuilder.send();
    }

    @Override
    public int getItemCount() {
        // The form always has exactly these four rows, whatever the setters hold.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            // Position 3 shares type 2 with the location row, so the two rows can recycle each
            // other's holders. This is why bind removes the old watcher first.
            default:
                return 2;
        }
    }

    static class DetailsViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView detailText;
        EditText descriptionField;
        TextView nameText;
        TextView titleText;
        TextView characterCount;
        CircularPersonView avatar;
        /**
         * Holds the listener currently attached to descriptionField, so the next bind can detach
         * it.
         */
        TextWatcher watcher;

        public DetailsViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            avatar = (CircularPersonView) itemView.findViewById(R.id.user_image);
            detailText = (TextView) itemView.findViewById(R.id.detail_text);
            descriptionField = (EditText) itemView.findViewById(R.id.description);
            nameText = (TextView) itemView.findViewById(R.id.name);
            titleText = (TextView) itemView.findViewById(R.id.title);
            characterCount = (TextView) itemView.findViewById(R.id.character_count);
        }
    }
}
