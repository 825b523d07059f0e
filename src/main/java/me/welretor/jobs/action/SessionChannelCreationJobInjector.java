/*
 * Assigns a ChatService to a SessionChannelCreationJob's package-private transient service field.
 */
package me.welretor.jobs.action;

import me.welretor.api.model.v2.services.ChatService;

public final class SessionChannelCreationJobInjector {

    public static void injectService(SessionChannelCreationJob target, ChatService service) {

        target.service = service;
    }
}
