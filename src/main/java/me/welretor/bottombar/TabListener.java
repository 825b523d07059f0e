/*
 * Callback a tab runs when it becomes selected, whether by tap, selectTab or state restore.
 */
package me.welretor.bottombar;

public interface TabListener {
    void onTabSelected ();
}
