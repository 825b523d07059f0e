/*
 * Triggers a user-list load through the API facade when the application exists and the scheduler
 * says an update is due.
 */
package me.welretor.api.model.v2.services;

import me.welretor.WelreTorApplication;
import me.welretor.api.ApiFacade;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

/**
 * Reloads the user list when an update is due.
 */
public class UserListRefresher {
    public static void refresh() {
        // With no application instance, nothing is loaded or logged.
        if(WelreTorApplication.getInstance() != null){
            if(UpdateScheduler.isUpdateDue(UpdateScheduler.UpdateType.USER_LIST)){
                ApiFacade.loadUserList();
            } else {
                Logger.log(ClassNames.getClassName(UserListRefresher.class), "skipping for now");
            }

        }

    }

}
