/*
 * Holds an event type string, an action string and a map of named data values. It offers lookup by
 * name and a readable string form.
 */
package me.welretor.events;

import java.util.HashMap;

public class Event {

    protected String eventType;
    protected String action;
    /**
     * Each instance gets its own empty map, so events never share data entries.
     */
    protected HashMap<String, Object> dataMap = new HashMap<>();

    public Event() {
    }

    public Event(String eventType) {
        this.eventType = eventType;
    }

    /**
     * Returns null for any name not in the map, since HashMap.get does so.
     */
    public Object getData(String name) {
        return this.dataMap.get(name);
    }

    public String getEventType() {
        return eventType;
    }

    @Override
    public String toString() {
        return "Event{" +
                "eventType='" + eventType + '\'' +
                ", action='" + action + '\'' +
                ", dataMap=" + dataMap +
                '}';
    }
}
