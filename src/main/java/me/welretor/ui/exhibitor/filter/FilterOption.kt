/*
 * Models one entry in the exhibitor filter: either a fixed FilterType or an OTHER entry backed by
 * a FilterGroup, plus a mutable selection flag. It is Serializable, and copy() gives detached
 * instances.
 */
package me.welretor.ui.exhibitor.filter

import android.content.res.Resources
import me.welretor.kcwmh.walmartevents.R
import me.welretor.model.FilterGroup
import java.io.Serializable

class FilterOption(val filterType: FilterType, override var isSelected: Boolean = false) : Serializable, SelectableOption {

    var filterGroup: FilterGroup? = null

    companion object FilterOptionCompanion {
        /**
         * A single shared, mutable instance, so a change to its isSelected flag is seen by every
         * user of it.
         */
        val allOption = FilterOption(FilterType.ALL)
    }

    /**
     * Every group-backed option uses OTHER, the one type with no string resource.
     */
    constructor(filterGroup: FilterGroup) : this(FilterType.OTHER) {
        this.filterGroup = filterGroup
    }

    override fun getLabel(resources: Resources): String {
        // OTHER takes its label from the group name; every other type resolves its enum resource.
        return if (filterType == FilterType.OTHER) filterGroup?.name!! else resources.getString(filterType.displayTextResourceId!!)
    }

    fun copy(): FilterOption {
        // The copy shares the same FilterGroup reference.
        val copy = FilterOption(filterType, isSelected)
        copy.filterGroup = filterGroup
        return copy
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is FilterOption -> filterType == other.filterType && isSelected == other.isSelected
            else -> false
        }
    }

    override fun hashCode(): Int {
        var result = filterType.hashCode()
        result = 31 * result + if (isSelected) 1 else 0
        return result
    }

    override fun toString(): String {
        return "FilterOption(filterType=$filterType, isSelected=$isSelected)"
    }

    /**
     * The resource is null only for OTHER.
     */
    enum class FilterType(val displayTextResourceId: Int?) {
        ALL(R.string.All),
        BOOKMARKED(R.string.Bookmarked),
        BOOTH_NUMBER(R.string.Booth_Number),
        OTHER(null)
    }
}
