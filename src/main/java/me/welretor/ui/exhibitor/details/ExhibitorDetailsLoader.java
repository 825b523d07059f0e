/*
 * Loads one exhibitor's details on a background thread. loadInBackground calls loadDetails and
 * then queryDetails, which reads the items row, collaterals, products, filters and users, and may
 * start remote syncs through ApiFacade. deliverResult passes through deliverDetails, which caches
 * the result so onStartLoading can hand it back without querying again. Content observers added on
 * the first start force a reload when item, collateral or product data changes, and onReset
 * removes them. The sync flags live on the instance, so they persist across reloads of the same
 * loader.
 */
package me.welretor.ui.exhibitor.details;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.ApiFacade;
import me.welretor.db.dao.CollateralDao;
import me.welretor.db.dao.ProductDao;
import me.welretor.db.provider.FilterTable;
import me.welretor.db.provider.ItemsTable;
import me.welretor.db.provider.UserExhibitorMappingTable;
import me.welretor.db.tables.CollateralTable;
import me.welretor.db.tables.ProductTable;
import me.welretor.model.UserProfile;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.util.Logger;

import org.apache.commons.lang3.StringUtils;

public class ExhibitorDetailsLoader extends AsyncTaskLoader {

	private final String exhibitorId;
	/**
	 * The last result received, kept so a restart can redeliver it; cleared by onReset.
	 */
	private ExhibitorDetails details;
	private Loader<ExhibitorDetails>.ForceLoadContentObserver observer;
	/**
	 * Set when loadUsersByTag is requested and never cleared in this class, so that request is
	 * made at most once per loader instance.
	 */
	private boolean reloadPending = false;
	/**
	 * Becomes true only when the loadEntries callback reports result code 3. Until then, every
	 * load with a non-blank id asks again.
	 */
	private boolean filtersSynced = false;
	private boolean mappingsSynced = false;
	@Override
	public void deliverResult(Object data) {
		deliverDetails((ExhibitorDetails) data);
	}

	@Override
	public Object loadInBackground() {
		return loadDetails();
	}

	public ExhibitorDetailsLoader(Context context, String exhibitorId) {
		super(context);
		this.exhibitorId = exhibitorId;
	}

	public ExhibitorDetails loadDetails() {
		ContentResolver content = getContext().getContentResolver();
		return queryDetails(content);
	}

	/**
	 * A result that arrives after a reset is dropped and not cached. A result that arrives while
	 * stopped is cached but not delivered, and onStartLoading sends it on the next start.
	 */
	public void deliverDetails(ExhibitorDetails details) {
		// if we reset this async task, ignore the load request
		if (isReset()) {
			return;
		}
		this.details = details;
		if (isStarted()) {
			super.deliverResult(this.details);
		}
	}

	// redelivers cached details, watches item, collateral and product changes and reloads when needed
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		if (details != null) {
			deliverDetails(details);
		}
		// The observer is registered once, on the first start, so that onReset() unregisters it.
		if (observer == null) {
			observer = new ForceLoadContentObserver();
			// notifyForDescendants is true, so changes to URIs below these also trigger a reload.
			getContext().getContentResolver().registerContentObserver(ItemsTable.getUri(exhibitorId), true, observer);
			getContext().getContentResolver().registerContentObserver(CollateralTable.contentUri, true, observer);
			getContext().getContentResolver().registerContentObserver(ProductTable.contentUri, true, observer);
		}
		// Reloads when an observer flagged a change while the loader was stopped, or when nothing
		// is cached yet, as on the very first start.
		if (takeContentChanged() || details == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		super.onStopLoading();
		// Cancels any query still in flight. Cached details survive, so the next start can
		// redeliver them.
		cancelLoad();
	}

