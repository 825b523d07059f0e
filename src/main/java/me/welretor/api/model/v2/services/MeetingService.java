/*
 * Wraps the meeting endpoints: availability lookup, listing and fetching meetings, responding to,
 * cancelling and creating a meeting. Every request uses the global user password token auth and
 * follows one pattern. A URL comes from buildApiUrl and gets optional query parameters via
 * Uri.Builder, and an optional JSON body is built with org.json. Respond, cancel and create use
 * method code 1, while the reads use code 0. Several parsers catch Gson I/O and syntax errors, log
 * them and return null instead of throwing.
 */
package me.welretor.api.model.v2.services;

import android.net.Uri;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;

import me.welretor.api.AuthType;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.impl.request.ApiRequest;
import me.welretor.api.impl.request.ApiRequestBuilder;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.impl.request.BaseApiService;
import me.welretor.api.services.StatusCodeError;
import me.welretor.model.CreateMeetingResponse;
import me.welretor.model.Meeting;
import me.welretor.model.Meeting2;
import me.welretor.model.MeetingRequestResponse;
import me.welretor.util.DateUtils2;
import me.welretor.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingService extends BaseApiService {

  public void getAvailability(String userId, String slotDuration, ApiResponseListener<MeetingRequestResponse> callback) {
    String url = buildApiUrl("attendees/availability");
    Uri uri = Uri.parse(url);
    Uri.Builder builder = uri.buildUpon();
    builder.appendQueryParameter("userid", userId);
    // The slot duration is passed on as the caller's string, with no conversion or range check
    // here.
    builder.appendQueryParameter("slotduration", slotDuration);
    url = builder.build().toString();
    ApiRequest<MeetingRequestResponse> request = new ApiRequestBuilder<MeetingRequestResponse>()
        .setMethod(0)
        .setAuthType(AuthType.GLOBAL_USER_PASSWORD_TOKEN)
        .setCallback(callback)
        .setUrl(url)
        .setParser(meetingParser())
        .build();
    request.execute();
  }

  public void getMeetings(ApiResponseListener<Meeting2> callback) {
    String url = buildApiUrl("meetings");
    Uri uri = Uri.parse(url);
    // No query parameters are added, so the rebuilt URL carries the same path and query that
    // buildApiUrl returned.
    Uri.Builder builder = uri.buildUpon();
    url = builder.build().toString();
    ApiRequest<Meeting2> request = new ApiRequestBuilder<Meeting2>()
        .setMethod(0)
        .setAuthType(AuthType.GLOBAL_USER_PASSWORD_TOKEN)
        .setCallback(callback)
        .setUrl(url)
        .setParser(meetingsParser())
        .build();
    request.execute();
  }

  public void getMeeting(String meetingId, ApiResponseListener<Meeting2> callback) {
    String url = buildApiUrl("meeting");
    Uri uri = Uri.parse(url);
    Uri.Builder builder = uri.buildUpon();
    builder.appendQueryParameter("meetingid", meetingId);
    url = builder.build().toString();
    ApiRequest<Meeting2> request = new ApiRequestBuilder<Meeting2>()
        .setMethod(0)
        .setAuthType(AuthType.GLOBAL_USER_PASSWORD_TOKEN)
        .setCallback(callback)
        .setUrl(url)
        .setParser(getMeetingParser())
        .build();
    request.execute();
  }


  public void respondToMeeting(String meetingId, boolean accept, ApiResponseListener<Boolean> callback) {
    String url = buildApiUrl("meetings/respond");
    Uri uri = Uri.parse(url);
    Uri.Builder builder = uri.buildUpon();
    builder.appendQueryParameter("meetingid", meetingId);
    // String.valueOf turns the flag into "true" or "false", so accepting sends isaccept=true.
    builder.appendQueryParameter("isaccept", String.valueOf(accept));
    url = builder.build().toString();
    ApiRequest<Boolean> request = new ApiRequestBuilder<Boolean>()
        .setMethod(1)
        .setAuthType(AuthType.GLOBAL_USER_PASSWORD_TOKEN)
        .setCallback(callback)
        .setUrl(url)
        .setParser(createBooleanParser())
        .build();
    request.execute();
  }

  public void cancelMeeting(String meetingId, String reason, boolean isOrganizer, ApiResponseListener<Boolean> callback) {
    String url = buildApiUrl("meetings/cancel");
    Uri uri = Uri.parse(url);
    Uri.Builder builder = uri.buildUpon();
    builder.appendQueryParameter("meetingid", meetingId);
    // The meeting id travels twice, in the query string and as MeetingID in the JSON body. If the
    // body builder hits a JSONException it returns null, and that null is what setBodyText
    // receives.
    String body = buildCancelMeetingJson(meetingId, reason, isOrganizer);
    url = builder.build().toString();
    ApiRequest<Boolean> request = new ApiRequestBuilder<Boolean>()
        .setMethod(1)
        .setBodyText(body)
        .setAuthType(AuthType.GLOBAL_USER_PASSWORD_TOKEN)
        .setCallback(callback)
        .setUrl(url)
        .setParser(createBooleanParser())
        .build();
    request.execute();

  }

  public void createMeeting(Meeting meeting, ApiResponseListener<CreateMeetingResponse> callback) {
    String url = buildApiUrl("meetings");
    Uri uri = Uri.parse(url);
    Uri.Builder builder = uri.buildUpon();
    url = builder.build().toString();

    // buildMeetingJson returns null for a null meeting or on a JSONException, and that value is
    // passed on as the body text.
    String body = buildMeetingJson(meeting);

    ApiRequest<CreateMeetingResponse> request = new ApiRequestBuilder<CreateMeetingResponse>()
        .setMethod(1)
        .setBodyText(body)
        .setAuthType(AuthType.GLOBAL_USER_PASSWORD_TOKEN)
        .setCallback(callback)
        .setUrl(url)
        .setParser(createMeetingParser())
        .build();
    request.execute();
  }

  /**
   * Overrides the base boolean parser so the reply is read by Gson as ApiResponse<Boolean>. Gson
   * exceptions are not caught here and reach the caller of parseStream.
   */
  @Override
  protected BaseJsonParser<Boolean> createBooleanParser() {
    BaseJsonParser<Boolean> parser = new BaseJsonParser<Boolean>() {
      @Override
      public ApiResponse<Boolean> parseStream(InputStream istream) throws StatusCodeError {
        Type type = new TypeToken<ApiResponse<Boolean>>() {
        }.getType();
        return parseWithGson(istream, type);
      }
    };
    return parser;
  }


  /**
   * Parses the availability reply into MeetingRequestResponse. On a Gson read or syntax error it
   * logs and returns null, so the caller gets null instead of an exception. A StatusCodeError from
   * parseWithGson is not caught and still propagates.
   */
  protected BaseJsonParser<MeetingRequestResponse> meetingParser() {
    BaseJsonParser<MeetingRequestResponse> parser = new BaseJsonParser<MeetingRequestResponse>() {
      @Override
      public ApiResponse<MeetingRequestResponse> parseStream(InputStream istream) throws StatusCodeError {
        try {
          Type type = new TypeToken<ApiResponse<MeetingRequestResponse>>() {
          }.getType();
          return parseWithGson(istream, type);
        } catch (com.google.gson.JsonIOException e) {
          Logger.error("Problems parsing Meeting Request", e);
        } catch (com.google.gson.JsonSyntaxException e) {
          Logger.error("Problems parsing Meeting Request", e);
        }
        return null;
      }
    };
    return parser;
  }

  /**
   * Unlike the single-object meeting parsers, this one does not catch Gson errors, so malformed
   * JSON surfaces as an exception from parseStream.
   */
  protected BaseJsonParser<List<Meeting2>> meetingsParser() {
    BaseJsonParser<List<Meeting2>> parser = new BaseJsonParser<List<Meeting2>>() {
      @Override
      public ApiResponse<List<Meeting2>> parseStream(InputStream istream) throws StatusCodeError {
        Type type = new TypeToken<ApiResponse<List<Meeting2>>>() {
        }.getType();
        return parseWithGson(istream, type);
      }

    };
    return parser;
  }

  /**
   * Follows the same catch, log and return-null pattern as meetingParser, with its own log message
   * so GET failures can be told apart.
   */
  protected BaseJsonParser<Meeting2> getMeetingParser() {
    BaseJsonParser<Meeting2> parser = new BaseJsonParser<Meeting2>() {
      @Override
      public ApiResponse<Meeting2> parseStream(InputStream istream) throws StatusCodeError {
        try {
          Type type = new TypeToken<ApiResponse<Meeting2>>() {
          }.getType();
          return parseWithGson(istream, type);
        } catch (com.google.gson.JsonIOException e) {
          Logger.error("Problems parsing GET Meeting Request", e);
        } catch (com.google.gson.JsonSyntaxException e) {
          Logger.error("Problems parsing GET Meeting Request", e);
        }
        return null;
      }
    };
    return parser;
  }

  /**
   * Builds the create-meeting body from the meeting. It holds a one-element MemberIDs array with
   * the requestee, an ExhibitorItemID for pending meetings and an OfferID taken from the venue
   * when non-empty. A Time object holds the start and end, and Location and Description follow.
   * Returns null for a null meeting or when org.json throws JSONException.
   */
  private String buildMeetingJson(Meeting meeting) {
    if (meeting == null) {
      Logger.warn("Meeting object is found to be NULL. Problems creating Meeting JSON");
      return null;
    }
    JSONObject meetingJson = new JSONObject();

    try {

      JSONArray memberIds = new JSONArray();
      // The requestee's member id goes in as a Long inside an array, so the server receives a list
      // even though only one member is invited.
      memberIds.put(Long.valueOf(meeting.getRequestee().getMemberId()));
      meetingJson.put("MemberIDs", memberIds);
      JSONObject time = new JSONObject();

      // For pending meetings the notes field is read as the exhibitor item id. Notes such as
      // "booth A", or null notes (parseInt throws NumberFormatException for null), log a warning
      // and send 0.
      if (meeting.isPending()) {
        int exhibitorItemID = 0;
        try {
          String notes = meeting.getNotes();
          exhibitorItemID = Integer.parseInt(notes);
        } catch (NumberFormatException e) {
          Logger.warn(e.getLocalizedMessage());
        }
        meetingJson.put("ExhibitorItemID", exhibitorItemID);
      }
      String venue = meeting.getVenue();
      // isNotEmpty rejects both null and "", so OfferID is left out of the JSON rather than sent
      // empty.
      if (org.apache.commons.lang3.StringUtils.isNotEmpty(venue))
        meetingJson.put("OfferID", venue);

      // The start combines the date of getDay() with the hour and minute of getTime(). A day at
      // midnight and a time of 14:30 give that day at 14:30 in the device's default zone. Seconds
      // and milliseconds keep the values from getDay().
      Calendar calender1 = Calendar.getInstance();
      calender1.setTime(meeting.getDay());
      Calendar calender2 = Calendar.getInstance();
      calender2.setTime(meeting.getTime());

      calender1.set(Calendar.HOUR_OF_DAY, calender2.get(Calendar.HOUR_OF_DAY));
      calender1.set(Calendar.MINUTE, calender2.get(Calendar.MINUTE));

      // The end time is a separate Calendar so that adding minutes does not move the start. A
      // 14:30 start with 45 minutes ends at 15:15, and a 23:30 start with 60 minutes rolls over to
      // 00:30 the next day.
      Calendar endtime = Calendar.getInstance();
      endtime.setTime(calender1.getTime());
      endtime.add(Calendar.MINUTE, meeting.getMinutes());

      // Start and end are both formatted with the UTC_DATE_FORMAT style and the zone id "GMT", so
      // both values in Time use the same format and zone.
      time.put("StartTime", DateUtils2.formatInZone(DateUtils2.DateFormatStyle.UTC_DATE_FORMAT, calender1.getTime(), "GMT"));
      time.put("EndTime", DateUtils2.formatInZone(DateUtils2.DateFormatStyle.UTC_DATE_FORMAT, endtime.getTime(), "GMT"));

      meetingJson.put("Time", time);

      meetingJson.put("Location", meeting.getLocation());

      meetingJson.put("Description", meeting.getReason());

    } catch (JSONException e1) {
      Logger.error("Problems creating Meeting JSON", e1);
      return null;
    }

    return meetingJson.toString();
  }

  /**
   * Builds the cancel body with MeetingID, CancelReason and IsEventOrganizer. A null reason is
   * passed straight to JSONObject.put, and a JSONException makes the method log and return null.
   */
  private String buildCancelMeetingJson(String meetingId, String reason, boolean isEventOrganizer) {
    JSONObject cancelReq = new JSONObject();
    try {
      cancelReq.put("MeetingID", meetingId);
      cancelReq.put("CancelReason", reason);
      cancelReq.put("IsEventOrganizer", isEventOrganizer);

    } catch (JSONException e) {
      Logger.error("Problems creating Cancel Meeting JSON", e);
      return null;
    }
    return cancelReq.toString();
  }

  /**
   * Parses the create reply into CreateMeetingResponse. It uses the same catch, log and
   * return-null handling for Gson errors as the availability parser.
   */
  protected BaseJsonParser<CreateMeetingResponse> createMeetingParser() {
    BaseJsonParser<CreateMeetingResponse> parser = new BaseJsonParser<CreateMeetingResponse>() {
      @Override
      public ApiResponse<CreateMeetingResponse> parseStream(InputStream istream) throws StatusCodeError {
        try {
          Type type = new TypeToken<ApiResponse<CreateMeetingResponse>>() {
          }.getType();
          return parseWithGson(istream, type);
        } catch (com.google.gson.JsonIOException e) {
          Logger.error("Problems parsing Meeting Request", e);
        } catch (com.google.gson.JsonSyntaxException e) {
          Logger.error("Problems parsing Meeting Request", e);
        }
        return null;
      }
    };
    return parser;
  }
}
