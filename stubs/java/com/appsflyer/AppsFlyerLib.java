// Stand-in for AppsFlyer attribution (not rebuilt here): init is reported to the Android log, and no
// conversion data comes.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private boolean waitForCustomerUserId = false;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i("AppsFlyerLib", "init " + devKey + " for " + context.getPackageName()
                + (waitForCustomerUserId ? ", waiting for the customer user id" : ""));
        return this;
    }
}
