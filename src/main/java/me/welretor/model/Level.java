/*
 * Describes a level with a name, display order, image update time and base URL. It has no setters,
 * so Gson fills it from JSON, and levels are compared by id alone.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Level extends BaseModel implements Serializable {

  private static final long serialVersionUID = 1L;

  @SerializedName("Name")
  private String name;
  @SerializedName("DisplayOrder")
  private int displayOrder;
  @SerializedName("LevelImageUpdated")
  private Date levelImageUpdated;
  @SerializedName("BaseUrl")
  private String baseUrl;

  public String getName() {
    return name;
  }

  public int getDisplayOrder() {
    return displayOrder;
  }

  public Date getLevelImageUpdated() {
    return levelImageUpdated;
  }

  public String getBaseUrl() {
    return baseUrl;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    Level other = (Level) obj;
    if (getId() == null) {
      if (other.getId() != null) {
        return false;
      }
    } else if (!getId().equalsIgnoreCase(other.getId())) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    return result;
  }
}
