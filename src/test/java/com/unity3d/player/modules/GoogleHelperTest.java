/*
 * Checks GoogleHelper's sign-in, silent sign-in and sign-out against the sign-in stubs. The stubs
 * keep the last account in a static field and read accounts from a Bundle in the result intent.
 * One callback records each outcome as a string, so each test compares the whole sequence of
 * reports.
 */
package com.unity3d.player.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.unity3d.player.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleHelperTest extends AppTest {
    /**
     * An expiry one hour ahead, in epoch seconds, the unit the account stub compares against; it
     * is computed once when the class loads.
     */
    private static final long HOUR_LATER = System.currentTimeMillis() / 1000 + 3600;
    private final List<String> calls = new ArrayList<>();
    private final GoogleHelper.CallBack callBack = new GoogleHelper.CallBack() {
        @Override
        public void onSuccess(String token) {
            calls.add("success " + token);
        }

        @Override
        public void onFailed(String message) {
            calls.add("failed " + message);
        }

        @Override
        public void onFailed(int code, String message) {
            calls.add("failed " + code + " " + message);
        }
    };
    private GoogleHelper helper;

    @Before
    public void createHelper() {
        helper = new GoogleHelper("server-client-id");
        // The last account outlives a test, as it outlives an app start.
        helper.signOut(callBack);
        // Idling lets the sign-out's report arrive, and clearing the record drops it before the
        // test starts.
        idle();
        calls.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Answers the sign-in request as Google's sign-in screen would.
    private void signIn(int resultCode, Intent data) {
        helper.signIn(callBack);
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // GoogleHelper must start the sign-in screen with this request code.
        assertEquals(114514, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        idle();
    }

    /**
     * Builds the result the sign-in screen would give: a Bundle under EXTRA_ACCOUNT with the keys
     * the account stub reads.
     */
    private static Intent account(String idToken, long expirationTimeSecs) {
        Bundle values = new Bundle();
        values.putString("idToken", idToken);
        values.putString("email", "cook@example.com");
        values.putLong("expirationTimeSecs", expirationTimeSecs);
        return new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, values);
    }

    @Test
    public void signInGivesAccountToken() {
        signIn(Activity.RESULT_OK, account("token-1", HOUR_LATER));
        assertEquals(List.of("success token-1"), calls);
        assertEquals("token-1", GoogleHelper.getLastToken());
    }

    @Test
    public void signInReportsFailures() {
        // RESULT_OK without an account makes the stub fail with status 8 and a message, which
        // reaches onFailed(String) as "8: message".
        signIn(Activity.RESULT_OK, new Intent());
        Bundle extras = new Bundle();
        extras.putInt("status", 12501);
        extras.putString("reason", "closed");
        // A canceled result with status and reason extras reaches onFailed(0, "reason,status").
        // Without extras, or without an intent, the text is "unknown".
        signIn(Activity.RESULT_CANCELED, new Intent().putExtras(extras));
        signIn(Activity.RESULT_CANCELED, new Intent());
        // Backing out of the sign-in screen gives no intent at all.
        signIn(Activity.RESULT_CANCELED, null);
        assertEquals(List.of("failed 8: no account in the sign-in result",
                "failed 0 closed,12501",
                "failed 0 unknown",
                "failed 0 unknown"), calls);
    }

    @Test
    public void silentSignInReusesLastAccount() {
        // Before any sign-in, silent sign-in fails with status 4. After one, it returns the same
        // account without a screen.
        helper.silentSignIn(callBack);
        idle();
        signIn(Activity.RESULT_OK, account("token-2", HOUR_LATER));
        helper.silentSignIn(callBack);
        idle();
        assertEquals(List.of("failed 4: sign-in required", "success token-2", "success token-2"), calls);
    }

    @Test
    public void signOutForgetsAccount() {
        signIn(Activity.RESULT_OK, account("token-3", HOUR_LATER));
        helper.signOut(callBack);
        idle();
        assertEquals(List.of("success token-3", "success null"), calls);
        assertNull(GoogleHelper.getLastAccount());
        assertNull(GoogleHelper.getLastToken());
    }

    @Test
    public void lastTokenIsNullOnceExpired() {
        // An account whose expiry passed a second ago is still stored, but getLastToken gives
        // null.
        signIn(Activity.RESULT_OK, account("token-4", System.currentTimeMillis() / 1000 - 1));
        assertNull(GoogleHelper.getLastToken());
    }
}
