/*
 * Dialog for choosing the sort order. It reads sort options from the activity-scoped
 * ExhibitorFilterViewModel. Applying copies the flagged option into the selected sort index, and
 * resetting returns both the flags and the index to the first sort type.
 */
package me.welretor.ui.exhibitor.filter

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import me.welretor.kcwmh.walmartevents.R

class SortDialogFragment : BaseFilterDialogFragment() {

    private lateinit var viewModel: ExhibitorFilterViewModel

    companion object SortDialogCompanion {
        // Taken from the companion object's own class
        val tag: String = this::class.java.simpleName

        /**
         * The tag lookup keeps repeated calls from stacking a second dialog.
         */
        fun showIfAbsent(fm: FragmentManager) {
            if ((fm.findFragmentByTag(tag) as SortDialogFragment?) == null) {
                val fragment = SortDialogFragment()
                fragment.show(fm, tag)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // After super.onAttach the host activity is set, and forActivity returns the instance
        // shared within that activity.
        viewModel = ExhibitorFilterViewModel.forActivity(activity!!)
        // The observation is bound to this fragment's lifecycle, and null values are skipped.
        viewModel.getSortOptions().observe(this, Observer {
            it?.let {
                updateOptions(it)
            }
        })
    }

    override fun onApplySelection() {
        viewModel.updateSelectedSortIndex()
    }

    override fun onResetSelection() {
        viewModel.resetSortSelection()
    }

    override fun getTitleResId(): Int = R.string.Sort_By_ellipsis

}
