// Stand-in for Google's consent SDK (UMP): the consent info update always succeeds, and consent is
// required until the consent form has been shown and dismissed; that answer is kept in the app's
// data.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    public interface ConsentStatus {
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private final SharedPreferences answers;

    ConsentInformation(Context context) {
        answers = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        // Calls back at once on the caller's thread and never calls onFailure, where the SDK
        // answers later.
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        // Starts at REQUIRED, where the SDK reports UNKNOWN until an update completes.
        return answers.getInt("status", ConsentStatus.REQUIRED);
    }

    void obtained() {
        answers.edit().putInt("status", ConsentStatus.OBTAINED).apply();
    }
}
