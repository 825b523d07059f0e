/*
 * Gson-mapped favorite that pairs an item with a waitlisted flag. equals and hashCode use only
 * these two fields, so inherited BaseModel state such as the id plays no part, and hashCode stays
 * consistent with equals by folding in the same fields.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

public class ItemFavorite extends BaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("Item")
    private Item item;
    
    @SerializedName("IsWaitlisted")
    private boolean waitlisted;

    public Item getItem() {
        return item;
    }

    public boolean isWaitlisted() {
        return waitlisted;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ItemFavorite)) return false;

        ItemFavorite that = (ItemFavorite) o;

        if (waitlisted != that.waitlisted) return false;
        // Two favorites with null items are equal when their waitlisted flags match; otherwise
        // Item.equals decides.
        return item != null ? item.equals(that.item) : that.item == null;

    }

    @Override
    public String toString() {
        return "ItemFavorite{" +
                "item=" + item +
                ", isWaitlisted=" + waitlisted +
                '}';
    }

    @Override
    public int hashCode() {
        // Combines fields with the usual multiplier of 31. For example, with an item hash
        // of 3 and waitlisted true, the result is (0*31+3)*31+1 = 94.
        int result = 0;
        result = 31 * result + (item != null ? item.hashCode() : 0);
        result = 31 * result + (waitlisted ? 1 : 0);
        return result;
    }
}
