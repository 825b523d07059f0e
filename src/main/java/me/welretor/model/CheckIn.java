/*
 * Maps check-in records to and from JSON with a Gson instance the caller supplies, always a whole
 * list at a time. Records compare by id, user id, user, creation date and the base-class state.
 * Gson fills the private fields through their serialized names, and of these only the id and the
 * user have both a getter and a setter.
 */
package me.welretor.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class CheckIn extends BaseModel {

  private static final long serialVersionUID = 1L;

  public static List<CheckIn> fromJson(String str, Gson f) {
    // The anonymous TypeToken subclass keeps the element type List<CheckIn> at runtime, so Gson
    // builds CheckIn objects rather than generic maps.
    Type type = new TypeToken<List<CheckIn>>() {
    }.getType();
    return f.fromJson(str, type);
  }

  /**
   * Being static and synchronized, concurrent calls run one at a time under the class lock. The
   * list is copied into a fresh ArrayList before Gson walks it; an empty list gives "[]".
   */
  public synchronized static String toJson(List<CheckIn> list, Gson f) {
    List<CheckIn> l = new ArrayList<>();
    l.addAll(list);
    return f.toJson(l);
  }

  public CheckIn() {
  }

  @SerializedName("CheckInId")
  private String checkInId;

  @SerializedName("UserId")
  private String userId;

  @SerializedName("User")
  private UserProfile user;

  @SerializedName("Created")
  private Date created;

  public String getCheckInId() {
    return checkInId;
  }

  public void setCheckInId(String checkInId) {
    this.checkInId = checkInId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public UserProfile getUser() {
    return user;
  }

  public void setUser(UserProfile user) {
    this.user = user;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(this.getClass().getName())
        .append(" [")
        .append(" checkInId='").append(checkInId).append("'")
        .append(" userId='").append(userId).append("'")
        .append(" user='").append(user).append("'")
        .append(" created='").append(created).append("'")
        .append(" ]");
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The classes must match exactly, so a subclass instance never equals a CheckIn.
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    CheckIn checkIn = (CheckIn) o;
    return Objects.equals(checkInId, checkIn.checkInId) &&
        Objects.equals(userId, checkIn.userId) &&
        Objects.equals(user, checkIn.user) &&
        Objects.equals(created, checkIn.created);
  }

  @Override
  public int hashCode() {

    return Objects.hash(super.hashCode(), checkInId, userId, user, created);
  }

}
