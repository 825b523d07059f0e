/*
 * Holds one exhibitor's details as a serializable value object. The cursor constructor reads an
 * items row joined with its portal mapping, using the ItemProjection indexes, which must line up
 * with the positions in ItemProjection.COLUMNS. The two-argument constructor builds a bare result
 * that carries only a status and a key. ExhibitorDetailsLoader fills the filters, users, listItems
 * and portalMappings lists after construction. Filter reads rows shaped by FilterProjection in the
 * same way.
 */
package me.welretor.ui.exhibitor.details;

import android.database.Cursor;

import java.io.Serializable;
import java.util.List;

import me.welretor.db.tables.CollateralTable;
import me.welretor.db.tables.ProductTable;
import me.welretor.model.UserProfile;

import org.apache.commons.lang3.StringUtils;

class ExhibitorDetails implements Serializable {

    /**
     * Result codes kept in status. The loader uses NO_NETWORK when the item query yields no cursor
     * or no row, and LOAD_ERROR when reading fails with an exception.
     */
    public static final int STATUS_OK = 1;
    public static final int NO_NETWORK = 3;
    public static final int LOAD_ERROR = 2;

    /**
     * Defaults to STATUS_OK, so every instance built from a cursor reports success.
     */
    public int status = STATUS_OK;
    public String itemKey;
    public String name;
    public String imageUrl;
    public String description;
    public String boothIdentifier;
    public boolean canRequestInformation;
    public boolean hasRequestedInformation;
    public boolean canMessage;
    public String facebookUrl;
    public String twitterUrl;
    public String linkedInUrl;
    public String websiteUrl;
    public String phoneNumber;
    public String email;
    public String location;
    public String listId;
    public String exhibitorPortalId;
    
    public List<Filter> filters;
    /**
     * Transient lists are left out of Java serialization, so a deserialized copy has users,
     * listItems and portalMappings as null, while filters survives because Filter is Serializable.
     */
    public transient List<UserProfile> users;
    
    public transient List<CollateralTable> listItems;
    public transient List<ProductTable> portalMappings;
    
    /**
     * Reads only the current row, so the caller must already have positioned the cursor. The index
     * constants skip column 0 (items._id): itemKey comes from position 1, items.id.
     */
    ExhibitorDetails(Cursor cursor) {
        this.itemKey = cursor.getString(ItemProjection.ID_IDX);
        this.name = cursor.getString(ItemProjection.NAME_IDX);
        this.imageUrl = cursor.getString(ItemProjection.IMAGE_URL_IDX);
        this.description = cursor.getString(ItemProjection.DESCRIPTION_IDX);
        this.boothIdentifier = cursor.getString(ItemProjection.BOOTH_IDENTIFIER_IDX);
        // Any positive stored value counts as true, for example 1 gives true and 0 gives false.
        this.canRequestInformation = cursor.getInt(ItemProjection.CAN_REQUEST_IDX) > 0;
        this.hasRequestedInformation = cursor.getInt(ItemProjection.HAS_REQUESTED_IDX) > 0;
        this.canMessage = cursor.getInt(ItemProjection.CAN_MESSAGE_IDX) > 0;
        this.facebookUrl = cursor.getString(ItemProjection.FACEBOOK_URL_IDX);
        this.twitterUrl = cursor.getString(ItemProjection.TWITTER_URL_IDX);
        this.linkedInUrl = cursor.getString(ItemProjection.LINKED_IN_URL_IDX);
        this.websiteUrl = cursor.getString(ItemProjection.WEBSITE_URL_IDX);
        this.phoneNumber = cursor.getString(ItemProjection.PHONE_NUMBER_IDX);
        this.email = cursor.getString(ItemProjection.EMAIL_IDX);
        this.location = cursor.getString(ItemProjection.LOCATION_IDX);
        this.listId = cursor.getString(ItemProjection.LIST_IDX);
        this.exhibitorPortalId = cursor.getString(ItemProjection.EXIBITOR_PORTAL_ID_IDX);
    }
    
    /**
     * Every other field keeps its default of null or false, and every list stays null, so callers
     * must check status before reading them.
     */
    ExhibitorDetails(int status, String itemId) {
        this.status = status;
        this.itemKey = itemId;
    }
    
    /**
     * For example, null, "" and "  " all give false, while "B12" gives true.
     */
    public boolean hasBooth() {
        // Whether a booth exists depends only on StringUtils.isNotBlank of the identifier.
        return StringUtils.isNotBlank(boothIdentifier);
    }

    public interface ItemProjection {
        String[] COLUMNS = { 
                "items._id",
                "items.id",
                "items.name", 
                "items.image_url", 
                "items.description", 
                "items.booth_identifier", 
                "items.location", 
                "items.can_request_information", 
                "items.has_requested_information", 
                "items.item_facebook", 
                "items.item_twitter",
                "items.item_website",
                "items.item_linkedIn",
                "items.item_email",
                "items.item_phone_number",
                "items.can_message",
                "items.list_id",
                "exhibitor_portal_mapping.exhibitor_portal_id"
        };

        /**
         * Each index must equal the column's position in COLUMNS above, for example LOCATION_IDX 6
         * is "items.location". Reordering COLUMNS without changing these would read the wrong
         * fields.
         */
        int ID_IDX = 1;
        int NAME_IDX = 2;
        int IMAGE_URL_IDX = 3;
        int DESCRIPTION_IDX = 4;
        int BOOTH_IDENTIFIER_IDX = 5;
        int LOCATION_IDX = 6;
        int CAN_REQUEST_IDX = 7;
        int HAS_REQUESTED_IDX = 8;
        int FACEBOOK_URL_IDX = 9;
        int TWITTER_URL_IDX = 10;
        int WEBSITE_URL_IDX = 11;
        int LINKED_IN_URL_IDX = 12;
        int EMAIL_IDX = 13;
        int PHONE_NUMBER_IDX = 14;
        int CAN_MESSAGE_IDX = 15;
        int LIST_IDX = 16;
        int EXIBITOR_PORTAL_ID_IDX = 17;
    }

    public interface FilterProjection {
        String[] COLUMNS = {
                "filter._id",
                "filter.filter_id",
                "filter.filter_name"
        };

        /**
         * Position 0 (filter._id) is not read; filterId comes from position 1 and filterName from
         * position 2.
         */
        int ID_IDX = 1;
        int NAME_IDX = 2;
    }

    public static class Filter implements Serializable {
        String filterId;
        String filterName;

        @SuppressWarnings("unused")
        public Filter(Cursor cursor) {
            this.filterId = cursor.getString(FilterProjection.ID_IDX);
            this.filterName = cursor.getString(FilterProjection.NAME_IDX);
        }
    }
}
