/*
 * Implemented by the application so ReactManager can register itself on construction.
 */
package me.welretor.reactsdk;

public interface ReactManagerOwner {
    void setReactManager(ReactManager instance);
    void setEventListener(ReactPluginFragment fragment);
}
