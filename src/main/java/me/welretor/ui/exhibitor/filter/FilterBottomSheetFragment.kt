/*
 * Binds the generic filter bottom sheet to the activity-scoped exhibitor filter view model.
 * Options observed from the model fill the sheet, reset clears the selection in the model, and
 * dismissal asks the model to update its selected filter index.
 */
package me.welretor.ui.exhibitor.filter

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import me.welretor.kcwmh.walmartevents.R

class FilterBottomSheetFragment : FilterBottomSheet() {
    private lateinit var viewModel: ExhibitorFilterViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModel = ExhibitorFilterViewModel.forActivity(activity!!)
        // The observer is tied to this fragment's lifecycle, and null lists are ignored.
        viewModel.getFilterOptions().observe(this, object : Observer<List<FilterOption>> {
            override fun onChanged(allFilterOption: List<FilterOption>?) {
                if (allFilterOption != null) {
                    setOptions(allFilterOption)
                }
            }
        })
    }

    override fun getTitleResId(): Int {
        return R.string.filter
    }

    override fun onReset() {
        viewModel.resetFilterSelection(false)
    }

    override fun onSheetDismissed() {
        viewModel.updateSelectedFilterIndex()
    }

    companion object {
        private val TAG = this::class.java.simpleName

        fun getTag(): String {
            return TAG
        }

        fun show(fm: FragmentManager) {
            // A new sheet is added only when no fragment with the same tag is already present.
            if (fm.findFragmentByTag(getTag()) == null) {
                FilterBottomSheetFragment().show(fm, getTag())
            }
        }
    }


}
