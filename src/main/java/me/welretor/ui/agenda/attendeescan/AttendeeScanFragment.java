/*
 * Shows the list of attendees scanned for one session, then reports scan counts to analytics when
 * the screen pauses. onCreateView builds the recycler view and adapter and reads the session id
 * and the scan count from the arguments. onResume styles the toolbar and restarts loader 0, which
 * onCreateLoader builds as an AttendeeScanLoader from the stored context and session id.
 * onLoadFinished hands the loaded list to the adapter, and onPause counts whatever the adapter
 * currently holds and sends one metric. The context captured in onAttach is shared by the adapter,
 * layout manager, loader and the attendee check.
 */
package me.welretor.ui.agenda.attendeescan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.analytics.MetricBuilder;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UiUtils;

import org.apache.commons.lang3.StringUtils;

public class AttendeeScanFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<ScannedAttendee>>
{
	/**
	 * Set in onAttach, before onCreateView runs, so every later step that builds views or reads
	 * strings can use it.
	 */
	private Context context;
	/**
	 * Taken from the arguments and shown as-is in the toolbar subtitle; it is never computed from
	 * the loaded list.
	 */
	private String scanCount;
	private AttendeeListAdapter adapter;
	private LinearLayoutManager layoutManager;
	private RecyclerView recyclerView;
	/**
	 * Feeds both the loader and the analytics metric; stays null if the arguments lack the key.
	 */
	private String sessionId;

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View scanListView = inflater.inflate(R.layout.session_scan_list_view, container, false);

		recyclerView = (RecyclerView) scanListView.findViewById(R.id.scanned_user_list_recycler_view);
		layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);

		adapter = new AttendeeListAdapter(context);
		recyclerView.setAdapter(adapter);

		// Both arguments are optional, and a missing key leaves its field unchanged.
		Bundle parameters = getArguments();

		if (parameters != null && parameters.containsKey("attendeeScanSessionId"))
		{
			sessionId = parameters.getString("attendeeScanSessionId");
		}

		if (parameters != null && parameters.containsKey("attendeeScanCount"))
		{
			scanCount = parameters.getString("attendeeScanCount");
		}

		setHasOptionsMenu(true);

		return scanListView;
	}

	@Override
	public Loader<List<ScannedAttendee>> onCreateLoader(int id, Bundle args)
	{
		return new AttendeeScanLoader(this.context, this.sessionId);
	}

	@Override
	public void onLoadFinished(Loader<List<ScannedAttendee>> loader, List<ScannedAttendee> scannedAttendees)
	{
		// A null or empty result only hides the list; setAttendees is not called, so the adapter
		// keeps what it held before and onPause logs those entries.
		if (scannedAttendees != null && scannedAttendees.size() > 0)
		{
			recyclerView.setVisibility(View.VISIBLE);
			adapter.setAttendees(scannedAttendees);
		}
		else
		{
			recyclerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoaderReset(Loader<List<ScannedAttendee>> loader)
	{

	}

	@Override
	public void onResume()
	{
		super.onResume();
		setupToolbar();
		// Restarting rather than initialising makes every return to the screen reload the list and
		// deliver a fresh result to onLoadFinished.
		LoaderManager.getInstance(this).restartLoader(0, null, this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The adapter exists only after onCreateView, and its list can be null before the first
		// load finishes.
		if (adapter != null && adapter.getAttendees() != null)
		{
			logScanAnalytics(adapter.getAttendees());
		}
	}

	private void setupToolbar()
	{

		// Relies on onCreateView having returned the root view, which holds by the time onResume
		// calls this.
		Toolbar toolbar = getView().findViewById(R.id.scan_toolbar);
		toolbar.setTitleTextColor(Color.WHITE);
		AppCompatActivity activity = (AppCompatActivity) this.getActivity();
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

		// Uses the primary colour stored in preferences, falling back to the action_bar_background
		// colour when that value cannot be parsed.
		int defaultColorPrimary = UiUtils.parseColorOrFallback(AppPreferences.getPrimaryColor(activity), R.color.action_bar_background, activity);
		ColorDrawable backgroundColor = new ColorDrawable(defaultColorPrimary);
		activity.getSupportActionBar().setBackgroundDrawable(backgroundColor);
		activity.getSupportActionBar().setTitle(getString(R.string.attendees));
		// Joins the passed-in count, the attendees label and the trimmed scanned label with single
		// spaces.
		activity.getSupportActionBar().setSubtitle(scanCount + " " + getString(R.string.attendees) + " " + StringUtils.trimToEmpty(getString(R.string.scanned)));
		activity.getSupportActionBar().setHomeButtonEnabled(true);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void logScanAnalytics(List<ScannedAttendee> attendees)
	{
		int scannedCount = 0;
		int unknownCount = 0;

		// For a null list the metric is still sent, with both counts at zero.
		if (attendees != null)
		{

			for (ScannedAttendee attendee : attendees)
			{
				// A last name equal to the attendee string, ignoring case, marks the entry as
				// unknown. For example, three entries with one such name send ScanCount 2 and
				// UnknownScanCount 1.
				if (attendee.lastName.equalsIgnoreCase(context.getString(R.string.attendee)))
				{
					unknownCount++;
				}
				else
				{
					scannedCount++;
				}
			}
		}

		//@formatter:off
		MetricBuilder.create()
				.withMetricType("view")
				.withIdentifier("scanList")
				.withProperty("ItemId", (Object) sessionId)
				.withProperty("ScanCount", scannedCount)
				.withProperty("UnknownScanCount", unknownCount)
				.send();
		//@formatter:on
		
		
		
	}




}
