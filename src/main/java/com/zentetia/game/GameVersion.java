/*
 * Answers questions about the app package, build, device, network, cache directory and install id,
 * all through the static activity stored by setGameActivity; that activity must be set before any
 * method that does not read Build is called. It also encrypts text with AES in CBC mode and reads
 * an attribution id from another app's content provider. Package lookups fall back to an empty
 * PackageInfo, and encryption and the provider query catch their exceptions, so these return null
 * or empty values instead of throwing.
 */
package com.zentetia.game;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * App, build and device facts, read through the activity given to setGameActivity.
 */
public class GameVersion {
    private static final String TAG = "GameVersion";
    private static final Uri ATTRIBUTION_ID_CONTENT_URI =
            Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
    private static GameVersion gameVersion = null;
    private static Activity gameActivity;

    public static GameVersion getInstance() {
        if (gameVersion == null) {
            gameVersion = new GameVersion();
        }
        return gameVersion;
    }

    public void setGameActivity(Activity activity) {
        gameActivity = activity;
    }

    /**
     * An empty PackageInfo is returned when the lookup fails, so getAppVersion then gives null and
     * getBuildVersion gives "0", the default of the int versionCode.
     */
    private PackageInfo getPackageInfo() {
        try {
            return gameActivity.getPackageManager().getPackageInfo(gameActivity.getPackageName(), 0);
        } catch (Exception e) {
            Log.e(TAG, "getPackageInfo error: " + e);
            return new PackageInfo();
        }
    }

    public String getAppVersion() {
        return getPackageInfo().versionName;
    }

    public String getBuildVersion() {
        return String.valueOf(getPackageInfo().versionCode);
    }

    public String getBuildID() {
        return gameActivity.getPackageName();
    }

    public String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getBuildSDK() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * This install's id, the same that GameActivity logs as its DeviceId event.
     */
    public String getDeviceId() {
        // GameData.getUUID returns the stored UUID Base64-encoded, and decoding it here gives back
        // the plain UUID text.
        return new String(Base64.decode(GameData.getUUID(), Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * Ends in "/", so that a file name can be appended.
     */
    public String getCachePath() {
        return gameActivity.getCacheDir().getAbsolutePath() + "/";
    }

    /**
     * WIFI, 2G, 3G, 4G, 5G, or unknown when there is no connection or its type is not known.
     */
    public String getNetworkClass() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) gameActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, and a network that is not yet connected, both report unknown before
        // the type is looked at.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return "unknown";
        }
        // Wi-Fi is checked by type first, because getSubtype only names a mobile radio technology;
        // other non-mobile types go on to the switch on their subtype.
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Mobile subtypes are grouped by generation. IWLAN is counted as 4G, and any subtype not
        // listed here gives unknown.
        switch (networkInfo.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "unknown";
        }
    }

    /**
     * AES/CBC/PKCS5Padding with the 16-byte key and IV, Base64 out.
     */
    public static String AES128Encrpt(String text, String key, String iv) {
        // The key's UTF-8 length selects the AES key size, so a 16-byte key gives AES-128, and the
        // IV must be exactly 16 bytes. Any other length, or a null argument, throws inside the
        // try, and the method then logs and returns null instead of propagating.
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 output on one line with no line breaks.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "AES128Encrpt error: " + e);
            return null;
        }
    }

    /**
     * The attribution id that the Facebook app's content provider gives, empty when there is none.
     */
    public static String getFacebookAttributionId() {
        String[] projection = {"aid"};
        // try-with-resources closes the cursor on every return path. A null cursor, which query
        // returns when no such provider is installed, skips the close and is treated as empty.
        try (Cursor cursor = gameActivity.getContentResolver().query(ATTRIBUTION_ID_CONTENT_URI, projection, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return "";
            }
            String attributionId = cursor.getString(cursor.getColumnIndex("aid"));
            // A null aid value is turned into an empty string, so callers never get null from a
            // successful query.
            return attributionId == null ? "" : attributionId;
        } catch (Exception e) {
            Log.e(TAG, "getFacebookAttributionId error: " + e);
            return "";
        }
    }
}
