/*
 * Drives the Google sign-in flow through GameActivity. loginGoogle first reports code 105 and
 * launches an intent sender with request code 901. GameActivity.onActivityResult turns that result
 * into one engine report per call: -1 when the screen is cancelled, 0 when there is no ID token,
 * and 1 with the token itself.
 */
package com.zentetia.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleTest {
    /**
     * Request code the sign-in screen is launched with; it must match what GameActivity sends to
     * onActivityResult.
     */
    private static final int SIGN_LOGIN = 901;
    private GameActivity game;

    @Before
    public void startGame() {
        // Clearing the singleton gives every test a GoogleManage bound to its own new activity,
        // not one left from an earlier test.
        Game.setStatic(GoogleManage.class, "googleManage", null);
        game = Game.start();
    }

    @Test
    public void signInScreenClosedReportsCancel() {
        GoogleManage.loginGoogle(81);
        assertEquals("GoogleManage.callbackResult(81, 105, onSuccess)", Game.lastEngine());
        // Proves the sign-in screen went out through the activity's intent-sender launch.
        assertEquals(SIGN_LOGIN, shadowOf(game).getLastIntentSenderRequest().requestCode);

        game.onActivityResult(SIGN_LOGIN, Activity.RESULT_CANCELED, null);
        assertEquals("GoogleManage.callbackResult(81, -1, no idToken)", Game.lastEngine());

        GoogleManage.loginGoogle(85);
        game.onActivityResult(SIGN_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra("id", "ann@example.com").putExtra("password", "secret"));
        // A result with a password but no googleIdToken extra counts as a missing token, not a
        // cancel.
        assertEquals("GoogleManage.callbackResult(85, 0, no idToken)", Game.lastEngine());
    }

    @Test
    public void credentialWithATokenReportsTheToken() {
        GoogleManage.loginGoogle(82);
        game.onActivityResult(SIGN_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra("id", "ann@example.com").putExtra("googleIdToken", "id-token-1"));
        assertEquals("GoogleManage.callbackResult(82, 1, id-token-1)", Game.lastEngine());
    }

    @Test
    public void resultWithoutATokenReportsFailure() {
        GoogleManage.loginGoogle(83);
        game.onActivityResult(SIGN_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra("id", "ann@example.com").putExtra("password", "secret"));
        assertEquals("GoogleManage.callbackResult(83, 0, no idToken)", Game.lastEngine());

        int reported = Game.engine().size();
        // A result for a different request code still adds exactly one report, and it repeats the
        // previous outcome.
        game.onActivityResult(7, Activity.RESULT_OK, null);
        assertEquals(reported + 1, Game.engine().size());
        assertEquals("GoogleManage.callbackResult(83, 0, no idToken)", Game.lastEngine());
        GoogleManage.logoutGoogle(84);
        // Logging out adds no report.
        assertEquals(reported + 1, Game.engine().size());
    }
}
