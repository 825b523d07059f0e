/*
 * Converts a UserProfile into a Gson-serializable shape whose JSON keys are the capitalized names
 * in the SerializedName annotations. The constructor copies each string field and turns null into
 * an empty string. It also turns the profile's string group ids into integers.
 */
package me.welretor.react;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ReactUserProfile {
    @SerializedName("UserId")
    private String userId;
    @SerializedName("FirstName")
    private String firstName;
    @SerializedName("LastName")
    private String lastName;
    @SerializedName("Company")
    private String company;
    @SerializedName("Title")
    private String title;
    @SerializedName("ImageUrl")
    private String imageUrl;
    @SerializedName("UserIdentifierId")
    private String userIdentifierId;
    @SerializedName("EmailAddress")
    private String emailAddress;
    @SerializedName("UserGroups")
    private List<Integer> userGroups;
    @SerializedName("LinkedInId")
    private String linkedInId;

    public ReactUserProfile(final me.welretor.model.UserProfile profile) {
        this.userId = nullToEmpty(profile.getId());
        this.firstName = nullToEmpty(profile.getFirstName2());
        this.lastName = nullToEmpty(profile.getLastName2());
        this.company = nullToEmpty(profile.getCompany());
        this.title = nullToEmpty(profile.getTitle());
        this.imageUrl = nullToEmpty(profile.getImageUrl());
        this.userIdentifierId = nullToEmpty(profile.getUserIdentifierId());
        this.emailAddress = nullToEmpty(profile.getEmailAddress());
        // Starts empty, so a null group list, or one in which no id parses, serializes as an empty
        // array rather than null.
        this.userGroups = new ArrayList<Integer>();
        if(profile.getUserGroups() != null) {
            for(String item : profile.getUserGroups()) {
                try{
                    // Non-numeric ids are skipped silently. For example, groups "4", "x" and "12"
                    // yield [4, 12].
                    this.userGroups.add(Integer.parseInt(item));
                } catch(NumberFormatException nfe) { }
            }
        }
        this.linkedInId = nullToEmpty(profile.getLinkedInId());
    }

    /**
     * Replaces null with "" so that Gson, which skips null fields by default, still writes every
     * string key.
     */
    private String nullToEmpty(final String input) {
        return input == null ? "" : input;
    }
}
