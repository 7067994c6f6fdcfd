/*
 * Drives Google One Tap sign-in for the game and reports each outcome to native code through
 * callbackResult, tagged with the caller's login index. setGameActivity must run first, because it
 * creates the sign-in client and request that loginGoogle and logoutGoogle use. loginGoogle stores
 * the index in shared static state and launches the One Tap UI. The hosting activity must then
 * pass its result to onActivityResult, which reads the credential and reports a token, a cancel or
 * a failure under that stored index. loginCallback reports once for the stored index on the GL
 * thread and then clears it.
 */
package com.zentetia.game;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GoogleManage {

    private static GoogleManage googleManage;
    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static GoogleManage getInstance()
    {
        if(googleManage == null) {
            googleManage = new GoogleManage();
        }
        return googleManage;
    }

    private static Activity gameActivity;
    /**
     * Cleared at the start of each onActivityResult call and set only when the dialog reports
     * CANCELED; it selects the -1 outcome.
     */
    private boolean oneTapCanceled = false;

    private static SignInClient oneTapClient;
    private static BeginSignInRequest signInRequest;

    /**
     * Request code given to startIntentSenderForResult; onActivityResult reads a credential only
     * when the returned code matches it.
     */
    private static final int SIGN_LOGIN = 901 ;

    private static String TAG = "FlowersTag GoogleManage" ;

    /**
     * Must run before any login or logout call. Each call replaces the static activity, client and
     * request, so calling it with a new activity rebinds all three. The request offers both saved
     * passwords and Google ID tokens, and with authorized-account filtering off, any Google
     * account on the device can be chosen.
     */
    public void setGameActivity(Activity act) {
        gameActivity = act ;
        oneTapClient = Identity.getSignInClient(act);

        // setFilterByAuthorizedAccounts(false) : 可以使用所有Google账号
        signInRequest = BeginSignInRequest.builder()
                .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                        .setSupported(true)
                        .build())
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                        .setFilterByAuthorizedAccounts(false)
                        .build()).setAutoSelectEnabled(true)
                .build();

        initGoogle();
    }

    /**
     * Index of the login in flight, shared by the async listeners, onActivityResult and
     * loginCallback; a new loginGoogle call overwrites it, and loginCallback resets it to 0.
     */
    private static long googleLoginIndex ;
    /**
     * Starts sign-in asynchronously; the listeners are bound to gameActivity, and the final token
     * only arrives later through onActivityResult.
     */
    public static void loginGoogle(long lIndex) {
        // google登录
        googleLoginIndex = lIndex;
        Log.d(TAG, "getGoogleIntent"+googleLoginIndex );

        oneTapClient.beginSignIn(signInRequest)
                    .addOnSuccessListener(gameActivity, new OnSuccessListener<BeginSignInResult>() {
                        @Override
                        public void onSuccess(BeginSignInResult result) {
                            try {
                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setType("image/png");
                                Bundle bundle = new Bundle();

                                // Shows the One Tap UI; its result comes back to the activity
                                // under request code SIGN_LOGIN and must be forwarded to
                                // onActivityResult.
                                ActivityCompat.startIntentSenderForResult(gameActivity, result.getPendingIntent().getIntentSender(), SIGN_LOGIN, intent, 0, 0, 0, bundle);
                                Log.e(TAG, "addOnSuccessListener: " + result.getPendingIntent().getIntentSender());
                                Log.e(TAG, "addOnSuccessListener: " + result );

                                // State 105 means only that the UI was shown; the token follows
                                // later with state 1 from onActivityResult.
                                callbackResult(googleLoginIndex, 105, "onSuccess");
                            } catch (IntentSender.SendIntentException e) {
                                callbackResult(googleLoginIndex, 0, e.getLocalizedMessage());
                                Log.e(TAG, "Couldn't start One Tap UI: " + e.getLocalizedMessage());
                            }
                            Log.e(TAG, "addOnSuccessListener: " + result.getPendingIntent().getIntentSender());
                        }
                    })
                    .addOnFailureListener(gameActivity, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.d(TAG, "addOnFailureListener_" + e.getLocalizedMessage());
                            // State 0 with the library's message reports that One Tap could not
                            // begin.
                            callbackResult(googleLoginIndex, 0, e.getLocalizedMessage());
                        }


                    });

    }


    /**
     * Maps the One Tap result to a final state: 1 with the ID token, -1 when the user closed the
     * dialog, and 0 otherwise. Any other request code also ends in state 0 with "no idToken",
     * since the token stays null and the cancel flag was just cleared.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "onActivityResult: ");
        Log.d(TAG, "onActivityResult" + requestCode);
        String idToken = null;
        oneTapCanceled = false;
        switch (requestCode) {
            case SIGN_LOGIN:
                try {
                    // Throws ApiException when the intent holds no credential, which routes
                    // control to the status-code switch below.
                    SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(data);
                    idToken = credential.getGoogleIdToken();
                    String username = credential.getId();
                    String password = credential.getPassword();

                    Log.d(TAG, "Got onActivityResult.");

                    // If a saved password is picked instead of a Google account, idToken stays
                    // null and the method reports state 0 even though a credential was read.
                    if (idToken != null) {
                        Log.d(TAG, "username：" + username);
                    } else if (password != null) {
                        Log.d(TAG, "Got password.");
                    }
                    Log.d(TAG, "Got idToken.");

                } catch (ApiException e) {
                    Log.d(TAG, "ApiException:" + e.getMessage());
                    switch (e.getStatusCode()) {
                        case CommonStatusCodes.CANCELED:
                            Log.d(TAG, "One-tap dialog was closed.");
                            // 取消google登陆
                            oneTapCanceled = true;
                            break;
                        case CommonStatusCodes.NETWORK_ERROR:
                            Log.d(TAG, "One-tap encountered a network error.");
                            break;
                        default:
                            Log.d(TAG, "Couldn't get credential from result."
                                    + e.getLocalizedMessage());
                            break;
                    }
                }
                break;
        }
        if(idToken != null){
            callbackResult(googleLoginIndex, 1, idToken);
        }
        else if (oneTapCanceled){
            Log.d(TAG, "Couldn't get showOneTapUI from result.");
            callbackResult(googleLoginIndex, -1, "no idToken");
        }
        else{
            Log.d(TAG, "Couldn't get showOneTapUI from result001.");
            callbackResult(googleLoginIndex, 0, "no idToken");
        }
    }

    /**
     * Signs out through the client made in setGameActivity; the index argument is not passed to
     * any callback.
     */
    public static void logoutGoogle(long lIndex) {
        Log.d(TAG, "logoutGoogle: ");
        oneTapClient.signOut();
    }

    /**
     * Runs wherever it is called from; only loginCallback moves the call onto the GL thread.
     */
    public static native void callbackResult(long lIndex, int state, String msg);

    private static void initGoogle() {
    }

    /**
     * Does nothing unless a positive index is stored. It copies the index and clears it before
     * queuing, so repeated calls for one login report only once. The native callback then runs on
     * the GL render thread through queueEvent.
     */
    public static void loginCallback(final int code, final String msg) {
        if(googleLoginIndex <= 0) return;
        Log.d(TAG, "loginCallback: code "+code+" msg: "+msg);
        final long idx = googleLoginIndex;
        googleLoginIndex = 0;
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                callbackResult(idx, code, msg);
            }
        });
    }
}
