/*
 * Checks NativeAPI's one-call features on the started activity: store links, toasts, restart,
 * exit, dialogs, the manifest version code and vibration. Results are read from Robolectric's
 * records of started activities, toasts, dialogs, killed processes and the vibrator.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class NativeAPITest extends AppTest {
    @Test
    public void openAppStoreViewsMarketDetails() {
        NativeAPI.openAppStore("42", "com.android.vending");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The id becomes the id parameter, and the referrer carries utm_source set to the app's
        // package, URL-encoded so that '=' becomes %3D.
        assertEquals("market://details?referrer=utm_source%3Dcom.zaltavo.privatekitchen.gp&id=42", intent.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        assertEquals("com.android.vending", intent.getPackage());

        // A null store package leaves the intent open to any app that can handle it.
        NativeAPI.openAppStore("42", null);
        assertNull(shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void messageShowsShortToast() {
        NativeAPI.message("saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void restartRelaunchesMainActivityAndKillsProcess() {
        NativeAPI.restart();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Unlike the crash path, restart starts MainActivity at once instead of through an alarm,
        // then finishes the activity and kills the process.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void exitFinishesActivity() {
        // Only finishing is asserted here; no process kill is checked, unlike restart.
        NativeAPI.exit();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dialogReportsHowItClosed() {
        List<Boolean> results = new ArrayList<>();
        // The callback gets true for the positive button and false for the negative one.
        NativeAPI.dialog("Title", "Body", results::add, "Yes", "No");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Body", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        NativeAPI.dialog("Title", "Body", results::add, "Yes", "No");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // Null labels give a positive button with a default label and a hidden negative button.
        NativeAPI.dialog("Title", "Body", results::add, null, null);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // Cancelling reports false too, but only once the main looper runs, hence the idle.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true, false, false), results);
    }

    @Test
    public void versionCodeComesFromManifest() throws Exception {
        // The value comes from the package's manifest, where the version code is 72.
        assertEquals(72, NativeAPI.getVersionCode());
    }

    @Test
    public void vibrateLongOrShortWithOneVibrator() {
        // Clearing the cached vibrator makes the first call create it, so its reuse can be
        // checked.
        NativeAPI.vibrator = null;
        NativeAPI.vibrate(true);
        Vibrator vibrator = NativeAPI.vibrator;
        // A long vibration lasts 400 ms and a short one lasts 15 ms, both on the same cached
        // Vibrator.
        assertEquals(400, shadowOf(vibrator).getMilliseconds());
        NativeAPI.vibrate(false);
        assertSame(vibrator, NativeAPI.vibrator);
        assertEquals(15, shadowOf(vibrator).getMilliseconds());
    }
}
