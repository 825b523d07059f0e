/*
 * Sends caught exceptions to Sentry according to a static backend mode, and sets Sentry up when a
 * DSN is available. configure stores the mode and, for SENTRY, hands an anonymous b_2 to
 * com.c.a.f_2.a().a(...) and calls d() on the result. That b_2's g() initializes Sentry and
 * installs a listener that adds build, device, API and user details to each event. reportException
 * reads only the static mode, not whether initialization succeeded.
 */
package me.welretor.logging;

import android.content.Context;
import android.os.Build;

import com.c.a.b_2;
import com.joshdholtz.sentry.Sentry;

import java.util.HashMap;
import java.util.Map;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.api.ApiFacade;
import me.welretor.api.impl.ServiceContainer;
import me.welretor.api.impl.request.ApiConfig;
import me.welretor.util.Logger;

import org.apache.commons.lang3.StringUtils;

public class SentryLogger {
    /**
     * Static, so it is shared by all instances, and it starts as SENTRY, so reportException
     * forwards even before configure runs.
     */
    private static Backend mode = Backend.SENTRY;

    public void configure(Context context, Backend backend) {
        // The mode is stored before initialization, so it stays as given even if no DSN is found
        // later.
        SentryLogger.mode = backend;

        switch (SentryLogger.mode) {
            case SENTRY:
                initSentry(context);
                break;
        }
    }

    public static void reportException(Throwable t) {

        switch (SentryLogger.mode) {
            case SENTRY:
                try {
                    // Reported at WARNING level. Any exception thrown by the capture is swallowed,
                    // so reporting never disturbs the caller.
                    Sentry.captureException(t, Sentry.SentryEventBuilder.SentryEventLevel.WARNING);
                } catch (Exception ex) {
                    // fail silently
                }
                break;
        }
    }

    public enum Backend {
        SENTRY
    }

    private void initSentry(final Context applicationContext) {
        com.c.a.f_2.a().a(new b_2() {

            @Override
            public Object g() {
                String version = "9.1.0.0";

                String sentryDsn;
                // Accepts either the application itself or any context belonging to it; a context
                // whose application is not WelreTorApplication fails with a ClassCastException.
                if(applicationContext instanceof WelreTorApplication) {
                    sentryDsn = ((WelreTorApplication) applicationContext).getSentryDsn();
                } else {
                    sentryDsn = ((WelreTorApplication)applicationContext.getApplicationContext()).getSentryDsn();
                }

                // A null or empty DSN skips all Sentry setup and only logs an error. g() returns
                // null either way.
                if (StringUtils.isNotEmpty(sentryDsn)) {
                    Sentry.init(applicationContext, sentryDsn);
                    Sentry.setCaptureListener(new Sentry.SentryEventCaptureListener() {
                        @Override
                        public Sentry.SentryEventBuilder beforeCapture(Sentry.SentryEventBuilder event) {
                            // The tag map is rebuilt on every capture, so the CoreAPI URL and the
                            // user id reflect the state at capture time rather than at
                            // initialization.
                            final Map<String, String> tags = new HashMap<>();

                            // The same fixed version string serves as the Build-Version tag and,
                            // below, as the event release.
                            tags.put("Build-Version", version);
                            tags.put("Device-model", Build.DEVICE);
                            tags.put("OS-version", Build.VERSION.RELEASE);
                            tags.put("Platform", "Android");
                            tags.put("Environment", "Production");
                            tags.put("BundleIdentifier", applicationContext.getPackageName());

                            // add the core api as a tag
                            final ServiceContainer coreApiServiceContainer = ApiFacade.getService();
                            // The CoreAPI tag is added only when both the service container and
                            // its environment are non-null.
                            if (coreApiServiceContainer != null) {
                                final ApiConfig coreApiConfig = coreApiServiceContainer.getEnvironment();
                                if (coreApiConfig != null) {
                                    tags.put("CoreAPI", coreApiConfig.getSecureBaseUrl());
                                }
                            }

                            event.setTags(tags);
                            event.setRelease(version);

                            // The user is attached only when a user id is stored.
                            if (AppPreferences.hasUserId(applicationContext)) {
                                Map<String, String> userMap = new HashMap<>();
                                userMap.put("id", AppPreferences.getUserId(applicationContext));
                                event.setUser(userMap);
                            }

                            return event;
                        }
                    });
                } else {
                    Logger.error("DSN not found for Sentry Logging");
                }

                return null;
            }

        }).d();
    }
}
