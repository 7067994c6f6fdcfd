// Stand-in for LevelPlay's rewarded ad: one blank ad that always loads and, once shown, plays
// through to its reward and closes; it must then load again to be ready.
package com.unity3d.mediation.rewarded;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LevelPlayRewardedAd {
    private final String adUnitId;
    private LevelPlayRewardedAdListener listener;
    private boolean ready = false;

    public LevelPlayRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(LevelPlayRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ready = true;
        // Called before loadAd returns, and throws if no listener has been set, where the SDK
        // loads in the background.
        listener.onAdLoaded(new LevelPlayAdInfo());
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd(Activity activity) {
        LevelPlayAdInfo adInfo = new LevelPlayAdInfo();
        if (!ready) {
            listener.onAdDisplayFailed(new LevelPlayAdError(), adInfo);
            return;
        }
        ready = false;
        listener.onAdDisplayed(adInfo);
        try {
            IronSource.reportImpression(new ImpressionData(new JSONObject()
                    .put("adUnit", "rewarded_video").put("adUnitId", adUnitId).put("revenue", 0)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onAdRewarded(new LevelPlayReward(), adInfo);
        listener.onAdClosed(adInfo);
    }
}
