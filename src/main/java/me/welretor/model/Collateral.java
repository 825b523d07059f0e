/*
 * Describes a file record tied to an exhibitor, with a name, file, data URL and preview image URL.
 * Gson reads it from the JSON fields named in the annotations, and the getters are read-only.
 * equals and hashCode combine the six strings with the inherited updated value and disabled flag.
 * Each string is compared or hashed null-safely, so records read from JSON with missing fields can
 * still be compared.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

public class Collateral extends BaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("CollateralID")
    private String collateralId;
    @SerializedName("ExhibitorID")
    private String exhibitorId;
    @SerializedName("Name")
    private String name;
    @SerializedName("File")
    private String file;
    @SerializedName("DataURL")
    private String dataUrl;
    @SerializedName("PreviewImageURL")
    private String previewImageUrl;

    public String getCollateralId() {
        return collateralId;
    }

    public String getExhibitorId() {
        return exhibitorId;
    }

    public String getName() {
        return name;
    }

    public String getFile() {
        return file;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public String getPreviewImageUrl() {
        return previewImageUrl;
    }

    /**
     * Uses instanceof, so an instance of a subclass can equal a Collateral.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof Collateral)) return false;

        final Collateral that = (Collateral) o;

        // The boolean check comes first because it is the cheapest, then each string is compared;
        // two nulls count as equal.
        if (isDisabled() != that.isDisabled()) return false;
        if (collateralId != null ? !collateralId.equals(that.collateralId) : that.collateralId != null)
            return false;
        if (exhibitorId != null ? !exhibitorId.equals(that.exhibitorId) : that.exhibitorId != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (file != null ? !file.equals(that.file) : that.file != null) return false;
        if (dataUrl != null ? !dataUrl.equals(that.dataUrl) : that.dataUrl != null) return false;
        if (previewImageUrl != null ? !previewImageUrl.equals(that.previewImageUrl) : that.previewImageUrl != null)
            return false;
        // Finally the inherited updated value must match, again treating two nulls as equal.
        return updated != null ? updated.equals(that.updated) : that.updated == null;

    }

    @Override
    public String toString() {
        // The labels follow the JSON casing rather than the Java field names.
        return "Collateral{" +
                "collateralID='" + collateralId + '\'' +
                ", exhibitorUID='" + exhibitorId + '\'' +
                ", name='" + name + '\'' +
                ", file='" + file + '\'' +
                ", dataURL='" + dataUrl + '\'' +
                ", previewImageURL='" + previewImageUrl + '\'' +
                ", updated=" + updated +
                ", isDisabled=" + isDisabled() +
                '}';
    }

    /**
     * Seeds with the base-class hash, then folds each field into a multiply-by-31 chain. A null
     * field adds 0 and the disabled flag adds 1 or 0. For example, with only name set to "a" and
     * the rest empty, name contributes its hash, 97, at the third step.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (collateralId != null ? collateralId.hashCode() : 0);
        result = 31 * result + (exhibitorId != null ? exhibitorId.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (file != null ? file.hashCode() : 0);
        result = 31 * result + (dataUrl != null ? dataUrl.hashCode() : 0);
        result = 31 * result + (previewImageUrl != null ? previewImageUrl.hashCode() : 0);
        result = 31 * result + (updated != null ? updated.hashCode() : 0);
        result = 31 * result + (isDisabled() ? 1 : 0);
        return result;
    }
}
