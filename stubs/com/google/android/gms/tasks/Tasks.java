// Stand-in for Google Play services tasks 17.0.0's com.google.android.gms.tasks.Tasks: makes a Task that is
// already complete with a result. Written for the FirebaseInstanceId stand-in (FcmHelper's token request).
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new CompletedTask<>(result);
    }

    private static final class CompletedTask<TResult> extends Task<TResult> {
        private final TResult result;

        CompletedTask(TResult result) {
            this.result = result;
        }

        @Override
        public boolean isSuccessful() {
            return true;
        }

        @Override
        public TResult getResult() {
            return result;
        }

        /** The task is already complete, so the listener runs at once on the caller's thread. */
        @Override
        public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
            // The real Task runs a listener given this way on the main thread, not at once on the
            // caller's.
            listener.onComplete(this);
            return this;
        }
    }
}
