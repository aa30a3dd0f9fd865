/*
 * Stand-in for InstanceIdResult of Firebase Instance ID (firebase-iid), written for this app from
 * its calls; not the library maker's code. What FirebaseInstanceId.getInstanceId() hands over.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    /** The push token of this install. */
    String getToken();
}
