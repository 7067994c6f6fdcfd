/*
 * Checks GameActivity's device-facing statics against what Robolectric's platform reports: package
 * facts, audio, the clipboard, launching apps and the store page, the album chooser, returning
 * focus to the game view, and the back key.
 */
package com.zentetia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private GameActivity game;

    @Before
    public void startGame() {
        game = Game.start();
    }

    @Test
    public void appAndDeviceFactsComeFromThePlatform() {
        // The package name and versions come from the test build's manifest, and the device values
        // are compared with Build, so the checks hold on any SDK level the runner uses.
        assertEquals("1.0.0", GameActivity.getAppVersion());
        assertEquals("1", GameActivity.getBuildVersion());
        assertEquals(1, game.getVersionCode());
        assertEquals("com.zentetia.ohana", GameActivity.getBuildID());
        assertEquals(Build.VERSION.RELEASE, GameActivity.getDeviceVersion());
        assertEquals(Build.MODEL, GameActivity.getDeviceModel());
        // Robolectric's clock does not advance on its own, so uptime read twice gives equal
        // values.
        assertEquals(SystemClock.uptimeMillis(), GameActivity.getSystemUptime());
        assertEquals(game.hasWindowFocus() ? 1 : 0, GameActivity.getWindowFocusStatus());

        assertFalse(GameActivity.isOtherAudioPlaying());
        // The AudioManager shadow makes it look as if music from another app is playing.
        shadowOf(game.getSystemService(AudioManager.class)).setIsMusicActive(true);
        assertTrue(GameActivity.isOtherAudioPlaying());
    }

    @Test
    public void systemActionsReachTheSystem() {
        GameActivity.copyStringToClipBoard("GIFT-42");
        assertEquals("GIFT-42", game.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());

        // An uninstalled package starts nothing, while the app's own package starts its launcher,
        // the splash activity, with FLAG_ACTIVITY_NEW_TASK set.
        GameActivity.startApplication("com.not.installed");
        assertNull(shadowOf(game).getNextStartedActivity());
        GameActivity.startApplication("com.zentetia.ohana");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        GameActivity.goToComment();
        assertEquals("https://play.google.com/store/apps/details?id=com.zentetia.ohana",
                shadowOf(game).getNextStartedActivity().getDataString());

        game.createAlbumIntent();
        ShadowActivity.IntentForResult album = shadowOf(game).getNextStartedActivityForResult();
        // The album picker is a chooser started with request code 1, so its result returns to the
        // activity.
        assertEquals(1, album.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, album.intent.getAction());
    }

    @Test
    public void focusGoesBackToTheGameView() throws Exception {
        // With no view focused, updateFocus is called from a separate thread, and the main looper
        // is then idled to run what it posted.
        shadowOf(game).setCurrentFocus(null);
        Thread engine = new Thread(() -> GameActivity.updateFocus("ohana"));
        engine.start();
        engine.join();
        shadowOf(Looper.getMainLooper()).idle();

        // A second focusable view inside the game view's frame takes focus, so the next
        // updateFocus has to move focus back.
        FrameLayout frame = (FrameLayout) Cocos2dxGLSurfaceView.getInstance().getParent();
        View other = new View(game);
        other.setFocusableInTouchMode(true);
        frame.addView(other);
        other.requestFocus();
        shadowOf(game).setCurrentFocus(other);

        GameActivity.updateFocus("ohana");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Cocos2dxGLSurfaceView.getInstance().hasFocus());
    }

    @Test
    public void backKeyAsksLuaToCloseTheGame() {
        // onKeyDown returns false and the activity keeps running; closing is left to the Lua side,
        // which receives onGameClose.
        assertFalse(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("Lua.onGameClose(0, 0, success)", Game.lastEngine());
        assertFalse(game.isFinishing());
    }
}
