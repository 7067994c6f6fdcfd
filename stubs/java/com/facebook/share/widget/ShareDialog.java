// Stand-in for the Facebook SDK's share dialog: no Facebook app is installed here, so the dialog
// shows its web form, which can only be closed, and closing it cancels.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final int SHARE_REQUEST_CODE = 64207;
    private final Activity activity;

    public enum Mode { AUTOMATIC, NATIVE }

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(SHARE_REQUEST_CODE, callback);
    }

    public boolean canShow(ShareLinkContent content, Mode mode) {
        return mode != Mode.NATIVE;
    }

    public void show(ShareLinkContent content, Mode mode) {
        activity.startActivityForResult(new Intent("com.facebook.SHARE", content.getContentUrl()), SHARE_REQUEST_CODE);
    }
}
