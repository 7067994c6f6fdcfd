// Stand-in for One Tap sign-in with no Google account: beginSignIn gives a sign-in screen that can
// only be closed, and a credential is read only from the extras "id", "googleIdToken" and
// "password" that a test's own result intent carries.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

public class SignInClient {
    private final Context context;

    SignInClient(Context context) {
        this.context = context;
    }

    /**
     * Completes at once and never fails, where Play services can fail the request with an
     * ApiException when no saved account is available.
     */
    public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) {
        Intent signInScreen = new Intent("com.google.android.gms.auth.api.identity.SIGN_IN")
                .setPackage(context.getPackageName());
        return Task.forResult(new BeginSignInResult(
                PendingIntent.getActivity(context, 0, signInScreen, PendingIntent.FLAG_IMMUTABLE)));
    }

    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
        if (data == null || !data.hasExtra("id")) {
            throw new ApiException(CommonStatusCodes.CANCELED);
        }
        return new SignInCredential(data.getStringExtra("id"), data.getStringExtra("googleIdToken"),
                data.getStringExtra("password"));
    }

    public Task<Void> signOut() {
        return Task.forResult(null);
    }
}
