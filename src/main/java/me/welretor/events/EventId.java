/*
 * Wraps one event identifier string, set at construction and read back by getEventId.
 */
package me.welretor.events;

public class EventId {
    private String eventId;

    public EventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }
}
