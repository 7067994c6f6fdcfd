// Stand-in for Firebase Crashlytics: keys and non-fatal exceptions are reported to the Android log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, "key " + key + "=" + value);
    }

    public void recordException(Throwable throwable) {
        // An exception with an empty stack trace throws here, where Crashlytics records it.
        Log.i(TAG, "non-fatal " + throwable + " at " + throwable.getStackTrace()[0]);
    }
}
