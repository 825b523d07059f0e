/*
 * Holds the filter and sort option lists for the exhibitor screens and keeps which entry of each
 * is chosen. Filter options are fixed types followed by filter groups that an AsyncTask loads from
 * the content provider, and a MediatorLiveData merges the two once both exist. Each choice is
 * stored twice: as the isSelected flags on the option objects, which are edited in place, and as
 * an index LiveData. The update*Index methods copy the flagged position into the index. A locale
 * receiver, registered in init and unregistered in onCleared, rebuilds the lists.
 */
package me.welretor.ui.exhibitor.filter

import android.annotation.SuppressLint
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import me.welretor.config.ConfigKey
import me.welretor.db.provider.FilterTable
import me.welretor.model.FilterGroup
import me.welretor.ui.itemlists.ListQueries
import me.welretor.util.CloudConfigFileManager

class ExhibitorFilterViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Types come first and groups after, so group positions are offset by the fixed types: with
     * favorites enabled, the first group sits at index 3.
     */
    private val filterOptions = MediatorLiveData<List<FilterOption>>()
    private val filterTypes = MutableLiveData<ArrayList<FilterOption>>()
    private val filterGroups = MutableLiveData<List<FilterOption>>()

    /**
     * Index into the merged filter list. buildMergedFilterOptions reads it with !!, so init sets
     * it before any source can fire.
     */
    private val selectedFilterIndex = MutableLiveData<Int>()
    private val sortOptions = MutableLiveData<List<SortOption>>()
    private val selectedSortIndex = MutableLiveData<Int>()

    /**
     * Only the newest load is kept; loadFilterGroups cancels the previous one before starting
     * another.
     */
    private var loadTask: FilterGroupLoadTask? = null
    private var filterGroupName: String? = null

    companion object Factory {
        /**
         * Scoping to the activity gives every caller from the same activity one shared instance,
         * so dialogs and lists see the same state.
         */
        fun forActivity(activity: FragmentActivity): ExhibitorFilterViewModel {
            return ViewModelProviders.of(activity).get(ExhibitorFilterViewModel::class.java)
        }
    }

    // Rebuilds the localized option lists when the device language changes
    private val localeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Sets filterTypes synchronously, which can already trigger a merge; the posted list
            // below then replaces it.
            populateFilterTypes()
            filterOptions.postValue(buildMergedFilterOptions())
            sortOptions.postValue(buildSortOptions())
        }
    }

    init {
        // Both indices must exist before populateFilterTypes and buildSortOptions run further
        // down, because both read them.
        selectedFilterIndex.value = 0
        selectedSortIndex.value = 0
        getApplication<Application>().applicationContext.registerReceiver(localeReceiver, IntentFilter(Intent.ACTION_LOCALE_CHANGED))

        // Each source waits for the other, so filterOptions stays empty until groups have been
        // published at least once.
        filterOptions.addSource(filterTypes) {
            if (filterGroups.value != null) {
                filterOptions.value = buildMergedFilterOptions()
            }
        }
        filterOptions.addSource(filterGroups) {
            if (filterTypes.value != null) {
                filterOptions.value = buildMergedFilterOptions()
            }
        }

        // No merge happens yet, because filterGroups is still null at this point.
        populateFilterTypes()
        sortOptions.postValue(buildSortOptions())
    }

    /**
     * A null or empty name cancels any running load and starts none, so the last published groups
     * stay in place.
     */
    fun loadFilterGroups(filterGroupName: String?) {
        this.filterGroupName = filterGroupName

        // With AsyncTask, a cancelled task runs onCancelled instead of onPostExecute, so a stale
        // result is not published.
        loadTask?.cancel(true)
        filterGroupName?.let {
            if (it.isNotEmpty()) {
                loadTask = FilterGroupLoadTask()
                loadTask?.execute(it)
            }
        }
    }

    /**
     * Flags only the first option (All). Without forceToDefault, the index keeps the applied
     * choice until updateSelectedFilterIndex runs. The same list is posted again so observers
     * redraw.
     */
    fun resetFilterSelection(forceToDefault: Boolean) {
        filterOptions.value?.let {
            it.forEach {
                it.isSelected = false
            }
            if (forceToDefault) {
                selectedFilterIndex.postValue(0)
            }
            it[0].isSelected = true
            filterOptions.postValue(it)
        }
    }

    /**
     * Uses setValue, so it must run on the main thread, and index must lie inside the merged list.
     */
    fun selectFilterOption(index: Int) {
        filterOptions.value?.let {
            it.forEach {
                it.isSelected = false
            }
            it[index].isSelected = true
        }
        selectedFilterIndex.value = index
    }

    fun getFilterOptions(): LiveData<List<FilterOption>> = filterOptions

    fun getSortOptions(): LiveData<List<SortOption>> = sortOptions

    fun getSelectedFilterIndex(): LiveData<Int> = selectedFilterIndex

    fun getSelectedSortIndex(): LiveData<Int> = selectedSortIndex

    /**
     * Returns a copy, so a caller that changes isSelected does not touch the shared list. It is
     * null until both sources have merged.
     */
    fun getSelectedFilterOption(): FilterOption? {
        return filterOptions.value?.let {
            selectedFilterIndex.value?.let { index ->
                it[index].copy()
            }
        }
    }

    fun getSelectedSortType(): SortType? {
        return sortOptions.value?.let {
            selectedSortIndex.value?.let { index ->
                it[index].sortType
            }
        }
    }

    /**
     * Takes the first flagged option and posts its index only when it differs, so index observers
     * are not woken needlessly. If no option is flagged, the index is left unchanged.
     */
    fun updateSelectedFilterIndex() {
        filterOptions.value?.let {
            for (i in 0 until it.size) {
                if (it[i].isSelected) {
                    if (selectedFilterIndex.value == null || selectedFilterIndex.value != i) {
                        selectedFilterIndex.postValue(i)
                    }
                    break
                }
            }
        }
    }

    fun updateSelectedSortIndex() {
        sortOptions.value?.let {
            for (i in 0 until it.size) {
                if (it[i].isSelected) {
                    if (selectedSortIndex.value == null || selectedSortIndex.value != i) {
                        selectedSortIndex.postValue(i)
                    }
                    break
                }
            }
        }
    }

    /**
     * The first sort type in declaration order becomes the default.
     */
    fun resetSortSelection() {
        sortOptions.value?.let {
            it.forEach {
                it.isSelected = false
            }
            selectedSortIndex.value = 0
            it[0].isSelected = true
            sortOptions.postValue(it)
        }
    }

    override fun onCleared() {
        // Pairs with the registration in init on the same application context.
        getApplication<Application>().applicationContext.unregisterReceiver(localeReceiver)
        super.onCleared()
    }

    /**
     * Order is All, then Bookmarked only when the cloud flag is on, then Booth number, so Booth
     * number sits at index 1 or 2.
     */
    private fun populateFilterTypes() {
        val context = getApplication<Application>()
        val filterTypes = ArrayList<FilterOption>()

        filterTypes.add(FilterOption(FilterOption.FilterType.ALL))
        if (CloudConfigFileManager.isFlagEnabled(context, ConfigKey.FAVORITES_ENABLED)) {
            filterTypes.add(FilterOption(FilterOption.FilterType.BOOKMARKED))
        }
        filterTypes.add(FilterOption(FilterOption.FilterType.BOOTH_NUMBER))

        this.filterTypes.value = filterTypes
    }

    /**
     * Reads both source values rather than the mediator's, and flags the option at the stored
     * index.
     */
    private fun buildMergedFilterOptions(): List<FilterOption> {
        val mergedOptions = ArrayList<FilterOption>()

        filterTypes.value?.let {
            mergedOptions.addAll(it)
        }
        filterGroups.value?.let {
            mergedOptions.addAll(it)
        }
        // Falls back to the first option if the stored index is past the end, for example when
        // fewer groups load after a locale change or reload.
        var index = selectedFilterIndex.value!!
        // For example, with three types and two groups, index 4 is valid; after a reload to one
        // group the size is 4, so index 4 falls back to 0.
        if (index >= mergedOptions.size) {
            index = 0
            selectedFilterIndex.value = 0
        }
        mergedOptions[index].isSelected = true

        return mergedOptions
    }

    private fun buildSortOptions(): List<SortOption> {
        // Builds new SortOption objects on each call, one per SortType in declaration order.
        val options = SortType.sortTypes.map { SortOption(it) }

        selectedSortIndex.value?.let {
            options[it].isSelected = true
        }

        return options
    }

    @SuppressLint("StaticFieldLeak")
    private inner class FilterGroupLoadTask : AsyncTask<String, Void, java.util.ArrayList<FilterGroup>>() {

        /**
         * Runs off the main thread; args[0] is the name passed to execute.
         */
        override fun doInBackground(vararg args: String): ArrayList<FilterGroup>? {
            return queryFilterGroups(args[0])
        }

        override fun onPostExecute(filterGroups: ArrayList<FilterGroup>?) {
            publishFilterGroups(filterGroups)
        }

        fun queryFilterGroups(filterGroupName: String): ArrayList<FilterGroup> {
            val filterGroups = ArrayList<FilterGroup>()
            val application = getApplication<Application>()

            // Groups are ordered by name, case-insensitively. A null cursor yields an empty list.
            val cursor = application.contentResolver.query(FilterTable.getListUri(filterGroupName), ListQueries.FilterGroupColumns.filterGroupColumns, null, null, "filter.filter_group_name COLLATE NOCASE ASC")
            cursor?.let {
                while (cursor.moveToNext()) {
                    filterGroups.add(FilterGroup(cursor))
                }
                cursor.close()
            }

            return filterGroups
        }

        private fun publishFilterGroups(filterGroups: ArrayList<FilterGroup>?) {
            // A null result becomes an empty list, which still lets the mediator emit the fixed
            // types.
            this@ExhibitorFilterViewModel.filterGroups.value = filterGroups?.map { FilterOption(it) } ?: ArrayList<FilterOption>()
        }
    }
}
