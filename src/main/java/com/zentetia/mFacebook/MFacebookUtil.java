/*
 * Bridges a Cocos2d-x game to the Facebook Android SDK: login and logout, Graph API queries for
 * the user and friends, link and photo sharing, and app event logging. Native code calls in with a
 * request index. Each asynchronous result is queued onto the Cocos2d-x GL thread and handed back
 * through the native callbackResult with that index, a code (1 success, 0 error, -1 cancel) and a
 * string. setGameActivity must be called before any method that uses the activity. The activity's
 * onActivityResult must be forwarded here so the shared CallbackManager can deliver login and
 * share dialog results.
 */
package com.zentetia.mFacebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MFacebookUtil {
    /**
     * Lazily created singleton; getInstance creates it together with its CallbackManager, so the
     * manager is never null once the instance exists.
     */
    private static MFacebookUtil mFacebookUtil;
    private static String TAG = "FlowersTag MFacebookUtil";
    /**
     * Shared by the login callback and the share dialog callback; it only receives results when
     * onActivityResult below is called.
     */
    private CallbackManager callbackManager;
    private List<String> permissions;
    /**
     * Static although it is set through an instance method, so the static Graph and logging
     * methods can reach it; null until setGameActivity runs.
     */
    private static Activity gameActivity;

    public static MFacebookUtil getInstance(){
        if(mFacebookUtil == null){
            mFacebookUtil = new MFacebookUtil();
            mFacebookUtil.callbackManager = CallbackManager.Factory.create();
        }
        return mFacebookUtil;
    }

    /**
     * Rejects null so the later dereferences in the share and logging paths fail here instead.
     */
    public void setGameActivity(Activity gameActivity)
    {
        if (gameActivity == null)
            throw new NullPointerException("main activity is null");
        this.gameActivity = gameActivity;
    }

    /**
     * Holds only the latest login request; a second login before the first completes makes every
     * outcome report the newer index.
     */
    static private long loginIndex;
    /**
     * Registers the outcome callback on the SDK's LoginManager and then starts the read-permission
     * login. With no activity set, no login starts and no callback ever fires, yet the method
     * still returns true.
     */
    public boolean loginFacebook(long index){
        loginIndex = index;
        Log.d(TAG, "loginFacebook");
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "loginFacebook onSuccess");

                // SDK callbacks run on the Android UI thread, so the result is posted to the GL
                // thread where the native side handles it. On success the current token string is
                // returned.
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        callbackResult(loginIndex, 1, getFacebookToken());
                    }
                });
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "loginFacebook onCancel");
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        callbackResult(loginIndex, -1, "Login Cancel");
                    }
                });
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d(TAG, "loginFacebook onError:"+exception.getMessage());
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        callbackResult(loginIndex, 0, "Login Error");
                    }
                });
            }
        });

        // Permissions are public_profile and user_friends; the friend list request in getFriends
        // depends on the latter.
        if (gameActivity != null) {
            permissions = Arrays.asList("public_profile", "user_friends");
            LoginManager.getInstance().logInWithReadPermissions(gameActivity, permissions);
        }
        return true;
    }

    /**
     * Logs out only when a current, unexpired token exists; otherwise nothing happens.
     */
    public void logout(){
        Log.d(TAG, "logout:"+" LoginManager");
        if(isFacebookConnected()){
            Log.d(TAG, "logout"+" isFacebookConnected");
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * An expired token counts as disconnected, so getFacebookToken returns null for it.
     */
    public static boolean isFacebookConnected()
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    public static String getFacebookToken(){
        String token = null;
        if(isFacebookConnected()){
            token = AccessToken.getCurrentAccessToken().getToken();
        }
        return token;
    }

    /**
     * The CallbackManager is fed first for every request code, so login and ShareDialog results
     * still arrive when the code matches none of the branches below.
     */
    public void onActivityResult(int requestCode, final int resultCode, final Intent data)
    {
        Log.d(TAG, "onActivityResult: start");
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // For 30002 a non-null result intent is relaunched: if its text contains "facebook" in any
        // case it goes out with 30003, otherwise with 30004. A SecurityException from the launch
        // is only printed.
        if (requestCode==30002){
            if (data == null){
                return;
            }

            String info = data.toString();
            try {
                if (info.toLowerCase().contains("facebook")){
                    gameActivity.startActivityForResult(data, 30003);
                }else{
                    gameActivity.startActivityForResult(data, 30004);
                }

            }catch(SecurityException e){
                System.err.println("Launch failed! , "+ e.getMessage());
            }
        }else if(requestCode ==30003){
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    if(shareSheetIndex >0) {
                        callbackResult(shareSheetIndex, 1, "invite success");
                    }
                }
            });
        }else if(requestCode ==30005){
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    if(sharePhotoIndex >0) {
                        callbackResult(sharePhotoIndex, 1, "share success");
                    }
                }
            });
        }



    }

    /**
     * Latest pending user info request; it is overwritten by each call.
     */
    static private long userInfoIndex;
    public static void fetchUserInfo(long index){
        userInfoIndex = index;
        // Uses the current token even when it is null or expired; any failure then arrives as a
        // response error and reports code 0.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback(){
                    @Override
                    public void onCompleted(final JSONObject object, final GraphResponse response) {

                        try {
                            if (response.getError() != null) {
                                Log.d(TAG, "onCompleted: "+response.getError().getErrorMessage());
                                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        callbackResult(userInfoIndex, 0, response.getError().getErrorMessage());
                                    }
                                });
                            } else if (response.getConnection().getResponseCode() == 200) {
                                Log.d(TAG, "onCompleted: loinSuccess: " + object.toString());
                                final MFacebookUser user = new MFacebookUser(object);
                                Log.d(TAG, "onCompleted: user:" + user.toJsonString());
                                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        callbackResult(userInfoIndex, 1, user.toJsonString());
                                    }
                                });
                            }
                        }catch (Exception e){
                            Log.d(TAG, "onCompleted: "+"Exception:"+e.getMessage());
                            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    callbackResult(userInfoIndex, 0, e.getMessage());
                                }
                            });
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Asks for a 100x100 profile picture alongside the basic profile and email fields.
        parameters.putString("fields", "id,name,email,first_name,last_name,picture.height(100).width(100)");
        request.setParameters(parameters);

        request.executeAsync();
    }

    static private long friendsIndex;
    /**
     * Returns a status string at once. The friend data arrives later through callbackResult.
     */
    public static String getFriends(final long index) {
        if (!isFacebookConnected()) {
            return "GetFriends No Facebook Connected";
        }

        friendsIndex = index;
        GraphRequest request = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                (jsonArray, response) -> {
                    // The lambda's array argument is not used; the list is read from the raw
                    // response's "data" field. A missing body or field gives code 0 with "{}".
                    JSONObject joRes = response.getJSONObject();
                    JSONArray finalJA = null;
                    if (joRes != null) {
                        finalJA = joRes.optJSONArray("data");
                    }
                    if (null != finalJA) {
                        final JSONArray data = finalJA;
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                // On success the result is the JSON array text of friend objects,
                                // each with id, name and picture.
                                callbackResult(friendsIndex, 1, data.toString());
                            }
                        });
                    } else {
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                callbackResult(friendsIndex, 0, "{}");
                            }
                        });
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture.height(100).width(100)");
        request.setParameters(parameters);
        request.executeAsync();
        return "GetFriends Request Send";
    }

    public void sendFacebookNotification(String ids, String title, String msg) {
        Log.d(TAG, "sendFacebookNotification");
        if(ids == null){
            return;
        }

        // Ids are comma-separated; "a,b" yields two recipients.
        String[] rids = ids.split (",");

        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle(title)
                .setMessage(msg)
                .setRecipients(Arrays.asList(rids))
                .build();
    }


    private static long sharePhotoIndex;
    /**
     * Copies the file named by key from internal storage into the external cache and offers it
     * through the system chooser as a PNG. If the copy fails, no chooser opens and no callback is
     * sent.
     */
    public void sendFacebookSharePhoto(String key, long index) {
        Log.d(TAG, "sendFacebookSharePhoto");
        sharePhotoIndex = index;
        String srcPath = gameActivity.getFilesDir()+"/"+key;
        String dstPath = gameActivity.getExternalCacheDir()+"/"+key;

        Log.d("Environment", "uri:"+dstPath);

        Uri uri = null;
        int k = copy(srcPath,dstPath);
        if(k==0) {
            Log.d("share", "成功");
            uri = Uri.fromFile(new File(dstPath));
            Log.d("share", "uri:" + uri);
        }else {
            Log.d("share", "失败");
        }

        if(uri != null){
            // API 24 and above get a content URI. The authority, package name plus
            // ".fileprovider", must match the provider declared for the app.
            if (Build.VERSION.SDK_INT > 23) {
                Log.d(TAG, "sendFacebookSharePhoto: "+"true");
                File file = new File(dstPath);

                Log.d(TAG, "sendFacebookSharePhoto: file 1 "+gameActivity.getPackageName());

                uri = FileProvider.getUriForFile(gameActivity, gameActivity.getPackageName()+".fileprovider", file);
            } else {
                Log.d(TAG, "sendFacebookSharePhoto: "+"false");
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the receiving app read the content URI without holding storage permission.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("image/png");
            gameActivity.startActivityForResult(Intent.createChooser(shareIntent,  "Share to"), 30005);
        }
    }

    private static long friendIDsIndex;
    /**
     * Sends a Graph request with an "ids" parameter so the response is an object keyed by each
     * requested id. The values are joined into a JSON array string.
     */
    public static void getFBFriendInfoByIds(String ids,long index){
        friendIDsIndex = index;
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                (object, response) -> {
                    // The lambda's object argument is not used; the raw response object is walked
                    // instead.
                    JSONObject joRes = response.getJSONObject();
                    if (null != joRes) {
                        //得到最终的对象
                        String result ="[";
                        Iterator<String> sIterator = joRes.keys();
                        while(sIterator.hasNext()){
                            String key = sIterator.next();
                            try {
                                String value = joRes.getString(key);

                                // result still refers to the "[" literal only before the first
                                // append, so only the first value goes in without a leading comma.
                                // For keys a and b this gives "[{...a},{...b}]".
                                if(result == "["){
                                    result += value;
                                }else {
                                    result += "," + value;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        result +="]";
                        final String friends = result;
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                callbackResult(friendIDsIndex, 1, friends);
                            }
                        });
                    }else {
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                callbackResult(friendIDsIndex, 0, "{}");
                            }
                        });
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "name,picture.height(100).width(100)");
        parameters.putString("ids", ids);
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Returns 0 after a full copy and -1 when the source is missing or any I/O error occurs. The
     * destination is created or overwritten.
     */
    public int copy(String srcPath, String dstPath){ //文件的备份

        int byteread = 0;
        File oldfile = new File(srcPath);
        if (!oldfile.exists()){
            Log.d("share", "不存在");
            return -1;
        }
        try(InputStream inStream = new FileInputStream(srcPath);
            OutputStream fs = new FileOutputStream(dstPath)){
            byte[]buffer = new byte[2048];
            // Copies in 2048-byte chunks and writes only the bytes read. A 5000-byte file goes as
            // 2048, 2048 and 904, then read returns -1 and the loop ends.
            while((byteread = inStream.read(buffer)) > 0){
                fs.write(buffer,0,byteread);
            }

            return 0;
        } catch (Exception e){
            Log.d("share", e.getMessage().toString());
            return -1;
        }
    }

    /**
     * Maps game event keys to App Events. Keys other than the four handled here are logged under
     * the key itself, with the value in a "value" parameter.
     */
    public static void logEvent(String key, String value) {
        AppEventsLogger logger = AppEventsLogger.newLogger(gameActivity);
        if (key.equals("purchaseEvent")) {

            try {

                // value must be a JSON object. Unknown keys are ignored and missing ones keep the
                // defaults below. For {"NumItems":2,"Currency":"USD","purchaseAmount":4.99} the
                // purchase is 2 items of content type "1" and id "1" for 4.99 USD.
                JSONObject jsonObject = new JSONObject(value);

                int numItems =1;
                String contentType ="1";
                String contentID = "1";
                String currencyCode ="TTT";
                double amount=0;

                Iterator<String> it = jsonObject.keys();

                while (it.hasNext()) {
                    String key1 = it.next();
                    if (key1.equals("NumItems")) {
                        numItems = jsonObject.getInt(key1);
                    } else if (key1.equals("ContentType")) {
                        contentType = jsonObject.getString(key1);
                    } else if (key1.equals("ContentID")) {
                        contentID = jsonObject.getString(key1);
                    } else if (key1.equals("Currency")) {
                        currencyCode = jsonObject.getString(key1);
                    } else if (key1.equals("purchaseAmount")) {
                        amount = jsonObject.getDouble(key1);
                    }
                }


                logEVENT_NAME_PURCHASEDEvent(numItems,contentType,contentID,currencyCode,amount);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if(key.equals("level")){
            Bundle parameters = new Bundle();
            parameters.putString("fb_level", value);
            logger.logEvent("fb_mobile_level_achieved", parameters);
            Log.d(TAG, "facebook level...");
        }else if(key.equals("registration")){
            Bundle parameters = new Bundle();
            parameters.putString("fb_registration_method", value);
            logger.logEvent("fb_mobile_complete_registration", parameters);
            Log.d(TAG, "facebook registration...");
        }else if(key.equals("Invite")){
            Bundle parameters = new Bundle();

            parameters.putString("Number Invite", value);
            logger.logEvent("Invite", parameters);
            Log.d(TAG, "facebook invite...");
        }  else{
            Bundle parameters = new Bundle();
            parameters.putString("value", value);
            logger.logEvent(key, parameters);

        }
    }

    //facebook的purchase
    public static void logEVENT_NAME_PURCHASEDEvent(
            int numItems,
            String contentType,
            String contentID,
            String currencyCode,
            double amount
            ) {
        // Nothing is logged unless the code has exactly three characters. Currency.getInstance
        // throws for codes it does not know, and that exception is caught, so the purchase is
        // dropped.
        AppEventsLogger logger = AppEventsLogger.newLogger(gameActivity);
        Bundle parameters = new Bundle();
        parameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, numItems);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentID);
        if (currencyCode != null && currencyCode.length() == 3) {
            try {
                // This currency code must be an ISO-4217 currency code.
                Currency currency = Currency.getInstance(currencyCode);
                // This call logs a PURCHASE event.
                logger.logPurchase(BigDecimal.valueOf(amount), currency, parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The share sheet index is also read by the 30003 branch of onActivityResult, so one request
     * can be reported from both places.
     */
    private static long shareSheetIndex;
    private static String shareLinkUrl = "";
    private static String sharePictureUrl = "";
    private static String shareContentTitle = "";
    private static String shareContentDescription = "";
    /**
     * Stores the request in static fields and defers the dialog to the UI thread, because
     * ShareDialog creates Android views. Only linkUrl goes into the content that is built.
     */
    public void shareSheetFB(String linkUrl, String pictureUrl, String title, String des, long index, final int isReturn) {
        shareSheetIndex = index;
        shareLinkUrl = linkUrl;
        sharePictureUrl = pictureUrl;
        shareContentTitle = title;
        shareContentDescription = des;
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run(){
                shareResultFB(isReturn);
            }
        });
    }

    /**
     * Returns without any callback when no token exists; unlike isFacebookConnected, it does not
     * check whether the token has expired.
     */
    private void shareResultFB(final int isReturn) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken == null)
            return;

        FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                Log.d(TAG, "shareSheetFB Canceled");
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        callbackResult(shareSheetIndex, -1, "User canceled");
                    }
                });
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, String.format("shareSheetFB Error: %s", error.toString()));
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        callbackResult(shareSheetIndex, 0, "shareSheetFB Error");
                    }
                });
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d(TAG, "shareSheetFB Success!");
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        callbackResult(shareSheetIndex, 1, "shareSheetFB success");
                    }
                });
            }
        };

        // An empty or null link parses to an empty or failing URI, and the SDK then reports that
        // through onError or an exception.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(shareLinkUrl))
                .build();

        ShareDialog shareDialog = new ShareDialog(gameActivity);
        shareDialog.registerCallback( callbackManager, shareCallback );
        // Uses the installed Facebook app when it can show the content; otherwise AUTOMATIC lets
        // the SDK pick another mode, such as a web dialog.
        if( shareDialog.canShow( content, ShareDialog.Mode.NATIVE ) ) {
            shareDialog.show( content, ShareDialog.Mode.NATIVE );
        } else {
            shareDialog.show( content, ShareDialog.Mode.AUTOMATIC );
        }
    }

    private static long inviteFBIndex;
    public void inviteFB(String appLinkUrl, String previewImageUrl, long index) {
        inviteFBIndex = index;

    }

    /**
     * index is the one the native side passed with the request, echoed back unchanged.
     */
    public static native void callbackResult(long index, int code, String result);
}
