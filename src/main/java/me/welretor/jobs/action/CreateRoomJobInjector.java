/*
 * Assigns a ChatService to the package-private service field of a CreateRoomJob.
 */
package me.welretor.jobs.action;

public final class CreateRoomJobInjector {
  public static void setService(me.welretor.jobs.action.CreateRoomJob target, me.welretor.api.model.v2.services.ChatService source) {
    target.service = source;
  }
}
