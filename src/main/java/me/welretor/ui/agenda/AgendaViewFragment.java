/*
 * Shows agenda days as swipeable pages, one AgendaDayFragment per distinct calendar day, and keeps
 * them in step with the content provider. Data moves through three cursor loaders. reloadData
 * either runs HAS_MICRO_SESSION_LOADER first, whose result stores hasAgendaItems and then starts
 * AGENDA_DAY_LOADER, or starts the day loader directly when a parent id is set. The day loader's
 * timestamps become yyyy-MM-dd strings, and the pager is rebuilt only when they differ from the
 * last set. A content observer registered in onResume and removed in onPause calls reloadData on
 * changes, while a separate filter loader drives the filter menu item and the subtitle.
 */
package me.welretor.ui.agenda;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.activity.MainTabActivity;
import me.welretor.db.provider.ItemsTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.AppBundle;
import me.welretor.ui.BaseFragment;
import me.welretor.util.ClassNames;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils2;
import me.welretor.util.Logger;
import me.welretor.ui.util.UiUtils;
import me.welretor.views.TitlePageIndicator;

import org.apache.commons.lang3.StringUtils;

public class AgendaViewFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = ClassNames.getClassName(AgendaViewFragment.class);

    /**
     * Loader ids passed to restartLoader and matched in onCreateLoader and onLoadFinished; they
     * only need to differ from one another within this fragment's LoaderManager.
     */
    private static final int AGENDA_DAY_LOADER = 123;
    private static final int CURRENT_AGENDA_FILTERS = 124;
    private static final int HAS_MICRO_SESSION_LOADER = 144;

    /**
     * Provider key read from the ARGS argument; it builds every URI except the id-based day query
     * and must be set unless location mode is on.
     */
    protected String contentKey;
    private boolean hasAgendaItems;
    /**
     * True when a non-blank location name was passed; it switches the day query to the agendaIds
     * list and turns off filtering.
     */
    private boolean useAgendaIds;
    private ArrayList<String> agendaIds;
    /**
     * Day strings the pager was last built from; null until the first day load, so that load
     * always builds the adapter.
     */
    private List<String> currentDays;
    /**
     * hasFilters decides whether the filter menu item is inflated, while isFilters below chooses
     * between the filtering subtitle and none.
     */
    protected boolean hasFilters = false;
    private boolean isFilters = false;
    /**
     * Read once at construction; when it is false, onActivityCreated sets the stored flag so that
     * later instances see it set.
     */
    private boolean showcaseShown;
    private String parentId;
    private String timeZoneId;
    private String locationName;
    private ContentObserver contentObserver;

    /**
     * Location-mode factory: a non-blank locationName turns on useAgendaIds in onCreate, and no
     * ARGS key is stored, so contentKey stays null in this mode.
     */
    public static AgendaViewFragment newInstance(ArrayList<String> AgendaIds, String locationName) {
        AgendaViewFragment fragment = new AgendaViewFragment();
        Bundle args = new Bundle();

        args.putStringArrayList("agenda_ids_to_display", AgendaIds);
        args.putString("location_name", locationName);
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.pager) ViewPager mViewPager;
    @BindView(R.id.pager_indicator) TitlePageIndicator mPageIndicator;
    @BindView(R.id.loading_agenda_progressBar) ProgressBar mLoadingIndicator;
    @BindView(R.id.loading_agenda_empty) TextView mEmptyView;
    @BindView(R.id.agenda_now_button) AgendaNowButton mNowButton;
	@BindView(R.id.agenda_container) View mAgendaContainer;

    public AgendaViewFragment() {
		super();
        showcaseShown = AppPreferences.isFlagSet(WelreTorApplication.getInstance(), "agenda_showcase");
	}

    /**
     * Shows the filtering notice while isFilters is set and clears the subtitle otherwise; the
     * host activity must be a MainTabActivity for the cast.
     */
    public void updateTitle(){
        if (isFilters){
            ((MainTabActivity) getActivity()).setSubtitleRes(R.string.filtering_on);
        } else {
            ((MainTabActivity) getActivity()).setSubtitleText(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so data that changed while the observer was unregistered during
        // pause still shows up.
        reloadData();

        // Filter state is only queried in content-key mode, which matches the menu hiding the
        // filter item in location mode.
        if(!useAgendaIds){
            LoaderManager.getInstance(this).restartLoader(CURRENT_AGENDA_FILTERS, null, this);
        }
        if(StringUtils.isNotEmpty(contentKey)){
            getActivity().getContentResolver().registerContentObserver(ItemsTable.getAgendaUri(contentKey, null, null), false, contentObserver);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Day queries project a single Days column of timestamps; location mode filters by the
        // agendaIds list instead of the content key, and both are scoped by parentId.
        if(id==AGENDA_DAY_LOADER){
            if(!useAgendaIds) {
                return new CursorLoader(getActivity(), ItemsTable.getAgendaDaysUri(contentKey, parentId), new String[]{"Days"}, null, null, null);
            }else{
                Log.d("DDDD","con " + agendaIds.size());
                return new CursorLoader(getActivity(), ItemsTable.getAgendaDaysIdsUri(agendaIds, parentId), new String[]{"Days"}, null, null, null);
            }
        }else if(id==CURRENT_AGENDA_FILTERS){
            // FilterQueryColumns supplies the two-column projection that onLoadFinished reads back
            // at indexes 0 and 1.
            return new CursorLoader(getActivity(), ItemsTable.getAgendaFilterUri(contentKey), FilterQueryColumns.COLUMNS, null, null, null);
        }else if(id==HAS_MICRO_SESSION_LOADER){
            return new CursorLoader(getActivity(), ItemsTable.getHasMicroSessionsUri(contentKey), null, null, null, null);
        }
        // Unknown ids yield no loader.
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    public void onLoadFinished(final Loader<Cursor> loader, Cursor cursor) {
        // A null cursor leaves the current pages untouched.
        if(cursor==null){
            return;
        }
        if(loader.getId()==AGENDA_DAY_LOADER){
            List<Long> days = new ArrayList<>();
            Log.d("DDDD"," cursor size " + cursor.getCount());
            // Column 0 is the Days timestamp; toDayStrings then collapses entries that fall on the
            // same day.
            while(cursor.moveToNext()){
                days.add(cursor.getLong(0));
            }
            final List<String> displayDays = toDayStrings(days);
            Log.d("DDDD","days " +  displayDays + "  empty " + displayDays.isEmpty());

            mLoadingIndicator.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            // The adapter is rebuilt only when the day list changed, so a reload with identical
            // days keeps the page the user is on. List equals compares element by element, and
            // currentDays starts null, so the first result always passes.
            if(!displayDays.equals(currentDays)){
                mViewPager.setVisibility(View.VISIBLE);
                mPageIndicator.setVisibility(View.VISIBLE);
                mViewPager.setAdapter(new AgendaPagerAdapter(getChildFragmentManager(), displayDays));
                // On each page change the now button is updated from the day list, and the shown
                // day fragment refreshes its own now-button state.
                mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        mNowButton.updateFromList(displayDays, position);

                        final int position2 = mViewPager.getCurrentItem();

                        // getItem returns the adapter's cached fragment for that day string, so
                        // this reaches the same instance the adapter handed out rather than a new
                        // one.
                        final AgendaDayFragment fragment =
                                (AgendaDayFragment) ((AgendaPagerAdapter)mViewPager.getAdapter()).getItem(position2);
                        fragment.updateNowButton();

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {}
                });
                mPageIndicator.setViewPager(mViewPager);
                mPageIndicator.refresh();
                // Jumps to the closest day only after the indicator is attached, then keeps the
                // list for the next comparison and for the now button.
                scrollToDay(displayDays);
                currentDays = displayDays;
            }
            // On the first load an empty result still installs a zero-page adapter; the empty text
            // is shown over it.
            if(displayDays.isEmpty()){
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }else if(loader.getId()==CURRENT_AGENDA_FILTERS){
            // The filter cursor is read from its first row: column 0 above zero means filters
            // exist, and column 1 above zero means filtering is active.
            if(cursor.moveToFirst()){
                boolean newHasFilters = cursor.getInt(0)>0;
                if(newHasFilters!=hasFilters){
                    hasFilters = newHasFilters;
                    // The menu is rebuilt only when availability flips, which reruns
                    // onCreateOptionsMenu to add or drop the filter item.
                    getActivity().invalidateOptionsMenu();
                }
                isFilters = cursor.getInt(1)>0;
                updateTitle();
            }
        }else if(loader.getId()==HAS_MICRO_SESSION_LOADER){
            if(cursor.moveToFirst()){
                // Stored before loadDays so that day fragments created by the next adapter receive
                // the current value.
                hasAgendaItems = cursor.getInt(0)>0;
                loadDays();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Location mode depends on the location_name argument alone; a blank or missing value
        // means content-key mode.
        locationName = getArguments().getString("location_name",null);
        useAgendaIds = StringUtils.isNotBlank(locationName);
        Bundle args = getArguments();

        contentKey = args.getString("ARGS");
        // The observer runs on the main looper so reloadData can use loaders and views; the
        // one-argument callback forwards to the two-argument one, so both reload.
        contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                this.onChange(selfChange,null);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                reloadData();
            }
        };
        parentId = args.getString("parent_id");
        agendaIds = getArguments().getStringArrayList("agenda_ids_to_display");
        // With neither a content key nor location mode there is nothing to query, so the hosting
        // activity is closed.
        if(contentKey==null && !useAgendaIds) {
            Toast.makeText(getActivity(), R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

        // The configured time zone sets the day boundaries in toDayStrings; without a config the
        // device zone is used.
        AppBundle config = CloudConfigFileManager.loadConfig(getActivity());
        if (config != null){
            timeZoneId = config.getTimeZone();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.agenda_fragment_pager, container, false);
        ButterKnife.bind(this, root);
        mPageIndicator.setFooterIndicatorStyle(TitlePageIndicator.FooterStyle.TRIANGLE);
        mPageIndicator.setFooterColor(UiUtils.getActionBarColor(getActivity()));
        mPageIndicator.setTextColor(UiUtils.getActionBarColor(getActivity()));
        mPageIndicator.setSelectedColor(UiUtils.getActionBarColor(getActivity()));
		mLoadingIndicator.setVisibility(View.VISIBLE);

        if (((MainTabActivity) getActivity()).getBarMode() == MainTabActivity.BottomBarMode.MORE_MENU) {
            UiUtils.setMargins(mNowButton, 16, 16, 16, 16);
        } else {
            // The bottom margin clears the bottom bar: the pixel dimension divided by screen
            // density, so 112 px at density 2.0 gives 56.
            UiUtils.setMargins(mNowButton, 16, 16, 16, (int) (getResources().getDimension(R.dimen.bottom_bar_with_fab_height) / getResources().getDisplayMetrics().density));
        }

        mNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The now button reruns the closest-day jump over the current list.
                scrollToDay(currentDays);
            }
        });

        String title = getArguments().getString("TITLE");
        String emptyText = getString(R.string.nothing_here_);
        // A TITLE argument sets the screen title and makes the empty text the no string followed
        // by that title; otherwise the generic nothing-here text is used.
        if (title != null) {
            setTitleText(title);
            emptyText = getString(R.string.no) + " " + title;
        }
        mEmptyView.setText(emptyText);
        mEmptyView.setVisibility(View.GONE);
        return root;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Records the showcase flag on the first showing, based on the value read in the
        // constructor.
        if(!showcaseShown) {
            AppPreferences.setFlagSet(getActivity(), "agenda_showcase");
		}
	}

	@Override
    public void onDestroy() {
        // Clears the subtitle set by updateTitle and restores navigation when the fragment is
        // destroyed.
        setSubtitleText(null);
        showNavigation();
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The filter item appears only when the provider reports filters and location mode is off.
        if (hasFilters && !useAgendaIds) {
            inflater.inflate(R.menu.filter_menu, menu);
            menu.findItem(R.id.menu_filter).setVisible(true);
        }

        updateTitle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_filter) {
            // The filter dialog targets this fragment with request code 100; onActivityResult only
            // passes results to the superclass.
            AgendaFilterDialogFragment fragment = AgendaFilterDialogFragment.newInstance(contentKey);
            fragment.setTargetFragment(this, 100);
            fragment.show(getFragmentManager(), "filter");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadDays() {
        if(isAdded()){
            LoaderManager.getInstance(this).restartLoader(AGENDA_DAY_LOADER, null, this);
        }
    }

    /**
     * Without a parent id the micro-session check runs first and its callback calls loadDays. With
     * a parent id, or when the fragment is not attached, control goes straight to loadDays, which
     * does nothing while detached.
     */
    private void reloadData() {
        if(isAdded() && parentId==null) {
            LoaderManager.getInstance(this).restartLoader(HAS_MICRO_SESSION_LOADER, null, this);
        }else{
            loadDays();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

    @SuppressLint("SimpleDateFormat")
    private class AgendaPagerAdapter extends FragmentStatePagerAdapter {

        @SuppressLint("SimpleDateFormat")
        private final DateFormat dayFormat = new SimpleDateFormat("EEE, MMM dd");
        private List<String> dates;
        private Map<String,AgendaDayFragment> fragmentCache;

        public AgendaPagerAdapter(FragmentManager fragmentManager, List<String> dates) {
            super(fragmentManager);
            this.fragmentCache = new HashMap<>();
            this.dates = dates;
        }

        @Override
        public Fragment getItem(final int position) {
            if(!fragmentCache.containsKey(dates.get(position))) {
                AgendaDayFragment fragment = null;
                // Location mode builds day fragments by location name, otherwise by content key;
                // both receive hasAgendaItems as it stands when the fragment is first created,
                // plus this fragment's arguments.
                if(useAgendaIds){
                    fragment = AgendaDayFragment.newInstanceForLocation(locationName,dates.get(position), hasAgendaItems,getArguments());
                }else{
                    fragment = AgendaDayFragment.newInstance(contentKey, dates.get(position), hasAgendaItems,getArguments());
                }
                fragmentCache.put(dates.get(position),fragment);
            }
            return fragmentCache.get(dates.get(position));
        }

        @Override
        public int getCount() {
            return dates.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title falls back to the raw day string when DateUtils2 fails to parse it or
            // throws a null pointer exception, and the error is logged.
            String pageTitle =  dates.get(position);
            try {
                pageTitle= dayFormat.format(DateUtils2.parseDate(dates.get(position)));
            } catch (ParseException | NullPointerException e) {
                Logger.error(TAG, e.getLocalizedMessage(),e);
            }
            return pageTitle;
        }
    }

    /**
     * Empty lists are ignored. The pager and indicator move to the index from
     * DateUtils2.indexOfClosestDate, then the fragment at that index, created by instantiateItem
     * if needed, refreshes its items.
     */
    private void scrollToDay(List<String> days) {
        if(days.isEmpty()){
            return;
        }
        int location = DateUtils2.indexOfClosestDate(days);
        mViewPager.setCurrentItem(location, true);
        mPageIndicator.setCurrentItem(location);
        final AgendaDayFragment fragment =
                (AgendaDayFragment) ((AgendaPagerAdapter)mViewPager.getAdapter()).instantiateItem(mViewPager, location);
        if (fragment != null) {
            fragment.refreshItems();
        }
    }

    /**
     * Timestamps are read as epoch milliseconds and formatted as yyyy-MM-dd in the configured
     * zone, or in the device zone when the id is empty; an id unknown to TimeZone resolves to GMT.
     * A LinkedHashSet drops repeats but keeps first-seen order, so three timestamps whose first
     * two share a day give two strings.
     */
    private List<String> toDayStrings(List<Long> timestamps){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        if(!StringUtils.isEmpty(timeZoneId)){
            sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        }
        Set<String> values = new LinkedHashSet<>();
        for (Long timestamp : timestamps) {
            values.add(sdf.format(new Date(timestamp)));
        }

        List<String> uniqueTimestamps = new ArrayList<>();
        for(String value : values){
            uniqueTimestamps.add(value);
        }

        return uniqueTimestamps;
    }

    /**
     * Projection for the filter loader; onLoadFinished reads its values back by index, column 0
     * and then column 1.
     */
    public interface FilterQueryColumns {
        String[] COLUMNS = new String[]{"%d as hasFilters","%d as isFilters"};
    }

    @Override
    public String getScreenName() {
        return "list";
    }
}
