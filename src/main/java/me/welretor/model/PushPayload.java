/*
 * Holds the body of a push message as read by Gson: an aps object whose alert text is exposed
 * through getAlertMessage, plus sender, room, route, meeting and message fields. Only the push
 * type has a setter; the other fields are set only by deserialization. toString lists every field,
 * including those without getters.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushPayload implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Nested object under the key aps, whose only field is the alert text.
	 */
	@SerializedName("aps")
	private PushAps aps;

	@SerializedName("CheckInId")
	private int checkInId;

	@SerializedName("Title")
	private String title;

	@SerializedName("Details")
	private String details;

	@SerializedName("Route")
	private String route;

	@SerializedName("PushNotificationType")
	private int pushNotificationType;

	/**
	 * Numeric fields like this one stay 0 when their JSON key is missing.
	 */
	@SerializedName("MessageIndex")
	private int messageIndex;

	/**
	 * This field and meetingId have no getters and appear only in toString.
	 */
	@SerializedName("MessagePreview")
	private String messagePreview;

	@SerializedName("MeetingId")
	private String meetingId;

	@SerializedName("RoomId")
	private String roomId;

	@SerializedName("FromUserId")
	private String fromUserId;

	@SerializedName("FromUserName")
	private String fromUserName;

	@SerializedName("ApplicationId")
	private String applicationId;

	public String getApplicationId() {
		return applicationId;
	}

	public int getMessageIndex() {
		return messageIndex;
	}

	public String getRoomId() {
		return roomId;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	/**
	 * Returns an empty string when aps is missing. An empty alert text also gives an empty
	 * string.
	 */
	public String getAlertMessage() {
		// A null alert and "" both map to "". Any other text, including whitespace only, is
		// returned unchanged.
		return aps == null || org.apache.commons.lang3.StringUtils.isEmpty(aps.getAlert()) ? "" : aps.getAlert();
	}

	public int getCheckInId() {
		return checkInId;
	}

	public String getTitle() {
		return title;
	}

	public String getDetails() {
		return details;
	}

	public String getRoute() {
		return route;
	}

	public int getPushNotificationType() {
		return pushNotificationType;
	}

	public void setPushNotificationType(int pushNotificationType) {
		this.pushNotificationType = pushNotificationType;
	}

	@Override
	public String toString() {
		return "Payload{" +
				"aps=" + aps +
				", checkInId=" + checkInId +
				", title='" + title + '\'' +
				", details='" + details + '\'' +
				", route='" + route + '\'' +
				", pushNotificationType=" + pushNotificationType +
				", messageIndex=" + messageIndex +
				", messagePreview='" + messagePreview + '\'' +
				", meetingId='" + meetingId + '\'' +
				", roomId='" + roomId + '\'' +
				", fromUserId='" + fromUserId + '\'' +
				", fromUserName='" + fromUserName + '\'' +
				", applicationId='" + applicationId + '\'' +
				'}';
	}

	/**
	 * Private and static, so only this class uses it and Gson can create it without an enclosing
	 * instance.
	 */
	private static class PushAps implements Serializable {

		private static final long serialVersionUID = 1L;

		@SerializedName("alert")
		private String alert;

		public String getAlert() {
			return alert;
		}
	}


}
