// Stand-in for the unidentified task-chain helper the sources name com.c.a (not served): one
// step of a chain built with com.c.a.f_2. Written from its callers (TwitterLogin, SentryLogger,
// OnboardingDataLoader); the names are the ones they use.
package com.c.a;

/**
 * One step of an {@link f_2} chain. The chain calls {@link #g()}; whatever it returns is handed to
 * the next step through {@link #d()}.
 * <p>
 * A step is finished when g() returns, unless it called {@code a(true)} first: then it stays open
 * until something calls {@code a(false)} (usually an async callback), and only then does the next
 * step start. {@code b(false)} ends the chain after this step. {@code a(Throwable)} only records
 * an error on the step; it neither finishes nor stops anything.
 *
 * @param <T> the type of value the step produces
 */
public abstract class b_2<T> {

    f_2 chain;
    int index;
    Object previousResult;
    Object result;
    /** Set by a(true), cleared by a(false). */
    boolean held;
    /** g() has returned. */
    boolean ran;
    /** The chain has moved past this step; later a(false) calls are ignored. */
    boolean done;
    /** Set by b(false). */
    boolean stopChain;
    /** The last error recorded with a(Throwable), or thrown by g(). */
    volatile Throwable error;

    /** The work of this step, run on the thread the step was added for. */
    public abstract Object g();

    /**
     * a(true) keeps this step open after g() returns; a(false) closes it, which lets the chain
     * go on to the next step (at once if g() has already returned, else when it returns).
     */
    public void a(boolean hold) {
        f_2 owner = chain;
        if (owner == null) {
            held = hold;
            return;
        }
        owner.setHeld(this, hold);
    }

    /** b(false) ends the chain once this step is finished; b(true) lets it go on. */
    public void b(boolean proceed) {
        f_2 owner = chain;
        if (owner == null) {
            stopChain = !proceed;
            return;
        }
        owner.setProceed(this, proceed);
    }

    /** Records an error that happened in this step's work. */
    public void a(Throwable error) {
        this.error = error;
    }

    /** The value returned by the previous step's g(), or null for the first step. */
    public Object d() {
        return previousResult;
    }
}
