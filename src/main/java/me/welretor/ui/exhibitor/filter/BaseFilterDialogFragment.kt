package me.welretor.ui.exhibitor.filter

/**
 * Option sheet with apply and reset hooks, shown like the filter sheet: closing or hiding the
 * sheet applies the marked option, and the reset button resets the selection.
 */
abstract class BaseFilterDialogFragment : FilterBottomSheet() {

    override fun onReset() {
        onResetSelection()
    }

    /**
     * Every close applies the marked option; there is no separate cancel.
     */
    override fun onSheetDismissed() {
        onApplySelection()
    }

    /**
     * Gives subclasses access to setOptions.
     */
    protected fun updateOptions(options: List<SelectableOption>) {
        setOptions(options)
    }

    protected abstract fun onApplySelection()

    protected abstract fun onResetSelection()
}
