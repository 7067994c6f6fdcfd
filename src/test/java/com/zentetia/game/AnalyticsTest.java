/*
 * Tests the analytics paths: Firebase events, ServerDot payloads with their user object and
 * command array, retrying of a failed post, remote config defaults and fetch, Crashlytics reports,
 * and the DotData file in the cache directory. Payloads and log lines are read back through Game;
 * payloadOf picks the payload whose command array has the given event number at index 2.
 */
package com.zentetia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private GameActivity game;

    @Before
    public void startGame() {
        game = Game.start();
    }

    /**
     * Throws instead of returning null, so a missing event fails with its number in the message.
     */
    private JSONObject payloadOf(int event) throws Exception {
        for (JSONObject payload : Game.payloads()) {
            if (Game.command(payload).getInt(2) == event) {
                return payload;
            }
        }
        throw new AssertionError("no payload for " + event);
    }

    @Test
    public void eventsReachFirebaseAndTheServerEncrypted() throws Exception {
        GameTracker.getInstance().logFirebaseEvent("level_up", "12", 1);
        assertTrue(Game.log("FirebaseAnalytics").contains("level_up state=1 value=12"));

        ServerDot.getInstance().dotGameActivity(ServerDot.EVENT.Event_Game_Activity_4.getIndex());
        ServerDot.getInstance().dotGameLoadNative(3);
        JSONObject payload = payloadOf(100006);
        JSONObject user = payload.getJSONObject("user");
        // This differs from the "1.0.0" versionName that DeviceTest checks for the package.
        assertEquals("1.0.0.1", user.getString("appVersion"));
        assertEquals(GameActivity.getDeviceModel(), user.getString("deviceModel"));
        // 36 characters is the length of a UUID in text form, so the id is sent plain, not in the
        // Base64 form that GameData.getUUID returns.
        assertEquals(36, user.getString("deviceId").length());
        JSONArray command = Game.command(payload);
        assertEquals("log/write", command.getString(0));
        assertEquals("dot", command.getString(1));
        assertTrue(command.getJSONObject(3).has("time"));
        // The load-native dot is found by its event number and carries its argument 3 as
        // loadNative.
        assertEquals(3, Game.command(payloadOf(100013)).getJSONObject(3).getInt("loadNative"));
    }

    @Test
    public void postIsTriedThreeTimesOnNetworkFailure() throws Exception {
        // The unreachable local port makes every attempt fail. The loop below polls the ServerDot
        // log for up to ten seconds (100 waits of 100 ms) until three failure lines appear.
        ServerDot.post("http://127.0.0.1:1/dot", "payload", 0);
        long failures = 0;
        for (int waited = 0; waited < 100 && failures < 3; waited++) {
            Thread.sleep(100);
            failures = Game.log(Game.SERVER_DOT).stream().filter(line -> line.contains("127.0.0.1:1")).count();
        }
        // The extra half second gives a fourth attempt time to appear if one were made, so an
        // exact count of 3 proves that the retries stop.
        Thread.sleep(500);
        assertEquals(3, Game.log(Game.SERVER_DOT).stream().filter(line -> line.contains("127.0.0.1:1")).count());
    }

    @Test
    public void remoteConfigComesFromTheDefaults() throws Exception {
        JSONObject config = new JSONObject(GameActivity.getFirebaseConfig());
        // The defaults hold nine keys, and the values of open_appsFlayer and will_pay are pinned
        // here.
        assertEquals(9, config.length());
        assertTrue(config.getBoolean("open_appsFlayer"));
        assertEquals(0, config.getInt("will_pay"));

        // Clearing the log first ensures the fetch-success line found below comes from this fetch
        // only.
        ShadowLog.clear();
        GameActivity.fetchFirebaseConfig();
        assertTrue(Game.log("FlowersTag GameActivity").contains("onComplete: fetch success"));
        game.FirebaseGetADData();
        // After a successful fetch, FirebaseGetADData shows a toast and logs Load_app_lib with
        // value end.
        assertEquals("Remote Config Fetch Succeeded", ShadowToast.getTextOfLatestToast());
        assertTrue(Game.log("FirebaseAnalytics").contains("Load_app_lib state=1 value=end"));
    }

    @Test
    public void crashesAreReported() {
        GameActivity.dotCrashInfo("scene", "garden");
        GameActivity.dotLuaCrashInfo("attempt to index nil", "main.lua", 42);
        GameActivity.initLuaCrash();

        List<String> crashes = Game.log("FirebaseCrashlytics");
        assertEquals("key scene=garden", crashes.get(0));
        assertEquals("non-fatal java.lang.Exception: attempt to index nil at "
                + "attempt to index nil.attempt to index nil(main.lua:42)", crashes.get(1));
        // initLuaCrash registers the native crash handler through the engine, and that is the last
        // engine call.
        assertEquals("NativeCrashHandler.nRegisterForNativeCrash(0, 1, null)", Game.lastEngine());
    }

    @Test
    public void dotDataIsKeptAcrossInstances() throws Exception {
        // Clearing the singleton by reflection makes the next getInstance load again from
        // dotData.txt, as a new process would.
        Game.setStatic(DotData.class, "dotData", null);
        DotData.getInstance().setLoad(5);
        DotData.getInstance().setActions("tutorial");

        Game.setStatic(DotData.class, "dotData", null);
        assertEquals(5, DotData.getInstance().getLoad());
        assertEquals("tutorial", DotData.getInstance().getActions());

        // Non-ASCII text checks that the file is written and read back as UTF-8.
        DotData.getInstance().setActions("\u82b1\u56ed");
        Game.setStatic(DotData.class, "dotData", null);
        assertEquals(5, DotData.getInstance().getLoad());
        assertEquals("\u82b1\u56ed", DotData.getInstance().getActions());
        String saved = new String(Files.readAllBytes(new File(game.getCacheDir(), "dotData.txt").toPath()), "utf-8");
        // Parsing and serializing again gives the same string, so the file holds exactly one
        // compact JSON object.
        assertEquals(new JSONObject(saved).toString(), saved);
    }

    @Test
    public void dotDataFileThatIsNotJsonIsLeftAlone() throws Exception {
        File file = new File(game.getCacheDir(), "dotData.txt");
        // A file that is not JSON is left untouched when setLoad runs, while the new value is
        // still kept in memory.
        Files.write(file.toPath(), "not json".getBytes());
        Game.setStatic(DotData.class, "dotData", null);

        DotData.getInstance().setLoad(9);
        assertEquals(9, DotData.getInstance().getLoad());
        assertEquals("not json", new String(Files.readAllBytes(file.toPath())));
    }
}
