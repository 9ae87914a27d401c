/*
 * Checks PrivacyHelper's consent dialog, shown by a PrivacyActivity that the helper starts. Local
 * HTML or a remote page loads into a WebView inside a non-cancelable dialog. The negative button
 * reports false and keeps the activity open; the positive one reports true and finishes it.
 */
package com.unity3d.player.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;

import com.unity3d.player.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class PrivacyHelperTest extends AppTest {
    private final List<Boolean> results = new ArrayList<>();

    // Launches PrivacyActivity with the intent that PrivacyHelper started, as Android would.
    private ActivityController<PrivacyActivity> launchPrivacyActivity() {
        // Robolectric does not launch started activities, so the test builds one from the recorded
        // intent and runs it through create, start and resume.
        return Robolectric.buildActivity(PrivacyActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the work that the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogLocalShowsHtmlOnceAndNegativeKeepsActivity() {
        PrivacyHelper.dialogLocal("Privacy", "<p>terms</p>", "Agree", "Refuse", results::add);
        ActivityController<PrivacyActivity> privacy = launchPrivacyActivity();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Privacy", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        WebView webView = (WebView) shadowOf(dialog).getView();
        // Local HTML is loaded through loadDataWithBaseURL, not loadUrl.
        assertEquals("<p>terms</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);

        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of(false), results);
        assertFalse(privacy.get().isFinishing());
        // Stopping and restarting shows no new dialog, so the same dialog stays the latest.
        privacy.stop().restart().start();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void dialogRemoteLoadsUrlAndPositiveFinishes() {
        PrivacyHelper.dialogRemote("Privacy", "https://example.com/privacy", "Agree", "Refuse", results::add);
        ActivityController<PrivacyActivity> privacy = launchPrivacyActivity();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        WebView webView = (WebView) shadowOf(dialog).getView();
        assertEquals("https://example.com/privacy", shadowOf(webView).getLastLoadedUrl());
        // A WebViewClient is set for the remote page.
        assertNotNull(shadowOf(webView).getWebViewClient());

        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(privacy.get().isFinishing());
        assertEquals(List.of(true), results);
    }
}
