package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Exhibitor product from the exhibitor API; ProductDao stores it with its image URLs joined into
 * one text column.
 */
public class Product extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("ProductID")
    private String productId;

    @SerializedName("ExhibitorID")
    private String exhibitorId;

    @SerializedName("Name")
    private String name;

    @SerializedName("Description")
    private String description;

    /**
     * Null when the JSON has no "Images" field. An empty array gives an empty list.
     */
    @SerializedName("Images")
    private List<String> images;

    public String getProductId() {
        return productId;
    }

    public String getExhibitorId() {
        return exhibitorId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getImages() {
        return images;
    }
}
