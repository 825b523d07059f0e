package me.welretor.events;

/**
 * Events about the user's agenda.
 */
public class AgendaEvents {

    /**
     * Posted once the reminders of the bookmarked sessions have been cancelled.
     */
    public static class FavoriteAlarmsCancelled {

    }
}
