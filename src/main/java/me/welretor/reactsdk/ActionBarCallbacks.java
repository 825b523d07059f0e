/*
 * Callbacks the bindings module uses to change the host screen's title and bar.
 */
package me.welretor.reactsdk;

public interface ActionBarCallbacks
{
    void setTitle(String title);
    void setNavigationBarHidden(boolean flag);
}
