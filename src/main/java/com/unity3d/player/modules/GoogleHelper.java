/*
 * Wraps Google Sign-In for the app's main activity and reports every outcome through the CallBack
 * interface. The constructor builds one client that asks for an ID token for the given server
 * client id and for the email. signIn starts the interactive sign-in screen through MainActivity's
 * three-argument startActivityForResult, whose BiConsumer later receives the result code and
 * intent. silentSignIn and signOut run on the client's Tasks instead. The static helpers read the
 * cached account from MainActivity.getInstance() without using the client.
 */
package com.unity3d.player.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.Logger;
import com.unity3d.player.MainActivity;

import java.util.function.BiConsumer;
import java.util.stream.Collectors;

public class GoogleHelper
{
    /**
     * Request code sent with the sign-in intent; the result comes back through the BiConsumer
     * given with it, not by matching this value here.
     */
    private static final int REQUEST_CODE = 114514;
    /**
     * Created once in the constructor and shared by signIn, signOut and silentSignIn, so all three
     * use the same requested options.
     */
    private final GoogleSignInClient signInClient;

    public GoogleHelper(String serverClientId)
    {
        Logger.info("Google-Init");
        // Without requestIdToken, the accounts this client returns would carry no ID token, and
        // the onSuccess calls below would get null.
        signInClient = GoogleSignIn.getClient(MainActivity.getInstance(), new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestEmail()
                .build());
    }

    public static GoogleSignInAccount getLastAccount()
    {
        return GoogleSignIn.getLastSignedInAccount(MainActivity.getInstance());
    }

    /**
     * Gives null when there is no cached account or it has expired, and never refreshes it; a
     * fresh token comes only from signIn or silentSignIn.
     */
    public static String getLastToken()
    {
        GoogleSignInAccount account = getLastAccount();
        if (account == null || account.isExpired())
            return null;
        Logger.info("Google-LastToken: " + account.getEmail());
        return account.getIdToken();
    }

    private static void printlnAccount(GoogleSignInAccount account)
    {
        if (account == null)
            return;
        Logger.info("Google-Account: " + account.getDisplayName());
        Logger.info("\tEmail: " + account.getEmail());
        Logger.info("\tFamilyName: " + account.getFamilyName());
        Logger.info("\tGivenName: " + account.getGivenName());
        Logger.info("\tId: " + account.getId());
        Logger.info("\tPhotoUrl: " + account.getPhotoUrl());
    }

    /**
     * A null intent makes this return without starting anything, so the consumer never runs and
     * the caller gets no callback at all.
     */
    public static void launchMainActivityForResult(MainActivity activity, Intent intent, int requestCode, BiConsumer consumer)
    {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Lcom/unity3d/player/MainActivity;->startActivityForResult(Landroid/content/Intent;ILjava/util/function/BiConsumer;)V");
        if (intent == null)
            return;
        activity.startActivityForResult(intent, requestCode, consumer);
    }

    /**
     * The lambda below runs once the sign-in screen returns. It decodes the account from the
     * result intent, or reports the raw result code.
     */
    public void signIn(CallBack back)
    {
        Logger.info("Google-SignIn");
        launchMainActivityForResult(
                MainActivity.getInstance(),
                signInClient.getSignInIntent(),
                REQUEST_CODE,
                (BiConsumer<Integer, Intent>) (resultCode, data) -> {
                    if (resultCode == Activity.RESULT_OK)
                    {
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                        try
                        {
                            // getResult rethrows the task's ApiException, so a sign-in error that
                            // still came back with RESULT_OK reaches the catch and the
                            // one-argument onFailed.
                            GoogleSignInAccount account = task.getResult(ApiException.class);
                            Logger.info("Google-SignInSuccess: " + account.getEmail());
                            back.onSuccess(account.getIdToken());
                        }
                        catch (ApiException e)
                        {
                            Logger.warn("Google-SignInFailed: ", e);
                            back.onFailed(e.getMessage());
                        }
                    }
                    else
                    {
                        // Joins only the extra values, not their keys, in keySet order; for extras
                        // {a=1, b=x} this gives "1,x". Gives "unknown" when there is no intent
                        // (the user backed out) or it has no extras bundle.
                        Bundle extras = data != null ? data.getExtras() : null;
                        String extrasStr = extras != null
                                ? extras.keySet().stream().map(key -> extras.get(key).toString()).collect(Collectors.joining(","))
                                : "unknown";
                        Logger.warn("Google-SignInFailed: " + resultCode + "\t" + extrasStr);
                        // Passes the raw result code; a user backing out, for example, arrives as
                        // RESULT_CANCELED, which is 0.
                        back.onFailed(resultCode, extrasStr);
                    }
                }
        );
    }

    public void signOut(CallBack back)
    {
        Logger.info("Google-SignOut");
        // The listener runs once, when the sign-out task completes; success passes null because
        // sign-out yields no token.
        signInClient.signOut().addOnCompleteListener(task -> {
            if (task.isSuccessful())
            {
                Logger.info("Google-SignOutSuccess");
                back.onSuccess(null);
            }
            else
            {
                Logger.warn("Google-SignOutFailed");
                // Reports null as the message when the failed task holds no exception.
                back.onFailed(task.getException() != null ? task.getException().getMessage() : null);
            }
        });
    }

    public void silentSignIn(CallBack back)
    {
        Logger.info("Google-SilentSignIn");
        // Uses the cached sign-in without showing any screen. A Task ends in exactly one of
        // success, failure or cancellation, so exactly one of these three listeners calls back.
        signInClient.silentSignIn()
                .addOnSuccessListener(account -> {
                    Logger.info("Google-SilentSignInSuccess: " + account.getEmail());
                    back.onSuccess(account.getIdToken());
                })
                .addOnFailureListener(e -> back.onFailed(e.getMessage()))
                .addOnCanceledListener(() -> back.onFailed("cancel"));
    }

    /**
     * Two failure forms: the message-only one for task errors and exceptions, and the code form
     * for non-OK activity results from signIn.
     */
    public interface CallBack
    {
        void onSuccess(String token);

        void onFailed(String message);

        void onFailed(int code, String message);
    }
}
