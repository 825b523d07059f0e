/*
 * Binds a day's agenda rows to a RecyclerView in three shapes: date section headers, compact list
 * rows and cards. getItemViewType picks the shape for each row from the row's kind and the
 * useCardLayout flag. Each non-header row carries either a session Item or a Meeting2 bookmark,
 * and onBindViewHolder fills the matching views. Because holders are recycled between session and
 * meeting rows, each bind hides or shows views again. Tapping a row sends an analytics metric and
 * then opens the session or meeting details screen. The items list is shared by binding, view-type
 * lookup and the holders' click listeners, so setItems changes what all three read.
 */
package me.welretor.ui.agenda;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.CacheManager;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Item;
import me.welretor.model.Meeting;
import me.welretor.model.Meeting2;
import me.welretor.ui.meetings.MeetingDetailsFragment;
import me.welretor.ui.meetings.MeetingDetailsFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.ClassNames;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils2;
import me.welretor.util.HtmlUtils;
import me.welretor.util.Logger;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

public class AgendaAdapter extends RecyclerView.Adapter<AgendaAdapter.AgendaViewHolder> {

    /**
     * Constants
     */
    public final static String TAG = ClassNames.getClassName(AgendaAdapter.class);
    /**
     * Lazy and case-insensitive, so each match stops at the first closing bracket: in "a<IMG
     * src=x>b" only "<IMG src=x>" matches, and removing it leaves "ab".
     */
    private static final Pattern HTML_IMG_PATTERN = Pattern.compile("<img.*?>", Pattern.CASE_INSENSITIVE);

    /**
     * Class variables
     */
    private boolean hideLocation;
    /**
     * Handed to the bookmark button on every session bind; when null, each session row falls back
     * to the add_to_agenda and added_to_agenda resource icons.
     */
    private Drawable bookmarkDrawable;
    /**
     * Positions from binding, getItemViewType and the click listeners all index into this list.
     */
    protected List<AgendaItem> items;
    private Context context;
    /**
     * Applies to every non-header row at once, so one adapter never mixes card rows with list
     * rows.
     */
    protected boolean useCardLayout;
    /**
     * Sent as the View property of item-click metrics and passed to each bookmark button when its
     * holder is created.
     */
    private String viewLabel;

    /**
     * A null list clears the reference without notifying the view; getItemCount then reports zero
     * whenever asked.
     */
    public void setItems(List<AgendaItem> items) {
        this.items = items;
        if (items != null) {
            notifyDataSetChanged();
        }
    }

    public void setViewLabel(String viewLabel){
        this.viewLabel = viewLabel;
    }

    /**
     * hideLocation makes bindLocation hide the location line of every session row.
     */
    public AgendaAdapter(Context context, Drawable bookmarkDrawable, boolean useCardLayout, boolean hideLocation) {
        this.context = context;
        this.hideLocation = hideLocation;
        WelreTorApplication.getInstance().getConfiguration().inject(this);
        this.bookmarkDrawable = bookmarkDrawable;
        this.useCardLayout = useCardLayout;
    }

