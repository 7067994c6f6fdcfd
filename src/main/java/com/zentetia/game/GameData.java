/*
 * Keeps process-wide game data in static fields: the activity from setGameActivity, the
 * notification JSON from setFcmJson, and a per-install UUID stored in the private "GameData"
 * preferences. setGameActivity must run before getUUID, because getUUID reads the preferences
 * through that activity. getInstance creates the instance lazily without locking, but the activity
 * and the JSON are static, so every instance sees the same values.
 */
package com.zentetia.game;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The game's own data: this install's id, the FCM token and the data of the notification that
 * opened the app.
 */
public class GameData {
    private static final String TAG = "GameData";
    private static final String PREFS_NAME = "GameData";
    private static final String KEY_UUID = "uuid";
    private static GameData gameData = null;
    private static Activity gameActivity;
    private static String fcmJson = "";

    public String fcmToken = "";

    public static GameData getInstance() {
        if (gameData == null) {
            gameData = new GameData();
        }
        return gameData;
    }

    public void setGameActivity(Activity activity) {
        gameActivity = activity;
    }

    /**
     * This install's id, made once and kept in the preferences, returned Base64-encoded.
     */
    public static String getUUID() {
        SharedPreferences preferences = gameActivity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        String uuid = preferences.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply() writes to disk in the background, but the in-memory preferences already hold
            // the value, so a second call in the same process reads back this UUID rather than
            // making a new one.
            preferences.edit().putString(KEY_UUID, uuid).apply();
        }
        return Base64.encodeToString(uuid.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static void setFcmJson(String json) {
        fcmJson = json;
        Log.d(TAG, "setFcmJson: " + fcmJson);
    }

    /**
     * Reads to the end in 4096-byte chunks and decodes the whole buffer as UTF-8 at once, so a
     * multibyte character split across two reads still decodes whole. If read throws, the
     * exception propagates before close is reached.
     */
    public static String inputStream2String(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = is.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        is.close();
        return out.toString("UTF-8");
    }
}
