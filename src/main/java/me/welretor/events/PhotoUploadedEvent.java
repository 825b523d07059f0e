package me.welretor.events;

/**
 * Posted on the main thread after a photo upload succeeded.
 */
public class PhotoUploadedEvent {

}