	// drops cached details and stops watching content changes
	@Override
	protected void onReset() {
		super.onReset();
		// Stops first so a running load is cancelled before the cache and observer are dropped.
		onStopLoading();
		details = null;
		if (observer != null) {
			getContext().getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
	}

	/**
	 * Only the first item row is used. A null cursor or an empty result gives NO_NETWORK, and an
	 * exception after the row is read gives LOAD_ERROR. When the id is blank, filters and users
	 * are still read, but listItems and portalMappings stay null.
	 */
	private ExhibitorDetails queryDetails(ContentResolver content) {
		Cursor cursor = content.query(
			ItemsTable.getExhibitorUri(exhibitorId),
			ExhibitorDetails.ItemProjection.COLUMNS, null, null, null);

		if (cursor == null) {
			return new ExhibitorDetails(ExhibitorDetails.NO_NETWORK, exhibitorId);
		}
		try {
			if (!cursor.moveToFirst()) {
				return new ExhibitorDetails(ExhibitorDetails.NO_NETWORK, exhibitorId);
			}
			ExhibitorDetails details = new ExhibitorDetails(cursor);
			// The remote syncs and the collateral and product reads happen only when the exhibitor
			// id passes StringUtils.isNotBlank.
			if(StringUtils.isNotBlank(this.exhibitorId)) {
				requestFilterSync();
				requestMappingSync();
				details.listItems = new CollateralDao(this.exhibitorId).getCollaterals();
				details.portalMappings = new ProductDao(this.exhibitorId).getProducts();
			}
			List<ExhibitorDetails.Filter> filters = queryFilters(content);
			List<UserProfile> users = queryUsers(content);
			syncUsers(content, users);
			details.filters = filters;
			details.users = users;
			return details;
		} catch (Exception e) {
			Logger.error(Logger.TAG, e.getMessage(), e);
			return new ExhibitorDetails(ExhibitorDetails.LOAD_ERROR, exhibitorId);
		} finally {
			// Runs on every path once a cursor exists, including the early NO_NETWORK return for
			// an empty result.
			cursor.close();
		}
	}

	/**
	 * Returns filters sorted by name, ignoring case. A null cursor gives an empty list. A failure
	 * partway keeps the rows already read, so if three rows are read before an exception, those
	 * three are returned.
	 */
	private List<ExhibitorDetails.Filter> queryFilters(ContentResolver content) {
		List<ExhibitorDetails.Filter> result = new ArrayList<>();
		Cursor cursor = content.query(
			FilterTable.getItemUri(exhibitorId),
			ExhibitorDetails.FilterProjection.COLUMNS,
			null,
			null,
			"filter_name  COLLATE NOCASE ASC "
		);
		if (cursor == null) {
			return result;
		}
		try {
			while (cursor.moveToNext()) {
				result.add(new ExhibitorDetails.Filter(cursor));
			}
		} catch (Exception e) {
			Logger.error(Logger.TAG, e.getMessage(), e);
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Sorted by last name ignoring case, with ties broken by user id. It has the same empty and
	 * partial-list behaviour as queryFilters.
	 */
	private List<UserProfile> queryUsers(ContentResolver content) {
		List<UserProfile> result = new ArrayList<>();
		Cursor cursor = content.query(
			UserExhibitorMappingTable.itemUsersUri(exhibitorId),
			ListQueries.UserProfileColumns.userProfileColumns,
			null, null, "last_name COLLATE NOCASE, user.user_id"
		);
		if (cursor == null) {
			return result;
		}
		try {
			while (cursor.moveToNext()) {
				result.add(UserProfile.fromCursor(cursor));
			}
		} catch (Exception e) {
			Logger.error(Logger.TAG, e.getMessage(), e);
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Compares how many profiles were found with how many user ids are mapped to the exhibitor. A
	 * shortfall means some mapped users have no local profile yet. If reading the ids fails, it
	 * returns without comparing.
	 */
	private void syncUsers(ContentResolver content, List<UserProfile> users) {
		List<String> userIds = new ArrayList<>();
		Cursor cursor = content.query(
			UserExhibitorMappingTable.itemUserIdsUri(exhibitorId),
			new String[]{"user_exhibitor_mapping.user_id"},
			null, null, null
		);
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				userIds.add(cursor.getString(0));
			}
		} catch (Exception e) {
			Logger.error(Logger.TAG, e.getMessage(), e);
			return;
		} finally {
			cursor.close();
		}
		// For example, 5 mapped ids and 3 profiles give true, which requests the users. When the
		// callback reports code 3, forceLoad reruns the whole queryDetails.
		boolean reload = users.size() < userIds.size();
		if (reload && !reloadPending) {
			reloadPending = true;
			ApiFacade.loadUsersByTag(exhibitorId, new ResultReceiver(null) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					if (resultCode == 3) {
						ExhibitorDetailsLoader.this.forceLoad();
					}
				}
			});
		}
	}

	private void requestFilterSync() {
		if(!filtersSynced) {
			ApiFacade.loadEntries(this.exhibitorId, new ResultReceiver(null) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					if (resultCode == 3) {
						filtersSynced = true;
					}
				}
			});
		}
	}

	/**
	 * Same pattern as requestFilterSync, but uses loadEntriesByName and the mappingsSynced flag.
	 */
	private void requestMappingSync() {
		if(!mappingsSynced) {
			ApiFacade.loadEntriesByName(this.exhibitorId, new ResultReceiver(null) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					if (resultCode == 3) {
						mappingsSynced = true;
					}
				}
			});
		}
	}

}
