/*
 * Gson-mapped image with a URL, a thumbnail URL and a display order, plus static helpers that turn
 * a list of images into JSON and back with a Gson instance the caller supplies. Equality adds
 * these three fields to the BaseModel equality.
 */
package me.welretor.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class Image extends BaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("Url")
    private String url;

    @SerializedName("ThumbnailUrl")
    private String thumbnailUrl;

    @SerializedName("DisplayOrder")
    private int displayOrder;

    public static String toJson(List<Image> images, Gson gson) {
        return gson.toJson(images);
    }

    public static List<Image> fromJson(String json, Gson gson) {
        // The anonymous TypeToken keeps the element type List<Image>, which a plain class literal
        // would lose.
        return gson.fromJson(json, new TypeToken<List<Image>>(){}.getType());
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        // An empty string is stored as null, so getUrl then returns null rather than "".
        this.url = "".compareTo(url) == 0 ? null : url;
    }

    @Override
    public String toString() {
        return "Image [ url='" + url + "' thumbnailUrl='" + thumbnailUrl + "' displayOrder='" + displayOrder + "' ]";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means an Image never equals an instance of a subclass.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        Image image = (Image) o;
        return displayOrder == image.displayOrder &&
                java.util.Objects.equals(url, image.url) &&
                java.util.Objects.equals(thumbnailUrl, image.thumbnailUrl);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(super.hashCode(), url, thumbnailUrl, displayOrder);
    }
}
