package me.welretor.views;

/**
 * A list adapter that keeps a selected row, so a list can restore it after reloading.
 */
public interface ListSelectionView {

    /**
     * @return the selected position; 0 means none to restore
     */
    int getSelectedPosition();

    /**
     * Whether the adapter keeps a selected row for the list to restore.
     */
    void setSelectionEnabled(boolean enabled);
}
