// Stand-in for Google Play services tasks 17.0.0's com.google.android.gms.tasks.Task (served, but kept off the
// class path with the rest of Play services). The result of an asynchronous call; Tasks.forResult makes a
// completed one. Written from FcmHelper and the FirebaseInstanceId stand-in.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    /** Calls the listener once the task is complete (at once when it already is). */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
