/*
 * Stores one label string, passed at construction, in a private field.
 */
package me.welretor.events;

public class Label {
    private String label;

    public Label(String label) {
        this.label = label;
    }
}
