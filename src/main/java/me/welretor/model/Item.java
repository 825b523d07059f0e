/*
 * Gson-mapped list item carrying text, dates, a rating, contact links, filter ids and flags, which
 * can also be loaded from and stored to a local database. The Cursor constructor fills fields by
 * fixed column index from one of two layouts, a minimal one and a full one. toContentValues and
 * toContentValuesWithComplete flatten the item into named columns. Dates are stored as epoch
 * milliseconds with 0 for a missing date, and hasStartDate treats that 0 as absent when the row is
 * read back. The colors field exists only locally and is never sent or received as JSON.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;
import me.welretor.image.ImageUtils;
import org.apache.commons.lang3.StringUtils;

public class Item extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("Name")
    private String name;

    @SerializedName("ListId")
    private String listId;

    @SerializedName("Description")
    private String description;

    @SerializedName("Summary")
    private String summary;

    @SerializedName("ImageUrl")
    private String imageUrl;

    @SerializedName("StartDate")
    private Date startDate;

    @SerializedName("EndDate")
    private Date endDate;

    @SerializedName("AverageRating")
    private AverageRating averageRating;

    @SerializedName("Location")
    private String location;

    @SerializedName("DisplayOrder")
    private int displayOrder;

    @SerializedName("CanMessage")
    private boolean canMessage;

    @SerializedName("CanRequestInformation")
    private boolean canRequestInformation;

    @SerializedName("HasRequestedInformation")
    private boolean hasRequestedInformation;

    @SerializedName("FilterIds")
    private List<String> filterIds;

    @SerializedName("BoothIdentifier")
    private String boothIdentifier;

    @SerializedName("FirstName")
    private String firstName;

    @SerializedName("LastName")
    private String lastName;

    @SerializedName("Twitter")
    private String twitter;

    @SerializedName("Website")
    private String website;

    @SerializedName("Title")
    private String title;

    @SerializedName("FacebookUrl")
    private String facebookUrl;

    @SerializedName("LinkedInUrl")
    private String linkedInUrl;

    @SerializedName("Company")
    private String company;

    @SerializedName("UserId")
    private String userId;

    @SerializedName("PhoneNumber")
    private String phoneNumber;

    @SerializedName("EmailAddress")
    private String emailAddress;

    /**
     * Transient, so Gson and Java serialization both skip it; it is set only from the minimal
     * cursor layout or through setColors.
     */
    private transient String colors;

    @SerializedName("AlgorithmId")
    private int algorithmId = -1;
    
    @SerializedName("HeaderId")
    private String headerId;
    
    @SerializedName("ParentItemId")
    private String parentItemId;
    
    public Item() {
    }

    /**
     * The cursor must be positioned on a row whose column order matches the chosen layout:
     * loadMinimal picks the minimal layout that uses columns 1 to 12, and otherwise the wider full
     * layout is read.
     */
    public Item(final Cursor c, boolean loadMinimal) {
        if (loadMinimal) {
            readLocalCursor(c);
        } else {
            readFullCursor(c);
        }
    }
    
    public String getParentItemId() {
        return parentItemId;
    }

    public void setParentItemId(String parentItemId) {
        this.parentItemId = parentItemId;
    }
    
    public String getHeaderId() {
        return headerId;
    }

    public void setHeaderId(String headerId) {
        this.headerId = headerId;
    }
    
    public int getAlgorithmId() {
        return algorithmId;
    }

    public void setAlgorithmId(int algorithmId) {
        this.algorithmId = algorithmId;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getListId() {
        return listId;
    }

    public void setListId(String value) {
        listId = value;
    }

    public List<String> getFilterIds() {
        return filterIds;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        description = value;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String value) {
        imageUrl = value;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date value) {
        startDate = value;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date value) {
        endDate = value;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean hasBoothIdentifier() {
        // StringUtils.isEmpty is true for null and for "", so both count as having no booth.
        return !StringUtils.isEmpty(boothIdentifier);
    }

    public boolean isCanMessage() {
        return canMessage;
    }

    public boolean isCanRequestInformation() {
        return canRequestInformation;
    }

    public boolean isHasRequestedInformation() {
        return hasRequestedInformation;
    }

    public void setHasRequestedInformation(boolean hasRequestedInformation) {
        this.hasRequestedInformation = hasRequestedInformation;
    }

    public boolean hasStartDate() {
        // A zero time counts as no date, matching toContentValues, which writes 0 for a null start
        // date; reading that row back yields new Date(0), and this method returns false.
        return startDate != null && startDate.getTime() != 0L;
    }

    public String getBoothIdentifier() {
        return boothIdentifier;
    }

    public void setBoothIdentifier(String boothIdentifier) {
        this.boothIdentifier = boothIdentifier;
    }

    public String getColors() {
        return colors;
    }

    public void setColors(String colors) {
        this.colors = colors;
    }

    @Override
    public String getId(){
        // Returns the id field inherited from BaseModel; setItemId writes the same field.
        return id;
    }

    public void setItemId(String itemId) {
        this.id = itemId;
    }

    /**
     * Adds a complete flag on top of the regular column set.
     */
    public ContentValues toContentValuesWithComplete(final boolean complete) {
        final ContentValues contentValues = toContentValues();
        contentValues.put("complete", complete);
        return contentValues;
    }

    @Override
    public String toString() {
        return "Item{" +
                "name='" + name + '\'' +
                ", listId='" + listId + '\'' +
                ", description='" + description + '\'' +
                ", summary='" + summary + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", averageRating=" + averageRating +
                ", location='" + location + '\'' +
                ", displayOrder=" + displayOrder +
                ", canMessage=" + canMessage +
                ", canRequestInformation=" + canRequestInformation +
                ", hasRequestedInformation=" + hasRequestedInformation +
                ", filterIds=" + filterIds +
                ", boothIdentifier='" + boothIdentifier + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", twitter='" + twitter + '\'' +
                ", website='" + website + '\'' +
                ", title='" + title + '\'' +
                ", facebookUrl='" + facebookUrl + '\'' +
                ", linkedInUrl='" + linkedInUrl + '\'' +
                ", company='" + company + '\'' +
                ", userId='" + userId + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", emailAddress='" + emailAddress + '\'' +
                ", colors='" + colors + '\'' +
                ", algorithmId=" + algorithmId +
                ", headerId='" + headerId + '\'' +
                ", parentItemId='" + parentItemId + '\'' +
                '}';
    }

    /**
     * Column 0 is not read; the indexes follow the minimal query's projection, and summary sits at
     * 11, after colors at 10. Both dates are read as epoch milliseconds into new Date objects.
     */
    private void readLocalCursor(final Cursor c) {
        id = c.getString(1);
        listId = c.getString(2);
        name = c.getString(3);
        description = c.getString(4);
        summary = c.getString(11);
        location = c.getString(8);
        imageUrl = c.getString(5);
        startDate = new Date(c.getLong(6));
        endDate = new Date(c.getLong(7));
        displayOrder = c.getInt(9);
        colors = c.getString(10);
        parentItemId = c.getString(12);
    }

    /**
     * Reads the full row by fixed index; fields with no column here, such as colors, algorithmId,
     * firstName and company, keep their defaults.
     */
    private void readFullCursor(final Cursor c) {
        id = c.getString(1);
        name = c.getString(4);
        listId = c.getString(5);
        description = c.getString(2);
        summary = c.getString(24);
        imageUrl = c.getString(3);
        startDate = new Date(c.getLong(19));
        endDate = new Date(c.getLong(20));
        location = c.getString(13);
        displayOrder = c.getInt(14);
        // Flags are stored as integers, and any value above zero counts as true.
        canMessage = c.getInt(16) > 0;
        canRequestInformation = c.getInt(17) > 0;
        hasRequestedInformation = c.getInt(18) > 0;

        // The stored float rating is wrapped in a fresh AverageRating, so getters see the same
        // shape that the JSON produces.
        float itemRating = c.getFloat(7);
        final AverageRating averageRating = new AverageRating();
        averageRating.setAverageRating(itemRating);
        this.averageRating = averageRating;

        // Column 22 holds the JSON text that toContentValues writes for filter_ids; it is parsed
        // back into a list of strings with the Gson from ImageUtils.
        filterIds = (List<String>) ImageUtils.createGson().fromJson(c.getString(22), new TypeToken<List<String>>(){}.getType());
        boothIdentifier = c.getString(25);
        twitter = c.getString(29);
        website = c.getString(30);
        facebookUrl = c.getString(31);
        linkedInUrl = c.getString(32);
        emailAddress = c.getString(33);
        phoneNumber = c.getString(34);
        parentItemId = c.getString(35);
    }

    /**
     * Maps each field to its column name, and toContentValuesWithComplete builds on the result.
     * colors, algorithmId and headerId are not written.
     */
    private ContentValues toContentValues() {
        final ContentValues values = new ContentValues();

        values.put("id", getId());
        values.put("description", description);
        values.put("summary", summary);
        values.put("name", name);
        values.put("image_url", imageUrl);
        values.put("list_id", listId);
        values.put("display_order", displayOrder);
        values.put("can_message", canMessage);
        values.put("can_request_information", canRequestInformation);
        values.put("has_requested_information", hasRequestedInformation);
        values.put("location", location);
        values.put("booth_identifier", boothIdentifier);

        values.put("item_facebook", facebookUrl);
        values.put("item_twitter", twitter);
        values.put("item_linkedIn", linkedInUrl);
        values.put("item_first_name", firstName);
        values.put("item_last_name", lastName);
        values.put("item_website", website);
        values.put("item_title", title);
        values.put("item_company", company);
        values.put("item_connected_user_id", userId);

        // A missing rating is stored as 0, so it reads back as an AverageRating of 0 rather than
        // null.
        values.put("average_rating", averageRating != null ? averageRating.getAverageRating() : 0f);

        // Null dates become 0 ms, which hasStartDate later reads as no date.
        values.put("start_date", getStartDate() != null ? getStartDate().getTime() : 0L);
        values.put("end_date", getEndDate() != null ? getEndDate().getTime() : 0L);
        if(getEndDate() != null)
            values.put("booth_identifier", getBoothIdentifier());

        // filterIds is stored as a single JSON text column, which readFullCursor parses from
        // column 22.
        values.put("filter_ids", JsonHelper.toJson(filterIds));

        values.put("item_phone_number", phoneNumber);
        values.put("item_email", emailAddress);
        
        values.put("parent_id", parentItemId);

        return values;
    }

}
