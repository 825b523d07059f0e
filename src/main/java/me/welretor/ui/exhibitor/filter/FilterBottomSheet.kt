/*
 * Provides a bottom sheet that lists single-choice filter options in a RecyclerView, and leaves
 * the title, the reset action and the dismissal reaction to subclasses through abstract hooks.
 * Subclasses push options through setOptions, which replaces the adapter's list and then trims the
 * list height once it has been laid out. The close button hides the sheet through its behavior,
 * and the hidden-state callback then reports onSheetDismissed and dismisses the fragment. A back
 * press or an outside tap reports through onCancel instead. Tapping an option clears every other
 * selection and selects that one.
 */
package me.welretor.ui.exhibitor.filter

import android.content.DialogInterface
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import me.welretor.kcwmh.walmartevents.R

abstract class FilterBottomSheet :
        BottomSheetDialogFragment(), View.OnClickListener {
    private lateinit var resetButton: TextView
    private lateinit var closeButton: View
    private lateinit var filterOptionsList: RecyclerView
    private lateinit var filterOptionsAdapter: FilterOptionsAdapter
    /**
     * This is assigned in the dialog's show listener, so it stays uninitialized until the sheet
     * has been shown.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.dialog_filter_bottom_sheet, container)
        val context = root.context

        root.findViewById<TextView>(R.id.title).setText(getTitleResId())
        resetButton = root.findViewById(R.id.reset)
        closeButton = root.findViewById(R.id.close)
        filterOptionsList = root.findViewById(R.id.filterOptionsList)
        val manager = LinearLayoutManager(context)
        filterOptionsList.layoutManager = manager
        // The adapter keeps the layout manager so it can map a clicked item view back to its
        // adapter position.
        filterOptionsAdapter = FilterOptionsAdapter(manager)
        filterOptionsList.adapter = filterOptionsAdapter

        closeButton.setOnClickListener(this)
        resetButton.setOnClickListener(this)
        return root
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onSheetDismissed()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The bottom sheet view exists only once the dialog is shown, so the behavior and its hide
        // callback are attached in the show listener.
        dialog.setOnShowListener({di ->
                bottomSheetBehavior = BottomSheetBehavior.from(
                    (di as BottomSheetDialog)
                        .findViewById(R.id.design_bottom_sheet)
                )
                bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // Hiding, whether by a swipe or by the close button, is the only state
                        // change acted on. It notifies the subclass and then removes the fragment.
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            onSheetDismissed()
                            dismiss()
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        // Intentionally empty.
                    }
                })

        })
        return dialog
    }

    override fun onClick(view: View?) {
        // The close and reset buttons share this listener, and identity comparison with the stored
        // views tells them apart.
        if (view === closeButton) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
        } else if (view === resetButton) {
            onReset()
        }
    }

    // Shrinks the list to its content when the items do not fill it.
    private fun adjustSheetHeight() {
        // Measuring waits for the next pre-draw pass, when the RecyclerView has laid out its
        // children for the new options.
        filterOptionsList.viewTreeObserver
                .addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        // The listener removes itself first, so the adjustment runs once for each
                        // setOptions call.
                        filterOptionsList.viewTreeObserver.removeOnPreDrawListener(this)
                        if (filterOptionsList.childCount == 0) {
                            return true
                        }
                        val lastVisibleItem =
                                filterOptionsList.getChildAt(filterOptionsList.childCount - 1)
                        // Suppose the last laid-out child ends at 300 pixels in a list 500 pixels
                        // tall. The list height becomes 300 plus that child's bottom padding, and
                        // the bottom alignment is dropped so the list no longer stretches to the
                        // parent.
                        if (lastVisibleItem.bottom < filterOptionsList.height) {
                            val listLayoutParams = filterOptionsList
                                    .layoutParams as RelativeLayout.LayoutParams
                            listLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                            listLayoutParams.height =
                                    lastVisibleItem.bottom + lastVisibleItem.paddingBottom
                            filterOptionsList.layoutParams = listLayoutParams
                            filterOptionsList.requestLayout()
                        }

                        return true
                    }
                })
    }

    protected fun setOptions(options: List<SelectableOption>) {
        filterOptionsAdapter.updateOptions(options)
        adjustSheetHeight()
    }

    protected abstract fun getTitleResId(): Int

    protected abstract fun onReset()

    protected abstract fun onSheetDismissed()

    private class FilterOptionsAdapter(private val layoutManager: RecyclerView.LayoutManager) :
            RecyclerView.Adapter<FilterOptionsAdapter.OptionViewHolder>() {
        private var options = ArrayList<SelectableOption>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
            val optionView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.filter_sort_option, parent, false)
            optionView.setOnClickListener({ this.handleItemClick(it) })
            return OptionViewHolder(optionView)
        }

        private fun handleItemClick(view: View) {
            val position = layoutManager.getPosition(view)
            // A click on an option that is already selected, or on a view with no adapter
            // position, changes nothing.
            if (position != RecyclerView.NO_POSITION && !options[position].isSelected) {
                clearSelection()
                options[position].isSelected = true
                notifyDataSetChanged()
            }
        }

        override fun getItemCount(): Int {
            return options.size
        }

        override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            val option = options[position]
            val label = holder.itemView.resources

            holder.label.text = option.getLabel(label)

            holder.itemView.isSelected = option.isSelected
        }

        fun updateOptions(options: List<SelectableOption>) {
            // The list itself is copied, but the option objects are shared, so selection flags
            // changed here also show up in the caller's objects.
            this.options = ArrayList(options)
            notifyDataSetChanged()
        }

        private fun clearSelection() {
            for (option in options) {
                option.isSelected = false
            }
        }

        class OptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val label = view.findViewById<TextView>(R.id.text)
        }
    }
}
