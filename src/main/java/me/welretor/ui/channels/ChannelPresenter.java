package me.welretor.ui.channels;

/**
 * Marks a presenter of the channel screens as a target of AppComponent.inject; the component has
 * nothing to inject into it.
 */
public interface ChannelPresenter {
}
