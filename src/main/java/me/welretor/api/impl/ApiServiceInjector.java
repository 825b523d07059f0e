/*
 * Provides static setters that write the package-private profileService and groupService fields of
 * a ServiceContainer, so that code outside the container can fill them.
 */
package me.welretor.api.impl;

import me.welretor.api.model.v2.services.ActivityFeedService;
import me.welretor.api.model.v2.services.ItemService2;

/**
 * Sets the injected service fields of a ServiceContainer.
 */
public final class ApiServiceInjector {

    public static void setProfileService(ServiceContainer serviceContainer, ActivityFeedService service) {
        // The value is stored exactly as passed, with no null check.
        serviceContainer.profileService = service;
    }

    public static void setGroupService(ServiceContainer serviceContainer, ItemService2 groupService) {
        serviceContainer.groupService = groupService;
    }
}
