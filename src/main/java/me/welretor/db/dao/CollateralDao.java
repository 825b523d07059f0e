/*
 * Keeps the collateral rows for the one event id given at construction in a local database.
 * syncAll saves or deletes each record inside one transaction and then notifies observers of the
 * collateral content URI. getCollaterals and getCollateralsLiveQuery both use the same query,
 * which filters the item-id column by the event id. The database field must be set before use, and
 * the constructor requests injection from the application configuration.
 */
package me.welretor.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.db.AppDatabase;
import me.welretor.db.tables.CollateralTable;
import me.welretor.model.BaseModel;
import me.welretor.model.Collateral;
import me.welretor.util.Logger;

public class CollateralDao extends BaseDao {
    /**
     * Package-private so that CollateralDaoInjector can assign it.
     */
    AppDatabase database;

    /**
     * Used as the value written to the item-id column when saving and as the filter when reading,
     * so rows are keyed by this event rather than by any item of the collateral.
     */
    String eventId;

    public CollateralDao (String eventId) {
        WelreTorApplication.getInstance().getConfiguration().inject(this);
        this.eventId = eventId;
    }

    public List<CollateralTable> getCollaterals (){
        com.e.a.a.c_2 cursor = null;

        List<CollateralTable> collateralTables = new ArrayList<>();

        try {
            // A SQLiteException is logged and the rows read so far are returned, which may be an
            // empty list. The cursor is closed only if the query actually opened one.
            cursor = database.query(CollateralTable.class, buildCollateralQuery());
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                CollateralTable collateral = new CollateralTable(cursor);
                collateralTables.add(collateral);
                cursor.moveToNext();
            }
        } catch (SQLiteException e) {
            Logger.error("Problems with getCollateralByItemId",e);
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return collateralTables;
    }

    /**
     * The itemId argument is not used, and the query filters by the event id field.
     */
    public com.e.a.c.a_2<CollateralTable> getCollateralsLiveQuery(String itemId, Context context) {
        return new com.e.a.c.a_2<>(context, database, CollateralTable.class, buildCollateralQuery());
    }

    @Override
    public void syncAll(Context context, List<? extends BaseModel> baseModels, Object... params) throws Exception {
        boolean success;
        CollateralTable collateralTable;


        try {
            database.beginTransaction();
            for (Collateral collateral : (List<Collateral>) baseModels) {
                collateralTable = new CollateralTable();

                // A disabled record deletes the rows with its collateral id and is never saved.
                if (collateral.isDisabled()) {
                    database.delete(CollateralTable.class, CollateralTable.collateralIdColumn.a(collateral.getCollateralId()));
                    continue;
                }

                // With a blank event id, enabled records are skipped and only the deletions above
                // take effect.
                if (!org.apache.commons.lang3.StringUtils.isNotBlank(eventId)) {
                    continue;
                }

                collateralTable.setExhibitorId(collateral.getExhibitorId())
                        .setCollateralId(collateral.getCollateralId())
                    .setItemId(eventId)
                    .setDataUrl(collateral.getDataUrl())
                    .setFile(collateral.getFile())
                    .setName(collateral.getName())
                    .setPreviewImageUrl(collateral.getPreviewImageUrl());

                // A failed save ends the loop, but the transaction is still marked successful, so
                // earlier rows are kept.
                success = database.save(collateralTable);
                if (!success) {
                    break;
                }

            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        // Observers are notified only when the transaction block completes without throwing.
        context.getContentResolver().notifyChange(CollateralTable.contentUri, null);
    }

    /**
     * Filters the item-id column by the event id and orders on the file column.
     */
    private com.e.a.b.p buildCollateralQuery() {
        return com.e.a.b.p.b(new com.e.a.b.i[0])
                .a(CollateralTable.table)
                .a(CollateralTable.itemIdColumn.a(eventId))
                .a(new com.e.a.b.n[]{CollateralTable.fileColumn.g()});
    }

    @Override
    public String getName() {
        return "Collateral";
    }
}
