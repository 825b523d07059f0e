/*
 * Chooses, labels and wires the single action button on a session detail screen. bindButton picks
 * one of five ActionButtonProvider instances from scanner mode, the session's time window, its
 * surveys and config flags. It then passes that provider's label and click listener to the
 * ColoredButton, together with a per-case completed flag. The click handlers start activities,
 * queue a bookmark job, show the rating dialog or call the API, and report through ActionListener
 * and MetricBuilder. The injected job manager is filled by the configuration inject call in the
 * constructor, or by ScheduleManagerInjector, and must be set before a schedule click.
 */
package me.welretor.ui.agenda.details;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.cache.CacheManager;
import me.welretor.config.ConfigKey;
import me.welretor.jobs.BookmarkJob;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Item;
import me.welretor.model.ItemRating;
import me.welretor.model.SessionAttendee;
import me.welretor.model.Survey;
import me.welretor.ui.SurveyListFragmentActivity;
import me.welretor.ui.UpdateFragmentActivity;
import me.welretor.ui.agenda.attendeescan.AttendeeScanActivity;
import me.welretor.ui.dialog.RatingDialogFragment;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.ColoredButton;

public class SessionActionController
{
	/**
	 * Package-private so ScheduleManagerInjector can assign it; only the schedule click uses it,
	 * to queue a BookmarkJob.
	 */
	@Inject
	JobManagerSingleton scheduleManager;

	private Context context;
	private ActionListener actionListener;
	/**
	 * Read once in the constructor from the action bar colour and given to every button setup.
	 */
	private int accentColor;
	private String viewName;
	private ColoredButton actionButton;

	/**
	 * The flag passed in is the cached bookmark state, and it only selects the label.
	 */
	private ActionButtonProvider scheduleButtonProvider = new ActionButtonProvider()
	{
		@Override
		public String getLabel(SessionDetailArgs session, boolean checked)
		{
			return checked ? context.getResources().getString(R.string.details_remove_from_my_schedule)
					: context.getResources().getString(R.string.details_add_to_my_schedule);
		}

		@Override
		public OnClickListener getClickListener(final SessionDetailArgs session, final boolean isBookmarked)
		{
			return v -> onScheduleClick(session, v);
		}

		private void onScheduleClick(SessionDetailArgs session, View v)
		{
			Item item = session.getSession();
			scheduleManager.addJob(new BookmarkJob(item));
			actionListener.onActionEnd();
			// Runs after the job is queued, so ToggledTo reflects the cached bookmark state at the
			// moment of logging.
			logBookmarkAnalytics(item.getId());
		}
	};

	/**
	 * The flag passed in is the cached check-in state; when it is true the label offers posting an
	 * update.
	 */
	private ActionButtonProvider statusButtonProvider = new ActionButtonProvider()
	{
		@Override
		public OnClickListener getClickListener(final SessionDetailArgs session, final boolean isCheckedIn)
		{
			return v -> onStatusClick(isCheckedIn, session, v);
		}

		private void onStatusClick(final boolean isCheckedIn, SessionDetailArgs session, View v)
		{
			// The onActionEnd call below runs as soon as the request is issued, before any
			// response arrives.
			actionListener.onActionStart();
			if (isCheckedIn)
			{
				removeCheckIn(session.getSession());
				// Users who are already checked in are also taken to the update screen for this
				// session.
				Intent intent = UpdateFragmentActivity.createIntent(context, session.getSession());
				context.startActivity(intent);
			}
			else
			{
				removeCheckIn(session.getSession());
			}

			actionListener.onActionEnd();
			logCheckInAnalytics(session.getSession().getId());
		}

		@Override
		public String getLabel(SessionDetailArgs session, boolean isCheckedIn)
		{
			return isCheckedIn ? context.getResources().getString(R.string.post_an_update)
					: context.getResources().getString(R.string.check_in_here);
		}
	};

	/**
	 * The click always opens the survey list for the session id; the flag only chooses between the
	 * two labels.
	 */
	private ActionButtonProvider surveyButtonProvider = new ActionButtonProvider()
	{
		@Override
		public OnClickListener getClickListener(final SessionDetailArgs session, boolean needsSurvey)
		{
			return v -> onSurveyClick(session, v);
		}

		private void onSurveyClick(final SessionDetailArgs session, View v)
		{
			Intent intent = SurveyListFragmentActivity.createIntent(context, session.getSession().getId());
			context.startActivity(intent);
		}

		@Override
		public String getLabel(SessionDetailArgs session, boolean needsSurvey)
		{
			return needsSurvey ? context.getResources().getString(R.string.survey_complete)
					: context.getResources().getString(R.string.take_survey);
		}
	};

