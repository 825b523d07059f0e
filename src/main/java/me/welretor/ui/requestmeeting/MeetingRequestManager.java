/*
 * Builds one meeting request on a Meeting object, sends the user id and duration through
 * ApiFacade.loadSettings, and reports the outcome to registered listeners. Callers fill the
 * meeting through the setters and then call sendRequest. Each listener then gets onSuccess with
 * the MeetingRequestResponse or onError with the failure, and the last successful response stays
 * readable through getResponse. Both constructors start the meeting at 30 minutes.
 */
package me.welretor.ui.requestmeeting;

import com.android.volley.VolleyError;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.model.Meeting;
import me.welretor.model.MeetingRequestResponse;
import me.welretor.model.UserProfile;
import me.welretor.util.Logger;

public class MeetingRequestManager
{

	/**
	 * The meeting being assembled; every setter below writes into it, and getRequest returns this
	 * same instance.
	 */
	private Meeting                  request;
	/**
	 * Last successful result; null before any success and reset to null at the start of each
	 * sendRequest.
	 */
	private MeetingRequestResponse   response;
	private List<MeetingRequestListener> listeners;
	/**
	 * Duration last passed to sendRequest, or 30 from construction; setDuration changes only the
	 * meeting's minutes, not this value.
	 */
	private int                      duration;


	public MeetingRequestManager(UserProfile requestor)
	{
		// Copy-on-write list, so a listener may add or remove listeners inside a callback while
		// notifySuccess or notifyError iterates over a snapshot.
		this.listeners = new CopyOnWriteArrayList<>();
		this.request = new Meeting();
		this.duration = 30;
		request.setRequestor(requestor);
		request.setMinutes(30);
	}

	public MeetingRequestManager(UserProfile requestor, UserProfile requestee)
	{
		this.listeners = new CopyOnWriteArrayList<>();
		this.request = new Meeting();
		this.duration = 30;
		request.setRequestor(requestor);
		request.setRequestee(requestee);
		request.setMinutes(30);
	}

	public void addListener(MeetingRequestListener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(MeetingRequestListener listener)
	{
		listeners.remove(listener);
	}

	public void clearListeners()
	{
		listeners.clear();
	}

	public void setDuration(int duration)
	{
		request.setMinutes(duration);
	}

	public int getDuration()
	{
		return duration;
	}

	public Meeting getRequest()
	{
		return request;
	}

	public void sendRequest(UserProfile user, int duration)
	{
		this.duration = duration;
		// Cleared first so getResponse returns null while the call is pending or after it fails.
		this.response = null;
		// Duration goes out as a decimal string, e.g. 30 becomes "30".
		ApiFacade.loadSettings(user.getUserId(), String.valueOf(duration), new ApiResponseListener<MeetingRequestResponse>()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				Logger.debug("onErrorResponse");
				super.onErrorResponse(error);
				notifyError(error);
			}

			@Override
			protected void onApiError(StatusCodeError statusCode)
			{
				Logger.debug("handleServerError");
				super.onApiError(statusCode);
				// StatusCodeError is handed to notifyError, which takes a VolleyError, so server
				// status errors reach listeners through the same onError path as network errors.
				notifyError(statusCode);
			}

			@Override
			protected void onSuccess(ApiResponse<MeetingRequestResponse> response)
			{
				Logger.debug("handleResponse");
				// Stored before notifying so a listener calling getResponse inside onSuccess sees
				// the new value.
				MeetingRequestManager.this.response = response.getValue();
				notifySuccess(MeetingRequestManager.this.response);
			}

		});
	}

	public void setSubject(String reason)
	{
		request.setReason(reason);
	}

	public void setLocation(String location)
	{
		request.setLocation(location);
	}

	public MeetingRequestResponse getResponse()
	{
		return response;
	}

	public void setStartTime(Date date)
	{
		request.setDay(date);
	}

	public void setPrivate(boolean isPrivate)
	{
		request.setPending(isPrivate);
	}

	public void setNote(String note)
	{
		request.setNotes(note);
	}

	public void setEndTime(Date end)
	{
		request.setTime(end);
	}

	public void setRecipient(UserProfile recipient)
	{
		request.setRequestee(recipient);
	}

	private void notifySuccess(MeetingRequestResponse response)
	{
		for (MeetingRequestListener listener : listeners)
		{
			listener.onSuccess(response);
		}
	}

	private void notifyError(VolleyError error)
	{
		for (MeetingRequestListener listener : listeners)
		{
			listener.onError(error);
		}
	}


	public interface MeetingRequestListener {
		public void onSuccess(MeetingRequestResponse response);
		public void onError(VolleyError error);
	}
}
