/*
 * Lists the available sort orders with their label resources. Declaration order sets the order of
 * sort options, so NAME_A_Z at index 0 is the default.
 */
package me.welretor.ui.exhibitor.filter

import android.content.res.Resources
import me.welretor.kcwmh.walmartevents.R

enum class SortType(private val displayTextResourceId: Int) {
    NAME_A_Z(R.string.Name_A_Z),
    NAME_Z_A(R.string.Name_Z_A);

    fun getLabel(resources: Resources): String = resources.getString(displayTextResourceId)

    companion object {
        // values() is copied into a list once, and sortTypes hands back that same list on every
        // call.
        private val values: List<SortType> = SortType.values().toList()

        val sortTypes: List<SortType>
            get() = values
    }

}
