/*
 * Writes booth records to the content provider in one batch and answers booth queries with SQL
 * over booth joined to items and list. Items join on their booth identifier equalling the booth
 * name, and list rows join on list id, so one booth can produce one row per matching item. Most of
 * the queries use select distinct to drop exact duplicate rows. The query methods are
 * package-private and take an open database, with the projection and sort order supplied by the
 * caller.
 */
package me.welretor.db.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import me.welretor.cache.task.CacheOperationBuilder;
import me.welretor.db.provider.BoothTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Booth;
import me.welretor.model.BaseModel;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class BoothDao extends BaseDao {

    @Override
    public void syncAll(Context context, List<? extends BaseModel> baseModels, Object... params) throws Exception {
        ContentResolver resolver = context.getContentResolver();

        final CacheOperationBuilder cacheOperationBuilder = new CacheOperationBuilder();
        // CacheOperationBuilder builds the operations, which are applied as one batch under the
        // provider authority taken from resources. The raw ArrayList cast is needed because
        // applyBatch takes an ArrayList.
        resolver.applyBatch(context.getResources().getString(R.string.provider_authority), (ArrayList) cacheOperationBuilder.buildBoothOperations((List<Booth>) baseModels));

        resolver.notifyChange(BoothTable.CONTENT_URI, null);

        // The sync time is recorded only after the batch and the notification, so if applyBatch
        // throws, neither step happens.
        BaseModel.updateLastSyncTime(baseModels, "booths/");
    }

    Cursor queryBoothsByLevel (Uri uri,String[] projection,
                               String sortOrder, SQLiteDatabase database) {
        // The level id is the URI's last path segment and is bound as a parameter. sortOrder is
        // concatenated into the SQL text.
        String levelId = uri.getLastPathSegment();

        final String cursorQuery = "select distinct " + QueryUtils.joinColumns(projection) + " from booth " +
                "LEFT OUTER JOIN items ON  items.booth_identifier = booth.booth_name " +
                "LEFT JOIN list ON list.list_id  = items.list_id " +
                "where  level_id =  ? " +
                "order by " + sortOrder;
        String[] args = new String[] {levelId};

        return database.rawQuery(cursorQuery, args);

    }
    Cursor queryBooths(String[] projection,
                       String sortOrder, SQLiteDatabase database) {
        // The not-null checks on items.id and booth.id drop booths that have no matching item, so
        // the outer joins act like inner joins here.
        final String cursorQuery = "select distinct " + QueryUtils.joinColumns(projection) + " from booth " +
                "LEFT OUTER JOIN items ON  items.booth_identifier = booth.booth_name " +
                "LEFT JOIN list ON list.list_id  = items.list_id " +
                "where  items.id is not null " +
                "AND booth.id is not null " +
                "order by " + sortOrder ;

        return database.rawQuery(cursorQuery,null);
    }

    Cursor queryBoothSearch (Uri uri,String[] projection,
                             String sortOrder, SQLiteDatabase database) {
        // The search term is the third path segment


        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        // get(2) throws IndexOutOfBoundsException when the URI has fewer than three path segments.
        String searchTerm = uri.getPathSegments().get(2);
        String boothLevel = uri.getQueryParameter("BoothLevel");
        String boothExludedId = uri.getQueryParameter("BoothExcludedId");

        // A blank or null term becomes "", which gives the pattern "%%" and matches any non-null
        // name or identifier.
        searchTerm = org.apache.commons.lang3.StringUtils.isBlank(searchTerm) ? "" : searchTerm;
        // With no excluded id, "-1" is used, so the booth.id != ? test removes only a booth whose
        // id is -1.
        boothExludedId = org.apache.commons.lang3.StringUtils.isBlank(boothExludedId) ? "-1" : boothExludedId;

        String whereClause = "";
        // Three placeholders without a level: excluded id, name pattern, identifier pattern.
        String[] selectionArgs = new String[] {boothExludedId,"%" + searchTerm + "%", "%" + searchTerm + "%"};
        // The argument order must follow the placeholder order. For example, level "2" and term
        // "ab" give {excluded, "2", "%ab%", "%ab%"}, with the level sitting between the excluded
        // id and the two patterns.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(boothLevel)) {
            selectionArgs = new String[] {boothExludedId, boothLevel,  "%" + searchTerm + "%",  "%" + searchTerm + "%"};
            whereClause = "booth.level_id = ?  AND ";
        }

        // The name and identifier matches are grouped, so either one still needs all the preceding
        // conditions.
        String selection =  "items.id is not null AND booth.id is not null AND booth.id != ? AND " +
                whereClause + "(items.name LIKE ? OR  booth_identifier LIKE ?) ";

        sqLiteQueryBuilder.setTables("booth " +
                "LEFT OUTER JOIN items ON  items.booth_identifier = booth.booth_name " +
                "LEFT JOIN list ON list.list_id  = items.list_id");

        String groupBy = null;
        String having = null;
        // The builder composes the SELECT from the tables, projection, selection and sort order
        // with no grouping. Unlike the raw queries, it does not ask for distinct rows.
        Cursor c = sqLiteQueryBuilder.query( database, projection,  selection, selectionArgs, groupBy, having, sortOrder );
        return c;
    }

    Cursor queryBoothByItemId (Uri uri,String[] projection, SQLiteDatabase database) {
        // The item id comes from the last path segment. limit 1 returns at most one row, even when
        // the joins produce several.
        String id = uri.getLastPathSegment();

        final String cursorQuery = "select distinct " + QueryUtils.joinColumns(projection) + " from booth " +
                "LEFT OUTER JOIN items ON  items.booth_identifier = booth.booth_name " +
                "LEFT JOIN list ON list.list_id  = items.list_id " +
                "where  items.id =  ?  " +
                "limit 1";
        final String[] args = new String[] {id};
        return database.rawQuery(cursorQuery, args);
    }

    Cursor queryBoothById (Uri uri,String[] projection, SQLiteDatabase database) {
        // Because the joins can give one row per item for the same booth, limit 1 keeps only the
        // first row for the booth id.
        String id = uri.getLastPathSegment();

        final String cursorQuery = "select distinct " + QueryUtils.joinColumns(projection) + " from booth " +
                "LEFT OUTER JOIN items ON  items.booth_identifier = booth.booth_name " +
                "LEFT JOIN list ON list.list_id  = items.list_id " +
                "where  booth.id =  ?  " +
                "limit 1";
        final String[] args = new String[] {id};
        return database.rawQuery(cursorQuery, args);
    }

    @Override
    public String getName() {
        return "Booth";
    }
}
