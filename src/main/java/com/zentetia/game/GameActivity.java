/*
 * Hosts the Cocos2d-x game as its Android activity and gives the Lua side static entry points for
 * device, locale, notification, clipboard, crash, store and social features. onCreate stores the
 * instance in the static m_GameActivity and hands it to the helper singletons (version, data,
 * network, Facebook, ads, billing, Google). It then sets up a fullscreen landscape window with
 * notch padding and starts Firebase Remote Config, AppsFlyer and Facebook. Most static methods go
 * through m_GameActivity, so they need onCreate to have run first. Remote Config values fetched
 * here are later joined into a JSON string by getFirebaseConfig. onDestroy sets a flag that makes
 * the next onCreate in the same process relaunch through SplashActivity and kill the process.
 */
package com.zentetia.game;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ironsource.mediationsdk.IronSource;
import com.zentetia.mFacebook.MFacebookUtil;
import com.zentetia.network.PSNetwork;
import com.zentetia.ohana.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * The Cocos2dxActivity base supplies the GL surface, runOnGLThread, getContext and
 * createAlbumIntent, which this class uses or overrides.
 */
public class GameActivity extends Cocos2dxActivity {

    private static final String TAG = "FlowersTag GameActivity";
    /**
     * Read as a boolean in FirebaseGetADData and also written raw into the JSON built by
     * getFirebaseConfig.
     */
    public static final String REMOTE_CONFIG_PREDICT_KEY = "open_appsFlayer";
    /**
     * Set in onCreate and read by nearly every static entry point; calling those before onCreate
     * dereferences null and throws NullPointerException.
     */
    static GameActivity m_GameActivity = null;
    /**
     * Created in onCreate; initLuaCrash dereferences it, so it needs onCreate to have run.
     */
    private static NativeCrashHandler m_NativeCrashHandler = null;
    /**
     * Holds the application context rather than the activity, so isOtherAudioPlaying does not
     * depend on a live activity instance.
     */
    public static Context context;
    /**
     * Static, so it survives from one activity instance to the next within the same process;
     * onDestroy sets it and the next onCreate consumes it.
     */
    private static boolean isDestroy = false;
    /**
     * Changed by setLocalLanguage; when false, upLocalString forces English whatever the device
     * language is.
     */
    private static boolean isLocalLanguage = true;
    /**
     * Refreshed from m_GameActivity by upLocalString and getLocalLanguage; getLocalString reads it
     * right after refreshing it.
     */
    private static android.content.res.Resources resLocalString;

    /**
     * An instance field, but the static methods reach it through m_GameActivity, so they use the
     * config object of the most recently created activity.
     */
    FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A second onCreate after a destroy in the same process does no setup: it clears the flag,
        // relaunches SplashActivity through restartApp and returns. The process kill in restartApp
        // means nothing below runs.
        if (isDestroy){
            isDestroy = false;
            this.restartApp();
            return;
        }

        // Must be assigned before the helper singletons below receive it, and before any static
        // bridge call can arrive.
        m_GameActivity = GameActivity.this;
        GameVersion.getInstance().setGameActivity(m_GameActivity);
        GameData.getInstance().setGameActivity(m_GameActivity);
        // The ServerDot events 1, 3, 6, 7 and 9 mark how far onCreate got, so a missing later
        // event shows which step stopped startup.
        ServerDot.getInstance().dotGameActivity(ServerDot.EVENT.Event_Game_Activity_1.getIndex());

