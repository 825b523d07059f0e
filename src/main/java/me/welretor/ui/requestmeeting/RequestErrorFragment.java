/*
 * Shows an error screen for the meeting-request flow: a title, a message, an icon and one action
 * button, chosen by an integer error type from the fragment arguments. The type read in
 * onViewCreated decides the icon and the button text. It also decides what the button, the up
 * button, the cancel item and back handling do: retry, pop back-stack entries, or finish the
 * activity. While resumed, the fragment watches connectivity and shows or hides a no-connection
 * panel. Analytics events for views and clicks use the error type to pick the view name.
 */
package me.welretor.ui.requestmeeting;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.greenrobot.eventbus.EventBus;

import me.welretor.WelreTorApplication;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Meeting;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.meetings.MeetingDetailsFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.ConnectivityChangeListener;

public class RequestErrorFragment extends BaseFragment implements ConnectivityChangeListener.Listener
{

	private ConnectivityChangeListener connectionMonitor;
	private LinearLayout noConnectionLayout;
	/**
	 * 0 until onViewCreated copies the argument; 0 and unknown values match no case in the click,
	 * onStart or home switches.
	 */
	private int errorType;
	/**
	 * Meeting to resend for type 2, and whose subject is logged as MeetingId for type 4; null when
	 * the fragment was created through newInstance.
	 */
	private Meeting retryRequest;

	@BindView(R.id.messageTitle)		TextView		messageTitle;
	@BindView(R.id.message)			TextView		message;
	@BindView(R.id.icon)				ImageView		mIcon;
	@BindView(R.id.try_again_option)	TextView		mTryAgain;

	/**
	 * Arguments go into a Bundle so they survive fragment re-creation; the keys must match the
	 * ones read in onViewCreated.
	 */
	public static RequestErrorFragment newInstance(String title, String message, int errorType)
	{
		Bundle b = new Bundle();
		b.putString("Title", title);
		b.putString("message", message);
		b.putInt("ErrorType", errorType);
		RequestErrorFragment fragment = new RequestErrorFragment();
		fragment.setArguments(b);
		return fragment;
	}
	/**
	 * Same as newInstance, but also stores the meeting, which must be Serializable, under the key
	 * that onViewCreated reads back.
	 */
	public static RequestErrorFragment newInstanceWithRequest(String title, String message, Meeting retryRequest, int errorType)
	{
		Bundle b = new Bundle();
		b.putString("Title", title);
		b.putString("message", message);
		b.putInt("ErrorType", errorType);
		b.putSerializable("retryMeetingRequest", retryRequest);
		RequestErrorFragment fragment = new RequestErrorFragment();
		fragment.setArguments(b);
		return fragment;
	}

	public int getErrorType()
	{
		return errorType;
	}

	@Override
	public void onConnectivityChanged(boolean isNetworkConnected)
	{
		// Guards against callbacks that arrive before onCreateView has looked up the panel.
		if (noConnectionLayout == null)
		{
			return;
		}

		if (!isNetworkConnected)
		{
			noConnectionLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			noConnectionLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		showNavigation();
		this.setHasOptionsMenu(true);
		// Created here but registered only between onResume and onPause, so connectivity callbacks
		// arrive only while the fragment is resumed.
		connectionMonitor = new ConnectivityChangeListener(getContext(), this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.request_meeting_error, container, false);
		// Looked up by hand instead of bound, so it is set before ButterKnife.bind runs in
		// onViewCreated.
		noConnectionLayout = (LinearLayout) view.findViewById(R.id.no_connection_parent_layout);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// Binding must come first; the bound views are used right below.
		ButterKnife.bind(this, view);

		Bundle b = getArguments();
		retryRequest = (Meeting) getArguments().getSerializable("retryMeetingRequest");
		String title = b.getString("Title");
		String messageText = b.getString("message");
		messageTitle.setText(title);
		message.setText(messageText);
		// the error type is only kept when it is one of the known values
		int type = b.getInt("ErrorType");
		switch (type)
		{
			case 4: // meeting previously canceled
			{
				errorType = 4;
				setTitleFromResource(R.string.meeting_canceled_title);
				mIcon.setImageResource(R.drawable.trouble_synching);
				mTryAgain.setText(R.string.ok);
			}
			break;
			case 3: // sync error
			{
				errorType = 3;
				setTitleFromResource(R.string.trouble_syncing_title);
				mIcon.setImageResource(R.drawable.trouble_synching);
				mTryAgain.setText(R.string.try_again);
			}
			break;
			case 2: // sync error while requesting a meeting
			{
				errorType = 2;
				setTitleFromResource(R.string.trouble_syncing_title);
				mIcon.setImageResource(R.drawable.trouble_synching);
				mTryAgain.setText(R.string.try_again);
			}
			break;
			case 5: // sync error without retry
			{
				errorType = 5;
				setTitleFromResource(R.string.trouble_syncing_title);
				mIcon.setImageResource(R.drawable.trouble_synching);
				// Type 5 offers no retry, so the button is hidden and the click switch has no case
				// for it.
				mTryAgain.setVisibility(View.GONE);
			}
			break;
			case 1: // time slot gone
				errorType = 1;
				setTitleFromResource(R.string.time_slot_gone_title);
				mIcon.setImageResource(R.drawable.time_taken);
				mTryAgain.setText(R.string.new_time_button);
				break;
		}

		// Assumes the button background is a GradientDrawable; its 2-pixel outline takes the
		// action bar color while the text is forced to black.
		GradientDrawable drawable = (GradientDrawable) mTryAgain.getBackground();
		final int actionBarColor = UiUtils.getActionBarColor(view.getContext());
		drawable.setStroke(2, actionBarColor);
		mTryAgain.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));

