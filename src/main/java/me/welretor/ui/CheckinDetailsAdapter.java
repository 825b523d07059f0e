/*
 * Adapts a checkin's comments into list rows, with row 0 drawn as a header that shows the checkin
 * itself. The constructor builds a private items list: a blank placeholder at index 0, then a
 * synthetic comment at index 1 if the checkin has image notes, then the checkin's comments. The
 * add, remove, lookup and count overrides all use this list rather than the one given to the
 * superclass, and getView reads it as well. Taps on a row's name or body go to the listener, which
 * reads the user id or comment stored as the view's tag.
 */
package me.welretor.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.CheckinComment;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.ActivityFeedList;
import me.welretor.util.ClickableLinkMovementMethod;
import me.welretor.util.DateUtils2;
import me.welretor.views.CircularPersonView;
import me.welretor.views.SyncStatusView;
import me.welretor.views.activityfeed.CheckinInfoHeaderView;

public class CheckinDetailsAdapter extends ArrayAdapter<CheckinComment> {

	/**
	 * onItemClick2 receives the comment set as the body text's tag, and onUserClick receives the
	 * user id set as the name text's tag.
	 */
	interface CheckinItemListener {
		void onItemClick2(CheckinComment item);
		void onUserClick(String userId);
	}

	private LayoutInflater inflater;
	/**
	 * Backing list for every row; index 0 is always the placeholder that stands for the header
	 * row.
	 */
	private List<CheckinComment> items;
	private Context context;
	private CheckinItemListener listener;
	private String eventId;
	protected int linkColor;
	private CheckinInfoHeaderView headerView;
	private Activity2 checkinDetails;

	public CheckinDetailsAdapter(Context context, Activity2 checkinDetails, String eventId, CheckinItemListener listener) {
		// The superclass gets the raw comments list, but every count and lookup is overridden to
		// read items, so that list is not used for rows.
		super(context, 0, checkinDetails.getComments());
		this.context = context;
		this.items = new ArrayList<CheckinComment>();
		this.eventId = eventId;
		this.listener = listener;

		// With null comments the list holds only the placeholder and, if there are image notes,
		// the synthetic note.
		if (checkinDetails.getComments() != null) {
			items.addAll(checkinDetails.getComments());
		}

		//Need a comment to the top to offset list
		items.add( 0, new CheckinComment());

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.checkinDetails = checkinDetails;

		linkColor = UiUtils.getActionBarColor(this.context);

		// Inserted at 1, so it sits after the header slot but before the real comments: two
		// comments give [placeholder, note, c1, c2] and a count of 4.
		if(checkinDetails.hasImageNotes()) {
			CheckinComment imageNoteComment = new CheckinComment( );
			imageNoteComment.setUser(checkinDetails.getSource());
			imageNoteComment.setMetadataTags(checkinDetails.getMetadataTags());
			imageNoteComment.setComments(checkinDetails.getNotes());
			items.add(1, imageNoteComment);
		}
	}

	@Override
	public void add(CheckinComment item) {
		addItem(item);
	}

	@Override
	public CheckinComment getItem(int position) {
		return getItemAt(position);
	}
	
	@Override
	public int getPosition(CheckinComment item) {
		return indexOfItem(item);
	}
	
	@Override
	public void remove(CheckinComment item) {
		removeItem(item);
	}
	
	public void addItem(CheckinComment item) {
		items.add(item);
	}

	public void removeItem(CheckinComment item) {
		// Only the first entry with a matching id is removed; no match leaves the list unchanged.
		int index = indexOfItem(item);
		if (index != -1)
			items.remove(index);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public CheckinComment getItemAt(int position) {
		return items.get(position);
	}

	/**
	 * Returns the first index whose id matches via StringUtils.equals, or -1 if none does. The placeholder at
	 * index 0 is included in the scan.
	 */
	public int indexOfItem(CheckinComment item) {
		for (int i = 0; i < items.size(); i++)
			if (StringUtils.equals(item.getId(), (items.get(i).getId())))
				return i;

		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Position 0 is always the header; it is inflated anew on each call, ignores convertView,
		// and overwrites headerView with the latest instance.
		if (position == 0) {
			// use the header view
			convertView = inflater.inflate(R.layout.checkin_details_list_header, null);

			headerView = (CheckinInfoHeaderView) convertView.findViewById(R.id.checkin_info_header);

			// load the info for the checkin
			headerView.bindActivityDetails(checkinDetails, true, eventId, false);

		} else {

			CheckinComment item = items.get(position);
			// Comment rows are also inflated on each call instead of reusing convertView.
			if (item != null) {
				// set item
				convertView = inflater.inflate(R.layout.checkin_details_list_item, null);
				bindItemView(convertView, item);
			}

		}
		return convertView;
	}

	private void bindItemView(View itemView, CheckinComment item) {
		CircularPersonView userFacePile = itemView.findViewById(R.id.activity_info_userImg);
		TextView dateText = itemView.findViewById(R.id.activity_info_timestamp);
		TextView nameText = itemView.findViewById(R.id.activity_info_user_name_txt);
		TextView bodyText = itemView.findViewById(R.id.activity_info_subtitle);
		SyncStatusView syncStatus = itemView.findViewById(R.id.comment_error);

		userFacePile.bind(item.getUser(), 1, eventId);

		// A comment with no updated time gets a blank timestamp.
		if (item.getUpdated() == null) {
			dateText.setText("");
		} else {
			dateText.setText(DateUtils2.getShortTimeAgo(item.getUpdated()));
		}

		syncStatus.setSyncState(item.getDefaultEntity());
		nameText.setText(item.getUser().getDisplayName());
		// The user id is stored on the view so the shared userClickListener can read it back
		// without a position.
		nameText.setTag(item.getUser().getId());
		nameText.setOnClickListener(userClickListener);
		SpannableString spannable = new SpannableString(item.getComments());

		// Spans for the comment's metadata tags are laid over the comment text and colored with
		// the action bar color, the same source that linkColor was read from in the constructor.
		ActivityFeedList list = new ActivityFeedList(item.getMetadataTags());
		Spannable spannable2 = list.applyAllSpans(context, spannable, UiUtils.getActionBarColor(context));
		bodyText.setText(spannable2);

		bodyText.setLinkTextColor(linkColor);
		bodyText.setMovementMethod(ClickableLinkMovementMethod.getInstance());
		bodyText.setOnClickListener(itemClickListener);
		// The bound comment rides on the view as its tag, and itemClickListener casts it back.
		bodyText.setTag(item);
	}

	/**
	 * Shared by all rows; with a null listener, taps do nothing.
	 */
	private View.OnClickListener itemClickListener = v -> {
		if (listener != null) {
			listener.onItemClick2((CheckinComment) v.getTag());
		}
	};

	private View.OnClickListener userClickListener = v -> {
		if (listener != null) {
			listener.onUserClick((String) v.getTag());
		}
	};
}
