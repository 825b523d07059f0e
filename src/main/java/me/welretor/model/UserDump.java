/*
 * Carries one Gson-mapped snapshot of a user's data: likes, followers, following, ratings,
 * favorites, show-ups, survey answers, poll responses and notifications, each as its own list with
 * a getter. Nothing here copies or checks the lists. Any key missing from the JSON leaves its list
 * null, so callers have to handle null as well as empty.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserDump extends BaseModel {

	private static final long serialVersionUID = 1L;
	/**
	 * Followers and following share the UserResponse element type and differ only by their JSON
	 * key.
	 */
	@SerializedName("Likes")
	private List<CheckIn> likes;
	@SerializedName("Followers")
	private List<UserResponse> followers;
	@SerializedName("Following")
	private List<UserResponse> following;
	@SerializedName("Ratings")
	private List<ItemRating> ratings;
	@SerializedName("Favorites")
	private List<ItemFavorite> favorites;
	@SerializedName("ShowUps")
	private List<SessionAttendee> showUps;
	@SerializedName("SurveyQuestionResponses")
	private List<QuestionItemMapping> surveyQuestionResponses;
    @SerializedName("PollResponses")
    private List<PollResponse> pollResponses;
	@SerializedName("Notifications")
	private List<Notification2> notifications;

	public List<CheckIn> getLikes() {
		return likes;
	}

	public List<UserResponse> getFollowers() {
		return followers;
	}

	public List<UserResponse> getFollowing() {
		return following;
	}

	public List<ItemRating> getRatings() {
		return ratings;
	}

	public List<ItemFavorite> getFavorites() {
		return favorites;
	}

	public List<Notification2> getNotifications() {
		return notifications;
	}

	public List<SessionAttendee> getShowUps(){
		return showUps;
	}

	public List<QuestionItemMapping> getSurveyQuestionResponses(){
		return surveyQuestionResponses;
	}

    public List<PollResponse> getPollResponses(){
        return pollResponses;
    }

	@Override
	public String toString() {
		// Prints every list in full, so the string's length grows with the size of the dump.
		return "UserDump{" +
				"likes=" + likes +
				", followers=" + followers +
				", following=" + following +
				", ratings=" + ratings +
				", favorites=" + favorites +
				", showUps=" + showUps +
				", surveyQuestionResponses=" + surveyQuestionResponses +
                ", pollResponses=" + pollResponses +
						", notifications=" + notifications +
				'}';
	}
}
