// Stand-in for Google sign-in's entry point (Google's sign-in service and the Play services app
// are not here). The sign-in screen's result carries the account as a Bundle under
// EXTRA_ACCOUNT; the last account read from a result is kept until sign-out.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";

    static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Bundle values = data == null ? null : data.getBundleExtra(EXTRA_ACCOUNT);
        if (values == null)
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR, "no account in the sign-in result")));
        lastAccount = new GoogleSignInAccount(values);
        return Tasks.forResult(lastAccount);
    }
}
