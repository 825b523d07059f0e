package me.welretor.ui.channels;

/**
 * The channel screen the app component injects (AppComponent.inject(ChannelRowView)): a
 * ChannelFragment whose websocket manager and channel cache ChannelFieldSetters set.
 */
public class ChannelRowView extends ChannelFragment {
}
