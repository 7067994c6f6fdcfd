// Stand-in for the Facebook SDK (sign-in services are not rebuilt here).
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    private static boolean initialized = false;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
        Log.i("FacebookSdk", "initialized for " + context.getPackageName());
    }
}
