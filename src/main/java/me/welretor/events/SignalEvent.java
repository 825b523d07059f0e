/*
 * Declares a class with no members, so an instance signals only by its type.
 */
package me.welretor.events;

public class SignalEvent {

}
