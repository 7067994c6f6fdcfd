// Stand-in for Google's consent SDK (UMP) form: it shows and is dismissed without error, and the
// consent it asked for is then obtained.
package com.google.android.ump;

import android.app.Activity;
import android.util.Log;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        Log.i("UserMessagingPlatform", "consent form shown and dismissed");
        UserMessagingPlatform.getConsentInformation(activity).obtained();
        listener.onConsentFormDismissed(null);
    }
}
