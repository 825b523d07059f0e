/*
 * Groups an empty nested Placeholder class that holds no state or behavior.
 */
package me.welretor.events;

public class Container {

    public static class Placeholder {

    }
}
