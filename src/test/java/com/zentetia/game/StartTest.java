/*
 * Tests the launch path. SplashActivity counts launches in dotData.txt in the cache directory,
 * keeps the launch intent's keyN/valueN extras as FCM JSON, posts dot events, and starts
 * GameActivity from a timer thread. A splash that is not the task root finishes at once.
 * GameActivity start-up loads the engine, fixes the orientation, sets up ads consent, analytics
 * and billing, and pads its frame by the window insets. A second GameActivity created after one
 * was destroyed in the same process restarts through the splash and kills the process.
 */
package com.zentetia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Insets;
import android.os.Process;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.zentetia.ohana.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Intent launcherIntent() {
        // The launcher intent, which opens SplashActivity.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    private JSONObject dotData(Context activity) throws Exception {
        // The launch counters, such as init and load, are stored as one JSON object in this file.
        return new JSONObject(new String(Files.readAllBytes(new File(activity.getCacheDir(), "dotData.txt").toPath())));
    }

    @Test
    public void splashCountsTheLaunchKeepsTheNotificationDataAndOpensTheGame() throws Exception {
        // Clearing the singleton makes this splash build a new DotData; it is cleared again before
        // the second launch so that launch starts from the stored file.
        Game.setStatic(DotData.class, "dotData", null);
        // Extras come in keyN/valueN pairs; the int 7 is stored in the FCM JSON as the string "7".
        Intent launch = launcherIntent().putExtra("key0", "type").putExtra("value0", "gift")
                .putExtra("key1", "id").putExtra("value1", 7);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        JSONObject counts = dotData(splash);
        assertEquals(1, counts.getInt("init"));
        assertTrue(Game.log("GameData").contains("setFcmJson: {\"type\":\"gift\",\"id\":\"7\"}"));
        assertFalse(GameData.getInstance().fcmToken.isEmpty());
        // GameActivity is started from a timer thread, so it is polled for instead of checked at
        // once.
        Intent next = Game.awaitStarted(splash);
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Game.events().containsAll(List.of(100001, 100002, 100012)));

        Game.setStatic(DotData.class, "dotData", null);
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
        // A second launch raises load by exactly one over the first launch's stored value.
        assertEquals(counts.getInt("load") + 1, dotData(again).getInt("load"));
        assertNotNull(Game.awaitStarted(again));
    }

    @Test
    public void splashThatIsNotTheTaskRootFinishesAtOnceButKeepsItsData() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
                launcherIntent().putExtra("key0", "from").putExtra("value0", "push"));
        // Must be set before create, because the task-root check runs in onCreate.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.create();

        assertTrue(controller.get().isFinishing());
        assertTrue(Game.log("GameData").contains("setFcmJson: {\"from\":\"push\"}"));
        // Waits 1.2 s and then checks that the splash never started the game, although it still
        // stored its extras.
        Thread.sleep(1200);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void gameStartLoadsTheEngineAndSetsUpEveryService() throws Exception {
        GameActivity game = Game.start();

        assertTrue(Game.log("FirebaseAnalytics").contains("Load_app_lib state=1 value=end"));
        // The report reaching the engine log shows the engine bridge is loaded and routes results.
        AdsManage.callbackResult(1, 1, "engine loaded");
        assertEquals("AdsManage.callbackResult(1, 1, engine loaded)", Game.lastEngine());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
        assertTrue(Game.events().containsAll(List.of(100003, 100005, 100008, 100009, 100011)));
        assertTrue(Game.log("AppsFlyerLib").get(0).startsWith("init "));
        assertTrue(Game.log("UserMessagingPlatform").contains("consent form shown and dismissed"));
        assertNotNull(IapManage.getInstance().getSkuDetailsByID("com.zentetia.ohana.gold1"));
        assertNotNull(IapManage.getInstance().getSkuDetailsByID("com.zentetia.ohana.subs_vip"));
    }

    @Test
    public void gameFrameIsPaddedByTheWindowInsets() {
        GameActivity game = Game.start();
        ViewGroup main = game.findViewById(R.id.main);

        assertSame(Cocos2dxGLSurfaceView.getInstance(), main.getChildAt(0));
        // A 48-pixel top system inset must become 48 pixels of top padding on the main frame.
        main.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setSystemWindowInsets(Insets.of(0, 48, 0, 0)).build());
        assertEquals(48, main.getPaddingTop());
        assertFalse(Game.log("GameActivity").contains("mainView is null. Check layout file and id."));
    }

    @Test
    public void secondGameStartInTheSameProcessRestartsThroughTheSplash() {
        // Reset here because this test builds the activities itself instead of through Game.start.
        Game.setStatic(GameActivity.class, "isDestroy", false);
        ActivityController<GameActivity> first = Robolectric.buildActivity(GameActivity.class).setup();
        // Destroying the first activity sets the static flag that makes the second one, on create,
        // start the splash and kill the process.
        first.pause().stop().destroy();

        GameActivity second = Robolectric.buildActivity(GameActivity.class).create().get();

        assertEquals(SplashActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