	private ActionButtonProvider ratingButtonProvider = new ActionButtonProvider()
	{
		@Override
		public OnClickListener getClickListener(final SessionDetailArgs session, final boolean hasRating)
		{
			return v -> onRatingClick(hasRating, session, v);
		}

		private void onRatingClick(final boolean hasRating, SessionDetailArgs session, View v)
		{
			if (hasRating)
			{
				showRatingDialog(session);
			}
			else
			{
				showRatingDialog(session);
			}

			actionListener.onActionEnd();
		}

		@Override
		public String getLabel(SessionDetailArgs session, boolean hasRating)
		{
			String prompt = context.getResources().getString(R.string.rate_and_review);
			if (hasRating)
			{
				ItemRating rating = CacheManager.getInstance().getRating(session.getSession().getId());
				// Only ratings from 1 to 5 produce star text, so a rating of 4 gives the plural
				// string with quantity 4 and argument 4. A missing rating, 0 or 6 falls back to
				// the thank-you text.
				if (rating == null || rating.getRating() <= 0 || rating.getRating() > 5)
				{
					prompt = context.getResources().getString(R.string.thank_you_for_rating);
				}
				else
				{
					int rate = rating.getRating();
					prompt = context.getResources().getQuantityString(R.plurals.you_rated_this_n_stars, rate, rate);
				}
			}

			return prompt;
		}
	};

	/**
	 * The flag is ignored here: both the label and the click are the same in every state.
	 */
	private ActionButtonProvider scanButtonProvider = new ActionButtonProvider()
	{
		@Override
		public OnClickListener getClickListener(final SessionDetailArgs session, boolean hasRating)
		{
			return v -> onScanClick(session, v);
		}

		private void onScanClick(final SessionDetailArgs session, View v)
		{
			final String sessionID = session.getSession().getId();
			// Logged before the scan screen is launched.
			logScanAttendeesAnalytics(sessionID);

			Intent intent = new Intent(context, AttendeeScanActivity.class);
			// These two extras carry the session id and name to AttendeeScanActivity under these
			// exact keys.
			intent.putExtra("sessionID", sessionID);
			intent.putExtra("sessionTitle", session.getSession().getName());

			context.startActivity(intent);
			actionListener.onActionEnd();
		}

		@Override
		public String getLabel(SessionDetailArgs session, boolean hasRating)
		{
			return context.getResources().getString(R.string.scan_attendees);
		}
	};

	/**
	 * Sent as the View property of the bookmark and check-in metrics; it is null unless
	 * setViewName was called.
	 */
	public String getViewName()
	{
		return viewName;
	}

	public void setViewName(String viewName)
	{
		this.viewName = viewName;
	}

	public void bindButton(SessionDetailArgs session)
	{

		// Hiding first means that any path which picks no provider leaves the button hidden, so it
		// is safe to call again to rebind.
		this.actionButton.setVisibility(View.GONE);
		// Scanner mode needs both the cloud tracking flag and the local scanner preference, and it
		// overrides every timing rule below.
		boolean isScannerMode = CloudConfigFileManager.isFlagEnabled(context, ConfigKey.ENABLE_ATTENDEE_TRACKING) && AppPreferences
				.isScanner(context);

		if (isScannerMode)
		{
			ActionButtonProvider actionButtonProvider = scanButtonProvider;
			boolean isActionCompleted = false;
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setup(actionButtonProvider.getLabel(session, isActionCompleted),
					accentColor, actionButtonProvider.getClickListener(session, isActionCompleted));
		}
		else
		{
			boolean isActionCompleted = false;
			ActionButtonProvider actionButtonProvider = null;
			Date startTime = null;
			Date endTime = null;
			Date now = new Date();

			if (session != null)
			{
				startTime = session.getSession().getStartDate();
				endTime = session.getSession().getEndDate();

				// For a session running 10:00 to 11:00, the schedule button applies before 9:30
				// and the check-in button from 9:30 through 11:05. After 11:05 the survey or
				// rating button applies.
				if (isTooEarly(startTime, now))
				{
					isActionCompleted = CacheManager.getInstance().isBookmarked(session.getSession().getId());
					// When My Agenda is disabled, no button is shown before the check-in window
					// opens.
					if (isMyAgendaEnabled())
					{
						// Session hasn't started yet. Display schedule button.
						actionButtonProvider = scheduleButtonProvider;
					}
				}
				else
				{
					if (!isPastEnd(endTime, now))
					{
						isActionCompleted = isCheckedIn(session);
						// The status button is dropped only when the disable flag is on and the
						// user is already checked in; users who have not checked in always see it
						// during the window.
						if (!CloudConfigFileManager.isFlagEnabled(context, ConfigKey.DISABLE_STATUS_UPDATE) || !isActionCompleted)
						{
							// Session has started, is in progress. Display check in button.
							actionButtonProvider = statusButtonProvider;
						}
					}
					else
					{
						//Session ended, check if we have a survey to complete.
						List<Survey> surveys = session.getBooths();
						boolean needsSurvey = false;
						if (surveys != null)
						{
							// Stops at the first incomplete survey; a null list, an empty list or
							// an all-completed list leaves needsSurvey false.
							for (Survey survey : surveys)
                            {
                                // Skip surveys that are already completed
                                if (survey.isCompleted())
                                {
                                    continue;
                                }
                                needsSurvey = true;
                                break;
                            }
						}

						// A pending survey takes precedence over rating; with no survey and
						// ratings disabled, no button is shown.
						if (needsSurvey)
						{
							isActionCompleted = false;
							actionButtonProvider = surveyButtonProvider;
						}
						else if (isRatingsEnabled())
						{
							//Has rated?
							isActionCompleted = CacheManager.getInstance().hasRating(session.getSession().getId());
							actionButtonProvider = ratingButtonProvider;
						}
					}
				}
			}

			// A null session also ends here with no provider, so the button stays hidden.
			if (actionButtonProvider != null)
			{
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setup(actionButtonProvider.getLabel(session, isActionCompleted), accentColor,
						actionButtonProvider.getClickListener(session, isActionCompleted));
			}
		}
	}

