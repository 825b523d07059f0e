/*
 * Declares an empty class whose instances carry no data beyond their type.
 */
package me.welretor.events;

public class NoticeEvent {

}
