/*
 * Plain holder for a meeting's requestor and requestee, timing, place, reason and notes. It is
 * built field by field through setters, or converted from a Meeting2 request by fromRequest. The
 * conversion takes the requestor from the request's own requester fields and the requestee from
 * its first member, and createParticipant turns each into a UserProfile. Java serialization writes
 * the profile and service objects along with the meeting, so their types must be serializable
 * whenever they are set.
 */
package me.welretor.model;

import me.welretor.api.services.StatusCodeError;

import java.io.Serializable;
import java.util.Date;

public class Meeting implements Serializable {

    private Date day;

    private UserProfile requestor;

    private UserProfile requestee;

    private Date time;

    private Date endTime;

    private String reason;

    private String location;

    private int minutes;

    private int duration;

    private String subject;

    private String notes;

    /**
     * Not set by fromRequest, so converted meetings start as not pending.
     */
    private boolean pending;

    private String venue;

    /**
     * Carries a status-code error object alongside the meeting; fromRequest does not set it.
     */
    private StatusCodeError service;

    /**
     * The request must have at least one member and a non-null time, since get(0) and getTime2()
     * are dereferenced directly; an empty member list throws.
     */
    public static Meeting fromRequest(Meeting2 meeting2) {
        Meeting meeting = new Meeting();
        meeting.setSubject(meeting2.getMeetingId());

        meeting.setRequestor(createParticipant(meeting2.getRequesterId(), meeting2.getRequesterFirstName(),
                meeting2.getRequesterLastName(), meeting2.getRequesterImageUrl(), meeting2.getRequesterTitle(),
                meeting2.getRequesterCompany()));

        // The first member of the request is the requestee
        Meeting2.MeetingMember requestee = meeting2.getMembers().get(0);
        meeting.setRequestee(createParticipant(requestee.getMemberId(), requestee.getFirstName(), requestee.getLastName(),
                requestee.getImageUrl(), requestee.getTitle(), requestee.getCompany()));

        meeting.setDuration(requestee.getInviteStatusId());
        // Day and time both take the start instant, so day carries the full time of day, not
        // midnight.
        meeting.setDay(meeting2.getTime2().getStart());
        meeting.setTime(meeting2.getTime2().getStart());
        meeting.setEndTime(meeting2.getTime2().getEnd());
        meeting.setLocation(meeting2.getLocation());
        meeting.setReason(meeting2.getDescription());
        return meeting;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Date getDay() {
        return day;
    }

    public void setDay(Date day) {
        this.day = day;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * getMinutes and getSelectedDuration return the same field.
     */
    public int getMinutes() {
        return minutes;
    }

    /**
     * The meeting length the user picked, in minutes.
     */
    public int getSelectedDuration() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public UserProfile getRequestee() {
        return requestee;
    }

    public void setRequestee(UserProfile requestee) {
        this.requestee = requestee;
    }

    public UserProfile getRequestor() {
        return requestor;
    }

    public void setRequestor(UserProfile requestor) {
        this.requestor = requestor;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public StatusCodeError getService() {
        return service;
    }

    public void setService(StatusCodeError service) {
        this.service = service;
    }

    @Override
    public String toString() {
        // Prints only the day, both parties, time, reason, location and minutes.
        return "Meeting{" +
                "day=" + day +
                ", meetingRequestor=" + requestor +
                ", meetingRequestee=" + requestee +
                ", time=" + time +
                ", reason='" + reason + '\'' +
                ", location='" + location + '\'' +
                ", minutes=" + minutes +
                '}';
    }

    /**
     * Builds a profile through UserProfile.create, passing null as its last argument. It then sets
     * the names and id again explicitly and adds title and company, which create does not receive.
     */
    private static UserProfile createParticipant(String userId, String firstName,
                                                 String lastName, String pictureUrl,
                                                 String title, String company) {

        UserProfile requestor = UserProfile.create(userId, firstName,lastName, pictureUrl, null);
        requestor.setFirstName(firstName);
        requestor.setLastName(lastName);
        requestor.setUserId(userId);
        requestor.setTitle(title);
        requestor.setCompany(company);
        return requestor;
    }
}
