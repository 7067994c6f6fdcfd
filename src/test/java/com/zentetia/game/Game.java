/*
 * Helpers shared by the Robolectric tests for starting GameActivity and reading back what the game
 * did. Results are read from ShadowLog by tag: the engine bridge's reports, and the ServerDot
 * payloads, which are decrypted and parsed into JSON so tests can pull out their event codes.
 * Start-up needs the static flag reset that setStatic does. awaitStarted covers activities
 * launched from a timer thread, which a single looper idle would miss.
 */
package com.zentetia.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** What the tests share: the game started as Android starts it, and the logs where results land. */
final class Game {
    /**
     * Log tag whose long Base64 lines are the posted payloads; payloads() reads only this tag.
     */
    static final String SERVER_DOT = "FlowersTag ServerDot2";

    private Game() {
    }

    /** GameActivity created as Android creates it, in a process where no earlier one was destroyed. */
    static GameActivity start() {
        // The flag is static and an earlier test in the sandbox may have left it set; with it set,
        // a new GameActivity restarts through the splash instead of starting (see StartTest).
        setStatic(GameActivity.class, "isDestroy", false);
        // setup() drives the activity through create, start, postCreate, resume and visible, so
        // every start-up step has run on return.
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * Messages come back in the order they were logged; an unknown tag gives an empty list.
     */
    static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Every result the engine's native side received, as "Class.method(index, code, message)". */
    static List<String> engine() {
        return log("engine");
    }

    static String lastEngine() {
        List<String> results = engine();
        // Null when nothing was reported, so an assertEquals against a string fails with a
        // readable message instead of throwing.
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }

    /** The posted ServerDot payloads, decrypted with ServerDot's key and IV. */
    static List<JSONObject> payloads() throws Exception {
        List<JSONObject> payloads = new ArrayList<>();
        // One cipher serves every message, because doFinal returns it to its initialised state
        // after each decryption.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec("AES_SECRET_KEY16".getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("AES_INIT_VECTOR1".getBytes(StandardCharsets.UTF_8)));
        for (String message : log(SERVER_DOT)) {
            // Only unbroken Base64 runs of 64 or more characters count as ciphertext; other lines
            // under the tag, such as one with a space in it, are skipped.
            if (message.matches("[A-Za-z0-9+/=]{64,}")) {
                byte[] plain = cipher.doFinal(Base64.decode(message, Base64.DEFAULT));
                payloads.add(new JSONObject(new String(plain, StandardCharsets.UTF_8)));
            }
        }
        return payloads;
    }

    /** The command ["log/write","dot",event,data] of a payload. */
    static JSONArray command(JSONObject payload) throws Exception {
        JSONObject cmd = payload.getJSONObject("cmd");
        // Takes the first key of "cmd" whatever its name and returns the array stored under it.
        return cmd.getJSONArray(cmd.keys().next());
    }

    static List<Integer> events() throws Exception {
        List<Integer> events = new ArrayList<>();
        for (JSONObject payload : payloads()) {
            // Index 2 of the command array is the event code.
            events.add(command(payload).getInt(2));
        }
        return events;
    }

    /** Waits for an activity that a timer thread starts, such as the splash screen's. */
    static Intent awaitStarted(Activity activity) throws InterruptedException {
        // Up to 60 rounds with a 50 ms sleep each, about 3 s in all; each round first idles the
        // main looper so that runnables posted by the timer thread run, and returns null if
        // nothing was started by the end.
        for (int waited = 0; waited < 60; waited++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    static void setStatic(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            // The null target works only because the field is static; setAccessible opens private
            // fields, and a missing name becomes an AssertionError that fails the test.
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
