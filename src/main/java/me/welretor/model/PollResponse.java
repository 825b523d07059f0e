/*
 * Records which option a user chose in a poll, as Gson-mapped poll and option ids exposed through
 * read-only getters.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

public class PollResponse extends BaseModel {
	
	private static final long serialVersionUID = 1L;
	
	@SerializedName("PollId")
	private String pollId;
	
	@SerializedName("OptionId")
	private String optionId;
	
	public String getPollId() {
		return pollId;
	}
	
	public String getOptionId() {
		return optionId;
	}
	
}
