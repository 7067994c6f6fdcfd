/*
 * Stores the activity passed to init in a static field shared by the whole process; each later
 * init replaces it.
 */
package com.zentetia.network;

import android.app.Activity;

/**
 * The game's network layer; it keeps the activity it works for.
 */
public class PSNetwork {
    private static Activity gameActivity;

    public static void init(Activity activity) {
        gameActivity = activity;
    }
}
