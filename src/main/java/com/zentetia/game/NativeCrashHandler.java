/*
 * Keeps the given context in a field, logs, and then hands off to a native method that registers
 * native crash handling.
 */
package com.zentetia.game;

import android.content.Context;
import android.util.Log;

public class NativeCrashHandler {
    private static String TAG = "NativeCrashHandler";
    Context ctx;

    public void registerForNativeCrash(Context ctx) {
        this.ctx = ctx;
        Log.e(TAG, "registerForNativeCrash start");
        nRegisterForNativeCrash();
    }

    public native boolean nRegisterForNativeCrash();
}
