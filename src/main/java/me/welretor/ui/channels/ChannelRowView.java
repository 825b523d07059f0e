package me.welretor.ui.channels;

/**
 * A channel screen: a ChannelFragment, which the app component injects when it attaches
 * (AppComponent.inject(ChannelFragment)), ChannelFieldSetters setting its websocket manager and
 * channel cache.
 */
public class ChannelRowView extends ChannelFragment {
}
