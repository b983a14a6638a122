package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Crashlytics (not served): a plain crash-report service that sends
 * nothing anywhere. While collection is enabled it writes each recorded exception, with the
 * user id and custom keys set so far, to the Android log.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private final Map<String, String> keys = new LinkedHashMap<>();
    private boolean enabled = true;
    private String userId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    public synchronized void setCustomKey(String key, String value) {
        keys.put(key, value);
    }

    public synchronized void log(String message) {
        if (enabled) {
            Log.i("Crashlytics", message);
        }
    }

    public synchronized void recordException(Throwable throwable) {
        if (enabled) {
            Log.e("Crashlytics", "user " + userId + " " + keys, throwable);
        }
    }
}
