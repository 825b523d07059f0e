package me.welretor.model.activityfeed;

/**
 * How a feed group gathers its activities: not at all (NONE), by the acting user (SOURCE), or by
 * the thing acted on (TARGET).
 */
public enum ActivityGroupType {
    /**
     * Stored by name in activity_group. Renaming a constant makes rows already stored read back as
     * NONE.
     */
    NONE,
    SOURCE,
    TARGET
}
