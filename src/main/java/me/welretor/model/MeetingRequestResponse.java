/*
 * Holds a list of dates read from the JSON key AvailableTimeSlots. toString prints the list under
 * the label value.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MeetingRequestResponse implements Serializable {

	@SerializedName("AvailableTimeSlots")
	private List<Date> availableTimeSlots;

	public List<Date> getAvailableTimeSlots() {
		return availableTimeSlots;
	}

	@Override
	public String toString() {
		return "MeetingRequestResponse{" + "value=" + availableTimeSlots + '}';
	}
}
