/*
 * Static setters that assign CollateralItemRow's two package-visible injected fields, the job
 * manager and the AuthProvider, on a given instance.
 */
package me.welretor.ui.exhibitor.collateral;

import me.welretor.jobs.JobManagerSingleton;
import me.welretor.util.auth.AuthProvider;

/**
 * Static method for injecting {@link CollateralItemRow}
 */
public final class CollateralItemRowInjector {
    @SuppressWarnings("UnusedMethod")
    public static void setEmailSender(CollateralItemRow instance, JobManagerSingleton emailSender) {
        instance.emailSender = emailSender;
    }
    @SuppressWarnings("UnusedMethod")
    public static void setLinkHelper(CollateralItemRow instance, AuthProvider linkHelper) {
        instance.linkHelper = linkHelper;
    }
}
