/*
 * Immutable holder for one activity id, posted as an event bus message.
 */
package me.welretor.views.activityfeed;

public class ActivityIdEvent {
    private final String id;

    public ActivityIdEvent(String activityId) {
        this.id = activityId;
    }
}