    /**
     * Inflates one layout per view type from getItemViewType: 0 list row, 1 card, 2 date header.
     * All three share AgendaViewHolder, so any field whose id is absent from that layout stays
     * null.
     */
    @Override
    public AgendaViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        switch (type) {
            case 0: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.agenda_list_item, viewGroup, false);
                return new AgendaViewHolder(view);
            }
            case 1: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.agenda_card_layout, viewGroup, false);
                return new AgendaViewHolder(view);
            }
            case 2: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.date_section_header_layouts, viewGroup, false);
                return new AgendaViewHolder(view);
            }
            default:
                return null;
        }
    }

    /**
     * Headers show only their title. Session rows take precedence over meeting rows when both are
     * present. Rows with neither are left as the holder last showed them.
     */
    @Override
    public void onBindViewHolder(AgendaViewHolder itemHolder, int position) {
        AgendaItem agendaItem = items.get(position);
        Item item = agendaItem.session;
        //Section Header
        if (itemHolder.getItemViewType() == 2) {
            itemHolder.dateText.setText(agendaItem.title);
        } else if (item != null) {
            // A list holder may last have shown a meeting, so the meeting-only views are hidden
            // before the session is bound.
            if (itemHolder.getItemViewType() == 0) {
                itemHolder.meetingHeader.setVisibility(View.GONE);
                itemHolder.meetingDescription.setVisibility(View.GONE);
                itemHolder.meetingStatus.setVisibility(View.GONE);
                itemHolder.meetingAction.setVisibility(View.GONE);
            }

            // Check waitlist entry in cache
            if (CacheManager.getInstance().isWaitlisted(item.getId())) {
                // Waitlist state comes from the shared cache by item id, so it is looked up again
                // on each bind.
                itemHolder.waitlistText.setVisibility(View.VISIBLE);
            } else {
                itemHolder.waitlistText.setVisibility(View.GONE);
            }

            //bookmark stuff
            itemHolder.bookmarkButton.bind(item, bookmarkDrawable);
            // With no drawable supplied, the button is given the two agenda resource icons after
            // binding.
            if (bookmarkDrawable == null) {
                itemHolder.bookmarkButton.setIcons(R.drawable.add_to_agenda, R.drawable.added_to_agenda);
            }
            itemHolder.bookmarkButton.setVisibility(View.VISIBLE);

            //title stuff
            itemHolder.titleText.setText(item.getName());
            itemHolder.titleText.setVisibility(View.VISIBLE);

            //side indicator stuff
            String[] colorHexes = StringUtils.split(item.getColors(), ",");
            Date toDate = item.getEndDate();
            Date fromDate = item.getStartDate();
            // Stripes from the previous binding are removed first. Each comma-separated color then
            // adds a full-width stripe of height 0 and weight 1, so the stripes split the height
            // equally: "#FF0000,#0000FF" gives two halves. A color that Color.parseColor rejects
            // throws, is logged and skipped, and the remaining stripes share the height.
            itemHolder.sideIndicator.removeAllViews();
            // StringUtils.split returns null for a null color string and an empty array for an
            // empty one; both leave the indicator empty.
            if (colorHexes != null && colorHexes.length > 0) {
                for (String colorHex : colorHexes) {
                    try {
                        View colorView = new View(context);
                        colorView.setBackgroundColor(Color.parseColor(colorHex));
                        LinearLayout.LayoutParams params =
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        0,
                                        1);
                        itemHolder.sideIndicator.addView(colorView, params);
                    } catch (Exception e) {
                        Logger.error(Logger.TAG, e.getMessage(), e);
                    }
                }
            }

            //time stuff

            boolean inFuture = false;
            String timeStr = null;
            // Both dates are needed; otherwise timeStr stays null and inFuture false, and the time
            // text is not set on this bind. inFuture tests the end date, so a session already
            // underway counts as future and shows a relative time string. A finished one shows its
            // full range in the time zone from the cloud config.
            if (toDate != null && fromDate != null) {
                inFuture = DateUtils2.isInFuture(toDate);
                if (!inFuture) {
                    itemHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.dark_text_color));
                    itemHolder.timeText.setTextColor(ContextCompat.getColor(context, R.color.light_gray_text_color));
                    timeStr = DateUtils2.formatDateRangeInZone(fromDate, toDate, CloudConfigFileManager.loadConfig(context).getTimeZone());
                    itemHolder.timeText.setText(timeStr);
                } else {
                    timeStr = DateUtils2.getRelativeTimeString(toDate);
                    itemHolder.timeText.setText(timeStr);
                    itemHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.feed_target_background_border));
                }
            }

            // Runs for every session row type; the booth pin color follows inFuture.
            bindLocation(itemHolder, item, inFuture);

            if (itemHolder.getItemViewType() == 1) {

                // The whole time row is hidden on cards when no time string was built, for example
                // when either date is missing.
                if(StringUtils.isNotBlank(timeStr)){

                    itemHolder.timeText.setTextColor(ContextCompat.getColor(context, R.color.light_gray_text_color));
                    itemHolder.timeLayout.setVisibility(View.VISIBLE);
                }else{
                    itemHolder.timeLayout.setVisibility(View.GONE);
                }

                //description stuff
                if (StringUtils.isNotEmpty(item.getDescription())) {
                    itemHolder.descriptionText.setVisibility(View.VISIBLE);
                    String description = item.getDescription();
                    // Image tags are removed before the HTML is converted, and only the plain text
                    // of the resulting span is shown, so no markup reaches the card.
                    description = HTML_IMG_PATTERN.matcher(description).replaceAll("");
                    Spanned htmlSpan = HtmlUtils.fromHtml(description);
                    description = htmlSpan.toString();
                    itemHolder.descriptionText.setText(description);
                } else {
                    itemHolder.descriptionText.setVisibility(View.GONE);
                }

                //microsession stuff
                if (agendaItem.sortRank != 0) {
                    // sortRank is used as the microsession count. Any non-zero value shows the See
                    // details button and a pluralized count; for example, 3 selects the plural
                    // form and fills it with 3.
                    itemHolder.seeDetailsButton.setVisibility(View.VISIBLE);
                    itemHolder.microsessionCountText.setVisibility(View.VISIBLE);
                    itemHolder.microsessionCountText.setText(this.context.getResources().getQuantityString(R.plurals.microSessions, agendaItem.sortRank, agendaItem.sortRank));
                } else {
                    itemHolder.seeDetailsButton.setVisibility(View.GONE);
                    itemHolder.microsessionCountText.setVisibility(View.GONE);
                }

                itemHolder.seeDetailsText.setTextColor(UiUtils.getActionBarColor(context));

            }
            else if(itemHolder.getItemViewType() == 0){
                // List rows show the time text in gray once the session has ended and in the
                // feed_target_background_border color otherwise; cards always use gray.
                if(!inFuture){
                    itemHolder.timeText.setTextColor(ContextCompat.getColor(context, R.color.light_gray_text_color));
                }else{
                    itemHolder.timeText.setTextColor(ContextCompat.getColor(context, R.color.feed_target_background_border));
                }

                //This will handle the location and nav icon
                bindLocation(itemHolder, item, inFuture);

                // Hidden when no time string was built, so a list row without both dates shows no
                // leftover time.
                if(StringUtils.isNotBlank(timeStr)){
                    itemHolder.timeText.setVisibility(View.VISIBLE);
                }
                else {
                    itemHolder.timeText.setVisibility(View.GONE);
                }
            }

        } else if (agendaItem.bookmark != null) {

            // Meeting bookmarks are not bound into card holders; such a row keeps its inflated or
            // previously bound content.
            if(itemHolder.getItemViewType() == 1){
                return;
            }
            Meeting2 meeting = agendaItem.bookmark;
            //hide things not needed
            itemHolder.waitlistText.setVisibility(View.GONE);
            // The session-only views are hidden because the same list holder may last have shown a
            // session row.
            itemHolder.bookmarkButton.setVisibility(View.GONE);
            itemHolder.titleText.setVisibility(View.GONE);

            //make visible things that were hidden
            itemHolder.meetingHeader.setVisibility(View.VISIBLE);
            // Made visible again because an earlier bind may have hidden them, for example a
            // meeting without a company.
            itemHolder.profilePic.setVisibility(View.VISIBLE);
            itemHolder.userName.setVisibility(View.VISIBLE);
            itemHolder.userCompany.setVisibility(View.VISIBLE);
            itemHolder.meetingDescription.setVisibility(View.VISIBLE);
            itemHolder.meetingStatus.setVisibility(View.VISIBLE);

            // The first member, when any exists, supplies both the displayed person (when the
            // current user made the request) and the invite status below.
            Meeting2.MeetingMember meetingRequester = null;
            if (meeting.getMembers() != null && !meeting.getMembers().isEmpty()) {
                meetingRequester = meeting.getMembers().get(0);
            }

            // When the signed-in user is the requester, the first member's name, picture and
            // company are shown. In every other case, including an empty member list, the
            // requester's own fields are shown. A blank company hides that line.
            if(AppPreferences.getUserId(this.context).equals(meeting.getRequesterId()) && meetingRequester != null) {
                String name = meetingRequester.getFirstName() + " " + meetingRequester.getLastName();
                itemHolder.profilePic.setPerson(meetingRequester.getImageUrl(), name);
                itemHolder.userName.setText(name);
                if (StringUtils.isNotEmpty(meetingRequester.getCompany())) {
                    itemHolder.userCompany.setText(meetingRequester.getCompany());
                } else {
                    itemHolder.userCompany.setVisibility(View.GONE);
                }
            } else {
                String name = meeting.getRequesterFirstName() + " " + meeting.getRequesterLastName();
                itemHolder.profilePic.setPerson(meeting.getRequesterImageUrl(), name);
                itemHolder.userName.setText(name);
                if (StringUtils.isNotEmpty(meeting.getRequesterCompany())) {
                    itemHolder.userCompany.setText(meeting.getRequesterCompany());
                } else {
                    itemHolder.userCompany.setVisibility(View.GONE);
                }
            }

            // Without a member, statusText stays null, which keeps the action hidden below, and
            // the status line keeps its earlier text.
            String statusText = null;
            if(meetingRequester != null){
                int status = meetingRequester.getInviteStatusId();
                statusText = MeetingDetailsFragment.getStatusText(context, meetingRequester.getMemberId(), status);
                String statusLabel = this.context.getResources().getString(R.string.meeting_status) + ": " + statusText;
                itemHolder.meetingStatus.setText(statusLabel);
            }

            // The action prompt appears only when the member's status text equals the
            // pending-status string, ignoring case.
            if (StringUtils.isNotEmpty(statusText) && StringUtils.equalsIgnoreCase(statusText, this.context.getString(R.string.your_pending_meeting_status))){
                itemHolder.meetingAction.setText(this.context.getResources().getString(R.string.meeting_action));
                itemHolder.meetingAction.setTextColor(UiUtils.getActionBarColor(this.context));
                itemHolder.meetingAction.setVisibility(View.VISIBLE);
            }else{
                itemHolder.meetingAction.setVisibility(View.GONE);
            }



            // Follows the same rule as sessions. The end time decides inFuture: a finished meeting
            // shows its full range in the config time zone, and an upcoming or ongoing one shows a
            // relative string. Without both times the text is left unset.
            String timeStatusText = null;
            Date endTime = meeting.getTimeRange().getEnd();
            Date startTime = meeting.getTimeRange().getStart();
            boolean inFuture = false;
            if (endTime != null && startTime != null) {
                inFuture = DateUtils2.isInFuture(endTime);
                if (!inFuture) {
                    timeStatusText = DateUtils2.formatDateRangeInZone(startTime, endTime, CloudConfigFileManager.loadConfig(this.context).getTimeZone());
                    itemHolder.timeText.setText(timeStatusText);
                } else {
                    timeStatusText = DateUtils2.getRelativeTimeString(endTime);
                    itemHolder.timeText.setText(timeStatusText);
                }
            }

            // statusText is reused here for the location label; the status line was already set
            // above. A blank location is hidden further down.
            if(StringUtils.isNotBlank(meeting.getLocation())) {
                itemHolder.locationText.setVisibility(View.VISIBLE);
                statusText = this.context.getResources().getString(R.string.location) + ": " + meeting.getLocation();
                itemHolder.locationText.setText(statusText);
            }


            // Colors follow the end time. Finished meetings use dark text with the action in the
            // action bar color; upcoming ones use the feed_target_background_border color
            // throughout.
            if(itemHolder.getItemViewType() == 0){
                // Colors based on status
                if(!inFuture){
                    itemHolder.timeText.setTextColor(ContextCompat.getColor(this.context, R.color.dark_text_color));
                    itemHolder.meetingDescription.setTextColor(ContextCompat.getColor(this.context, R.color.dark_text_color));
                    itemHolder.meetingStatus.setTextColor(ContextCompat.getColor(this.context, R.color.dark_text_color));
                    itemHolder.meetingAction.setTextColor(UiUtils.getActionBarColor(this.context));
                } else {
                    itemHolder.timeText.setTextColor(ContextCompat.getColor(this.context, R.color.feed_target_background_border));
                    itemHolder.meetingDescription.setTextColor(ContextCompat.getColor(this.context, R.color.feed_target_background_border));
                    itemHolder.meetingStatus.setTextColor(ContextCompat.getColor(this.context, R.color.feed_target_background_border));
                    itemHolder.meetingAction.setTextColor(ContextCompat.getColor(this.context, R.color.feed_target_background_border));
                }

                // Visibility is set in both directions because a recycled holder may have shown a
                // location before.
                if(StringUtils.isBlank(meeting.getLocation())) {
                    itemHolder.locationText.setVisibility(View.GONE);
                }else{
                    itemHolder.locationText.setVisibility(View.VISIBLE);
                }

                if(StringUtils.isNotBlank(timeStatusText)) {
                    itemHolder.timeText.setVisibility(View.VISIBLE);
                }else {
                    itemHolder.timeText.setVisibility(View.GONE);
                }

                // An empty description hides the line, which was made visible earlier in this
                // bind.
                if(StringUtils.isNotEmpty(meeting.getDescription())){
                    itemHolder.meetingDescription.setText(meeting.getDescription());
                } else {
                    itemHolder.meetingDescription.setVisibility(View.GONE);
                }

            }

        }
    }

    /**
     * kind 1 marks a date header (type 2). Every other row is a card (1) or a list row (0),
     * depending only on useCardLayout.
     */
    @Override
    public int getItemViewType(int position) {
        AgendaItem agendaItem = items.get(position);
        //Title
        if (agendaItem.kind == 1) {
            return 2;
        } else if(useCardLayout){
            return 1;
        }
        else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    /**
     * A location name wins over a booth identifier. A named location shows with no icon. A booth
     * shows with a map pin tinted like its text: the feed_target_background_border color while the
     * session has not ended, light gray after. With neither, or with hideLocation set, the line is
     * hidden.
     */
    private void bindLocation(AgendaViewHolder itemHolder, Item item, boolean inFuture){
        if(hideLocation) {
            itemHolder.locationText.setVisibility(View.GONE);
            return;
        }

        if (StringUtils.isNotBlank(item.getLocation())) {
            itemHolder.locationText.setVisibility(View.VISIBLE);
            itemHolder.locationText.setText(item.getLocation());
            // Clears any pin left by a booth row bound earlier into this holder.
            itemHolder.locationText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        } else if (StringUtils.isNotBlank(item.getBoothIdentifier())) {
            itemHolder.locationText.setVisibility(View.VISIBLE);
            itemHolder.locationText.setText(item.getBoothIdentifier());
            if(inFuture) {
                itemHolder.locationText.setTextColor(ContextCompat.getColor(context, R.color.feed_target_background_border));
                itemHolder.locationText.setCompoundDrawablesWithIntrinsicBounds(UiUtils.getTintedDrawable(R.drawable.ic_maps_place, context, ContextCompat.getColor(context, R.color.feed_target_background_border)), null, null, null);
            } else {
                itemHolder.locationText.setTextColor(ContextCompat.getColor(context, R.color.light_gray_text_color));
                itemHolder.locationText.setCompoundDrawablesWithIntrinsicBounds(UiUtils.getTintedDrawable(R.drawable.ic_maps_place, context, ContextCompat.getColor(context, R.color.light_gray_text_color)), null, null, null);
            }
        } else {
            itemHolder.locationText.setVisibility(View.GONE);
        }
    }

    /**
     * Sessions open the item details screen by id. Meeting bookmarks are converted to a Meeting
     * and opened as a request. In both cases the metric is sent before the activity starts, and
     * rows with neither do nothing.
     */
    private void openDetails(AgendaItem listItem, Context context) {
        if (listItem.session != null) {
            //First check if this item is a session
            Intent intent = ItemDetailsFragmentActivity.newIntent(listItem.session.getId(), context);
            trackItemClick(listItem.session);
            context.startActivity(intent);
        } else if (listItem.bookmark != null) {
            trackMeetingClick(listItem.bookmark);
            Meeting meeting = Meeting.fromRequest(listItem.bookmark);
            Intent intent = MeetingDetailsFragmentActivity.createRequestIntent(this.context, meeting, true);
            this.context.startActivity(intent);
        }
    }

    /**
     * A meeting id that is not an integer is logged and sent as 0. The status comes from the first
     * member, as in the bound row, and is null when there are no members.
     */
    private void trackMeetingClick(Meeting2 meeting) {
        int meetingId = 0;
        try {
            meetingId = Integer.parseInt(meeting.getMeetingId());
        } catch (NumberFormatException nfe) {
            Logger.error(TAG, "Problems parsing " + meeting.getMeetingId());
        }
        String statusText = null;
        if (meeting.getMembers() != null && !meeting.getMembers().isEmpty()) {
            Meeting2.MeetingMember member = meeting.getMembers().get(0);
            int status = member.getInviteStatusId();
            statusText = MeetingDetailsFragment.getStatusText(this.context, member.getMemberId(), status);
        }
        MetricBuilder.forMetricAndIdentifier("action", "meetingDetailsSetButton")
                .withProperty("View", (Object) "agenda")
                .withProperty("MeetingId", meetingId)
                .withProperty("MeetingStatus", (Object) statusText)
                .send();
    }

    /**
     * Nothing is sent while viewLabel is empty. AlgorithmId is added only when it is not -1, and
     * HeaderId only when non-empty. For example, an item with algorithm id 7 and no header id
     * sends ItemId, View and AlgorithmId.
     */
    private void trackItemClick(Item item) {
        if(StringUtils.isNotEmpty(viewLabel)){
            MetricBuilder metricBuilder = MetricBuilder
                    .create()
                    .withMetricType("action")
                    .withIdentifier("itemButton")
                    .withProperty("ItemId", (Object) item.getId())
                    .withProperty("View", (Object) viewLabel);

            if (item.getAlgorithmId() != -1) {
                metricBuilder.withProperty("AlgorithmId", item.getAlgorithmId());
            }

            if(StringUtils.isNotEmpty(item.getHeaderId())){
                metricBuilder.withProperty("HeaderId", (Object) item.getHeaderId());
            }

            metricBuilder.send();
        }
    }

    /**
     * One holder type serves all three layouts. findViewById returns null for ids a layout lacks,
     * so each field can be used only for the view types whose layout contains it.
     */
    public class AgendaViewHolder extends RecyclerView.ViewHolder {

        TextView waitlistText;
        TextView titleText;
        TextView timeText;
        TextView locationText;
        BookmarkButton bookmarkButton;
        LinearLayout sideIndicator;
        TextView descriptionText;
        TextView microsessionCountText;
        TextView seeDetailsText;
        TextView dateText;
        TextView seeDetailsButton;
        CircularPersonView profilePic;
        TextView userName;
        TextView userCompany;
        TextView meetingDescription;
        TextView meetingStatus;
        TextView meetingAction;
        View meetingHeader;
        View timeLayout;

        public AgendaViewHolder(View itemView) {
            super(itemView);
            this.waitlistText = (TextView) itemView.findViewById(R.id.agenda_list_item_waitlist_text);
            this.titleText = (TextView) itemView.findViewById(R.id.agenda_list_item_title_text);
            this.timeText = (TextView) itemView.findViewById(R.id.agenda_list_item_time_text);
            this.locationText = (TextView) itemView.findViewById(R.id.agenda_list_item_location_text);
            this.bookmarkButton = (BookmarkButton) itemView.findViewById(R.id.agenda_list_bookmark_button);
            // The null check covers layouts without the button. viewLabel is passed here once, at
            // holder creation, so later setViewLabel calls do not reach buttons that already
            // exist.
            if(this.bookmarkButton != null){
                this.bookmarkButton.setViewTrackerConstant(viewLabel);
            }
            this.sideIndicator = (LinearLayout) itemView.findViewById(R.id.agenda_list_item_side_indicator);
            this.descriptionText = (TextView) itemView.findViewById(R.id.description_text_view);
            this.microsessionCountText = (TextView) itemView.findViewById(R.id.microsession_count_text_view);
            this.seeDetailsText = (TextView) itemView.findViewById(R.id.see_details_text_view);
            this.timeLayout = itemView.findViewById(R.id.agenda_time_linear_layout);

            //Click listener to go to detailed view
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns -1 (NO_POSITION) when the holder has no current
                    // position, and the list may have changed since binding, so out-of-range
                    // positions are ignored.
                    int position = AgendaViewHolder.this.getAdapterPosition();
                    if (position >= 0 && position < items.size()) {
                        AgendaItem listItem = items.get(position);
                        openDetails(listItem, context);
                    }
                }
            });

            //Date Header
            this.dateText = (TextView) itemView.findViewById(R.id.date_text);
            // Looks up the same id as seeDetailsText, so both fields refer to one view.
            this.seeDetailsButton = (TextView) itemView.findViewById(R.id.see_details_text_view);

            // Meeting view
            this.profilePic = (CircularPersonView) itemView.findViewById(R.id.meeting_user_profile_pic);
            this.userName = (TextView) itemView.findViewById(R.id.meeting_user_name);
            this.userCompany = (TextView) itemView.findViewById(R.id.meeting_user_company);
            this.meetingDescription = (TextView) itemView.findViewById(R.id.meeting_description);
            this.meetingStatus = (TextView) itemView.findViewById(R.id.meeting_status);
            this.meetingAction = (TextView) itemView.findViewById(R.id.meeting_action);
            this.meetingHeader = (View)itemView.findViewById(R.id.meeting_header);
        }
    }


}
