/*
 * Tests the Facebook bridge: cancelling login, token expiry, Graph request errors, link and photo
 * sharing, and app event logging. Results reach the engine as callbackResult(index, status,
 * message), where these tests show 1 for success, 0 for an error and -1 for a cancel. signIn
 * installs a token that is valid for an hour, and signOut clears it after every test so that no
 * session carries over.
 */
package com.zentetia.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.facebook.AccessToken;
import com.zentetia.mFacebook.MFacebookUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private GameActivity game;

    @Before
    public void startGame() {
        game = Game.start();
    }

    @After
    public void signOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static void signIn() {
        // 3_600_000 milliseconds is one hour, so the token stays unexpired for the whole test.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", new Date(System.currentTimeMillis() + 3_600_000)));
    }

    private List<String> appEvents() {
        return Game.log("AppEventsLogger");
    }

    @Test
    public void loginScreenClosedReportsCancel() {
        GameActivity.LoginFacebook(91);
        ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
        // Returning RESULT_CANCELED from the login screen is how a user closing it looks to the
        // activity.
        shadowOf(game).receiveResult(login.intent, Activity.RESULT_CANCELED, null);

        assertTrue(Game.engine().contains("MFacebookUtil.callbackResult(91, -1, Login Cancel)"));
        assertFalse(MFacebookUtil.isFacebookConnected());
        assertNull(MFacebookUtil.getFacebookToken());
    }

    @Test
    public void connectedOnlyWithATokenThatHasNotExpired() {
        signIn();
        assertTrue(MFacebookUtil.isFacebookConnected());
        assertEquals("fb-token", MFacebookUtil.getFacebookToken());
        MFacebookUtil.getInstance().logout();
        assertFalse(MFacebookUtil.isFacebookConnected());

        // A token that expired a second ago means not connected and no token, even though it is
        // still set as the current token.
        AccessToken.setCurrentAccessToken(new AccessToken("old-token", new Date(System.currentTimeMillis() - 1000)));
        assertFalse(MFacebookUtil.isFacebookConnected());
        assertNull(MFacebookUtil.getFacebookToken());
    }

    @Test
    public void graphRequestsReportTheirError() {
        // Even without a token the fetch runs and reports the Graph error text with status 0.
        MFacebookUtil.fetchUserInfo(92);
        assertEquals("MFacebookUtil.callbackResult(92, 0, No Graph server here)", Game.lastEngine());
        assertEquals("GetFriends No Facebook Connected", MFacebookUtil.getFriends(93));

        signIn();
        assertEquals("GetFriends Request Send", MFacebookUtil.getFriends(94));
        // With a session, a friends request that fails reports an empty JSON object with status 0,
        // and friend lookups by id do the same.
        assertEquals("MFacebookUtil.callbackResult(94, 0, {})", Game.lastEngine());
        MFacebookUtil.getFBFriendInfoByIds("11,22", 95);
        assertEquals("MFacebookUtil.callbackResult(95, 0, {})", Game.lastEngine());
    }

    @Test
    public void shareSheetSharesTheLinkAndClosingCancels() {
        GameActivity.shareSheetFB("file:///shot.png", "Ohana", "Come and play", "https://ohana.example/invite", 96, 1);
        // Without a session no share screen opens.
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        signIn();
        GameActivity.shareSheetFB("file:///shot.png", "Ohana", "Come and play", "https://ohana.example/invite", 97, 1);
        ShadowActivity.IntentForResult share = shadowOf(game).getNextStartedActivityForResult();
        // The share intent carries the link as its data, not the image path.
        assertEquals(Uri.parse("https://ohana.example/invite"), share.intent.getData());
        shadowOf(game).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        assertTrue(Game.engine().contains("MFacebookUtil.callbackResult(97, -1, User canceled)"));
    }

    @Test
    public void photoIsCopiedAndSharedThroughTheFileProvider() throws Exception {
        // The photo is written under the files directory, where sendFacebookSharePhoto looks it up
        // by name.
        Files.write(new File(game.getFilesDir(), "shot.png").toPath(), new byte[] {1, 2, 3});
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK_INT to N, the level from which file URIs may no longer be handed to other
        // apps, sends the call down the FileProvider path. The finally block restores the real
        // level for later code.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
        try {
            GameActivity.sendFacebookSharePhoto("shot.png", 98);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        ShadowActivity.IntentForResult chooser = shadowOf(game).getNextStartedActivityForResult();
        // 30005 is the share chooser's request code, and the same code is passed back to
        // onActivityResult below.
        assertEquals(30005, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The photo is reachable under the app's FileProvider authority and share path, and
        // reading it returns the same three bytes, which shows it was copied there.
        assertEquals(Uri.parse("content://com.zentetia.ohana.fileprovider/share/shot.png"), stream);
        try (InputStream photo = game.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(new byte[] {1, 2, 3}, photo.readAllBytes());
        }
        // RESULT_OK on that request code reports share success with status 1.
        game.onActivityResult(30005, Activity.RESULT_OK, null);
        assertTrue(Game.engine().contains("MFacebookUtil.callbackResult(98, 1, share success)"));

        // A file that does not exist opens no chooser.
        GameActivity.sendFacebookSharePhoto("missing.png", 99);
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void appEventsAreLoggedByKind() {
        MFacebookUtil.logEvent("purchaseEvent", "{\"NumItems\":2,\"ContentType\":\"gold\",\"ContentID\":\"gold1\","
                + "\"Currency\":\"USD\",\"purchaseAmount\":0.99}");
        MFacebookUtil.logEvent("level", "12");
        MFacebookUtil.logEvent("registration", "google");
        MFacebookUtil.logEvent("Invite", "3");
        MFacebookUtil.logEvent("tutorial_done", "1");

        List<String> events = appEvents();
        // The five events are logged in order, so the purchase is fifth from the end and the other
        // four are the last four entries.
        String purchase = events.get(events.size() - 5);
        // Purchases go through logPurchase with amount and currency, and the JSON keys are mapped
        // to Facebook's content parameters.
        assertTrue(purchase.startsWith("logPurchase 0.99 USD "));
        assertTrue(purchase.contains("fb_num_items=2") && purchase.contains("fb_content_type=gold")
                && purchase.contains("fb_content_id=gold1"));
        // Level and registration map to standard event names and parameters. Other names are
        // logged as given: Invite with a "Number Invite" parameter, and any other name with a
        // "value" parameter.
        assertEquals(List.of("logEvent fb_mobile_level_achieved Bundle[{fb_level=12}]",
                "logEvent fb_mobile_complete_registration Bundle[{fb_registration_method=google}]",
                "logEvent Invite Bundle[{Number Invite=3}]",
                "logEvent tutorial_done Bundle[{value=1}]"), events.subList(events.size() - 4, events.size()));
    }

    @Test
    public void purchaseEventNeedsJsonAndAnIsoCurrency() {
        // Comparing the count before and after shows that none of these five is logged: a
        // two-letter currency, an unknown currency, a missing currency, a non-numeric item count
        // with no amount, and text that is not JSON.
        int logged = appEvents().size();
        MFacebookUtil.logEvent("purchaseEvent", "{\"Currency\":\"US\",\"purchaseAmount\":1}");
        MFacebookUtil.logEvent("purchaseEvent", "{\"Currency\":\"ZZZ\",\"purchaseAmount\":1}");
        MFacebookUtil.logEvent("purchaseEvent", "{\"purchaseAmount\":1}");
        MFacebookUtil.logEvent("purchaseEvent", "{\"NumItems\":\"many\",\"Currency\":\"EUR\"}");
        MFacebookUtil.logEvent("purchaseEvent", "not json");
        assertEquals(logged, appEvents().size());
    }
}
