/*
 * Shows one lead, read from the lead table through a cursor loader keyed by an id and an id type
 * taken from the fragment arguments. When the loader delivers a row, it becomes the shared lead
 * field. refreshLeadViews draws that field into the bound views, and the note, qualification and
 * profile handlers later read or change it. Notes can be edited only by the lead's owner, through
 * a dialog whose callback redraws the views. Qualification taps change the lead in memory, mark it
 * unsynced and hand it to a sync task. The note and qualification paths check for a null lead,
 * since taps can arrive before the first load finishes.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.apache.commons.lang3.StringUtils;

import me.welretor.AppPreferences;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.DatabaseContracts;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Lead;
import me.welretor.model.LeadUser;
import me.welretor.model.UserProfile;
import me.welretor.ui.dialog.LeadNoteDialogFragment;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.offline.LeadSyncTask;
import me.welretor.views.CircularPersonView;
import me.welretor.views.ColoredButton;
import me.welretor.views.RoundedButton;

public class LeadDetailsFragment extends BaseListFragment implements LoaderCallbacks<Cursor> {
	/**
	 * Row key for the loader; together with idType it picks which table URI is queried in leadUri.
	 */
	private String leadId;
	/**
	 * 0 selects the permanent id URI and 1 the temporary one; any other value makes leadUri return
	 * null.
	 */
	private int idType;
	/**
	 * Kept from onAttach for toasts, preferences and starting activities, and cast to
	 * FragmentActivity to reach the dialog's fragment manager.
	 */
	private Context context;
	/**
	 * Null until onLoadFinished sees a row and replaced on each reload; the note callback and the
	 * qualification taps change it in place.
	 */
	private Lead lead;
	/**
	 * Read from the action bar colour in onAttach, which runs before onCreateView uses it for the
	 * add-note button.
	 */
	private int accentColor;
	@BindView(R.id.activity_info_userImg) CircularPersonView mUserImg;
	@BindView(R.id.user_name) TextView mUserName;
	@BindView(R.id.user_position) TextView mUserPosition;
	@BindView(R.id.user_company) TextView mUserCompany;
	@BindView(R.id.syncing_image_view) ImageView mSyncingImageView;
	@BindView(R.id.card_view) CardView mCardView;
	@BindView(R.id.note_textview) TextView mNoteTextView;
	@BindView(R.id.lead_details_header_layout) RelativeLayout mDetailsHeader;
	@BindView(R.id.lead_details_add_note_button) ColoredButton mAddNote;
	@BindView(R.id.lead_qualification_bad_button) RoundedButton mQualBadButton;
	@BindView(R.id.lead_qualification_neutral_button) RoundedButton mQualNeutralButton;
	@BindView(R.id.lead_qualification_good_button) RoundedButton mQualGoodButton;
	@BindView(R.id.lead_qualification_label) TextView mQualLabel;
	@BindView(R.id.lead_notes_label) TextView mNotesLabel;

	/**
	 * Codes stored in the lead's qualification values. Each ordinal equals its code, which lets
	 * refreshLeadViews map a stored code back with values()[code].
	 */
	public enum LeadQualification {
		NONE(0),
		BAD(1),
		NEUTRAL(2),
		GOOD(3);

		private int code;

		LeadQualification(int code) {
			this.code = code;
		}
	}

	/**
	 * The notes flag is cleared after its first use in onLoadFinished, so the dialog opens at most
	 * once per fragment.
	 */
	public static LeadDetailsFragment newInstance(String leadId, int idType, boolean showNotesDialog){
		LeadDetailsFragment f = new LeadDetailsFragment();
		Bundle args = new Bundle();
		args.putString("leadId", leadId);
		args.putInt("idType", idType);
		args.putBoolean("arg_show_notes_dialog", showNotesDialog);
		f.setArguments(args);
		return f;
	}

	/**
	 * UserId is added when the lead user is valid, and UniqueId when it has a non-blank
	 * identifier. The raw scanned data is added only when the lead lacks either of these. Example:
	 * a valid user with identifier "A1" yields UserId and UniqueId but no ScannedData. Returns the
	 * same builder so callers can chain send().
	 */
	public static MetricBuilder addLeadAnalytics(MetricBuilder metric, Lead lead) {
		if (lead.hasValidLeadUser()){
			metric.withProperty("UserId", lead.getLeadUser().getId());
		}
		if(lead.getLeadUser() !=null && StringUtils.isNotBlank(lead.getLeadUser().getIdentifier())){
			metric.withProperty("UniqueId", lead.getLeadUser().getIdentifier());
		}

		if(lead.getLeadUser() == null || !lead.hasValidLeadUser() || StringUtils.isBlank(lead.getLeadUser().getIdentifier()) ){
			if(lead.hasScannedData()){
				metric.withProperty("ScannedData", lead.getScannedData());
			}
		}
		return metric;
	}

	/**
	 * False when the lead has no user or no user id; otherwise the ids are compared with
	 * null-tolerant equality.
	 */
	public boolean isLeadOwnedBy(Lead lead, String userId) {
		return (lead.getUser() !=null && lead.getUser().getId()!=null && StringUtils.equals(lead.getUser().getId(), userId));
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		accentColor = UiUtils.getActionBarColor(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments leave nothing to load, so the host activity is closed with a message.
		if(getArguments()==null || !getArguments().containsKey("leadId") || !getArguments().containsKey("idType")){
			Toast.makeText(context, context.getString(R.string.no_lead_provided), Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}else{
			this.leadId = getArguments().getString("leadId");
			this.idType = getArguments().getInt("idType");
			if(leadId == null){
				Toast.makeText(context, context.getString(R.string.no_lead_provided), Toast.LENGTH_SHORT).show();
				getActivity().finish();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitleResource(R.string.scanned_lead);
		// 1001 is the only id onCreateLoader answers; initLoader reuses an existing loader with
		// that id instead of starting a new query.
		LoaderManager.getInstance(this).initLoader(1001, null, this);
	}

	@Override
	public void onListItemClick(AbsListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lead_details, container, false);
		ButterKnife.bind(this, view);
		// The button and the note card both route to addNote.
		mAddNote.setUp(context.getString(R.string.add_note), accentColor, this::onAddNoteClick);
		mCardView.setOnClickListener(this::onUserCardClick);
		mNotesLabel.setText(getResources().getString(R.string.lead_notes_label));
		bindQualButtons();
		return view;
	}

	private void onAddNoteClick(View view) {
		addNote();
	}

	private void onUserCardClick(View view) {
		addNote();
	}

	/**
	 * The ownership check happens inside showNoteDialog. The tap metric needs the lead, so it is
	 * skipped before the first load.
	 */
	private void addNote() {
		showNoteDialog();
		if (lead != null) {
			trackNoteTap();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader=null;
		if(id == 1001) {
			// Sorted newest scan first; only the first row is used in onLoadFinished.
			CursorLoader cursorLoader = new CursorLoader(getActivity(), leadUri(leadId, idType), ListQueries.LeadColumns.leadColumns, null, null, "lead_scanned_at DESC ");
			loader = cursorLoader;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// An empty or null cursor leaves the previous lead and views as they were.
		if(data!=null && data.moveToFirst()){
			lead = new Lead(data);
			refreshLeadViews();
			trackViewLead();

			// Clearing the argument keeps later reloads from reopening the dialog.
			if (getArguments().getBoolean("arg_show_notes_dialog", false)) {
				getArguments().putBoolean("arg_show_notes_dialog", false);
				addNote();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	private Uri leadUri(String leadId, int idType) {
		Uri retval = null;

		if (idType == 0){
			retval = DatabaseContracts.LeadTable.getUriForId(leadId);
		} else if (idType == 1) {
			retval = DatabaseContracts.LeadTable.getTempUri(leadId);
		}
		return retval;
	}

	/**
	 * Refuses with a toast unless the loaded lead belongs to the user id stored in preferences.
	 */
	private void showNoteDialog(){
		if(lead == null || !isLeadOwnedBy(lead, AppPreferences.getUserId(context))){
			Toast.makeText(context, context.getString(R.string.you_can_only_add_notes_to_your_own_leads), Toast.LENGTH_SHORT).show();
			return;
		}
		FragmentManager fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
		LeadNoteDialogFragment editNameDialog = LeadNoteDialogFragment.newInstance(lead);
		editNameDialog.setNoteListener(new LeadNoteDialogFragment.NoteSubmitListener() {
			@Override
			public void onNoteSubmitted(String note) {
				// An empty submission keeps the current note, so this path cannot clear a note.
				if(StringUtils.isNotEmpty(note)) {
					lead.setNotes(note);
					refreshLeadViews();
				}
			}
		});
		editNameDialog.show(fragmentManager, "NoteDialogFragment");
	}

	/**
	 * Identified leads show the person; others show the scanned placeholder. A single stored
	 * qualification code is mapped back to its enum. An array of any other length leaves the
	 * buttons as they were. Example: values {3} highlights GOOD.
	 */
	private void refreshLeadViews() {
		if(lead.hasValidLeadUser()){
			bindUser(lead.getLeadUser());
		}else{
			showScannedState(lead);
		}
		if(StringUtils.isNotEmpty(lead.getNotes())){
			showNoteText();
		}else{
			showAddNoteButton();
			showScanStatus(lead);
		}

		if(lead.getQualificationValues()!=null && lead.getQualificationValues().length==1
				&& lead.getQualificationValues()[0]< LeadQualification.values().length) {
			updateQualButtons(LeadQualification.values()[lead.getQualificationValues()[0]]);
		}
	}

	private void showNoteText() {
		mCardView.setVisibility(View.VISIBLE);
		mNoteTextView.setText(lead.getNotes());
		mAddNote.setText(getString(R.string.edit_note));
	}

	private void showAddNoteButton(){
		mAddNote.setText(getString(R.string.add_note));
	}

	private void showScanStatus(Lead thisLead) {
		String scanStatusLabel;
		if(isLeadOwnedBy(thisLead, AppPreferences.getUserId(context))){
			scanStatusLabel = getString(R.string.once_you_add_a_lead_it_will_show_up_here);
		} else {
			scanStatusLabel = getString(R.string.someone_else_scanned_this_lead);
		}
	}

	/**
	 * The syncing icon is hidden because the lead is identified. A blank title hides the position
	 * line rather than showing it empty. A header click opens this user's profile.
	 */
	private void bindUser(LeadUser user){
		String name =  user.getFirstName() + " " + user.getLastName();
		UserProfile userProfile = UserProfile.create(user.getId(), user.getFirstName(), user.getLastName(), user.getImageUrl(), null);
		mUserImg.setUser(userProfile, 1, getScreenName());
		mUserImg.setCustomMetric(buildPicAnalytics());
		mUserName.setText(name);

		if (StringUtils.isNotBlank(user.getTitle())) {
			mUserPosition.setText(user.getTitle());
		} else {
			mUserPosition.setVisibility(View.GONE);
		}

		mUserCompany.setText(user.getCompany());
		mSyncingImageView.setVisibility(View.GONE);
		mDetailsHeader.setOnClickListener((v) -> openUserProfile(user, v));
	}

	private void openUserProfile(LeadUser user, View v) {
		trackProfileTap();

		Intent i = ProfileDisplayFragmentActivity.newIntent(user.getId(), context);
		context.startActivity(i);
	}

	/**
	 * At most one button gets the highlighted background; NONE resets all three to the default.
	 */
	private void updateQualButtons(LeadQualification qual) {
		switch(qual) {
			case BAD:
				mQualBadButton.applyBackground();
				mQualNeutralButton.applyDefaultBackground();
				mQualGoodButton.applyDefaultBackground();
				break;
			case NEUTRAL:
				mQualBadButton.applyDefaultBackground();
				mQualGoodButton.applyDefaultBackground();
				mQualNeutralButton.applyBackground();
				break;
			case GOOD:
				mQualGoodButton.applyBackground();
				mQualNeutralButton.applyDefaultBackground();
				mQualBadButton.applyDefaultBackground();
				break;
			default:
				mQualGoodButton.applyDefaultBackground();
				mQualNeutralButton.applyDefaultBackground();
				mQualBadButton.applyDefaultBackground();
		}
	}

	/**
	 * Replaces any previous qualification with a one-element array holding the code, so GOOD
	 * stores {3]. The lead is marked unsynced before it goes to the sync task.
	 */
	private void saveQualification(LeadQualification qual) {
		if(this.lead == null)
			return;

		int[] qualifications = new int[1];
		qualifications[0] = qual.code;

		this.lead.setQualificationValues(qualifications);
		this.lead.setSynced(false);

		new LeadSyncTask(getActivity().getApplication(), LeadSyncTask.Operation.UPDATE).execute(this.lead);
	}

	private void bindQualButtons() {
		mQualBadButton.setText(getResources().getString(R.string.lead_qualification_bad));
		mQualGoodButton.setText(getResources().getString(R.string.lead_qualification_good));
		mQualNeutralButton.setText(getResources().getString(R.string.lead_qualification_neutral));
		mQualLabel.setText(getResources().getString(R.string.lead_qualification_label));

		mQualBadButton.setOnButtonClickListener(this::onBadClick);
		mQualGoodButton.setOnButtonClickListener(this::onGoodClick);
		mQualNeutralButton.setOnButtonClickListener(this::onNeutralClick);
	}

	/**
	 * The value is saved first, then the buttons are redrawn. Before the lead loads, the save is
	 * skipped but the button still highlights.
	 */
	private void onBadClick(View view) {
		saveQualification(LeadQualification.BAD);
		updateQualButtons(LeadQualification.BAD);
	}

	private void onGoodClick(View view) {
		saveQualification(LeadQualification.GOOD);
		updateQualButtons(LeadQualification.GOOD);
	}

	private void onNeutralClick(View view) {
		saveQualification(LeadQualification.NEUTRAL);
		updateQualButtons(LeadQualification.NEUTRAL);
	}

	/**
	 * Grey placeholder for a lead without a valid user: the scanned data, if any, replaces the
	 * position, the company is hidden and the sync icon is shown.
	 */
	private void showScannedState(Lead lead) {
		mUserName.setText(getString(R.string.scanned_lead));
		mUserName.setTextColor(ContextCompat.getColor(getContext(), R.color.scanned_lead_gray_color));
		mSyncingImageView.setVisibility(View.VISIBLE);
		if(lead.hasScannedData()){
			mUserPosition.setText(lead.getScannedData());
			mUserPosition.setTextColor(ContextCompat.getColor(getContext(), R.color.scanned_lead_gray_color));
		}
		mUserCompany.setVisibility(View.GONE);
	}

	private void trackViewLead(){
		MetricBuilder metric = MetricBuilder.create().withMetricType("view").withIdentifier(getScreenName());
		addLeadAnalytics(metric, lead).send();
	}
	/**
	 * Handed to the profile image view rather than sent here.
	 */
	private MetricBuilder buildPicAnalytics(){
		MetricBuilder metric = MetricBuilder.create().withMetricType("action").withIdentifier("leadProfilePicButton");
		addLeadAnalytics(metric, lead);
		metric.withProperty("View", getScreenName());
		return metric;
	}
	private void trackProfileTap(){
		MetricBuilder metric = MetricBuilder.create().withMetricType("action").withIdentifier("leadProfileButton");
		addLeadAnalytics(metric, lead);
		metric.withProperty("View", getScreenName());
		metric.send();
	}
	private void trackNoteTap(){
		MetricBuilder metric = MetricBuilder.create().withMetricType("action");
		if (lead.hasNotes()) {
			metric.withIdentifier("addLeadNoteButton");
		} else {
			metric.withIdentifier("editlLeadNotebButton");
		}
		metric.withProperty("View", getScreenName());
		addLeadAnalytics(metric, lead).send();
	}
	@Override
	public String getScreenName() {
		return "leadTimeline";
	}
	@Override
	protected void sendViewAnalytics() {
	}
}