        // On API 31+ the system bars are hidden and come back only briefly after a swipe. Older
        // versions are only set to draw edge to edge, without hiding the bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            //The way of fullscreen in Android 12
            final WindowInsetsController insetsController = this.getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.systemBars());
                insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
        }

        // Light status bars mean dark icons. On API 31+ the same is also set through the platform
        // controller and the navigation bar becomes transparent; below that, the status bar is
        // made transparent.
        WindowInsetsControllerCompat windowInsetsControllerCompat =
                ViewCompat.getWindowInsetsController(this.getWindow().getDecorView());
        if (windowInsetsControllerCompat != null) {
            windowInsetsControllerCompat.setAppearanceLightStatusBars(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                final WindowInsetsController insetsController = this.getWindow().getInsetsController();
                if (insetsController != null) {
                    insetsController.setSystemBarsAppearance(
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                    this.getWindow().setNavigationBarColor(Color.TRANSPARENT);
                }
            } else {
                this.getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }

        //set landscape
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        GameActivity.context = getApplicationContext();

        //set notch
        View.OnApplyWindowInsetsListener listener = (view, windowInsets) -> {
            view.setPadding(
                    windowInsets.getSystemWindowInsetLeft(),
                    windowInsets.getSystemWindowInsetTop(),
                    windowInsets.getSystemWindowInsetRight(),
                    windowInsets.getSystemWindowInsetBottom()
            );
            return windowInsets;
        };

        // If the layout has no view with id main, only an error is logged and no inset padding is
        // applied.
        if (findViewById(R.id.main) == null) {
            Log.e("GameActivity", "mainView is null. Check layout file and id.");
        } else {
            findViewById(R.id.main).setOnApplyWindowInsetsListener(listener);
        }

        m_NativeCrashHandler = new NativeCrashHandler();

        // Base64-decodes the stored UUID and logs it as a DeviceId event. A value that is not
        // valid Base64 makes the decoder throw IllegalArgumentException here.
        GameTracker.getInstance().logFirebaseEvent("DeviceId", new String(android.util.Base64.decode(GameData.getUUID(), android.util.Base64.DEFAULT)), 1);

        GameTracker.getInstance().logFirebaseEvent("Firebaseinit", "start", 0);
        FirebaseApp.initializeApp(this.getContext());
        // A minimum fetch interval of 0 treats cached values as stale at once, so every fetch goes
        // to the backend. Until a fetch is activated, the XML defaults apply. Neither async call
        // is awaited before the "end" event is logged.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(0)
                .build();
        m_GameActivity.mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        m_GameActivity.mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        GameTracker.getInstance().logFirebaseEvent("Firebaseinit", "end", 1);
        ServerDot.getInstance().dotGameActivity(ServerDot.EVENT.Event_Game_Activity_3.getIndex());

        // Every callback only logs. Attribution data is neither stored nor passed on.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                for (String attrName : map.keySet())
                    Log.d(TAG, "onConversionDataSuccess : " + attrName + " = " + map.get(attrName));
            }

            @Override
            public void onConversionDataFail(String s) {
                Log.d(TAG, "onConversionDataFail : " + s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                for (String attrName : map.keySet())
                    Log.d(TAG, "onAppOpenAttribution : " + attrName + " = " + map.get(attrName));
            }

            @Override
            public void onAttributionFailure(String s) {
                Log.d(TAG, "onAttributionFailure: " + s);
            }
        };
        // With this set, AppsFlyer holds back its start until a customer user ID is supplied to
        // the SDK.
        AppsFlyerLib.getInstance().waitForCustomerUserId(true);
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, getApplicationContext());

        // Applies the chosen locale to the resources before the helpers below can read localized
        // strings.
        upLocalString();
        ServerDot.getInstance().dotGameActivity(ServerDot.EVENT.Event_Game_Activity_6.getIndex());

        // Both branches end in activateApp; the SDK is initialized first only when it is not
        // initialized yet.
        if (FacebookSdk.isInitialized()) {
            AppEventsLogger.activateApp(getApplication());
        }
        else {
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(getApplication());
        }

        PSNetwork.init(m_GameActivity);

        MFacebookUtil.getInstance().setGameActivity(m_GameActivity);
        ServerDot.getInstance().dotGameActivity(ServerDot.EVENT.Event_Game_Activity_7.getIndex());

        AdsManage.getInstance().setGameActivity(m_GameActivity);
        // Form errors from the consent flow are ignored by the empty callback.
        AdsManage.getInstance().gatherConsent(m_GameActivity, formError -> {});
        ServerDot.getInstance().dotGameActivity(ServerDot.EVENT.Event_Game_Activity_9.getIndex());

        //IapManage
        fetchFirebaseConfig();
        IapManage.getInstance().setGameActivity(m_GameActivity);
        IapManage.getInstance().initBillingClient();
        GoogleManage.getInstance().setGameActivity(m_GameActivity);
    }

    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    /**
     * fetchAndActivate fetches and applies the new values in one step. The listener is tied to
     * this activity, so it is dropped if the activity stops first. The key is read even when the
     * fetch failed, in which case the last activated value or the XML default is used.
     */
    public void FirebaseGetADData() {
        m_GameActivity.mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        Log.e(TAG,"FirebaseGetADData" + task.isSuccessful());
                        if (task.isSuccessful()) {
                            Toast.makeText(GameActivity.this, "Remote Config Fetch Succeeded", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(GameActivity.this, "Remote Config Fetch Failed", Toast.LENGTH_SHORT).show();
                        }

                        boolean predictOpen = m_GameActivity.mFirebaseRemoteConfig.getBoolean(REMOTE_CONFIG_PREDICT_KEY);
                        if(predictOpen) {
                            Log.e(TAG,"REMOTE_CONFIG_PREDICT_KEY1" + task.isSuccessful());
                            GameTracker.getInstance().logFirebaseEvent("Load_app_lib", "end", 1);
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Forces English on the Cocos context's resources by changing the shared Configuration in
     * place and writing it back.
     */
    private void ChangeDefaultLanguage() {
        android.content.res.Resources resources = this.getContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        android.content.res.Configuration config = resources.getConfiguration();
        config.locale = Locale.ENGLISH;
        resources.updateConfiguration(config, dm);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // IronSource is told about each resume and pause so its ads follow the activity lifecycle.
        IronSource.onResume(m_GameActivity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(m_GameActivity);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Makes the next onCreate in this process restart the app instead of rebuilding state.
        isDestroy = true;
    }

    /**
     * Returns 1 or 0 instead of a boolean, as an int for the Lua bridge.
     */
    public static int getWindowFocusStatus() {
        return m_GameActivity.hasWindowFocus() ? 1 : 0;
    }

    public static void setLocalLanguage(final int isLocal) {
        // Only 1 enables local language; any other value, such as 0 or 2, forces English. The
        // change takes effect at the next upLocalString call, for example inside getLocalString.
        isLocalLanguage = isLocal == 1;
    }

    /**
     * Returns only the region part of the current locale, which is empty for locales without a
     * region such as Locale.ENGLISH or Locale.GERMAN.
     */
    public static String getLocalLanguage() {
        resLocalString = m_GameActivity.getResources();
        return resLocalString.getConfiguration().locale.getCountry();
    }

    /**
     * Maps the device language to one of the supported locales and writes the change back to the
     * resources. For example, zh-TW becomes traditional Chinese, pt-PT becomes pt-BR, and an
     * unlisted language like nl falls back to English.
     */
    private void upLocalString() {
        resLocalString = m_GameActivity.getResources();
        android.content.res.Configuration config = resLocalString.getConfiguration();
        DisplayMetrics dm = resLocalString.getDisplayMetrics();

        if (!isLocalLanguage) {
            config.locale = Locale.ENGLISH;
        } else {
            String language = config.locale.getLanguage();
            switch (language) {
                case "zh":
                    // Only the CN region gets simplified Chinese; any other zh region, or none,
                    // gets traditional. The break inside the if keeps the simplified choice from
                    // being overwritten.
                    if ("CN".equals(config.locale.getCountry())) {
                        config.locale = Locale.SIMPLIFIED_CHINESE;
                        break;
                    }
                    config.locale = Locale.TRADITIONAL_CHINESE;
                    break;
                case "ja":
                    config.locale = Locale.JAPAN;
                    break;
                case "tr":
                    config.locale = new Locale("tr", "");
                    break;
                case "de":
                    config.locale = Locale.GERMAN;
                    break;
                case "fr":
                    config.locale = Locale.FRENCH;
                    break;
                case "ko":
                    config.locale = Locale.KOREA;
                    break;
                case "ru":
                    config.locale = new Locale("ru", "");
                    break;
                case "it":
                    config.locale = Locale.ITALIAN;
                    break;
                case "es":
                    config.locale = new Locale("es", "");
                    break;
                case "pt":
                    config.locale = new Locale("pt", "BR");
                    break;
                default:
                    config.locale = Locale.ENGLISH;
                    break;
            }
        }
        resLocalString.updateConfiguration(config, dm);
    }

    /**
     * Re-applies the locale on every call, then looks up a string resource by name in the package
     * given by getBuildID. An unknown name returns 0 from getIdentifier, so the name itself comes
     * back; for example, "title" with no such resource returns "title".
     */
    public static String getLocalString(String name) {
        m_GameActivity.upLocalString();
        int id = resLocalString.getIdentifier(name, "string", getBuildID());
        if(id == 0) {
            return name;
        }
        return resLocalString.getString(id);
    }

    /**
     * The constant is returned only when the package lookup throws. The deprecated int versionCode
     * is read directly.
     */
    public int getVersionCode() {
        int versionCode = 43844;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            Log.d(TAG, "Get version code error!");
        }

        return versionCode;
    }

    /**
     * Schedules one alarm at the current time plus delay seconds; for example, a delay of 3600
     * fires about an hour from now. RTC_WAKEUP wakes the device to deliver it.
     */
    public static void addNoticfy(String title, String content, int delay, String data, int scheduleId){
        Calendar nowCalendar = Calendar.getInstance();
        long lCurTime = System.currentTimeMillis();
        nowCalendar.setTimeInMillis(lCurTime);
        nowCalendar.add(Calendar.SECOND, delay);

        Intent intent = new Intent(m_GameActivity, NotificationReceiver.class);
        intent.setClass(m_GameActivity, NotificationReceiver.class);
        // PendingIntents are matched by intent equality, which includes the data URI but not
        // extras. So two notifications with the same data share one PendingIntent, and the later
        // alarm replaces the earlier one.
        intent.setData(Uri.parse(data));
        intent.putExtra("msg", "play_hskay");
        intent.putExtra("content", content);

        PendingIntent pendingIntent = null;
        // API 31+ requires an explicit mutability flag on PendingIntent, so FLAG_IMMUTABLE is
        // added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(m_GameActivity, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else{
            pendingIntent = PendingIntent.getBroadcast(m_GameActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager am = (AlarmManager) m_GameActivity.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, nowCalendar.getTimeInMillis(), pendingIntent);
    }

    public static void LoginFacebook(long index) {
        Log.d(TAG, "LoginFacebook");
        MFacebookUtil.getInstance().loginFacebook(index);
    }

    public static void startApplication(String startPackageName)
    {
        Intent intent = m_GameActivity.getPackageManager().getLaunchIntentForPackage(startPackageName);
        // The package is not installed or has no launcher activity
        if (intent == null) {
            return;
        }
        // Brings the target app's existing task forward, clearing any activities above its
        // launcher, instead of stacking a new copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        m_GameActivity.startActivity(intent);
    }

    /**
     * The focus change is posted to the UI thread. It hands focus to the first GL surface view
     * among the siblings of the currently focused view, and does nothing while no view has focus.
     */
    public static void updateFocus(String gameName) {
        // The try only covers posting the runnable. Exceptions inside run happen later on the UI
        // thread and are not caught here.
        try {
            Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();

                    View focused = activity.getCurrentFocus();
                    if (focused == null) {
                        return;
                    }
                    // Assumes the focused view's parent is a FrameLayout; the search stops at the
                    // first GL surface found among its children.
                    FrameLayout layout = (FrameLayout)focused.getParent();
                    for(int index=0; index< layout.getChildCount(); index++) {
                        View view = layout.getChildAt(index);
                        if(view instanceof Cocos2dxGLSurfaceView) {
                            view.requestFocus();
                            break;
                        }
                    }
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult("+requestCode+","+resultCode+"," + data);
        super.onActivityResult(requestCode, resultCode, data);
        MFacebookUtil.getInstance().onActivityResult(requestCode, resultCode, data);
        GoogleManage.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * These getters return plain Object handles for the activity and helper singletons to the
     * script side.
     */
    public static Object getFacebookUtil() {
        return MFacebookUtil.getInstance();
    }

    public static Object getGameTracker() {
        return GameTracker.getInstance();
    }

    public static Object getGameActivity() {
        return m_GameActivity;
    }

    public static void sendInviteRequest(String title, String msg, long index) {
        Log.d(TAG, "sendInviteRequest");
        MFacebookUtil.getInstance().inviteFB(title, msg, index);
    }

    public static void shareSheetFB(String fileUrl,String title,String description,String link,long index,int shareID) {
        MFacebookUtil.getInstance().shareSheetFB(link,fileUrl,title,description,index, shareID);
    }

    public static void sendFacebookSharePhoto(String path, long index) {
        Log.d(TAG, "sendFacebookSharePhoto22");
        MFacebookUtil.getInstance().sendFacebookSharePhoto(path, index);
    }



    ///////////////////////////////////////////////////////////////////////////////////////////////

    public static String getAppVersion(){
        return GameVersion.getInstance().getAppVersion();
    }

    public static String getDeviceVersion(){
        return GameVersion.getInstance().getDeviceVersion();
    }

    public static String getDeviceModel(){
        return GameVersion.getInstance().getDeviceModel();
    }

    public static String getBuildVersion(){
        return GameVersion.getInstance().getBuildVersion();
    }

    /**
     * getLocalString also uses this value as the package name for resource lookups.
     */
    public static String getBuildID(){
        return GameVersion.getInstance().getBuildID();
    }

    //////***********************************************//////

    //////-- state management --///

    public static boolean isOtherAudioPlaying() {
        // Uses the static application context. It returns false when no AudioManager is available,
        // otherwise whether any app is playing music.
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            Log.w(TAG,"isFmActive: couldn't get AudioManager reference");
            return false;
        }
        return am.isMusicActive();
    }

    //////***********************************************//////

    //////-----------/////
    //////---Google function---//

    private boolean isSignedIn() {
        return  false;
    }

    public boolean onShowAchievementsQues() {
        return  false;
    }

    /**
     * Always false, because onShowAchievementsQues returns false unconditionally.
     */
    public static boolean onShowAchievements() {
        return m_GameActivity.onShowAchievementsQues();
    }

    public static void postScore(String score, int index) {

    }

    public static void postAchievement(String achievementID, int percent) {

    }


    //////-----------/////

    public static void goToComment() {
        // Opens this app's Play Store page by URL; if no app handles the intent, the exception is
        // only printed.
        String packageName = m_GameActivity.getPackageName();
        try {
            m_GameActivity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }catch (android.content.ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    /**
     * Uptime does not count deep sleep, so it only suits measuring intervals within one boot.
     */
    public static long getSystemUptime() {
        return  SystemClock.uptimeMillis();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // The back key is passed to the Lua function onGameClose on the GL thread, where Lua calls
        // must run. Other keys go to super, but its result is discarded and false is returned for
        // every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onGameClose", "success");
                }
            });
        } else {
            super.onKeyDown(keyCode, event);
        }
        return false;
    }

    public static void showHelpCenter(String appId, String appKey, String userId, String userName) {
        Log.d(TAG, "showHelpCenter accessToken:" + userId);
    }

    /**
     * Starts the splash screen and then kills this process, so the splash comes up in a fresh
     * process with all static state reset. NEW_TASK lets the start go through as the process ends.
     */
    public void restartApp() {
        final Intent intent = new Intent(m_GameActivity, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        m_GameActivity.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Values are inserted without quotes, so each Remote Config string must itself be a JSON
     * literal for the result to parse. For example, open_ad_life "1" and will_pay "true" give
     * "open_ad_life":1 and "will_pay":true.
     */
    public static String getFirebaseConfig(){
        String str = "{"
                + "\"open_ad_interstitial\":" + m_GameActivity.mFirebaseRemoteConfig.getString("open_ad_interstitial")
                + ",\"open_ad_life\":" + m_GameActivity.mFirebaseRemoteConfig.getString("open_ad_life")
                + ",\"open_ad_prelevel\":" + m_GameActivity.mFirebaseRemoteConfig.getString("open_ad_prelevel")
                + ",\"open_ad_raffle\":" + m_GameActivity.mFirebaseRemoteConfig.getString("open_ad_raffle")
                + ",\"open_ad_addstep\":" + m_GameActivity.mFirebaseRemoteConfig.getString("open_ad_addstep")
                + ",\"open_ad_mission\":" + m_GameActivity.mFirebaseRemoteConfig.getString("open_ad_mission")
                + ",\"open_appsFlayer\":" + m_GameActivity.mFirebaseRemoteConfig.getString("open_appsFlayer")
                + ",\"Wastage\":" + m_GameActivity.mFirebaseRemoteConfig.getString("Wastage")
                + ",\"will_pay\":" + m_GameActivity.mFirebaseRemoteConfig.getString("will_pay")
                + "}";
        Log.d(TAG, "getFirebaseConfig: str" + str);
        return str;
    }

    public static void setTradPlusUserId(String userId) {
        // Only logs the user ID; the map built below is local and goes nowhere.
        Log.d(TAG, "TradPlus userId: " + userId);
        Map<String, String> customMap = new HashMap<String, String>();
        customMap.put("user_id", userId);
    }

    /**
     * Always asks the backend, and activates what a successful fetch brings. The callback runs on
     * success and on failure.
     */
    public static void fetchFirebaseConfig() {
        Log.d(TAG, "fetchFirebaseConfig11");
        // fetch(0) ignores cache age, and activate runs only on success. setupView and
        // getFirebaseConfig then run either way, and both only log, since getFirebaseConfig's
        // return value is dropped here.
        m_GameActivity.mFirebaseRemoteConfig.fetch(0)
                .addOnCompleteListener(m_GameActivity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()){
                            Log.d(TAG, "onComplete: fetch success");
                            m_GameActivity.mFirebaseRemoteConfig.activate();
                        } else {
                            Log.d(TAG, "onComplete: fetch failed");
                        }
                        setupView();
                        getFirebaseConfig();
                    }
                });
    }
    /**
     * Logs the current open_appsFlayer string despite the "failed" wording, on success and failure
     * alike.
     */
    private static void setupView() {
        Log.d(TAG, "onComplete: fetch failed100" + m_GameActivity.mFirebaseRemoteConfig.getString("open_appsFlayer"));
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.d(TAG, "Fetch onPostResume");
        // fetch(3600) reuses values fetched within the last hour. Fetched values are not activated
        // here; they take effect at the next activate in fetchFirebaseConfig or FirebaseGetADData.
        mFirebaseRemoteConfig.fetch(3600)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Log.d(TAG, "Fetch onPostResume Succeeded");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d(TAG, "Fetch onPostResume failed");
            }
        });
    }

    @Override
    protected void onLoadNativeLibraries() {
        try {
            // GameTracker gets the activity first, because the logging calls below go through it.
            GameTracker.getInstance().setGameActivity(this);
            //读取<meta-data>自定义数据
            ApplicationInfo ai = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest without meta-data leaves metaData null; the resulting
            // NullPointerException is caught below and only printed, so no library is loaded.
            String libName = ai.metaData.getString("android.app.lib_name");
            if(libName == null)
            {
                GameTracker.getInstance().logFirebaseEvent("Load_app_lib", "libName is null", 0);
                return;
            }
            GameTracker.getInstance().logFirebaseEvent("Load_app_lib", "start", 0);
            System.loadLibrary(libName);
            GameTracker.getInstance().logFirebaseEvent("Load_app_lib", "end", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dotCrashInfo(String key, String value) {
        // Attaches the key and value to crash reports sent after this call.
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void dotLuaCrashInfo(String exceptionMsg, String lineNum, int fileNum) {
        // Wraps a Lua error in a Java exception with a single stack frame built from the
        // arguments. StackTraceElement takes class, method, file and line, so exceptionMsg fills
        // both class and method, lineNum the file field and fileNum the line field. Crashlytics
        // records it as a non-fatal.
        Exception exception = new Exception(exceptionMsg);
        StackTraceElement[] stackTraceElements = {
                new StackTraceElement(exceptionMsg, exceptionMsg, lineNum, fileNum)
        };
        exception.setStackTrace(stackTraceElements);
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    public static void initLuaCrash() {
        Log.e(TAG, "initCrash-java");
        // Registers the native crash handler created in onCreate against the current activity.
        m_NativeCrashHandler.registerForNativeCrash(m_GameActivity);
    }

    public static void copyStringToClipBoard(String cpText) {
        try {
            // The clipboard is set on the UI thread; the label "Copy Key" is the clip description,
            // not part of the copied text.
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    ClipboardManager clipboardManager = (ClipboardManager) m_GameActivity
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("Copy Key", cpText));
                }
            };
            m_GameActivity.runOnUiThread(run);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void createAlbumIntent() {
        // Lets the picker return several images, which then arrive as ClipData. The GET_CONTENT
        // intent is wrapped in a chooser, and that chooser is wrapped again by createChooser.
        Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
        getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
        getAlbum.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        getAlbum.setType("image/*"); // here you can put the mime type you want to open gallery for
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, getAlbum);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(Intent.createChooser(chooserIntent, "Select images"), 1);
        // 当startActivityForResult后，请重写接受返回值的函数super.onActivityResult(requestCode, resultCode, data);
    }

    public void payProduct(String productId, String productTypeName, String price, long userId) {
        // Delegates to IapManage, which needs the billing client set up by initBillingClient in
        // onCreate.
        IapManage.getInstance().payProduct(productId, productTypeName, price, userId);
    }

}
