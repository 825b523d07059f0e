// Stand-in for the unidentified task-chain helper the sources name com.c.a (not served): a small
// sequential chain executor, written from its callers (TwitterLogin, SentryLogger,
// OnboardingDataLoader); the names are the ones they use.
package com.c.a;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A chain of {@link b_2} steps that run one after another:
 * {@code f_2.a().a(backgroundStep).b(mainThreadStep)...d()}.
 * <p>
 * Steps added with {@link #a(b_2)} run on a background thread, steps added with {@link #b(b_2)}
 * on the main (UI) thread. A step starts only after the one before it is finished (see b_2 for
 * how a step stays open with a(true) and is closed with a(false)). The chain ends after the last
 * step, after a step that called b(false), or after a step whose g() threw.
 */
public class f_2 {

    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "chain-step-" + THREAD_COUNT.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });
    private static Handler mainHandler;

    private final List<b_2<?>> steps = new ArrayList<>();
    private final List<Boolean> onMainThread = new ArrayList<>();
    private boolean started;
    private Object lastResult;

    /** Creates an empty chain. */
    public static f_2 a() {
        return new f_2();
    }

    /** Adds a step that runs on a background thread. */
    public f_2 a(b_2<?> step) {
        return add(step, false);
    }

    /** Adds a step that runs on the main thread. */
    public f_2 b(b_2<?> step) {
        return add(step, true);
    }

    /** Starts the chain with its first step; a chain runs only once. */
    public void d() {
        synchronized (this) {
            if (started) {
                return;
            }
            started = true;
        }
        schedule(0);
    }

    private synchronized f_2 add(b_2<?> step, boolean mainThread) {
        if (started) {
            throw new IllegalStateException("The chain has already started");
        }
        step.chain = this;
        step.index = steps.size();
        steps.add(step);
        onMainThread.add(mainThread);
        return this;
    }

    private void schedule(final int index) {
        final b_2<?> step;
        final boolean mainThread;
        synchronized (this) {
            if (index >= steps.size()) {
                return;
            }
            step = steps.get(index);
            mainThread = onMainThread.get(index);
            step.previousResult = lastResult;
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                runStep(index, step);
            }
        };
        if (mainThread) {
            mainHandler().post(run);
        } else {
            BACKGROUND.execute(run);
        }
    }

    private void runStep(int index, b_2<?> step) {
        Object result = null;
        boolean failed = false;
        try {
            result = step.g();
        } catch (RuntimeException e) {
            step.a(e);
            failed = true;
        }
        boolean finish;
        synchronized (this) {
            step.result = result;
            step.ran = true;
            if (failed) {
                step.stopChain = true;
                step.held = false;
            }
            finish = !step.held && !step.done;
            if (finish) {
                step.done = true;
            }
        }
        if (finish) {
            next(index, step);
        }
    }

    void setHeld(b_2<?> step, boolean hold) {
        boolean finish = false;
        synchronized (this) {
            if (step.done) {
                return;
            }
            step.held = hold;
            if (!hold && step.ran) {
                step.done = true;
                finish = true;
            }
        }
        if (finish) {
            next(step.index, step);
        }
    }

    synchronized void setProceed(b_2<?> step, boolean proceed) {
        step.stopChain = !proceed;
    }

    private void next(int index, b_2<?> step) {
        synchronized (this) {
            lastResult = step.result;
            if (step.stopChain) {
                return;
            }
        }
        schedule(index + 1);
    }

    private static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
