package me.welretor;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the device's activity manager starting a service, which Robolectric only records:
 * a service the app starts by its class (the profile photo's ImageUploadService) is created and
 * handed the intent through onStartCommand on the main thread, as the system does; an
 * IntentService then handles it on its own worker thread. Every test takes it
 * (src/test/resources/robolectric.properties).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class StartedServiceStandIn extends ShadowContextImpl {

    private static final AtomicInteger STARTS = new AtomicInteger();

    @Override
    @Implementation
    protected ComponentName startService(Intent service) {
        ComponentName name = super.startService(service);
        if (service.getComponent() != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    // Builds and creates a new service on every start, unlike Android, which
                    // reuses a running one.
                    Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                            .asSubclass(Service.class), service).create().startCommand(0, STARTS.incrementAndGet());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        return name;
    }
}
