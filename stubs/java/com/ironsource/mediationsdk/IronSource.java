// Stand-in for the IronSource ad network (ads are not rebuilt here): a segment is reported to the
// Android log and answered with its name; impressions go to the registered listeners.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.sdk.SegmentListener;

import java.util.ArrayList;
import java.util.List;

public class IronSource {
    private static final String TAG = "IronSource";
    private static final List<ImpressionDataListener> impressionDataListeners = new ArrayList<>();
    private static SegmentListener segmentListener = null;

    /**
     * Empty here, where the SDK uses these calls to follow the activity's lifecycle.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    /**
     * Empty here: no interstitial loads, so no interstitial listener is ever called.
     */
    public static void loadInterstitial() {
    }

    public static void setSegmentListener(SegmentListener listener) {
        segmentListener = listener;
    }

    public static void setSegment(IronSourceSegment segment) {
        Log.i(TAG, "setSegment " + segment.segmentName + " " + segment.values);
        if (segmentListener != null) {
            segmentListener.onSegmentReceived(segment.segmentName);
        }
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionDataListeners.add(listener);
    }

    /** The stand-in ads report each impression here. */
    public static void reportImpression(ImpressionData impressionData) {
        for (ImpressionDataListener listener : impressionDataListeners) {
            listener.onImpressionSuccess(impressionData);
        }
    }
}
