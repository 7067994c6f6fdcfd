// Stand-in for the LevelPlay ad mediation (ads are not rebuilt here): init always succeeds.
package com.unity3d.mediation;

import android.content.Context;
import android.util.Log;

public class LevelPlay {
    public enum AdFormat { REWARDED }

    public static void init(Context context, LevelPlayInitRequest request, LevelPlayInitListener listener) {
        Log.i("LevelPlay", "init " + request.appKey + " for user " + request.userId);
        // Called at once, before init returns, where the SDK initialises in the background.
        listener.onInitSuccess(new LevelPlayConfiguration());
    }
}