	public SessionActionController(ColoredButton actionButton, Context context, ActionListener actionListener)
	{
		// Injection runs first so that scheduleManager is available to the schedule provider.
		WelreTorApplication.getInstance().getConfiguration().inject(this);
		this.context = context;
		this.actionListener = actionListener;
		this.accentColor = UiUtils.getActionBarColor(context);
		this.actionButton = actionButton;
	}

	/**
	 * True only strictly before 30 minutes ahead of the start: with a start of 10:00, 9:29 gives
	 * true and exactly 9:30 gives false.
	 */
	public boolean isTooEarly(Date startTime, Date now)
	{
		Calendar then = Calendar.getInstance();
		then.setTime(startTime);
		then.add(Calendar.MINUTE, -30);

		return now.before(then.getTime());
	}

	/**
	 * True only strictly after 5 minutes past the end: with an end of 11:00, 11:05 gives false and
	 * 11:06 gives true.
	 */
	public boolean isPastEnd(Date endTime, Date now)
	{
		Calendar then = Calendar.getInstance();
		then.setTime(endTime);
		then.add(Calendar.MINUTE, 5);

		return now.after(then.getTime());
	}

	/**
	 * Despite its name, the boolean argument is each provider's own state flag: bookmarked,
	 * checked in, survey flag or rated.
	 */
	public interface ActionButtonProvider
	{
		OnClickListener getClickListener(SessionDetailArgs session, boolean hasRating);

		String getLabel(SessionDetailArgs session, boolean hasRating);
	}

	/**
	 * Lets the hosting screen react before and after a button action.
	 */
	public interface ActionListener
	{
		public void onActionStart();

		public void onActionEnd();
	}

	private void logBookmarkAnalytics(String sessionId)
	{
		MetricBuilder.create()
				.withMetricType("action")
				.withIdentifier("bookmarkButton")
				.withProperty("View", (Object) getViewName())
				.withProperty("ItemId", (Object) sessionId)
				.withProperty("Type", (Object) "item")
				.withProperty("ToggledTo", (Object) (CacheManager.getInstance().isBookmarked(sessionId) ? "off" : "on"))
				.send();
	}

	private boolean isCheckedIn(SessionDetailArgs session)
	{
		// Reads only the cached check-in state and makes no network call.
		return CacheManager.getInstance().isCheckedIn(session.getSession().getId());
	}

	private void showRatingDialog(SessionDetailArgs session)
	{
		// The cast requires the constructor's context to be a FragmentActivity.
		FragmentActivity activity = (FragmentActivity) context;
		RatingDialogFragment dialog = RatingDialogFragment.newInstance(session.getSession());
		dialog.show(activity.getSupportFragmentManager(), "RatingDialogFragment");
	}

	/**
	 * Posts the check-in; on success it is kept in the cache and onActionEnd fires a second time, after
	 * the caller's own call.
	 */
	private void removeCheckIn(final Item item)
	{
		// Only success is handled, so a failed request leaves the cache untouched and adds no
		// further onActionEnd.
		ApiResponseListener<SessionAttendee> listener = new ApiResponseListener<SessionAttendee>()
		{
			@Override
			protected void onSuccess(ApiResponse<SessionAttendee> response)
			{
				CacheManager.getInstance().markCheckedIn(item.getId());
				actionListener.onActionEnd();
			}
		};

		ApiFacade.loadDetails(item.getId(), listener);
	}

	private boolean isMyAgendaEnabled()
	{
		// Defaults to enabled when the config has no value for the key.
		return CloudConfigFileManager.getBooleanOrDefault(context, ConfigKey.ENABLE_MY_AGENDA, true);
	}

	private boolean isRatingsEnabled()
	{
		// Defaults to enabled when the config has no value for the key.
		return CloudConfigFileManager.getBooleanOrDefault(context, ConfigKey.ENABLE_RATINGS, true);
	}

	private void logCheckInAnalytics(String sessionId)
	{
		MetricBuilder.create()
				.withMetricType("action")
				.withIdentifier("checkinButton")
				.withProperty("ItemId", (Object) sessionId)
				.withProperty("View", (Object) getViewName())
				.send();
	}

	private void logScanAttendeesAnalytics(String sessionId)
	{
		// Unlike the bookmark and check-in metrics, this one carries no View property.
		MetricBuilder.create()
				.withMetricType("action")
				.withIdentifier("scanAttendeesButton")
				.withProperty("ItemId", (Object) sessionId)
				.send();
	}
}
