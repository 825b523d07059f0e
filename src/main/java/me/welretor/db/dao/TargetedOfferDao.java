/*
 * Keeps the local targeted-offer rows in step with incoming offer models and reads them back for
 * the current session's application. syncAll walks the offers, deleting disabled ones and saving
 * the rest through the AppDatabase helper. That work sits between helper.k() and the helper.n() in
 * finally, and helper.l() is reached only when every offer succeeded. Any failure is logged and
 * rethrown. queryOffers reads rows with the query from buildOffersQuery, and each write path ends
 * by notifying observers of TargetedOfferTable.contentUri.
 */
package me.welretor.db.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.e.a.a.c_2;
import com.e.a.b.p;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.SessionHolder;
import me.welretor.db.AppDatabase;
import me.welretor.db.tables.TargetedOfferTable;
import me.welretor.model.BaseModel;
import me.welretor.model.TargetedOffer;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

import org.apache.commons.lang3.StringUtils;

public class TargetedOfferDao extends BaseDao {

    public final static String TAG = ClassNames.getClassName(TargetedOfferDao.class);

    /**
     * Package-visible so that TargetedOfferDaoInjector can assign it; every method dereferences
     * it, so it must be set before any call.
     */
    AppDatabase helper;

    public TargetedOfferDao() {
        WelreTorApplication.getInstance().getConfiguration().inject(this);
    }

    /**
     * Turns each cursor row into a TargetedOfferTable. An SQLiteException is logged rather than
     * thrown, so the caller gets the rows read so far, possibly an empty list; the cursor is
     * closed either way.
     */
    public List<TargetedOfferTable> queryOffers() {
        List<TargetedOfferTable> offers = new ArrayList<>();
        c_2 cursor = null;
        try {
            cursor = helper.a(TargetedOfferTable.class, buildOffersQuery());
            while (cursor.moveToNext()) {
                offers.add(new TargetedOfferTable(cursor));
            }
        } catch (SQLiteException e) {
            Logger.error(e.getLocalizedMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return offers;
    }

    public void deleteOffer(Context context, String offerId) {
        helper.a(TargetedOfferTable.class, TargetedOfferTable.offerId.a(offerId));
        context.getContentResolver().notifyChange(TargetedOfferTable.contentUri, null);
    }

    @Override
    public void syncAll(Context context, List<? extends BaseModel> models, Object... params) throws Exception {
        helper.k();
        // Unchecked cast: the elements must be TargetedOffer instances or the loop throws
        // ClassCastException. Enabled offers also need a non-null getUpdated().
        List<TargetedOffer> offers = (List<TargetedOffer>) models;
        try {
            TargetedOfferTable t;
            for (TargetedOffer o : offers) {
                t = new TargetedOfferTable();
                String offerId = o.getOfferId();
                // Disabled offers are deleted, each deletion sending its own notification, and are
                // never saved; enabled offers with a blank id are skipped without any error.
                if (o.isDisabled()) {
                    deleteOffer(context, offerId);
                } else if (StringUtils.isNotBlank(offerId)) {
                    t.setOfferId(offerId)
                            .setName(o.getName())
                            .setDescription(o.getDescription())
                            .setImageUrl(o.getImageUrl())
                            .setExhibitorId(o.getExhibitorId())
                            .setExhibitorItemId(o.getExhibitorItemId())
                            .setCollateralId(o.getCollateralId())
                            .setCollateralUrl(o.getCollateralUrl())
                            .setRedeemed(o.isRedeemed())
                            .setDisabled(o.isDisabled())
                            .setUpdatedAt(o.getUpdated().getTime())
                            .setApplicationId(o.getApplicationId());
                    // The first failed save stops the sync, and nothing from this batch is kept.
                    if (!helper.a(t))
                        throw new SQLiteException("Failed to save offer " + offerId);
                }
            }
            helper.l();
        } catch(Exception e) {
            Logger.error(TAG, e.getLocalizedMessage());
            throw e;
        } finally {
            helper.n();
        }
        // The sync time and change notification happen only when the loop completed.
        BaseModel.updateLastSyncTime(models, "offers/attendee?");
        ContentResolver cr = context.getContentResolver();
        cr.notifyChange(TargetedOfferTable.contentUri, null);
    }

    /**
     * Limits rows to the application id of the current session, so a session must exist whenever
     * offers are queried.
     */
    private p buildOffersQuery() {
        return p.b()
                .a(TargetedOfferTable.table)
                .a(TargetedOfferTable.applicationId.a(SessionHolder.getInstance(WelreTorApplication.getInstance()).getSession().getApplicationId()))
                .a(TargetedOfferTable.updatedAt.h());
    }

    @Override
    public String getName() {
        return "TargetedOffer";
    }
}
