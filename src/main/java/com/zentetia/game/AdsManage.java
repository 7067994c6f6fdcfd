/*
 * Connects a Cocos2d-x game's native code to the LevelPlay/ironSource rewarded-ad SDK and to the
 * User Messaging Platform consent flow. Results go back to native code through callbackResult,
 * tagged with an index the caller supplied. The expected order is getInstance, then
 * setGameActivity (which stores the activity and registers the impression listener), then
 * gatherConsent if needed. initAdSDK then builds the rewarded ad, attaches its listener and starts
 * the SDK, and loadAd, isReady and showAd all use that ad object. Each operation stores its index
 * in a static slot that asynchronous listeners read later, so a newer call replaces the index an
 * older callback reports.
 */
package com.zentetia.game;

import android.app.Activity;
import android.util.Log;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.sdk.SegmentListener;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsManage {
    /**
     * Single shared instance, created lazily by getInstance; setGameActivity and initAdSDK reach
     * instance methods through it, so getInstance must run before either of them.
     */
    private static AdsManage adsManage;
    private static String RewardadUnitId = "YOUR_REWARDED_AD_UNIT_ID";

    private static String ISAppKey = "YOUR_IRONSOURCE_APP_KEY";
    private static String TAG = "FlowersTag\u00a0AdsManage";

    /**
     * Set by gatherConsent and read by loadAndShowConsentFormIfRequired, so the form step depends
     * on gatherConsent having fetched it first.
     */
    private static ConsentInformation consentInformation;

    static Map<String, String> interstitialAdMap = new HashMap<>();
    static Map<String, String> rewardedAdMap = new HashMap<>();

    static Map<String, String> offerwallAdMap = new HashMap<>();
    private static boolean isInitInterstitial = false;
    private static boolean isInitRewardedVideo = false;
    private static boolean isInitOfferwall = false;

    private static long loadAdIndex = 0L;
    /**
     * Index from the latest showAd call, reported by both the display-failed and the closed
     * callbacks. A second showAd before the first ad closes means the first ad's result is
     * reported under the second index.
     */
    private static long showAdIndex = 0L;

    /**
     * Index echoed back with segment results by the listener that regSegmentListener installs.
     */
    private static long segmentIndex = 0L;

    /**
     * Index carried by impression reports; it stays 0 until setImpressionDataCallback is called.
     */
    private static long impressionDataIndex = 0L;

    private static Activity  gameActivity;
    /**
     * Created in initAdSDK; loadAd, isReady and showAd dereference it, so they need initAdSDK to
     * have run first.
     */
    public static LevelPlayRewardedAd mRewardedAd  = null;

    /**
     * Set when a rewarded ad is displayed and cleared when the reward is granted; onAdClosed reads
     * it to tell a rewarded close from an unrewarded one.
     */
    private static boolean   isRewardedVideoShowing = false;
    private static boolean   isInterstitialShowing = false;

    private static boolean   isOfferwallShowing = false;

    public static AdsManage getInstance(){
        if (adsManage == null){
            adsManage = new AdsManage();
        }
        return adsManage;
    }

    public void setGameActivity(Activity gameAct){

        gameActivity = gameAct;

        // Impression reporting starts as soon as the activity is set, so setGameActivity should be
        // called once, early.
        adsManage.initImpressionDataListener();
    }

    public static void setAdvertiserTrackingEnabled(boolean trackingEnabled) {
    }

    /**
     * Builds an ironSource segment from a flat JSON object and applies it. Recognized keys go to
     * typed setters and any other key becomes a custom string value. Example:
     * {"age":20,"gender":2,"vip":"gold"} gives age 20, gender female and custom vip=gold.
     * Malformed JSON or a wrong value type throws JSONException, which skips
     * IronSource.setSegment, so none of the segment is applied.
     */
    public static void initSegmentByJson(String json, long index)
    {
        segmentIndex = index;

        // The listener is registered before the segment is set, so the SDK's response is reported
        // under this call's index.
        regSegmentListener();
        IronSourceSegment segment = new IronSourceSegment();

        try {
            JSONObject jsonObject = new JSONObject(json);


            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext())
            {
                String key = iterator.next();
                if(key.equals("age"))
                {
                    segment.setAge(jsonObject.getInt(key));
                }
                else if(key.equals("level")){
                    segment.setLevel(jsonObject.getInt(key));
                }
                else if(key.equals("iapTotal"))
                {
                    segment.setIAPTotal(jsonObject.getDouble(key));
                }
                else if(key.equals("paying"))
                {
                    segment.setIsPaying(jsonObject.getBoolean(key));
                }
                else if(key.equals("gender"))
                {
                    String gender = "male";
                    // Only the number 1 gives male; any other number, including 0, gives female.
                    if(jsonObject.getInt(key)==1)
                    {
                        gender = "male";
                    }
                    else {
                        gender = "female";
                    }
                    segment.setGender(gender);
                }
                else if(key.equals("createDate"))
                {
                    segment.setUserCreationDate(jsonObject.getLong(key));
                }
                else if(key.equals("segmentName"))
                {
                    segment.setSegmentName(jsonObject.getString(key));
                }
                else {
                    segment.setCustom(key, jsonObject.getString(key));
                }
            }
            IronSource.setSegment(segment);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void regSegmentListener()
    {
        IronSource.setSegmentListener(new SegmentListener() {
            @Override
            public void onSegmentReceived(String s) {
                // An empty segment name is reported as code 0 with an empty result; otherwise code
                // 1 carries the received name.
                if(s.isEmpty())
                {
                    AdsManage.callbackResult(segmentIndex,0,"");
                }
                else {
                    AdsManage.callbackResult(segmentIndex,1,s);
                }
            }
        });
    }


    ///////////////////////////////////////////初始化SDK
    public static void initAdSDK(String userId) {//初始化广告SDK

        Log.d(TAG,"initAdSDK1111:" + userId);
        //IronSource Init Process
        isInitRewardedVideo = true;
        // Rewarded is the only legacy format requested here, so no interstitial or offerwall
        // format is initialized.
        List<LevelPlay.AdFormat> legacyAdFormats = Arrays.asList(LevelPlay.AdFormat.REWARDED);
        LevelPlayInitRequest initRequest = new LevelPlayInitRequest.Builder(ISAppKey)
                .withLegacyAdFormats(legacyAdFormats)
                .withUserId(userId)
                .build();

        LevelPlayInitListener initListener = new LevelPlayInitListener() {
            @Override
            public void onInitSuccess(LevelPlayConfiguration configuration) {
                // Ads load only once init has succeeded.
                mRewardedAd.loadAd();
            }

            @Override
            public void onInitFailed(LevelPlayInitError error) {
            }
        };

        // The ad and its listener are created before LevelPlay.init because onInitSuccess calls
        // loadAd on mRewardedAd, and load events must reach the listener.
        mRewardedAd = new LevelPlayRewardedAd(RewardadUnitId);
        adsManage.initRewardedVideoListener();

        // Initialization is given gameActivity, not a parameter, so setGameActivity must have run
        // before this.
        LevelPlay.init(gameActivity, initRequest, initListener);
    }

    /**
     * Display and reward events toggle isRewardedVideoShowing, while close and display failure
     * become callbackResult codes keyed by showAdIndex. Load success and failure are only logged
     * or ignored, so the game learns readiness by polling isReady.
     */
    private void initRewardedVideoListener() {
        mRewardedAd.setListener(new LevelPlayRewardedAdListener() {
            /**
             * Invoked when the rewarded ad has been successfully loaded
             */
            @Override
            public void onAdLoaded(LevelPlayAdInfo adInfo) {

            }

            /**
             * Invoked when a rewarded ad fails to load
             */
            @Override
            public void onAdLoadFailed(LevelPlayAdError adError) {
                Log.d(TAG,"oonAdRewardedAdLoadFailed0041: " );

            }

            @Override
            public void onAdDisplayed(LevelPlayAdInfo adInfo) {

                // If no reward callback arrives before the close, this flag stays set and the
                // close is reported as code 0.
                isRewardedVideoShowing = true;
            }


            @Override
            public void onAdRewarded(LevelPlayReward levelPlayReward, LevelPlayAdInfo levelPlayAdInfo) {
                Log.d(TAG,"oonAdRewardedAdLoadFailed: " );

                // Clearing the flag here is what lets onAdClosed report code 1.
                isRewardedVideoShowing = false;

            }

            /**
             * Invoked when the rewarded ad fails to display
             */
            @Override
            public void onAdDisplayFailed(LevelPlayAdError adError, LevelPlayAdInfo adInfo) {
                // Reports code 0 directly, without queueEvent, unlike the close path, which runs
                // its callback on the GL thread.
                callbackResult(showAdIndex, 0, "onRewardedVideoAdShowFailed");
            }

            /**
             * Invoked when the ad is clicked
             */
            @Override
            public void onAdClicked(LevelPlayAdInfo adInfo) {
                Log.d(TAG,"oonAdRewardedAdLoadFailed005: " );
            }

            /**
             * Invoked when the rewarded ad closed
             */
            @Override
            public void onAdClosed(LevelPlayAdInfo adInfo) {
                // Still flagged as showing means the ad closed without granting the reward
                if (isRewardedVideoShowing) {
                    // queueEvent makes callbackResult run on the Cocos2d-x GL thread. Example:
                    // displayed, then closed with no reward, leaves the flag true and gives code
                    // 0.
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            callbackResult(showAdIndex, 0, "onRewardedVideoAdClosed");
                        }
                    });

                }
                else {
                    // Displayed, rewarded, then closed leaves the flag false, so the game gets
                    // code 1 for the same showAdIndex.
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            callbackResult(showAdIndex, 1, "onRewardedVideoAdClosed");
                        }
                    });

                }
            }

            @Override
            public void onAdInfoChanged(LevelPlayAdInfo adInfo) {

            }
        });
    }

    private void initInterstitialListener() {
    }

    private void initOfferwallListener() {
    }

    /**
     * Picks a map by name and looks up that same name in it: "InterstitialAD" in
     * interstitialAdMap, "OfferwallAD" in offerwallAdMap, and any other name in rewardedAdMap. A
     * missing key returns null, and name must be non-null because equals is called on it.
     */
    private static String getISADByName(String name) {
        Log.d(TAG,"getISADByName: " + "name: " + name);
        if (name.equals("InterstitialAD")) {
            return interstitialAdMap.get(name);
        }else if(name.equals("OfferwallAD")) {
            return offerwallAdMap.get(name);
        }
        return rewardedAdMap.get(name);
    }

    //////////////////////////////////////////////////////加载
    public static void loadAd(String name, String unitId, long lp) {
        Log.d(TAG, "loadAd: " + "name: " + name + " unitID: " + unitId + " lp: " + lp);

        loadAdIndex = lp;

        // Interstitials load only while isInitInterstitial is true. Every other name reloads the
        // single rewarded ad from initAdSDK, whatever unitId is passed; unitId is only logged.
        if (name.equals("InterstitialAD")) {


            if (isInitInterstitial)
            {
                IronSource.loadInterstitial();
            }

        } else {
            mRewardedAd.loadAd();
        }
    }

    /**
     * The form is loaded and shown only while consent is required. The listener is called once:
     * at once with no error when no form is needed, after the form is dismissed, or with the load
     * error.
     */
    private void loadAndShowConsentFormIfRequired(
            final Activity activity, final OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {
        // Any status other than REQUIRED, including UNKNOWN, finishes at once with a null error.
        if (consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
            onConsentGatheringCompleteListener.consentGatheringComplete(null);
            return;
        }
        UserMessagingPlatform.loadConsentForm(
                activity,
                consentForm -> {
                    // The dismissal listener gets a null formError when the user closes the form
                    // normally, so the caller sees null for success.
                    consentForm.show(activity,
                            formError -> {
                                onConsentGatheringCompleteListener.consentGatheringComplete(formError);
                            });
                },
                formError -> {
                    // Handle the error.
                    onConsentGatheringCompleteListener.consentGatheringComplete(formError);
                });
    }

    /**
     * A null error means gathering ended without failure; a non-null one carries the info-update,
     * form-load or form-show error.
     */
    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError error);
    }

    /**
     * Uses gameActivity instead of the activity argument, so setGameActivity must come first. A
     * successful info update goes on to the form, which is shown only if consent is required.
     */
    public void gatherConsent(
            final Activity activity, final OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {

        consentInformation = UserMessagingPlatform.getConsentInformation(gameActivity);

        // No test device or debug geography is added to these settings.
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(gameActivity)
                .build();

        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setConsentDebugSettings(debugSettings)
                .build();

        consentInformation.requestConsentInfoUpdate(
                gameActivity,
                params,
                () -> {
                    loadAndShowConsentFormIfRequired(gameActivity, onConsentGatheringCompleteListener);
                },
                formError -> {
                    // Handle the error.
                    onConsentGatheringCompleteListener.consentGatheringComplete(formError);
                });
    }

    ///////////////////////////////////////////////////////是否准备好
    public static boolean isReady(String name) {
        Log.d(TAG, "isReady: " + "name: " + name);

        // Interstitial names always give false; any other name reports whether the one rewarded ad
        // is ready.
        if (!name.equals("InterstitialAD")) {
            Log.d(TAG, "mRewardedAd.isAdReady: " + "name: " + mRewardedAd.isAdReady());
            if (mRewardedAd.isAdReady()) {
                return true;
            }
        }

        return false;
    }


    ///////////////////////////////////////////////////播放
    public static void showAd(String name, long lp) {
        Log.d(TAG, "showAd: " + "name: " + name + " lp: " + lp);

        // Recorded before queueing, so the close and failure callbacks report this call's index.
        showAdIndex = lp;
        if (name.equals("InterstitialAD")) {

            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                }
            });


        } else {
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    // The rewarded ad is shown from the GL thread with gameActivity as its host.
                    mRewardedAd.showAd(gameActivity);
                }
            });

        }
    }

    /**
     * Every later impression report carries this index; calling again sends later reports to the
     * new index.
     */
    public static void setImpressionDataCallback(long lp)
    {
        impressionDataIndex = lp;
    }

    public void initImpressionDataListener()
    {
        // Each call registers a new listener object. Every successful impression sends the SDK's
        // full impression data, as a JSON string, with code 1.
        IronSource.addImpressionDataListener(new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                JSONObject jo = impressionData.getAllData();
                Log.d(TAG,  jo.toString());
                callbackResult(impressionDataIndex,1,jo.toString());
            }
        });
    }


    /**
     * Implemented in native code through JNI. lp is the index the game supplied, and code is 1 for
     * success or 0 for failure or an empty result. result carries a message or payload.
     */
    public static native void callbackResult(long lp, int code, String result);
}
