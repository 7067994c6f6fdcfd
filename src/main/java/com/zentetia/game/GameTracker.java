/*
 * Sends named events to Firebase Analytics with a Bundle holding a "value" string and a "state"
 * int. setGameActivity must be called first, because it creates the FirebaseAnalytics instance
 * that logFirebaseEvent uses.
 */
package com.zentetia.game;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs the game's events to Firebase Analytics.
 */
public class GameTracker {
    private static GameTracker gameTracker = null;
    private FirebaseAnalytics firebaseAnalytics;

    public static GameTracker getInstance() {
        if (gameTracker == null) {
            gameTracker = new GameTracker();
        }
        return gameTracker;
    }

    public void setGameActivity(Activity activity) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    public void logFirebaseEvent(String name, String value, int state) {
        Bundle params = new Bundle();
        params.putString("value", value);
        params.putInt("state", state);
        firebaseAnalytics.logEvent(name, params);
    }
}
