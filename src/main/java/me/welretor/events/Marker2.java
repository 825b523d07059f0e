package me.welretor.events;

/**
 * Posted when the chat store's new-message flag is set or cleared; it carries nothing, subscribers
 * read the flag from ChannelPreferences.
 */
public class Marker2 {

}
