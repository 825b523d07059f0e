// Stand-in for Google Play services tasks 17.0.0's com.google.android.gms.tasks.OnCompleteListener: called when a
// Task completes. Written from FcmHelper.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
