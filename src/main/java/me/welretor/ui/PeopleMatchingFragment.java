/*
 * Lists user groups from the group content provider and lets the user pick up to a configured
 * number of them, then submits the chosen group ids. The picks live in one map keyed by cursor
 * position, which row binding, click handling, checkbox drawing and saved state all share. The
 * continue button slides in once the map reaches the limit. On a fresh start, groups already saved
 * in preferences are checked automatically as their rows are bound. After a successful submit the
 * groups from the returned profile are stored in preferences, and the screen either finishes its
 * activity during onboarding or is replaced by an attendee list.
 */
package me.welretor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ProgressDialogListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.db.provider.GroupTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserGroup;
import me.welretor.model.UserProfile;
import me.welretor.ui.itemlists.AbstractCursorListFragment;
import me.welretor.ui.itemlists.AttendeeListFragment;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.HtmlUtils;
import me.welretor.views.ColoredButton;

public class PeopleMatchingFragment extends AbstractCursorListFragment implements ListQueries.GroupAppColumns {
	/**
	 * Created up front and shown in place of this fragment after a successful submit outside
	 * onboarding.
	 */
	private androidx.fragment.app.Fragment itemsFragment;
    private ColoredButton continueButton;
    /**
     * Turned off once autoCheckedCount reaches maxTags, so no further preselected rows are checked
     * after that.
     */
    private boolean allowAutoCheck = true;
    private int autoCheckedCount = 0;

    @SuppressLint("UseSparseArrays")
	private HashMap<Integer, UserGroup> selectedGroups = new HashMap<Integer, UserGroup>();    
    /**
     * Holds ids as strings, compared against the integer group id of each bound row. Each id is
     * removed once it has been applied.
     */
    private List<String> preselectedGroupIds = new ArrayList<String>();
    /**
     * Read once from an integer resource when the class loads. It serves as both the selection
     * limit and the number shown in the header text.
     */
    private static final int maxTags = WelreTorApplication.getInstance().getResources().getInteger(R.integer.number_of_tags_for_people_matching);
    /**
     * Set to the hosting activity in onCreate. onCreateView and the submit dialog rely on it, so
     * it must be set before either runs.
     */
    private Context context;

    public PeopleMatchingFragment() {
        super();
        itemsFragment = new AttendeeListFragment();
    }

    public static PeopleMatchingFragment newInstance(boolean onboarding) {
        Bundle args = new Bundle();
        args.putBoolean("isOnboarding", onboarding);

        PeopleMatchingFragment fragment = new PeopleMatchingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = super.onCreateView(inflater, container, savedInstanceState);
        continueButton = (ColoredButton) v.findViewById(R.id.people_matching_continue_button);

        continueButton.configure(getResources().getString(R.string.continue_text), UiUtils.getActionBarColor(context),
	         				new View.OnClickListener() {
	                    	@Override
	                        public void onClick(View v) {
	                			// Ids are taken in the HashMap's iteration order, which need not
	                			// match the on-screen row order.
	                			List<UserGroup> userInterests = new ArrayList(selectedGroups.values());
	                			List<String> userGroupIds = new ArrayList<String>();
	                			for(UserGroup userInterest : userInterests){
	                				userGroupIds.add(userInterest.getId());
	                			}

	                			submitInterests(userGroupIds);
	                        }
	                    });

        return v;
    }

