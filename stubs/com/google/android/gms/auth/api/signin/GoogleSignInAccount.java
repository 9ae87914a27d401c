// Stand-in for a Google sign-in account (Google's sign-in service is not rebuilt here). It reads
// its values from the Bundle that the sign-in screen's result carries under
// GoogleSignIn.EXTRA_ACCOUNT: id, idToken, email, displayName, givenName, familyName, photoUrl
// and expirationTimeSecs (seconds since the epoch).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Bundle;

public class GoogleSignInAccount {
    private final Bundle values;

    GoogleSignInAccount(Bundle values) {
        this.values = values;
    }

    public String getId() {
        return values.getString("id");
    }

    public String getIdToken() {
        return values.getString("idToken");
    }

    public String getEmail() {
        return values.getString("email");
    }

    public String getDisplayName() {
        return values.getString("displayName");
    }

    public String getGivenName() {
        return values.getString("givenName");
    }

    public String getFamilyName() {
        return values.getString("familyName");
    }

    public Uri getPhotoUrl() {
        String url = values.getString("photoUrl");
        return url == null ? null : Uri.parse(url);
    }

    public boolean isExpired() {
        return System.currentTimeMillis() / 1000 >= values.getLong("expirationTimeSecs");
    }
}
