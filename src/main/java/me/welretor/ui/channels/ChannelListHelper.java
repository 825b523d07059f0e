package me.welretor.ui.channels;

/**
 * Marks a helper of the channel lists as a target of AppComponent.inject; the component has
 * nothing to inject into it.
 */
public interface ChannelListHelper {
}
