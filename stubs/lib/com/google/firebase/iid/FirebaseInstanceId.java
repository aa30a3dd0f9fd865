/*
 * Stand-in for FirebaseInstanceId of Firebase Instance ID (firebase-iid), written for this app from
 * its calls; not the library maker's code. The real one gets a push token from Google Play services
 * and the push servers, which no machine here has. This one issues a random token for this install
 * and keeps it across starts in the app's own SharedPreferences file "firebase_iid", handing it
 * over through a real Play services Task whose listeners run on the main thread.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;

public final class FirebaseInstanceId {
    private static final String PREFS_FILE = "firebase_iid";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** Succeeds with this install's token; fails if no application is running to keep it in. */
    public Task<InstanceIdResult> getInstanceId() {
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        try {
            final String token = token(currentApplication());
            source.setResult(new InstanceIdResult() {
                @Override
                public String getToken() {
                    return token;
                }
            });
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }

    private static synchronized String token(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            byte[] bytes = new byte[48];
            new SecureRandom().nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    /**
     * getInstance() takes no Context, so the running application is asked of the framework
     * (ActivityThread.currentApplication(), not in the public SDK, hence reflection).
     */
    private static Context currentApplication() throws Exception {
        Object application = Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
        if (application == null) {
            throw new IllegalStateException("No application is running");
        }
        return (Context) application;
    }
}
