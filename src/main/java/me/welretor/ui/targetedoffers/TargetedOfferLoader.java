/*
 * Background loader that builds the targeted offer list from the local offer table and joins each
 * offer with item details read through the content resolver. It asks the API for details of items
 * not yet stored. Results are cached in the offers field and delivered again on each start, and
 * content observers on the offer and item URIs trigger a reload when that data changes. The static
 * pendingResults set is shared by every loader instance, so an item id already requested is not
 * requested again until its callback reports code 2.
 */
package me.welretor.ui.targetedoffers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import me.welretor.api.ApiFacade;
import me.welretor.db.dao.TargetedOfferDao;
import me.welretor.db.provider.ItemsTable;
import me.welretor.db.tables.TargetedOfferTable;
import me.welretor.model.Item;
import me.welretor.util.Logger;

import org.apache.commons.lang3.StringUtils;

public class TargetedOfferLoader extends AsyncTaskLoader<List<TargetedOffer>> {
    /**
     * A concurrent set, because ResultReceiver callbacks built with a null handler run on whatever
     * thread sends the result, not on the loader's thread.
     */
    private static Set<String> pendingResults = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private Context context;
    private List<TargetedOffer> offers;
    /**
     * Stays false until the topics request reports code 3, so each load before that issues another
     * request.
     */
    private boolean hasSynced = false;
    private ForceLoadContentObserver contentObserver;

    public TargetedOfferLoader(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public List<TargetedOffer> loadInBackground() {
        return loadOffers();
    }

    /**
     * Order of work: ask for a topics sync, read all offer rows, collect item ids from rows that
     * have both an offer id and an item id, read the stored items, request the ids with no stored
     * item, then build one offer per row. Example: rows with item ids A, B and an empty one give
     * itemIds {A, B}. If only A is stored, B is requested, and the empty-id row is still added
     * without details.
     */
    public List<TargetedOffer> loadOffers() {
        ContentResolver resolver = context.getContentResolver();
        Set<String> itemIds = new HashSet<>();
        Set<String> newItemIds = new HashSet<>();
        final Map<String, Item> itemMap;
        // Built on the loader's background thread; the field cache is set only on delivery.
        List<TargetedOffer> offers = new ArrayList<TargetedOffer>();

        requestSync();

        List<TargetedOfferTable> targetedOffers = new TargetedOfferDao().queryOffers();
        for (TargetedOfferTable offer : targetedOffers) {
            if (StringUtils.isNotEmpty(offer.getOfferId()) && StringUtils.isNotEmpty(offer.getExhibitorItemId())) {
                itemIds.add(offer.getExhibitorItemId());
            }
        }

        // newItemIds starts as a copy of itemIds and loses each id found locally, leaving only the
        // ids to fetch.
        newItemIds.addAll(itemIds);
        itemMap = new HashMap<>();

        if (!itemIds.isEmpty()) {
            itemMap.putAll(queryOfferDetails(itemIds, resolver));
        }

        for (String itemId : itemIds) {
            if (itemMap.containsKey(itemId)) {
                newItemIds.remove(itemId);
            }
        }

        requestOfferDetails(newItemIds);

        // Every row becomes an offer, including rows left out of itemIds above; those simply get
        // no details.
        for (TargetedOfferTable offer : targetedOffers) {
            TargetedOffer targetedOffer = new TargetedOffer(offer);
            Item item = itemMap.get(offer.getExhibitorItemId());
            if (item != null) {
                targetedOffer.applyDetails(item);
            }
            offers.add(targetedOffer);
        }
        return offers;

    }

    /**
     * Stores the result even while stopped, so onStartLoading can deliver it later. After a reset,
     * nothing is stored or delivered.
     */
    public void deliverOffers(List<TargetedOffer> data) {
        if (isReset()) {
            // The loader has been reset.
            return;
        }
        offers = data;

        if (isStarted()) {
            // Loader started.
            super.deliverResult(offers);
        }
    }

    @Override
    public void deliverResult(List<TargetedOffer> data) {
        deliverOffers(data);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        if (offers != null) {
            deliverOffers(offers);
        }

        if (contentObserver == null) {
            contentObserver = new ForceLoadContentObserver();
            // Reload when the offers or the items change.
            getContext().getContentResolver().registerContentObserver(TargetedOfferTable.contentUri, true, contentObserver);
            getContext().getContentResolver().registerContentObserver(ItemsTable.contentUri28, true, contentObserver);
        }

        // Reload when an observer flagged a change while stopped, or when nothing has been loaded
        // yet.
        if (takeContentChanged() || offers == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Stops loading, then drops the cached list and the observers, so the next start registers
        // them again and loads from scratch.
        onStopLoading();
        offers = null;
        if (contentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }

    private Map<String, Item> queryOfferDetails(Set<String> itemIds, ContentResolver resolver) {
        Map<String, Item> itemMap = new HashMap<>();
        Cursor c = resolver.query(
                ItemsTable.getIdsUri(new ArrayList<>(itemIds)),
                TargetedOffer.Projection.columns,
                null,
                null,
                null
        );

        try {
            while (c.moveToNext()) {
                Item item = new Item();
                String id = c.getString(0);

                String imageUrl = c.getString(2);
                String name = c.getString(1);
                String booth_id = c.getString(3);

                item.setId(id);
                item.setImageUrl(imageUrl);
                item.setName(name);
                item.setBoothIdentifier(booth_id);
                itemMap.put(id, item);
            }
        } catch (Exception e) {
            Logger.error(Logger.TAG, e.toString(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return itemMap;
    }

    private void requestOfferDetails(Set<String> itemIds) {
        for (final String itemId : itemIds) {
            // Ids already requested by any loader are skipped. An id leaves the set only when its
            // callback reports code 2; any other code keeps later loads from requesting it again.
            if (pendingResults.contains(itemId)) {
                continue;
            }
            pendingResults.add(itemId);
            ApiFacade.loadTagByName(
                    itemId,
                    new ResultReceiver(null) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            if (resultCode == 2) {
                                pendingResults.remove(itemId);
                            }
                        }
                    }
            );
        }
    }

    private void requestSync() {
        if (!hasSynced) {
            ApiFacade.loadTopics(
                    new ResultReceiver(null) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            if (resultCode == 3) {
                                hasSynced = true;
                            }
                        }
                    }
            );
        }
    }
}
