/*
 * Shows the splash screen for about one second, then opens GameActivity and finishes. Before any
 * early exit, it registers itself with GameVersion and GameData, sends the start-game dots, and
 * copies notification key/value extras into GameData as JSON. The timer thread and onResume share
 * isPause and isActionSleeped under the activity lock, so the game starts exactly once: from the
 * timer if the splash is visible, otherwise on the next resume.
 */
package com.zentetia.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zentetia.ohana.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    private static String TAG = "FlowersTag SplashActivity";

    /**
     * Delay in seconds; IntentLauncher multiplies it by 1000.
     */
    private static long SLEEP_TIME = 1;

    private boolean isPause = false;
    private boolean isActionSleeped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // These calls run before the task-root checks, so a launch that finishes immediately still
        // counts as a game start.
        GameVersion.getInstance().setGameActivity(this);
        GameData.getInstance().setGameActivity(this);
        ServerDot.getInstance().dotStartGame();

        if(getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Log.d(TAG, "Key: " + key + " Value: " + value);
            }
            // Extras key0..key4 supply the JSON keys and value0..value4 the matching values; e.g.
            // key0="type" with value0="gift" gives {"type":"gift"}. Pairs are read only when key0
            // exists, and any missing keyN is skipped.
            if (getIntent().getExtras().containsKey("key0")){
                JSONObject json  = new JSONObject();
                for (int i = 0 ; i < 5 ; i++) {
                    String key = "key" + i;
                    if (getIntent().getExtras().containsKey(key)) {
                        try {
                            json.put(getIntent().getExtras().get(key).toString(), getIntent().getExtras().get("value"+i).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                GameData.setFcmJson(json.toString());
            }
        }

        // A launch into an already existing task is closed, so the player returns to the running
        // game instead.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Activity was brought to front and not created,
            // Thus finishing this will get us to the last viewed activity
            finish();
            return;
        }

        // 全屏处理
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideBottomUIMenu();

        // Must come after requestWindowFeature, which the framework accepts only before any
        // content is set.
        setContentView(R.layout.splash);

        // Starts the one-second timer; the launch itself happens inside IntentLauncher.
        new IntentLauncher().start();


        // The token arrives asynchronously and may be stored after GameActivity has already
        // started; on failure, fcmToken keeps its earlier value.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        GameData.getInstance().fcmToken = token;
                        Log.d(TAG, GameData.getInstance().fcmToken);
                    }
                });

    }

    @Override
    protected synchronized void onResume() {
        super.onResume();
        hideBottomUIMenu();
        // Starts the game when the timer ran out while the splash was paused; without this the
        // splash would stay on screen after returning.
        if(isActionSleeped && isPause){
            Intent intent = new Intent(SplashActivity.this, GameActivity.class);
            startActivity(intent);
            finish();
        }
        // Cleared after the check, so a resume that comes before the timer ends leaves the launch
        // to the timer.
        isPause = false;
    }

    // 隐藏虚拟导航键
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected synchronized void onPause() {
        super.onPause();
        // Stops the timer from launching the game while the splash is hidden.
        isPause = true;
    }

    /**
     * Does nothing when the view's layout params do not carry margins.
     */
    public void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }

    }

    private class IntentLauncher extends Thread {
        @Override
        public void run() {
            try {
                Thread.sleep(SLEEP_TIME * 1000);
            } catch (final Exception e) {
                Log.e(TAG, e.getMessage());
            }
            // Checked and set under the activity's lock, so onResume either sees the timer done
            // or clears the pause flag before the timer looks at it.
            synchronized (SplashActivity.this) {
                isActionSleeped = true;
                // While paused, the launch is left to onResume.
                if (!isPause) {
                    final Intent intent = new Intent(SplashActivity.this,
                            GameActivity.class);

                    startActivity(intent);
                    finish();
                }
            }
        }
    }
}
