package me.welretor;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowJobService;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the device's job scheduler service, which Robolectric only records: work enqueued
 * for a JobIntentService (CloudConfigFileManager, AgendaAlarmService, DDTrackerService, ...) is
 * handed to a new instance of that service, onHandleWork on the service's own background thread,
 * one work item after the other, as the system does; a job scheduled for a JobService (the check-in
 * photo upload, ...) starts once its minimum latency has passed, if it is still pending then, on a
 * new bound instance of that service, its onStartJob on the main thread (the app's jobs set no
 * other constraint), and one whose onStartJob answers true runs until it calls jobFinished. Tests
 * take it with {@code @Config(shadows = JobSchedulerStandIn.class)}.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobSchedulerStandIn extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final Map<String, ExecutorService> WORKERS = new ConcurrentHashMap<>();
    private static final AtomicInteger UNFINISHED = new AtomicInteger();

    private static final Set<JobService> ONGOING = ConcurrentHashMap.newKeySet();

    /** Whether a job of this service said it goes on after onStartJob and has not called jobFinished since. */
    public static boolean running(Class<? extends JobService> service) {
        return ONGOING.stream().anyMatch(started -> service.isInstance(started)
                && !Shadow.<ShadowJobService>extract(started).getIsJobFinished());
    }

    /** Whether all work handed to a service so far has been handled (idle the main looper first). */
    public static boolean idle() {
        return UNFINISHED.get() == 0;
    }

    @Override
    @Implementation
    public int schedule(JobInfo job) {
        int result = super.schedule(job);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (getPendingJob(job.getId()) == job) {
                start(job);
            }
        }, job.getMinLatencyMillis());
        return result;
    }

    private static void start(JobInfo job) {
        try {
            JobService service = Robolectric.buildService(Class.forName(job.getService().getClassName())
                    .asSubclass(JobService.class)).create().bind().get();
            // the system's parameters: the job's id and extras, no callback binder
            Constructor<?> parameters = JobParameters.class.getConstructors()[0];
            for (Constructor<?> constructor : JobParameters.class.getConstructors()) {
                parameters = constructor.getParameterCount() > parameters.getParameterCount() ? constructor : parameters;
            }
            Object[] values = new Object[parameters.getParameterCount()];
            Class<?>[] types = parameters.getParameterTypes();
            boolean id = false;
            for (int i = 0; i < values.length; i++) {
                if (types[i] == int.class) {
                    values[i] = id ? 0 : job.getId();
                    id = true;
                } else if (types[i] == boolean.class) {
                    values[i] = false;
                } else if (types[i] == PersistableBundle.class) {
                    values[i] = job.getExtras();
                } else if (types[i] == Bundle.class) {
                    values[i] = job.getTransientExtras();
                }
            }
            if (service.onStartJob((JobParameters) parameters.newInstance(values))) {
                ONGOING.add(service);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @Implementation(minSdk = Build.VERSION_CODES.O)
    public int enqueue(JobInfo job, JobWorkItem work) {
        Intent intent = work.getIntent();
        String name = job.getService().getClassName();
        new Handler(Looper.getMainLooper()).post(() -> {
            ServiceController<? extends Service> service;
            Method handle;
            try {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                handle.setAccessible(true);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            UNFINISHED.incrementAndGet();
            WORKERS.computeIfAbsent(name, n -> Executors.newSingleThreadExecutor()).execute(() -> {
                try {
                    handle.invoke(service.get(), intent);
                } catch (ReflectiveOperationException e) {
                    e.getCause().printStackTrace();
                } finally {
                    UNFINISHED.decrementAndGet();
                }
                new Handler(Looper.getMainLooper()).post(service::destroy);
            });
        });
        return super.schedule(job);
    }
}
