// Stand-in for Firebase instance id 21.1.0's com.google.firebase.iid.InstanceIdResult (the real service needs Google
// Play services and Firebase's servers): this app instance's id and its push token. Written from FcmHelper.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