		mTryAgain.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Reads the field, not the argument, so only the types set in onViewCreated act;
				// type 5 and unknown types have no case here.
				switch (errorType)
				{
					case 4:
					{
						trackCanceledOkClick();
						popBackOrFinish();
					}
					break;
					case 3:
					{
						trackAction("meetingTrySyncAgainButton", "meetingSyncError");
						retryAfterSyncError();
					}
					break;
					case 2:
					{
						trackAction("meetingTrySyncAgainButton", "meetingSyncError");
						retryRequest();
					}
					break;
					case 1:
					{
						trackAction("meetingChooseNewTimeButton", "meetingTimeSlotGone");
						// Pops two entries, so both this screen and the entry below it are
						// removed.
						getFragmentManager().popBackStack();
						getFragmentManager().popBackStack();
					}
					break;
				}
			}
		});
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Skips tracking when the fragment is no longer attached by the time it starts.
		if (!isAdded())
		{
			return;
		}
		// Only types 4, 2 and 1 log a view; types 2 and 1 log through RequestMeetingActivity and
		// only when hosted there.
		switch (errorType)
		{
			case 4:
			{
				trackPreviouslyCanceledView();
			}
			break;
			case 2:
			{
				if (getActivity() instanceof RequestMeetingActivity)
				{
					((RequestMeetingActivity) getActivity()).trackView("meetingSyncError");
				}
			}
			break;
			case 1:
			{
				if (getActivity() instanceof RequestMeetingActivity)
				{
					((RequestMeetingActivity) getActivity()).trackView("meetingTimeSlotGone");
				}
			}
			break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		connectionMonitor.register();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		connectionMonitor.unregister();
	}

	@Override
	public void onDestroy()
	{
		// Checked first so the unregister call is skipped when this fragment never subscribed.
		if (EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		menu.clear();
		// Types 3 and 4 get no cancel item; menu.clear first removes any items already in the
		// menu.
		if (errorType != 3 && errorType != 4)
		{
			inflater.inflate(R.menu.cancel_menu, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				// Type 5 and unknown types match no inner case, so control falls through into the
				// cancel branch below.
				switch (errorType)
				{
					case 1:
						trackAction("meetingBackButton", "meetingTimeSlotGone");
						popBackOrFinish();
						return true;
					case 2:
					{
						trackAction("meetingBackButton", "meetingSyncError");
						if (getActivity() instanceof RequestMeetingActivity)
						{
							((RequestMeetingActivity) getActivity()).navigateBack();
						}
						else if (getActivity() instanceof MeetingDetailsFragmentActivity)
						{
							getActivity().finish();
						}
						else if (getActivity() instanceof TabFragmentActivity)
						{
							// The position argument is not read by handleBackPress in this class.
							handleBackPress(4);
						}
						return true;
					}
					case 3:
						if (getActivity() instanceof TabFragmentActivity)
						{
							handleBackPress(4);
						}
						return true;
					case 4:
					{
						popBackOrFinish();
					}
					return true;
				}
			}
			case R.id.cancel:
			{
				switch (errorType)
				{
					case 1:
						trackAction("meetingDoneButton", "meetingTimeSlotGone");
						break;
					case 2:
						trackAction("meetingDoneButton", "meetingSyncError");
						break;
				}
				// RequestMeetingActivity is a TabFragmentActivity, so it must be tested first or
				// the last branch would catch it.
				if (getActivity() instanceof RequestMeetingActivity)
				{
					((RequestMeetingActivity) getActivity()).navigateBack();
				}
				else if (getActivity() instanceof MeetingDetailsFragmentActivity)
				{
					getActivity().finish();
				}
				else if (getActivity() instanceof TabFragmentActivity)
				{
					handleBackPress(4);
				}
			}
			return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean handleBackPress(int position)
	{
		// Type 3 finishes the activity. Type 4 pops two entries when more than two exist.
		// Otherwise one entry is popped if any exist. Every path reports the press as handled;
		// e.g. type 4 with two entries pops one.
		if (getErrorType() == 3)
		{
			getActivity().finish();
			return true;
		}
		else if ((getErrorType() == 4) && (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 2))
		{
			getActivity().getSupportFragmentManager().popBackStack();
			getActivity().getSupportFragmentManager().popBackStack();
		}
		else if ((getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0))
		{
			getActivity().getSupportFragmentManager().popBackStack();
		}
		return true;
	}

	private void popBackOrFinish()
	{
		// In RequestMeetingActivity or MeetingDetailsFragmentActivity the whole activity closes.
		// In any other TabFragmentActivity, two entries are popped only when more than two exist;
		// otherwise nothing happens.
		if (getActivity() instanceof RequestMeetingActivity || getActivity() instanceof MeetingDetailsFragmentActivity)
		{
			getActivity().finish();
		}
		else if (getActivity() instanceof TabFragmentActivity)
		{
			if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 2)
			{
				getActivity().getSupportFragmentManager().popBackStack();
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
	}

	private void retryRequest()
	{
		// When the application's offline-mode flag is false, only the no-connection panel is shown
		// and nothing else happens.
		if (!WelreTorApplication.getInstance().isOfflineModeAvailable())
		{
			noConnectionLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			noConnectionLayout.setVisibility(View.GONE);
			// Without a meeting or its time, only this screen is popped. Otherwise it is popped
			// and, inside RequestMeetingActivity, a confirmation screen for the meeting is shown.
			if (retryRequest == null || retryRequest.getTime() == null)
			{
				getFragmentManager().popBackStack();
			}
			else
			{
				getFragmentManager().popBackStack();
				if (isAdded() && getActivity() instanceof RequestMeetingActivity)
				{
					showFragment(RequestConfirmationFragment.newInstance(retryRequest, true), true);
				}
			}
		}
	}

	private void retryAfterSyncError()
	{
		if (!WelreTorApplication.getInstance().isOfflineModeAvailable())
		{
			noConnectionLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			noConnectionLayout.setVisibility(View.GONE);
			// Only a TabFragmentActivity with more than two entries is affected, and then two are
			// popped; anywhere else the retry just hides the panel.
			if (getActivity() instanceof TabFragmentActivity)
			{
				if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 2)
				{
					getActivity().getSupportFragmentManager().popBackStack();
					getActivity().getSupportFragmentManager().popBackStack();
				}
			}
		}
	}

	private void trackAction(String action, String currentView)
	{
		// Sends an action metric named by the button, with the current view name as its View
		// property.
		MetricBuilder.forMetricAndIdentifier("action", action).withProperty("View", (Object) currentView).send();
	}

	private void trackCanceledOkClick()
	{
		// Uses the meeting's subject as MeetingId, so retryRequest must be set, as
		// newInstanceWithRequest does.
		MetricBuilder.forMetricAndIdentifier("action", "meetingPreviouslyCanceledOkButton").withProperty("View", (Object) "meetingPreviouslyCanceled")
					 .withProperty("MeetingId", (Object) retryRequest.getSubject()).send();
	}

	private void trackPreviouslyCanceledView()
	{
		MetricBuilder.forMetricAndIdentifier("view", "meetingPreviouslyCanceled").withProperty("MeetingId", (Object) retryRequest.getSubject()).send();
	}

	@Override
	public String getScreenName()
	{
		return "meetingViewAll";
	}
}
