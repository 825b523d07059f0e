/*
 * Gson-mapped rating that a source user profile gives to a target item, with a numeric score and
 * comments. toContentValues flattens it into a row keyed by item, user and rating id. The Cursor
 * constructor rebuilds it from a joined row that also carries partial item and user-profile
 * columns.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

public class ItemRating extends BaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("Target")
    private Item target;

    @SerializedName("Rating")
    private int rating;

    @SerializedName("Source")
    private UserProfile source;

    @SerializedName("Comments")
    private String comments;

    public ItemRating() {
    }

    public ItemRating(int rating, String comments) {
        this.rating = rating;
        this.comments = comments;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int value) {
        rating = value;
    }

    public UserProfile getSource() {
        return source;
    }

    public void setSource(UserProfile source) {
        this.source = source;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public Item getTarget() {
        return target;
    }

    public void setTarget(Item target) {
        this.target = target;
    }
    
    /**
     * target must be set, since its id is read without a null check; updated and user_id are put
     * only when present, so those columns are left out rather than set to null.
     */
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();

        values.put("comments", getComments());
        if (getUpdated() != null) {
            values.put("updated", getUpdated().getTime());
        }
        values.put("item_id", target.getId());
        values.put("rating", getRating());
        values.put("rating_id", getId());
        if(getSource()!=null){
            values.put("user_id", getSource().getId());
        }
        
        return values;
    }

    /**
     * Reads a joined row by fixed index: comments, the disabled flag, the item id, the score and
     * the rating id sit in columns 1 and 3 to 6, and the target's image, name and description in 9
     * to 11. The source profile's id is in 7, with its other fields from 13 onward. Fields without
     * a column keep their defaults, and any nonzero integer in a flag column counts as true.
     */
    public ItemRating(Cursor c) {
        id = c.getString(6);
        rating = c.getInt(5);
        setDisabled(c.getInt(3) != 0);
        comments = c.getString(1);
        target = new Item();
        target.setImageUrl(c.getString(9));
        target.setName(c.getString(10));
        target.setDescription(c.getString(11));
        target.setId(c.getString(4));
        source = new UserProfile();
        source.setId(c.getString(7));
        source.setOAuthConnectedToFacebook(c.getInt(15) != 0);
        source.setTitle(c.getString(19));
        source.setLinkedInId(c.getString(32));
        source.setBio(c.getString(28));
        source.setCompany(c.getString(20));
        source.setEmailAddress(c.getString(17));
        source.setFacebookUserId(c.getString(23));
        source.setFirstName(c.getString(13));
        source.setImageUrl(c.getString(16));
        source.setCity(c.getString(22));
        source.setLastName(c.getString(14));
        source.setOAuthConnectedToLinkedIn(c.getInt(26) != 0);
        source.setOAuthConnectedToTwitter(c.getInt(27) != 0);
        source.setPhone(c.getString(21));
        source.setRank(c.getString(31));
        source.setRegistrationId(c.getString(29));
        source.setTwitterUserName(c.getString(24));
        source.setAllowMessaging(c.getInt(18) != 0);
    }

    @Override
    public String toString() {
        return "ItemRating{" +
                "target=" + target +
                ", itemId='" + (target != null ? target.getId() : null) + '\'' +
                ", rating=" + rating +
                ", source=" + source +
                ", comments='" + comments + '\'' +
                ", id ='" + id + '\'' +
                '}';
    }

}
