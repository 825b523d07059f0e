/*
 * Declares a class with no fields or methods, so its instances carry only their type.
 */
package me.welretor.events;

public class EmptyEvent {



}
