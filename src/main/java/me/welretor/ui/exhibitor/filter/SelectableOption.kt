/*
 * The common shape of filter and sort options: a label resolved from resources and a mutable
 * selection flag.
 */
package me.welretor.ui.exhibitor.filter

import android.content.res.Resources

interface SelectableOption {
    fun getLabel(resources: Resources): String
    var isSelected: Boolean
}
