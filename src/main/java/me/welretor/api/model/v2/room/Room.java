/*
 * Models a chat room read from the API with Gson or from a room table cursor, and turns it into
 * content provider operations. Rooms of type TOPIC store extra display columns, TOPIC and SESSION
 * rooms store membership, and every room stores its last message as JSON text. Sample members pass
 * through the table as one comma-joined string, which the cursor readers split back into a list. A
 * disabled room yields deletes of its row, its messages and its members instead of an insert.
 */
package me.welretor.api.model.v2.room;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.welretor.ChannelPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.db.tables.channel.MessageTable;
import me.welretor.db.tables.channel.RoomTable;
import me.welretor.db.tables.channel.RoomUserTable;
import me.welretor.image.ImageUtils;
import me.welretor.model.BaseModel;

public class Room extends BaseModel {

    @SerializedName("Type")
    private String type;

    @SerializedName("Title")
    private String title;

    /**
     * Filled only from JSON; neither cursor reader sets it.
     */
    @SerializedName("Members")
    private List<String> members;

    @SerializedName("Created")
    private Date created;

    @SerializedName("Count")
    private int count;

    @SerializedName("Image")
    private String image;

    @SerializedName("Description")
    private String description;

    @SerializedName("MemberCount")
    private int memberCount;

    @SerializedName("SampleMembers")
    private List<String> sampleMembers;

    @SerializedName("IsMember")
    private boolean isMember;

    @SerializedName("SortOrder")
    private int sortOrder;

    @SerializedName("LastMessage")
    private Message2 lastMessage;

    @SerializedName("SessionId")
    private String roomSessionId;

    public Room() {
    }

    public Room(String type, String title, List<String> members, Date created) {
        this.type = type;
        this.title = title;
        this.members = members;
        this.created = created;
    }

    /**
     * Column order is 1 id, 2 type, 3 title, 4 created in epoch ms, 5 count, 6 image, 7 member
     * count, 8 description, 9 sample members, 10 membership flag, 11 sort order and 12 last
     * message JSON.
     */
    public Room(Cursor c) {
        this.id = c.getString(1);
        this.type = c.getString(2);
        this.title = c.getString(3);
        this.created = new Date(c.getLong(4));
        this.count = c.getInt(5);
        this.image = c.getString(6);
        this.description = c.getString(8);
        this.memberCount = c.getInt(7);
        String members = c.getString(9);
        // A blank column leaves sampleMembers null rather than empty; a,b becomes [a, b].
        if(org.apache.commons.lang3.StringUtils.isNotBlank(members)) {
            String[] parts = members.split(",");
            this.sampleMembers = new ArrayList<>();
            for (String p : parts) {
                this.sampleMembers.add(p);
            }
        }
        this.isMember = c.getInt(10) == 1;
        this.sortOrder = c.getInt(11);
        // Stored JSON text null gives a null lastMessage.
        this.lastMessage = Message2.fromJson(c.getString(12), ImageUtils.createGsonWithGmtDate());
    }

    /**
     * Reads the same columns as the cursor constructor except 11 and 12, so sortOrder stays 0 and
     * lastMessage stays null.
     */
    public static Room fromCursor(Cursor c) {
        Room room = new Room();
        room.id = c.getString(1);
        room.type = c.getString(2);
        room.title = c.getString(3);
        room.created = new Date(c.getLong(4));
        room.count = c.getInt(5);
        room.image = c.getString(6);
        room.description = c.getString(8);
        room.memberCount = c.getInt(7);
        String members = c.getString(9);
        if(org.apache.commons.lang3.StringUtils.isNotBlank(members)) {
            String[] parts = members.split(",");
            room.sampleMembers = new ArrayList<>();
            for (String p : parts) {
                room.sampleMembers.add(p);
            }
        }
        room.isMember = c.getInt(10) == 1;
        return room;
    }

    public boolean isMember(){
        return this.isMember;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The session a SESSION room belongs to, as sent by the API; rooms read back from the room
     * table have none (it has no such column), so this is null for them.
     */
    public String getRoomSessionId() {
        return roomSessionId;
    }

    public int getMemberCount() {
        return this.memberCount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getType() {
        return this.type;
    }

    public String getTitle() {
        return this.title;
    }

    public List<String> getMembers() {
        return this.members;
    }

    /**
     * type must be non-null, since equals is called on it, and created must be non-null for
     * getTime.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("room_id", id);
        cv.put("type", type);
        cv.put("title", title);
        cv.put("created", created.getTime());
        cv.put("count", count);
        // Only TOPIC rooms write image, member count, description, sample members and sort order;
        // other types leave those columns out of the values.
        if(type.equals("TOPIC")) {
            cv.put("image", image);
            cv.put("member_count", memberCount);
            cv.put("description", description);
            if (sampleMembers != null && !sampleMembers.isEmpty())
                cv.put("sample_members", joinSampleMembers());
            cv.put("sort_order", sortOrder);
        }

        if(type.equals("TOPIC") || type.equals("SESSION")) {
            cv.put("is_member",  isMember ? 1 : 0);
        }

        // Written for every type. A null lastMessage is stored as the JSON text null, which the
        // cursor constructor reads back as null.
        cv.put("last_message", Message2.toJson(lastMessage, ImageUtils.createGsonWithGmtDate()));

        return cv;
    }

    @Override
    public String toString() {
        return "Room{" +
                "type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", members=" + members +
                ", created=" + created +
                ", count=" + count +
                ", image='" + image + '\'' +
                ", description='" + description + '\'' +
                ", memberCount=" + memberCount +
                ", sampleMembers=" + sampleMembers +
                ", isMember=" + isMember +
                ", sortOrder=" + sortOrder +
                '}';
    }

    @Override
    public ArrayList<ContentProviderOperation> buildOperations(Object... objects) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        if(isDisabled()){
            ops.add(ContentProviderOperation.newDelete(RoomTable.getRoomUri(id)).build());
            ops.add(ContentProviderOperation.newDelete(MessageTable.getRoomMessagesUri(id)).build());
            ops.add(ContentProviderOperation.newDelete(RoomUserTable.getByRoomIdUri(id)).build());
            // Runs as soon as the operations are built, not when they are applied. The channel
            // preference is therefore gone even if the returned deletes are never applied.
            ChannelPreferences.removeChannel(WelreTorApplication.getInstance(), id);
        }else {
            // Otherwise there is one insert with the full values.
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(RoomTable.contentUri4);
            ops.add(builder.withValues(this.toContentValues()).build());
        }
        return ops;
    }

    /**
     * Joins with commas, using indexOf to skip the comma after the last element. With duplicates,
     * indexOf finds the first copy, so [a, b, a] gives a,b,a, with a trailing comma. split drops
     * that trailing empty part when the string is read back.
     */
    private String joinSampleMembers() {
        String sampleString = "";
        for (String s : sampleMembers) {
            sampleString += s;
            if(sampleMembers.indexOf(s) < sampleMembers.size() - 1)
                sampleString += ",";
        }
        return sampleString;
    }
}
