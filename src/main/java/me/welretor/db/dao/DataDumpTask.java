/*
 * Stores a full event data dump and updates the state that depends on it. sync casts the result to
 * EventData and caches it first. Only after caching succeeds does it save map levels, record the
 * newest updated date of any entity under the "admin/datasync" preference key, schedule beacon
 * scanning for the dump's beacon ids, and mark the DATA_DUMP update as done. Offline file
 * downloads are then queued when both the remote config flag and the user preference allow them.
 * Computing the sync date sorts the dump's entity lists in place.
 */
package me.welretor.db.dao;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.services.UpdateScheduler;
import me.welretor.cache.EntityCacheWriter;
import me.welretor.cache.offlinefile.DownloadFileService;
import me.welretor.config.ConfigKey;
import me.welretor.ibeacon.BeaconService;
import me.welretor.model.Badge;
import me.welretor.model.BaseModel;
import me.welretor.model.BeaconMessage;
import me.welretor.model.ContentList;
import me.welretor.model.EventData;
import me.welretor.model.Filter;
import me.welretor.model.FilterGroup;
import me.welretor.model.Item;
import me.welretor.model.ItemFile;
import me.welretor.model.ItemRelationship;
import me.welretor.model.ListFile;
import me.welretor.model.Poll;
import me.welretor.model.UserGroup;
import me.welretor.util.CloudConfigFileManager;

public class DataDumpTask extends BaseDao {

	public DataDumpTask() {
		super();
	}

	@Override
	public String getName() {
		return "DataDump";
	}

	@Override
	public void sync(Context context, BaseModel result, Object... params) throws Exception {
		// Casting throws ClassCastException for any result that is not EventData, before anything
		// is cached.
		EventData data = (EventData) result;
		// A dump that is not cached is rolled back, and failing here keeps its sync date unsaved.
		if (!new EntityCacheWriter(context).cacheDataDump(data)) {
			throw new IllegalStateException("The data dump was not cached");
		}

		// An absent or empty map level list leaves previously saved levels untouched.
		if (data.getMapLevels() != null && !data.getMapLevels().isEmpty()) {
			WelreTorApplication application = WelreTorApplication.getInstance();
			AppPreferences.saveMapLevels(application, data.getMapLevels());
		}
		saveLastSyncDate(data);
		addBeaconRegions(data, context);

		// Reached only after caching and saving have succeeded, since any earlier exception leaves
		// sync before this line.
		UpdateScheduler.markUpdated(UpdateScheduler.UpdateType.DATA_DUMP);

		// The config flag defaults to false when its key is absent, so downloads are queued only
		// when it is set and the user preference also allows them.
		if (CloudConfigFileManager.getBooleanOrDefault(context, ConfigKey.ENABLE_OFFLINE_FILES_DOWNLOAD, false) && AppPreferences.isAllowOfflineDownloads(context)) {
			DownloadFileService.enqueueDownloads(context);
		}
	}

	/**
	 * Does nothing when the application has no beacon manager or the dump has no beacon messages.
	 */
	private void addBeaconRegions(EventData data, Context context) {
		if (WelreTorApplication.getInstance().getBeaconManager() != null) {
			ArrayList<String> uuids = new ArrayList<>();
			// The set keeps each beacon id once; messages with ids A, A and B give the list [A,
			// B], in set order, which is not fixed.
			HashSet<String> beaconIds = new HashSet<>();
			List<BeaconMessage> beaconMessages = data.getBeaconMessages();
			if (beaconMessages != null && !beaconMessages.isEmpty()) {
				for (BeaconMessage message : beaconMessages) {
					beaconIds.add(message.getBeaconId());
				}
				uuids.addAll(beaconIds);
				BeaconService.scheduleWithUuids(context, uuids);
			}
		}
	}

	/**
	 * With no dated entity, the saved sync date keeps its earlier value.
	 */
	private void saveLastSyncDate(EventData data) {
		Date updated = latestModifiedDate(data);
		if (updated != null) {
			AppPreferences.saveDate(WelreTorApplication.getInstance().getApplicationContext(), "admin/datasync", updated);
		}
	}

	/**
	 * Returns the newest updated date of any entity in the dump, or null when no entity has one.
	 */
	private Date latestModifiedDate(EventData data) {
		// Holds at most one candidate per entity type, the newest of that type.
		List<Date> dates = new ArrayList<>();

		List<ContentList> lists = data.getLists();
		List<UserGroup> userGroups = data.getUserGroups();
		List<Item> items = data.getItems();
		List<ItemRelationship> itemRelationships = data.getItemRelationships();
		List<ItemFile> itemFiles = data.getItemFiles();
		List<ListFile> files = data.getFiles();
		List<Filter> filters = data.getFilters();
		List<FilterGroup> filterGroups = data.getFilterGroups();
		List<Poll> polls = data.getPolls();
		List<BeaconMessage> beaconMessages = data.getBeaconMessages();
		List<Badge> badges = data.getBadges();

		if (lists != null && !lists.isEmpty()) {
			// Sorts the list from the dump in place; its last element with a date then holds the
			// newest updated date for this type.
			Collections.sort(lists, new BaseModel.UpdatedComparator());
			dates.add(BaseModel.newestUpdated(lists));
		}

		if (userGroups != null && !userGroups.isEmpty()) {
			Collections.sort(userGroups, new BaseModel.UpdatedComparator());
			dates.add(BaseModel.newestUpdated(userGroups));
		}

		if (items != null && !items.isEmpty()) {
			Collections.sort(items, new BaseModel.UpdatedComparator());
			dates.add(BaseModel.newestUpdated(items));
		}

		if (itemRelationships != null && !itemRelationships.isEmpty()) {
			Collections.sort(itemRelationships, new BaseModel.UpdatedComparator());
			dates.add(BaseModel.newestUpdated(itemRelationships));
		}

		if (itemFiles != null && !itemFiles.isEmpty()) {
			Collections.sort(itemFiles, new BaseModel.UpdatedComparator());
			dates.add(BaseModel.newestUpdated(itemFiles));
		}

		if (files != null && !files.isEmpty()) {
			Collections.sort(files, new BaseModel.UpdatedComparator());
			dates.add(BaseModel.newestUpdated(files));
		}

		if (filters != null && !filters.isEmpty()) {
			Collections.sort(filters, new BaseModel.UpdatedComparator());
			dates.add(BaseModel.newestUpdated(filters));
		}

		if (filterGroups != null && !filterGroups.isEmpty()) {
			Collections.sort(filterGroups, new BaseModel.UpdatedComparator());
			dates.add(BaseModel.newestUpdated(filterGroups));
		}

		if (polls != null && !polls.isEmpty()) {
			Collections.sort(polls, new BaseModel.UpdatedComparator());
			dates.add(BaseModel.newestUpdated(polls));
		}

		if (beaconMessages != null && !beaconMessages.isEmpty()) {
			Collections.sort(beaconMessages, new BaseModel.UpdatedComparator());
			dates.add(BaseModel.newestUpdated(beaconMessages));
		}

		if (badges != null && !badges.isEmpty()) {
			Collections.sort(badges, new BaseModel.UpdatedComparator());
			dates.add(BaseModel.newestUpdated(badges));
		}

		// Removes every null candidate, because Collections.sort would throw NullPointerException
		// when comparing a null.
		dates.removeAll(Collections.singleton(null));
		if (!dates.isEmpty()) {
			// Sorted ascending, the last element is the newest; candidates t2 and t1, with t1
			// before t2, sort to [t1, t2] and t2 is returned.
			Collections.sort(dates);
			return dates.get(dates.size()-1);
		}

		return null;
	}
}
