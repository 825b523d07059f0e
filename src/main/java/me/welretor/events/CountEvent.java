package me.welretor.events;

/**
 * Number of unread notifications, posted sticky whenever it is counted again.
 */
public class CountEvent {
    /**
     * Set once in the constructor, since there is no setter.
     */
    private int count;

    public CountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
