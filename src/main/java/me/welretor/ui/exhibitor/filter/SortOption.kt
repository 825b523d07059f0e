/*
 * A sort entry that pairs a SortType with a selection flag. Its label comes from the type, and two
 * entries are equal when both type and flag match.
 */
package me.welretor.ui.exhibitor.filter

import android.content.res.Resources

class SortOption(val sortType: SortType, override var isSelected: Boolean = false) : SelectableOption {

    override fun getLabel(resources: Resources): String {
        return sortType.getLabel(resources)
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is SortOption -> sortType == other.sortType && isSelected == other.isSelected
            else -> false
        }
    }

    override fun hashCode(): Int {
        // Combines the same two fields that equals compares.
        var result = sortType.hashCode()
        result = 31 * result + if (isSelected) 1 else 0
        return result
    }

    override fun toString(): String {
        return "SortOption(sortType=$sortType, isSelected=$isSelected)"
    }


}
