/*
 * Gson target for a LinkedIn profile response: name, email, public URL, picture and job positions.
 * The list fields are wrapped in objects that hold a values array, mirroring how the JSON nests
 * them.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LinkedInProfile {

    @SerializedName("publicProfileUrl")
    private String publicProfileUrl;
    @SerializedName("emailAddress")
    private String emailAddress;
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("pictureUrl")
    private String pictureUrl;
    @SerializedName("positions")
    private Positions positions;
    @SerializedName("pictureUrls")
    private PictureUrls pictureUrls;

    public String getPublicProfileUrl () {
        return publicProfileUrl;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPictureUrl() {
        // Prefers the first entry of pictureUrls.values. If the wrapper or its list is missing or
        // empty, it falls back to the single pictureUrl; for example, values ["a", "b"] gives "a".
        if(pictureUrls != null && pictureUrls.values != null && !pictureUrls.values.isEmpty()) {
            return pictureUrls.values.get(0);
        }
        return pictureUrl;
    }

    public Positions getPositions() {
        return positions;
    }


    public static class Positions {

        @SerializedName("values")
        List<Position> values;

        public List<Position> getValues() {
            return values;
        }
    }

    /**
     * One job entry; the company is itself an object whose name field holds the text.
     */
    public static class Position {

        @SerializedName("company")
        ProfileName company;
        @SerializedName("title")
        String title;

        public ProfileName getCompany() {
            return company;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class ProfileName {

        @SerializedName("name")
        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * Read only through getPictureUrl, which can reach the private list because this is a nested
     * class.
     */
    public static class PictureUrls {
        @SerializedName("values")
        private List<String> values;
    }
}
