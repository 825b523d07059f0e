/*
 * Wraps a single name string given at construction and returned by getName.
 */
package me.welretor.events;

public class StringHolder {

    private String name;

    public StringHolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
