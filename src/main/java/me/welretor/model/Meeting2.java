/*
 * Represents a meeting, filled either by Gson from JSON or from a flat MeetingTable database row,
 * and turned back into such a row by toRecord. A row holds exactly one member. The constructor
 * wraps the row's member columns in a one-element list, and toRecord reads only the first list
 * entry. Times are epoch milliseconds in the row and Date objects here. MeetingStartComparator
 * sorts meetings by start time, earliest first.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.welretor.db.tables.MeetingTable;

public class Meeting2 extends BaseModel {
	
	private static final long serialVersionUID = 1L;
	
	@SerializedName("MeetingID")
	private String meetingId;
	@SerializedName("ApplicationID")
	private String applicationId;
	@SerializedName("ExhibitorID")
	private String exhibitorId;
	@SerializedName("ExhibitorItemID")
	private String exhibitorItemId;
	@SerializedName("RequesterID")
	private String requesterId;
	@SerializedName("RequesterGlobalUserID")
	private String requesterGlobalUserId;
	@SerializedName("RequesterFirstName")
	private String requesterFirstName;
	@SerializedName("RequesterLastName")
	private String requesterLastName;
	@SerializedName("RequesterImageURL")
	private String requesterImageUrl;
	@SerializedName("RequesterTitle")
	private String requesterTitle;
	@SerializedName("RequesterCompany")
	private String requesterCompany;
	/**
	 * Holds start and end. Both the constructor and toRecord need it non-null, and toRecord also
	 * needs non-null dates inside it.
	 */
	@SerializedName("Time")
	private MeetingTime time;
	@SerializedName("Title")
	private String title;
	@SerializedName("Location")
	private String location;
	@SerializedName("Description")
	private String description;
	@SerializedName("StatusID")
	private int statusId;
	/**
	 * The row constructor always builds a one-element list. toRecord needs at least one element,
	 * or get(0) throws.
	 */
	@SerializedName("Members")
	private List<MeetingMember> members;

	public String getRequesterId() {
		return requesterId;
	}

	public MeetingTime getTime2() {
		return time;
	}

	/**
	 * The same start and end as getTime2.
	 */
	public MeetingTime getTimeRange() {
		return time;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Orders meetings by start time, earliest first. Both arguments must be Meeting2 objects with a
	 * non-null time and start time, or the casts and the compareTo call throw.
	 */
	public static class MeetingStartComparator implements Comparator<Object> {
		@Override
		public int compare(final Object a, final Object b) {
			return compareByStartTime((Meeting2) a, (Meeting2) b);
		}

		/**
		 * Both meetings need a time with a non-null start, or this throws NullPointerException.
		 */
		public int compareByStartTime(final Meeting2 a, final Meeting2 b) {
			return a.getTime2().getStartTime().compareTo(b.getTime2().getStartTime());
		}
	}
	
	/**
	 * This is a non-static inner class, so every instance is tied to an enclosing Meeting2.
	 * getStart and getEnd return the same fields as getStartTime and getEndTime.
	 */
	public class MeetingTime {
		@SerializedName("StartTime")
		Date startTime;
		@SerializedName("EndTime")
		Date endTime;

		public Date getStartTime() {
			return startTime;
		}

		public Date getEndTime() {
			return endTime;
		}

		public Date getStart() {
			return startTime;
		}

		public Date getEnd() {
			return endTime;
		}
	}
	
	/**
	 * This is a non-static inner class. The enclosing constructor writes its private fields
	 * directly, which Java allows between nested and outer classes.
	 */
	public class MeetingMember {
		@SerializedName("MemberID")
		private String memberId;
		@SerializedName("MemberGlobalUserID")
		private String memberGlobalUserId;
		@SerializedName("InviteStatusID")
		private int inviteStatusId;
		@SerializedName("FirstName")
		private String firstName;
		@SerializedName("LastName")
		private String lastName;
		@SerializedName("Title")
		private String title;
		@SerializedName("Company")
		private String company;
		@SerializedName("ImageURL")
		private String imageUrl;

		public String getMemberId() {
			return memberId;
		}

		public int getInviteStatusId() {
			return inviteStatusId;
		}

		/**
		 * Null, empty or whitespace-only names come back as "". For example, "  " becomes "", so
		 * callers and toRecord never get null here.
		 */
		public String getFirstName() {
			return org.apache.commons.lang3.StringUtils.isNotBlank(firstName) ? firstName : "";
		}

		public String getLastName() {
			return org.apache.commons.lang3.StringUtils.isNotBlank(lastName) ? lastName : "";
		}

		public String getTitle() {
			return title;
		}

		public String getCompany() {
			return company;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public String getMemberGlobalUserId() {
			return memberGlobalUserId;
		}
	}

	/**
	 * Rebuilds a meeting from one flat row. Row times are epoch milliseconds; for example, a start
	 * of 1000 gives a Date one second after the epoch.
	 */
	public Meeting2(final MeetingTable flatMeeting) {
		meetingId = flatMeeting.getMeetingId();
		applicationId = flatMeeting.getApplicationId();
		exhibitorId = flatMeeting.getExhibitorId();
		exhibitorItemId = flatMeeting.getExhibitorItemId();
		requesterId = flatMeeting.getRequesterId();
		requesterGlobalUserId = flatMeeting.getRequesterGlobalUserId();
		requesterFirstName = flatMeeting.getRequesterFirstName();
		requesterLastName = flatMeeting.getRequesterLastName();
		requesterImageUrl = flatMeeting.getRequesterImageUrl();
		requesterTitle = flatMeeting.getRequesterTitle();
		requesterCompany = flatMeeting.getRequesterCompany();
		// The time holder is an inner class, so it is created through this instance before its
		// fields are set.
		time = new MeetingTime();
		time.startTime = new Date(flatMeeting.getStartTime());
		time.endTime = new Date(flatMeeting.getEndTime());
		title = flatMeeting.getTitle();
		location = flatMeeting.getLocation();
		description = flatMeeting.getDescription();
		statusId = flatMeeting.getStatusId();
		// The row's member columns become the single member of the list.
		final MeetingMember attendee = new MeetingMember();
		attendee.memberId = flatMeeting.getMemberId();
		attendee.memberGlobalUserId = flatMeeting.getRequesterGlobalUserId();
		attendee.inviteStatusId = flatMeeting.getInviteStatusId();
		attendee.firstName = flatMeeting.getMemberFirstName();
		attendee.lastName = flatMeeting.getMemberLastName();
		attendee.title = flatMeeting.getMemberTitle();
		attendee.imageUrl = flatMeeting.getMemberImageUrl();
		attendee.company = flatMeeting.getMemberCompany();
		members = new ArrayList<Meeting2.MeetingMember>();
		members.add(attendee);
		// The disabled flag, update time and identifier go through inherited setters. The numeric
		// row ID becomes a string; for example, 42 becomes "42".
		setDisabled(flatMeeting.isDisabled());
		// Calendar only converts the epoch milliseconds to a Date. The default time zone does not
		// change the instant.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(flatMeeting.getUpdatedAt());
		setUpdated(calendar.getTime());
		setId(String.valueOf(flatMeeting.getId()));
	}

	/**
	 * Flattens the meeting back into one row. Only the first member is written and any others are
	 * dropped. An empty member list, a null time, a null start or end, or a null updated date
	 * makes this throw.
	 */
	public MeetingTable toRecord() {
		final MeetingTable meetingRecord = new MeetingTable();
		meetingRecord.setMeetingId(getMeetingId());
		meetingRecord.setApplicationId(getApplicationId());
		meetingRecord.setExhibitorId(getExhibitorId());
		meetingRecord.setExhibitorItemId(getExhibitorItemId());
		meetingRecord.setRequesterId(getRequesterId());
		meetingRecord.setRequesterGlobalUserId(getRequesterGlobalUserId());
		meetingRecord.setRequesterFirstName(getRequesterFirstName());
		meetingRecord.setRequesterLastName(getRequesterLastName());
		meetingRecord.setRequesterImageUrl(getRequesterImageUrl());
		meetingRecord.setRequesterTitle(getRequesterTitle());
		meetingRecord.setRequesterCompany(getRequesterCompany());
		// Both dates are written as epoch milliseconds, the reverse of the constructor's
		// conversion.
		MeetingTime time = getTime2();
		meetingRecord.setStartTime(time.getStartTime().getTime());
		meetingRecord.setEndTime(time.getEndTime().getTime());
		meetingRecord.setTitle(getTitle());
		meetingRecord.setLocation(getLocation());
		meetingRecord.setDescription(getDescription());
		meetingRecord.setStatusId(getStatusId());
		MeetingMember attendee = getMembers().get(0);
		meetingRecord.setMemberId(attendee.getMemberId());
		meetingRecord.setMemberGlobalUserId(attendee.getMemberGlobalUserId());
		meetingRecord.setInviteStatusId(attendee.getInviteStatusId());
		// Names pass through the member getters, so a null or blank name is stored as "" rather
		// than null.
		meetingRecord.setMemberFirstName(attendee.getFirstName());
		meetingRecord.setMemberLastName(attendee.getLastName());
		meetingRecord.setMemberImageUrl(attendee.getImageUrl());
		meetingRecord.setMemberTitle(attendee.getTitle());
		meetingRecord.setMemberCompany(attendee.getCompany());
		meetingRecord.setDisabled(isDisabled());
		meetingRecord.setUpdatedAt(getUpdated().getTime());
		return meetingRecord;
	}

	public int getStatusId() {
		return statusId;
	}

	public List<MeetingMember> getMembers() {
		return members;
	}

	public String getMeetingId() {
		return meetingId;
	}

	public String getTitle() {
		return title;
	}

	public String getLocation() {
		return location;
	}

	public String getRequesterFirstName() {
		return requesterFirstName;
	}

	public String getRequesterLastName() {
		return requesterLastName;
	}

	public String getRequesterImageUrl() {
		return requesterImageUrl;
	}

	public String getRequesterCompany() {
		return requesterCompany;
	}

	public String getRequesterTitle() {
		return requesterTitle;
	}

	public String getExhibitorId() {
		return exhibitorId;
	}

	public String getExhibitorItemId() {
		return exhibitorItemId;
	}

	public String getRequesterGlobalUserId() {
		return requesterGlobalUserId;
	}

	public String getApplicationId() {
		return applicationId;
	}

}
