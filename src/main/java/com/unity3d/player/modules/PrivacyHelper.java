/*
 * Shows a privacy dialog holding a WebView. It stores a dialog-building consumer in the shared
 * static field, then starts PrivacyActivity, whose onStart passes itself to that consumer and
 * clears it. The local variant renders an HTML string; the remote one loads a URL. The positive
 * button finishes the host activity and reports true. The negative button reports false and leaves
 * the activity open.
 */
package com.unity3d.player.modules;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.function.Consumer;

public class PrivacyHelper
{
    /**
     * Shared with PrivacyActivity. A second dialog call before the activity starts replaces the
     * first consumer, so only the latest dialog appears.
     */
    protected static Consumer<PrivacyActivity> consumer;

    public static void dialogLocal(String title, String html, String positiveText, String negativeText, Callback callback)
    {
        consumer = activity -> {
            WebView webView = new WebView(activity);
            // With a null base URL, the HTML string is rendered as it is given.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            dialogView(activity, title, webView, positiveText, negativeText, callback);
        };
        launchActivity(UnityPlayer.currentActivity, new Intent(UnityPlayer.currentActivity, PrivacyActivity.class));
    }

    public static void dialogRemote(String title, String url, String positiveText, String negativeText, Callback callback)
    {
        consumer = activity -> {
            WebView webView = new WebView(activity);
            webView.loadUrl(url);
            // Setting a WebViewClient keeps link clicks loading inside this WebView instead of
            // handing them to an outside browser.
            webView.setWebViewClient(new WebViewClient());
            dialogView(activity, title, webView, positiveText, negativeText, callback);
        };
        launchActivity(UnityPlayer.currentActivity, new Intent(UnityPlayer.currentActivity, PrivacyActivity.class));
    }

    private static void dialogView(Activity activity, String title, View view, String positiveText, String negativeText, Callback callback)
    {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(positiveText, (d, w) -> {
                    activity.finish();
                    callback.invoke(true);
                })
                .setNegativeButton(negativeText, (d, w) -> {
                    // Unlike the positive button, this leaves the host activity running.
                    callback.invoke(false);
                })
                .show();
    }

    public interface Callback
    {
        void invoke(boolean result);
    }

    /**
     * A null intent makes this a no-op, so no activity starts and the stored consumer is left
     * waiting.
     */
    public static void launchActivity(Activity instance, Intent intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if(intent == null)
            return;
        instance.startActivity(intent);
    }
}
