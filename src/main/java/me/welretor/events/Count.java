/*
 * Wraps a single int count, fixed at construction and read through getCount.
 */
package me.welretor.events;

public class Count {
    private int count;

    public Count(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
