/*
 * Persists meetings through an injected AppDatabase and notifies observers of
 * MeetingTable.contentUri after writes. Reads are limited to the current session's application id
 * through buildMeetingQuery. saveMeeting and updateMeetingValues persist single records. syncAll
 * applies a server list inside one transaction: disabled meetings are deleted, and others with an
 * id are converted by toEntity and persisted.
 */
package me.welretor.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.SessionHolder;
import me.welretor.db.AppDatabase;
import me.welretor.db.tables.MeetingTable;
import me.welretor.model.BaseModel;
import me.welretor.model.Meeting2;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

public class MeetingDao extends BaseDao {

	public static final String TAG = ClassNames.getClassName(MeetingDao.class);
	
	// injected
    AppDatabase helper;


    public MeetingDao(){
        // Injection sets helper, which every other method dereferences.
        WelreTorApplication.getInstance().getComponent().inject(this);
    }

    public List<MeetingTable> getAllMeetings() {
        // return a list of meeting table rows
        List<MeetingTable> meetings = new ArrayList<MeetingTable>();

        com.e.a.a.c_2 cursor = null;

        try {
            // On SQLiteException the error is logged and the rows read before the failure are
            // returned.
            cursor = helper.query(MeetingTable.class, buildMeetingQuery());
            while (cursor.moveToNext()) {
                meetings.add(new MeetingTable(cursor));
            }
        } catch (SQLiteException e){
            Logger.error(e.getLocalizedMessage());
        } finally {
            if (cursor !=null){
                cursor.close();
            }
        }
        return meetings;
    }

    public void deleteMeeting(Context ctx, String meetingId) {
        helper.deleteWhere(MeetingTable.class, MeetingTable.meetingId.a(meetingId));
        // Notifying the content URI makes observing cursors re-query after the deletion.
        ctx.getContentResolver().notifyChange(MeetingTable.contentUri, null);
    }

    public void saveMeeting(Context ctx, Meeting2 meeting) {
        // A null meeting causes no write and no notification.
        if (meeting == null) {
            Logger.log(TAG, "No data provided to store");
            return;
        }
        
        MeetingTable recordToInsert = meeting.toRecord();
        try {
            // Observers are notified only when persist reports success.
            if (helper.persist(recordToInsert)) {
                ctx.getContentResolver().notifyChange(MeetingTable.contentUri, null);
            } else {
                Logger.error(TAG, "Something went wrong while updating meetings table");
            }
        } catch (SQLiteException e) {
            Logger.error(e.getLocalizedMessage());
        } 
    }

    public void updateMeetingValues(Context context, String meetingId, int inviteStatusId, int statusId){
        // The lookup combines the current session's application id with meetingId.
        com.e.a.a.c_2 cursor = helper.query(MeetingTable.class, com.e.a.b.p.b(new com.e.a.b.i[0]).a(MeetingTable.table)
                .a(MeetingTable.applicationId.a(SessionHolder.getInstance(WelreTorApplication.getInstance()).getSession().getApplicationId()).a(MeetingTable.meetingId.a((Object) meetingId))));

        // When no row matches, the method logs and returns without writing or notifying.
        if (!cursor.moveToNext()){
            Logger.error(TAG, "id not found - invalid meeting");
            return;
        }

        // Only the first matching row is used. Its stored fields are kept except the two status
        // values overwritten below.
        MeetingTable meetingTable = new MeetingTable(cursor);
        meetingTable.setStatusId(Integer.valueOf(statusId));
        meetingTable.setInviteStatusId(Integer.valueOf(inviteStatusId));
        try {
            if (helper.persist(meetingTable)){
                context.getContentResolver().notifyChange(MeetingTable.contentUri, null);
            } else {
                Logger.error(TAG, "Something went wrong while updating meetings table");
            }
        } catch (SQLiteException e){
            Logger.error(e.getLocalizedMessage());
        } finally {
            if (cursor !=null) {
                cursor.close();
            }
        }
    }

