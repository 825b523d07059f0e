/*
 * Writes blocked-user records to the content provider in one batch and notifies observers of the
 * blocked-user URI. It also notifies the message channel URI and the message search URI, so
 * message queries that depend on blocking are refreshed. A separate read returns the distinct rows
 * of the channel_blocked_user table.
 */
package me.welretor.db.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.model.v2.room.ChannelBlockedUser;
import me.welretor.cache.task.CacheOperationBuilder;
import me.welretor.db.tables.channel.ChannelBlockedUserTable;
import me.welretor.db.tables.channel.MessageTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.BaseModel;

import net.sqlcipher.database.SQLiteDatabase;

public class ChannelBlockedUserDao extends BaseDao {



    @Override
    public void syncAll(Context context, List<? extends BaseModel> blockedUsers, Object... params) throws Exception {

        ContentResolver resolver = context.getContentResolver();

        final CacheOperationBuilder cacheOperationBuilder = new CacheOperationBuilder();
        // The raw ArrayList cast matches the parameter type of applyBatch. If the batch throws,
        // none of the notifications below are sent.
        resolver.applyBatch(context.getResources().getString(R.string.provider_authority), (ArrayList) cacheOperationBuilder.buildChannelBlockedUserOperations((List<ChannelBlockedUser>) blockedUsers));

        resolver.notifyChange(ChannelBlockedUserTable.CONTENT_URI, null);

        // Also notify the message uris
        Uri.Builder builder = MessageTable.CONTENT_URI.buildUpon();
        // The search URI is the message content URI with "search" appended, and the channel URI is
        // notified separately.
        builder.appendPath("search");
        resolver.notifyChange(MessageTable.channelUri, null);
        resolver.notifyChange(builder.build(),null);
    }



    protected Cursor queryChannelBlockedUsers (String[] projection,
                                               SQLiteDatabase database) {
        // Passing true asks for distinct rows. With no selection, grouping, ordering or limit,
        // every distinct row in the projected columns is returned.
        return database.query(true, "channel_blocked_user",
                projection, null, null, null,null,null,null);
    }

    @Override
    public String getName() {
        return "ChannelBlockedUser";
    }
}