    @Override
    public void onListViewReady( ListView listView) {
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup header = (ViewGroup) li.inflate(R.layout.people_matching_listview_header, null);
        TextView headerText = header.findViewById(R.id.people_matching_header_text);
        headerText.setText(HtmlUtils.fromHtml(String.format(getString(R.string.choose_2_tags), maxTags)));
        // Adding a header that cannot be selected shifts every list position by one, and
        // handleItemClick subtracts that shift.
        listView.addHeaderView(header, null, false);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        if(savedInstanceState != null) {
            if (savedInstanceState.containsKey("checkedGroups")) {
                selectedGroups = ( HashMap<Integer, UserGroup>) savedInstanceState.get("checkedGroups");
            }
        }
        // Preferences are read only without saved state, so a restored selection is not mixed with
        // stored groups.
        if(savedInstanceState == null && AppPreferences.isGroupSelected(getActivity())) {
            preselectedGroupIds.addAll(AppPreferences.getSelectedGroups(context));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.Network));
        final ListView listView = (ListView) getListView();
        listView.setCacheColorHint(0);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }
    
    @Override
    protected void handleItemClick(AbsListView listView, View itemView, int position, long id) {
    	// Skip the list header row
    	position = position - 1;
        // After the shift, position is the cursor row index, which is the same key that bindView
        // uses.
        Cursor cursor = (Cursor) this.getCursorAdapter().getItem(position);
        UserGroup userGroup = new UserGroup(cursor);
    	
        int count = getCursorAdapter().getCount() - 1;
        MetricBuilder metric = MetricBuilder.create().withMetricType("action")
        	.withIdentifier("selectGroup")
        	.withProperty("View", "userGroups")
        	.withProperty("Index",position)
        	.withProperty("Count", count)
        	.withProperty("GroupId",userGroup.getId())
        	.withProperty("ToggledTo", "on");
        
        // A row that is already picked is always removed. A new row is added only while fewer than
        // maxTags are picked. Example: with maxTags 2 and two rows picked, clicking a third leaves
        // the map as it was, and updateCheckBox redraws that row unchecked.
        if (selectedGroups.containsKey(position)) {
        	selectedGroups.remove(position);
        	metric.withProperty("ToggledTo", "off");
        } else if (selectedGroups.size() < maxTags) {
            userGroup.setChecked(true);
        	selectedGroups.put(position, userGroup);
        }
        metric.send();
        // Redraws the clicked row from the map and refreshes the continue button.
        updateCheckBox(itemView, position);
    }

    @Override
    protected int getLoaderId() {
        return 204;
    }

    @Override
    protected androidx.loader.content.CursorLoader createLoader(int id, Bundle args) {
    	
        // The sort puts group_id 0 first, then group_id 1, then every other group, each sorted by
        // group_name.
        return new androidx.loader.content.CursorLoader(
                getActivity(),
                GroupTable.CONTENT_URI,
                           ListQueries.GroupAppColumns.groupAppColumns,
                null,
                null,
                "case when group_id = 1  then 1  when group_id = 0 then 0  else 2 end , group_name");
    }

    @Override
    protected void bindView(View view, Context context, Cursor cursor) {

    	// Column 1 is read as the group id and column 2 as the group name, following the order of
    	// groupAppColumns.
    	int groupId = cursor.getInt(1);

        // Auto-checking happens only for rows that get bound, and only once per preselected id.
        if(preselectedGroupIds.contains(String.valueOf(groupId)) && allowAutoCheck){

            // Stored under the cursor position, the same key that clicks use after removing the
            // header shift.
            UserGroup preselectedGroup = new UserGroup(cursor);
            preselectedGroup.setChecked(true);
            selectedGroups.put(cursor.getPosition(), preselectedGroup);
            // Removing the id keeps a later rebind of this row, such as after scrolling, from
            // checking it again once the user has cleared it.
            preselectedGroupIds.remove(String.valueOf(groupId));
            autoCheckedCount++;

            if(autoCheckedCount == maxTags){
                allowAutoCheck = false;
            }
        }


    	updateCheckBox(view, cursor.getPosition());

        TextView tagText = view.findViewById(R.id.tag_people_matching_textView);
        String groupName = cursor.getString(2);
		tagText.setText(groupName);
    }

    @Override
    protected View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.people_matching_list_item, parent, false);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("checkedGroups", selectedGroups);
    }

    /**
     * Sends the picked ids with a progress dialog. An error reply does nothing, so the user stays
     * on this screen.
     */
    private void submitInterests(final List<String> userGroups) {
        ApiFacade.loadUsersById(userGroups,
                new ProgressDialogListener<UserProfile>(context, R.string.people_matching, R.string.saving_your_interests) {

            @Override
            public void handleError(StatusCodeError error) {

            }

            @Override
            public void handleSuccess(ApiResponse<UserProfile> response) {
                UserProfile profile = response.getValue();
                
                // Preferences receive the groups from the returned profile rather than the local
                // selection.
                if (profile != null){
                	AppPreferences.setGroupSelected(WelreTorApplication.getInstance(), true);
                    AppPreferences.saveSelectedGroups(WelreTorApplication.getInstance(), profile.getUserGroups());
                }


                // Skips navigation when the fragment is no longer attached, since getActivity
                // would not give a usable host then.
                if (isAdded()) {
                    if(getArguments().getBoolean("isOnboarding")) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        if(itemsFragment == null) {
                            itemsFragment = new AttendeeListFragment();
                        }
                        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.root_container, itemsFragment, "Main").commit();
                    }
                }

            }
        });
    }
    
    private void updateContinueButton() {
    	// Shows the button once the selection reaches maxTags and hides it below that. The
    	// visibility checks stop the slide animation from replaying on every bind or click.
    	if (selectedGroups.size() >= maxTags) {
    		if (continueButton.getVisibility() != View.VISIBLE) {
	    		continueButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom_fast));
	    		continueButton.setVisibility(View.VISIBLE);
    		}
    	} else {
            if (continueButton.getVisibility() == View.VISIBLE) {
        		continueButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom_fast));
        		continueButton.setVisibility(View.GONE);
    		}
    	}
    }

    private void updateCheckBox(View view, int position) {
        // The checkbox only mirrors the map. Each bind or click sets it from whether this position
        // is a key.
        CheckBox checkbox = view.findViewById(R.id.people_matching_checkBox);
        if (selectedGroups.containsKey(position)) {
        	checkbox.setChecked(true);
        } else {
        	checkbox.setChecked(false);
        }
        updateContinueButton();
    }

	@Override
	protected void initFromArguments() {
	}

    @Override
    protected int getAdapterFlags() {
        return 0;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.people_matching_fragment;
    }

    @Override
    public boolean isAutoRequery() {
        return false;
    }
    
    @Override
    public String getScreenName() {
        return "userGroups";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public boolean hasSearch() {
        return false;
    }

    @Override
    protected void startSearch2() {
      
    }

    @Override
    protected void refreshData() {
    }
}
