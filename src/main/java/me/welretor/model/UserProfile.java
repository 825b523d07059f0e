/*
 * User profile that Gson reads from the server's JSON and that also round-trips through local
 * SQLite rows: fromCursor and fromShortCursor read fixed column positions, while toContentValues
 * writes named columns. Two identifiers coexist, the BaseModel id and userId, and getId and
 * getUserId each fall back to the other when their own value is blank. The name fields feed the
 * display-name and initials-avatar helpers. Several getters are aliases or interface overrides
 * that return a different field, so a column or label may draw on another field than the getter's
 * name suggests.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

import me.welretor.image.ImageUtils;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView;
import me.welretor.util.NameUtils;

import org.apache.commons.lang3.StringUtils;

public class UserProfile extends BaseModel implements Cloneable, HorizontalPersonListView.PersonItem {
    private static final long serialVersionUID = 1L;

    @SerializedName("UserId")
    private String  userId;
    @SerializedName("UserName")
    private String  userName;
    @SerializedName("FirstName")
    private String          firstName;
    @SerializedName("LastName")
    private String          lastName;
    @SerializedName("ImageUrl")
    private String          imageUrl;
    @SerializedName("EmailAddress")
    private String          emailAddress;
    @SerializedName("AllowMessaging")
    private boolean allowMessaging;
    @SerializedName("Title")
    private String          title;
    @SerializedName("Company")
    private String          company;
    @SerializedName("Phone")
    private String          phone;
    @SerializedName("City")
    private String          city;
    @SerializedName("FacebookUserId")
    private String          facebookUserId;
    @SerializedName("TwitterUserName")
    private String          twitterUserName;
    @SerializedName("LinkedInId")
    private String          linkedInId;
    /**
     * Transient. The getter below derives the Facebook state from facebookUserId instead.
     */
    private transient boolean       isOAuthConnectedToFacebook;
    @SerializedName("IsOAuthConnectedToTwitter")
    private boolean         isOAuthConnectedToTwitter;
    @SerializedName("IsOAuthConnectedToLinkedIn")
    private boolean         isOAuthConnectedToLinkedIn;
    @SerializedName("Bio")
    private String          bio;
    @SerializedName("RegistrationId")
    private String          registrationId;
    @SerializedName("Points")
    private String          points;
    @SerializedName("Rank")
    private String          rank;
    /**
     * Defaults to true, so profiles built by create, fromCursor or fromShortCursor report a set-up
     * profile; only JSON or the setter can clear it.
     */
    @SerializedName("IsProfileSetup")
    private boolean         isProfileSetup = true;
    @SerializedName("PasswordToken")
    private String          passwordToken;
    @SerializedName("IsExhibitor")
    private boolean         isExhibitor;
    @SerializedName("IsGuest")
    private boolean         isGuest;
    @SerializedName("Score")
    private int             score;
    @SerializedName("UserGroups")
    private List<String>    userGroups;
    @SerializedName("UserIdentifierId")
    private String          userIdentifierId;
    @SerializedName("IsScanner")
    private boolean  isScanner;
    /**
     * Only sent in the body of a follow request.
     */
    @SerializedName("FollowedUserId")
    private String          followedUserId;
    /**
     * Item id of the speaker entry this profile stands for, when it is built for a session's
     * speaker list.
     */
    @SerializedName("SpeakerId")
    private String          speakerId;

    /**
     * Builds a minimal profile from raw fields. When both first and last name are blank and
     * userName is not, NameUtils.splitName supplies them from the first two array slots. userName
     * is used only as the source for that split, so getUserName on the result returns null.
     */
    public static UserProfile create(final String userId, final String firstName, final String lastName, final String imageUrl, final String userName) {
        final UserProfile user = new UserProfile();
        user.userId = userId;
        user.firstName = firstName;
        user.lastName = lastName;
        user.imageUrl = imageUrl;
        if (StringUtils.isBlank(firstName) && StringUtils.isBlank(lastName) && StringUtils.isNotBlank(userName)) {
            String[] names = NameUtils.splitName(userName);
            user.firstName = names[0];
            user.lastName = names[1];
        }

        return user;
    }

    /**
     * Reads a text flag as true only for exactly "1" or for "true" in any case. For example,
     * "TRUE" is true, while "yes", "0" and null are false, so flags stored either as integers or
     * as words are both accepted.
     */
    private static boolean isTruthy(final String bool) {
        return bool != null && (bool.equals("1") || bool.equalsIgnoreCase("true"));
    }

    /**
     * Maps a full user row by position, so the query's column order must match these indexes
     * exactly. Positions 0, 9, 20 and 21 are skipped, and userGroups, points, rank, passwordToken
     * and userIdentifierId stay unset. The Facebook state follows from the facebookUserId read at
     * position 6.
     */
    public static UserProfile fromCursor(final Cursor cursor) {
        UserProfile user = new UserProfile();
        user.setBio(cursor.getString(3));
        user.setCity(cursor.getString(2));
        user.setCompany(cursor.getString(4));
        user.setDisabled(isTruthy(cursor.getString(12)));
        user.setEmailAddress(cursor.getString(5));
        user.setFacebookUserId(cursor.getString(6));
        user.setLinkedInId(cursor.getString(22));
        user.setFirstName(cursor.getString(7));
        user.setImageUrl(cursor.getString(8));
        user.setLastName(cursor.getString(13));
        // These integer flags, and allowMessaging below, count as true when positive, so a stored
        // 2 reads as true. The guest, exhibitor and scanner flags need exactly 1, so a stored 2
        // reads as false for them.
        user.setOAuthConnectedToTwitter(cursor.getInt(10) > 0);
        user.setOAuthConnectedToLinkedIn(cursor.getInt(11) > 0);
        user.setPhone(cursor.getString(14));
        user.setRegistrationId(cursor.getString(15));
        user.setTitle(cursor.getString(16));
        user.setTwitterUserName(cursor.getString(17));
        // userId stays null here, so getUserId falls back to the BaseModel id field.
        user.setId(cursor.getString(1));
        user.setUserName(cursor.getString(18));
        user.setAllowMessaging(cursor.getInt(19) > 0);
        user.setScore(cursor.getInt(23));
        user.setGuest(cursor.getInt(24) == 1);
        user.setExhibitor(cursor.getInt(25) == 1);
        user.setScanner(cursor.getInt(26) == 1);
        return user;
    }

    /**
     * Reads a narrower projection with its own column positions, covering only the id, contact and
     * name fields. Social links, flags, score and bio keep their defaults, and isProfileSetup
     * stays true.
     */
    public static UserProfile fromShortCursor(final Cursor cursor) {
        UserProfile user = new UserProfile();
        user.setCompany(cursor.getString(2));
        user.setDisabled(isTruthy(cursor.getString(6)));
        user.setEmailAddress(cursor.getString(3));
        user.setFirstName(cursor.getString(4));
        user.setImageUrl(cursor.getString(5));
        user.setLastName(cursor.getString(7));
        user.setTitle(cursor.getString(8));
        user.setId(cursor.getString(1));
        user.setUserName(cursor.getString(9));
        return user;
    }

    /**
     * Same columns as toContentValues, plus is_complete set to the given flag.
     */
    public static ContentValues toContentValuesWithCompletion(final UserProfile user, final boolean isComplete) {
        final ContentValues cv = toContentValues(user);
        cv.put("is_complete", isComplete);
        return cv;
    }

    /**
     * Builds the column map for a user row. The key comes from getId, so the id field wins and
     * userId is used only when id is blank.
     */
    public static ContentValues toContentValues(final UserProfile user) {
        final ContentValues cv = new ContentValues();
        cv.put("user_id", user.getId());
        cv.put("user_name", user.getUserName());
        // Names are read through getFirstName2 and getLastName2, not the overridden getFirstName
        // and getLastName, and are trimmed again. StringUtils.trim leaves null as null, so a
        // missing name is stored as null.
        cv.put("first_name", StringUtils.trim(user.getFirstName2()));
        cv.put("last_name", StringUtils.trim(user.getLastName2()));
        cv.put("is_disabled", user.isDisabled());
        // getFirstName is overridden to return imageUrl, so this column receives the image URL.
        cv.put("image_url", user.getFirstName());
        cv.put("email_address", user.getEmailAddress());
        cv.put("wants_message", user.isAllowMessaging());
        cv.put("title", StringUtils.trim(user.getTitle()));
        cv.put("company", StringUtils.trim(user.getCompany()));
        cv.put("phone", user.getPhone());
        cv.put("city", user.getCity());
        cv.put("facebook_user_id", user.getFacebookUserId());
        cv.put("twitter_user_name", user.getTwitterUserName());
        cv.put("linked_in_id", user.getLinkedInId());
        // Derived from facebookUserId, not from the transient field that the setter writes.
        cv.put("is_oauth_connected_to_facebook", user.isOAuthConnectedToFacebook());
        cv.put("is_oauth_connected_to_twitter", user.isOAuthConnectedToTwitter());
        cv.put("is_oauth_connected_to_linkedin", user.isOAuthConnectedToLinkedIn());
        cv.put("bio", user.getBio());
        cv.put("registration_id", user.getRegistrationId());
        cv.put("score", user.getScore());
        // Stored as 1 or 0, which matches the == 1 check fromCursor uses to read these flags back.
        cv.put("is_guest", user.isGuest() ? 1 : 0);
        cv.put("is_exhibitor", user.isExhibitor() ? 1 : 0);
        cv.put("user_identifier_id", user.getUserIdentifierId());
        return cv;
    }

    /**
     * Row for the following table: the connection user first, the followed user second. Neither
     * value is checked.
     */
    public static ContentValues toFollowingValues(final String connectionUserId, final String followingUserId) {
        final ContentValues cv = new ContentValues();
        cv.put("connection_user_id", connectionUserId);
        cv.put("following_user_id", followingUserId);
        return cv;
    }

    /**
     * Prefers userId and falls back to the BaseModel id when userId is null, empty or whitespace.
     * getId uses the reverse order, so the two can differ when both values are set.
     */
    public String getUserId() {
        if (StringUtils.isNotBlank(userId)) {
            return userId;
        }
        return this.id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Trims only names that are not blank: null stays null, and a whitespace-only name such as "
     * " comes back untrimmed.
     */
    public String getFirstName2() {
        String name = this.firstName;
        if(StringUtils.isNotBlank(name)){
            name = this.firstName.trim();
        }
        return name;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName2() {
        String name = this.lastName;
        if(StringUtils.isNotBlank(name)){
            name = this.lastName.trim();
        }
        return name;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getEmail() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFacebookUserId() {
        return facebookUserId;
    }

    public void setFacebookUserId(String facebookUserId) {
        this.facebookUserId = facebookUserId;
    }

    public String getTwitterUserName() {
        return twitterUserName;
    }

    public String getTwitterName() {
        return twitterUserName;
    }

    public void setTwitterUserName(String twitterUserName) {
        this.twitterUserName = twitterUserName;
    }

    public String getLinkedInId() {
        return linkedInId;
    }

    public void setLinkedInId(String linkedInId) {
        this.linkedInId = linkedInId;
    }

    public boolean isOAuthConnectedToFacebook() {
        // Connected means a non-null Facebook id other than "0"; an empty string still counts as
        // connected.
        return facebookUserId != null && !facebookUserId.equals("0");
    }

    /**
     * Writes only the transient field, which equals, hashCode and toString read but the getter
     * above ignores.
     */
    public void setOAuthConnectedToFacebook(boolean isOAuthConnectedToFacebook) {
        this.isOAuthConnectedToFacebook = isOAuthConnectedToFacebook;
    }

    public boolean isOAuthConnectedToTwitter() {
        return isOAuthConnectedToTwitter;
    }

    public void setOAuthConnectedToTwitter(boolean isOAuthConnectedToTwitter) {
        this.isOAuthConnectedToTwitter = isOAuthConnectedToTwitter;
    }

    public boolean isOAuthConnectedToLinkedIn() {
        return isOAuthConnectedToLinkedIn;
    }

    public void setOAuthConnectedToLinkedIn(boolean isOAuthConnectedToLinkedIn) {
        this.isOAuthConnectedToLinkedIn = isOAuthConnectedToLinkedIn;
    }

    public boolean isAllowMessaging() {
        return allowMessaging;
    }

    public void setAllowMessaging(boolean wantsMessage) {
        this.allowMessaging = wantsMessage;
    }

    /**
     * Whether the user accepts messages, the AllowMessaging flag.
     */
    public boolean canReceiveMail() {
        return allowMessaging;
    }

    /**
     * Same flag as isAllowMessaging and canReceiveMail.
     */
    public boolean isDirectMessagingEnabled() {
        return allowMessaging;
    }

    /**
     * This value is left out of equals and hashCode, so setting it does not change equality.
     */
    public void setFollowedUserId(String followedUserId) {
        this.followedUserId = followedUserId;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public boolean isProfileSetup() {
        return isProfileSetup;
    }

    public void setProfileSetup(boolean isProfileSetup) {
        this.isProfileSetup = isProfileSetup;
    }

    public void setRank(final String rank) {
        this.rank = rank;
    }

    public String getUserIdentifierId() {
        return userIdentifierId;
    }

    public void setUserIdentifierId(final String userIdentifierId) {
        this.userIdentifierId = userIdentifierId;
    }

    /**
     * The abbreviated name with a period after the last initial.
     */
    public String getDisplayName(){
        return getAbbreviatedDisplayName(true);
    }

    /**
     * Builds a short name from the trimmed first name plus the last initial. It falls back to the
     * last name alone, then to userName, when names are blank (null, empty or whitespace).
     */
    public String getAbbreviatedDisplayName(final boolean addLastInitialPeriod){
        String displayName = getFirstName2();
        final String lastName = getLastName2();
        final String userName =  getUserName();

        if(StringUtils.isBlank(displayName)) {
            if(StringUtils.isBlank(lastName)) {
                displayName =  userName;
            }
            else {
                displayName =  lastName;
            }
        }
        else if(StringUtils.isNotBlank(lastName)) {
            // Takes only the first character of the trimmed last name; with the period, first name
            // "Ab" and last name "Xyz" give "Ab X.".
            displayName = displayName + " " + lastName.substring(0,1);
            if(addLastInitialPeriod) {
                displayName = displayName + ".";
            }
        }
        // Caps the result at 12 characters plus "..". For example, "Abcdefghijk" (11 characters)
        // with last name "Xyz" gives "Abcdefghijk X." (14 characters), which is cut to
        // "Abcdefghijk " and becomes "Abcdefghijk ..". The cap also applies to the last-name and
        // userName fallbacks.
        if(displayName!=null && displayName.length() > 12) {
            displayName = displayName.substring(0, 12) + "..";
        }

        // Reached when the chosen fallback, userName, is null, so callers always get a non-null
        // string.
        if(displayName == null)
           displayName = "";
        return displayName;
    }

    /**
     * Same fallbacks as the abbreviated form, but it keeps the full last name and applies no
     * length cap, so "Ab" and "Xyz" give "Ab Xyz".
     */
    public String getFullDisplayName(){
        String displayName = getFirstName2();
        final String lastName = getLastName2();
        final String userName =  getUserName();

        if(StringUtils.isBlank(displayName)) {
            if(StringUtils.isBlank(lastName)) {
                displayName =  userName;
            }
            else {
                displayName =  lastName;
            }
        }
        else if(StringUtils.isNotBlank(lastName)) {
            displayName = displayName + " " + lastName;
        }
        if(displayName == null)
            displayName = "";
        return displayName;
    }

    /**
     * getFullName, getName and getAboutTitle all return this full display name.
     */
    public String getFullName() {
        return getFullDisplayName();
    }

    public String getName() {
        return getFullDisplayName();
    }

    /**
     * Title of the profile's about card: the user's full name.
     */
    public String getAboutTitle() {
        return getFullDisplayName();
    }

    public String getPasswordToken() {
        return this.passwordToken;
    }

    public boolean isExhibitor(){
        return isExhibitor;
    }

    public void setExhibitor(final boolean isExhibitor){
        this.isExhibitor = isExhibitor;
    }

    public boolean isGuest(){return isGuest; }

    public void setGuest(final boolean guest) { isGuest = guest; }

    public boolean isScanner() {
        return isScanner;
    }

    public void setScanner(final boolean scanner) {
        isScanner = scanner;
    }

    /**
     * Passes the raw, untrimmed name fields, so a leading space in a name reaches the initials
     * helper.
     */
    public String getAvatarUrl() {
        return resolveAvatarUrl(firstName, lastName, userName);
    }

    /**
     * Picks the first source that has text: both names, then the first name, then the last name,
     * then the first two characters of userName. When nothing qualifies, for example all names
     * blank and userName "x", the result is the empty string.
     */
    public static String resolveAvatarUrl(final String firstName, final String lastName, final String userName) {
        String defaultUrl = "";
        if(StringUtils.isNotBlank(firstName) && StringUtils.isNotBlank(lastName)) {
            defaultUrl = ImageUtils.buildInitials(firstName, lastName);
        } else if(StringUtils.isNotBlank(firstName)) {
            defaultUrl = ImageUtils.toInitials(firstName);
        } else if(StringUtils.isNotBlank(lastName)) {
            defaultUrl = ImageUtils.toInitials(lastName);
        } else if(StringUtils.isNotBlank(userName) && userName.length() >= 2) {
            defaultUrl = ImageUtils.toInitials(userName.substring(0, 2));
        }
        return defaultUrl;
    }

    public int getScore() {
        return score;
    }

    public void setScore(final int score) {
        this.score = score;
    }

    public List<String> getUserGroups() {
        return userGroups;
    }

    public void setUserGroups(final List<String> userGroups) {
        this.userGroups = userGroups;
    }

    /**
     * Returns true only when title, company and imageUrl are all non-empty. A whitespace-only
     * value counts as non-empty here, because isNotEmpty does not check for blanks.
     */
    public boolean isProfileEmpty(){
        return StringUtils.isNotEmpty((CharSequence) title) && StringUtils.isNotEmpty((CharSequence) company) && StringUtils.isNotEmpty((CharSequence) imageUrl);
    }

    /**
     * Prefers the BaseModel id and falls back to userId when id is blank; toContentValues stores
     * this value as user_id.
     */
    @Override
    public String getId() {
        if (StringUtils.isNotBlank(id)) {
            return id;
        }

        return userId;
    }

    /**
     * This override returns the full display name, not the lastName field, so a profile named "Ab"
     * "Xyz" answers "Ab Xyz".
     */
    @Override
    public String getLastName() {
        return getFullDisplayName();
    }

    /**
     * This override returns imageUrl, not the first name; the name itself is reached through
     * getFirstName2.
     */
    @Override
    public String getFirstName() {
        return imageUrl;
    }

    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPictureUrl() {
        return imageUrl;
    }

    /**
     * A meeting participant's member id is the user's id.
     */
    public String getMemberId() {
        return getUserId();
    }

    /**
     * Returns speakerId, which is null unless setSpeakerId or the JSON supplied it.
     */
    public String getItemId() {
        return speakerId;
    }

    public void setSpeakerId(final String speakerId) {
        this.speakerId = speakerId;
    }

    @Override
    public HorizontalPersonListView.PersonItem.PersonListItemType getPersonType() {
        // Every profile reports itself as a user entry to the person list.
        return HorizontalPersonListView.PersonItem.PersonListItemType.USER;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Also requires the BaseModel parts to be equal. followedUserId and speakerId are not
        // compared, and hashCode covers the same set, so equal objects get equal hashes.
        if (!super.equals(o)) return false;
        final UserProfile that = (UserProfile) o;
        return allowMessaging == that.allowMessaging && isOAuthConnectedToFacebook == that.isOAuthConnectedToFacebook && isOAuthConnectedToTwitter == that.isOAuthConnectedToTwitter && isOAuthConnectedToLinkedIn == that.isOAuthConnectedToLinkedIn && isProfileSetup == that.isProfileSetup && isExhibitor == that.isExhibitor && isGuest == that.isGuest && score == that.score && isScanner == that.isScanner && Objects.equals(userId, that.userId) && Objects.equals(userName, that.userName) && Objects.equals(firstName, that.firstName) && Objects.equals(lastName, that.lastName) && Objects.equals(imageUrl, that.imageUrl) && Objects.equals(emailAddress, that.emailAddress) && Objects.equals(title, that.title) && Objects.equals(company, that.company) && Objects.equals(phone, that.phone) && Objects.equals(city, that.city) && Objects.equals(facebookUserId, that.facebookUserId) && Objects.equals(twitterUserName, that.twitterUserName) && Objects.equals(linkedInId, that.linkedInId) && Objects.equals(bio, that.bio) && Objects.equals(registrationId, that.registrationId) && Objects.equals(points, that.points) && Objects.equals(rank, that.rank) && Objects.equals(passwordToken, that.passwordToken) && Objects.equals(userGroups, that.userGroups) && Objects.equals(userIdentifierId, that.userIdentifierId);
    }

    @Override
    public int hashCode() {
        // Includes the transient Facebook flag, so two profiles that differ only in what
        // setOAuthConnectedToFacebook received hash differently.
        return Objects.hash(super.hashCode(), userId, userName, firstName, lastName, imageUrl, emailAddress, allowMessaging, title, company, phone, city, facebookUserId, twitterUserName, linkedInId, isOAuthConnectedToFacebook, isOAuthConnectedToTwitter, isOAuthConnectedToLinkedIn, bio, registrationId, points, rank, isProfileSetup, passwordToken, isExhibitor, isGuest, score, userGroups, userIdentifierId, isScanner);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        // The userId label shows the BaseModel id, so the userId field itself is not printed. The
        // Facebook value shown is the transient field, not the derived getter.
        return "User [ " + "userId='" + id + "' userName='" + userName + "' firstName='" + firstName + "' lastName='" + lastName + "' isDisabled='" + isDisabled()
                + "' imageUrl='" + imageUrl + "' emailAddress='" + emailAddress + "' title='" + title + "' company='" + company
                + "' phone='" + phone + "' city='" + city + "' facebookUserId='" + facebookUserId
                + "' twitterUserName='" + twitterUserName + "' linkedInId='" + linkedInId + "' wantsMessage='" + allowMessaging
                + "' isOAuthConnectedToFacebook='" + isOAuthConnectedToFacebook + "' isOAuthConnectedToTwitter='" + isOAuthConnectedToTwitter
                + "' isOAuthConnectedToLinkedIn='" + isOAuthConnectedToLinkedIn + "' bio='" + bio + "' passwordToken='" + passwordToken
                + "' isExhibitor='" + isExhibitor + "' isScanner='"+isScanner + "' ]";
    }

}