    @Override
	public void syncAll(Context ctx, List<? extends BaseModel> allData,Object... additionalParams) throws Exception {
        // All deletes and persists in the loop share this transaction.
        helper.beginTransaction();

        try {
            for (Meeting2 meeting : (List<Meeting2>) allData) {

                String meetingId = meeting.getMeetingId();

                // The disabled check comes first, so disabled meetings are deleted even when their
                // id is blank.
                if (meeting.isDisabled()) {
                    deleteMeeting(ctx, meetingId);
                } else if (org.apache.commons.lang3.StringUtils.isNotBlank(meetingId)) {
                    // let's not store meetings that don't have IDs
                    boolean result = helper.persist(toEntity(meeting));
                    if (!result) {
                        // A failed persist stops the loop, but setTransactionSuccessful still
                        // runs, so earlier writes are kept and later meetings are skipped.
                        break;
                    }
                }
            }
            helper.setTransactionSuccessful();

        } catch (Exception e) {
            // An exception skips setTransactionSuccessful and is only logged, never rethrown to
            // the caller.
            Logger.error(TAG, e.getLocalizedMessage());
        } finally {
            helper.endTransaction();
        }

        // Observers are notified on every call, whether or not the loop completed.
        ctx.getContentResolver().notifyChange(MeetingTable.contentUri, null);
	}

    /**
     * Copies a Meeting2 into a MeetingTable record. updatedAt is stored as epoch milliseconds from
     * getUpdated().getTime().
     */
    private MeetingTable toEntity(Meeting2 meeting) {
        // map Meeting2 object to MeetingTable
        MeetingTable entity = new MeetingTable();
        // Reads the first member, if any. Member fields are only set when it is present.
        Meeting2.MeetingMember member = meeting.getMembers().isEmpty() ? null : (Meeting2.MeetingMember) meeting.getMembers().get(0);
        Meeting2.MeetingTime time = meeting.getTime2();

        entity.setMeetingId(meeting.getMeetingId())
                .setExhibitorId(meeting.getExhibitorId())
                .setExhibitorItemId(meeting.getExhibitorItemId())
                .setRequesterId(meeting.getRequesterId())
                .setRequesterGlobalUserId(meeting.getRequesterGlobalUserId())
                .setRequesterFirstName(meeting.getRequesterFirstName())
                .setRequesterLastName(meeting.getRequesterLastName())
                .setRequesterImageUrl(meeting.getRequesterImageUrl())
                .setRequesterTitle(meeting.getRequesterTitle())
                .setRequesterCompany(meeting.getRequesterCompany())
                .setStatusId(Integer.valueOf(meeting.getStatusId()))
                .setTitle(meeting.getTitle())
                .setDescription(meeting.getDescription())
                .setLocation(meeting.getLocation())
                .setDisabled(Boolean.valueOf(meeting.isDisabled()))
                .setUpdatedAt(Long.valueOf(meeting.getUpdated().getTime()))
                .setApplicationId(meeting.getApplicationId());

        // Member fields come only from the first member; when there are no members they stay
        // unset.
        if (member != null) {
            entity.setMemberId(member.getMemberId())
                    .setMemberGlobalUserId(member.getMemberGlobalUserId())
                    .setInviteStatusId(Integer.valueOf(member.getInviteStatusId()))
                    .setMemberFirstName(member.getFirstName())
                    .setMemberLastName(member.getLastName())
                    .setMemberImageUrl(member.getImageUrl())
                    .setMemberTitle(member.getTitle())
                    .setMemberCompany(member.getCompany());
        }

        // Start and end times are stored as epoch milliseconds, and only when a time object
        // exists.
        if (time != null) {
            entity.setStartTime(Long.valueOf(meeting.getTime2().getStartTime().getTime()))
                    .setEndTime(Long.valueOf(meeting.getTime2().getEndTime().getTime()));
        }

        return entity;
    }

    private com.e.a.b.p buildMeetingQuery() {
        // The query is scoped to the application id of the current session.
        return com.e.a.b.p.b(new com.e.a.b.i[0])
                .a(MeetingTable.table)
                .a(MeetingTable.applicationId.a(SessionHolder.getInstance(WelreTorApplication.getInstance()).getSession().getApplicationId()).a(MeetingTable.inviteStatusId.a(Integer.valueOf(1))
                        .b(MeetingTable.inviteStatusId.a(Integer.valueOf(0))))
                        .a(MeetingTable.statusId.c(Integer.valueOf(1))))
                        .a(new com.e.a.b.n[]{MeetingTable.updatedAt.g()});
    }

	@Override
	public String getName() {
		return "Meeting";
	}

}
