package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reference to the item a feed card is about, such as the session a satisfaction card asks about.
 */
public class ItemRef implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * No setter. Gson fills this by reflection, and a missing "ItemId" leaves 0.
     */
    @SerializedName("ItemId")
    private long itemId;

    public long getItemId() {
        return itemId;
    }
}
