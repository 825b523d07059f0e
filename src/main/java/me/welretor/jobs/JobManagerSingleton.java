package me.welretor.jobs;

import android.content.Context;

import com.a.a.a.l;
import com.a.a.a.t;

import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

/**
 * Singleton handler that interacts with JobManager.
 */
public class JobManagerSingleton extends l {

    private final static String logTag = ClassNames.getClassName(JobManagerSingleton.class);

    private static JobManagerSingleton instance;

    /**
     * Only reachable through getInstance, so one configured manager exists per process until
     * shutdown.
     */
    private JobManagerSingleton(com.a.a.a.c.a_2 aot) {
        super(aot);
    }

    /**
     * Lazily builds the manager on first call; later calls ignore the context and return the same
     * instance.
     */
    public static JobManagerSingleton getInstance(Context context) {
        synchronized (JobManagerSingleton.class) {
            if (instance == null) {
                instance = new JobManagerSingleton(buildConfig(context));
            }
            return instance;
        }
    }

    /**
     * After shutdown the next getInstance call builds a fresh manager; calling it with no instance
     * is harmless.
     */
    public static void shutdown() {
        synchronized (JobManagerSingleton.class) {
            if (instance != null) {
                instance.a(null, t.ALL);
            }
            instance = null;
        }
    }

    /**
     * The context is handed to the config builder when the first instance is created.
     */
    private static com.a.a.a.c.a_2 buildConfig(Context context) {
        com.a.a.a.c.a_2 aot = new com.a.a.a.c.a_2.a_3(context)
                .a(new JobManagerLogger())
                .c(1)
                .b(5)
                .d(3)
                .a(2 * 60)
                .a();
        return aot;
    }

    private static class JobManagerLogger implements com.a.a.a.f.a_2 {
        @Override
        public void a(String text, Object... args) {
            Logger.info(logTag, String.format(text, args));
        }

        @Override
        public void a(Throwable t, String text, Object... args) {
            Logger.error(logTag, String.format(text, args), t);
        }

        @Override
        public void b(String text, Object... args) {
            Logger.info(logTag, String.format(text, args));
        }

        @Override
        public void c(String text, Object... args) {
            Logger.debug(logTag, String.format(text, args));
        }

        @Override
        public boolean a() {
            return false;
        }
    }
}
