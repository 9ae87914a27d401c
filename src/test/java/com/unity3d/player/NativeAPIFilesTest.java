/*
 * Checks NativeAPI's file features against Robolectric's package manager and the app's two
 * FileProviders. installApk needs data/install.apk in external files, asks for the unknown-sources
 * grant through a dialog and the settings screen, and opens an installer only when one resolves.
 * shareImage wraps a send intent in a chooser for files under the share folder and logs the
 * chooser's result.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

public class NativeAPIFilesTest extends AppTest {
    /**
     * The MIME type of APK files, which the registered installer's filter must match.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private ShadowActivity shadowActivity;

    @Before
    public void attachProviders() {
        // FileProvider caches its roots per authority until its provider is attached anew.
        for (String provider : new String[]{".UTFileProvider", ".ShareFileProvider"})
            activity.getContentResolver().acquireContentProviderClient(activity.getPackageName() + provider).close();
        shadowActivity = shadowOf(activity);
        // Robolectric keeps this grant from one test to the next.
        allowInstalls(false);
    }

    /**
     * Writes three bytes to name inside the app's external files directory for dir, creating or
     * overwriting the file, and returns it.
     */
    private File writeFile(String dir, String name) throws Exception {
        File file = new File(activity.getExternalFilesDir(dir), name);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    private void allowInstalls(boolean allowed) {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(allowed);
    }

    @Test
    public void installApkAsksForPermissionThenOpensInstaller() throws Exception {
        // With no APK written yet, installApk starts no activity.
        NativeAPI.installApk();
        assertNull(shadowActivity.getNextStartedActivity());

        writeFile("data", "install.apk");
        NativeAPI.installApk();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With the file present and no grant, a permission dialog appears first.
        assertEquals("安装应用授权", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets work posted by the click finish before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult settings = shadowActivity.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        // The settings screen is opened for this app's own package.
        assertEquals("package:com.zaltavo.privatekitchen.gp", settings.intent.getDataString());
        assertEquals(NativeAPI.RESULT_UNKNOWN_APP_SOURCES, settings.requestCode);

        // This grants the permission and registers an installer for ACTION_VIEW of the APK type,
        // so the install intent can resolve.
        allowInstalls(true);
        ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(APK_TYPE);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(installer, filter);
        // The settings screen answers CANCELED, yet the install still follows, so the check on
        // return rests on the grant and not on the result code.
        shadowActivity.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);

        Intent install = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The APK is offered as a UTFileProvider content URI ending in /data/install.apk, and the
        // flag lets the installer read it.
        assertEquals("content://com.zaltavo.privatekitchen.gp.UTFileProvider/data/install.apk", install.getDataString());
        assertEquals(APK_TYPE, install.getType());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
    }

    @Test
    public void installApkWithoutInstallerStartsNothing() throws Exception {
        writeFile("data", "install.apk");
        allowInstalls(true);
        NativeAPI.installApk();
        assertNull(shadowActivity.getNextStartedActivity());
    }

    @Test
    public void shareImageStartsChooserAndLogsItsResult() throws Exception {
        File image = writeFile("share", "dish.png");
        NativeAPI.shareImage(image.getPath(), null);
        // The chooser is started for result under RESULT_SHARE_IMAGE, so its answer comes back
        // through the activity's result routing.
        IntentForResult chooser = shadowActivity.getNextStartedActivityForResult();
        assertEquals(NativeAPI.RESULT_SHARE_IMAGE, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.zaltavo.privatekitchen.gp.ShareFileProvider/share/dish.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        // With no text, the send intent's type is image/png.
        assertEquals("image/png", send.getType());

        Logger.setLevel(Log.INFO);
        shadowActivity.receiveResult(chooser.intent, Activity.RESULT_OK, null);
        // RESULT_OK is -1, so the result is logged at info level as [shareImageResult, -1, null].
        // That is why the level was lowered first.
        assertTrue(ShadowLog.getLogsForTag(Logger.TAG).stream().anyMatch(item -> item.msg.contains("[shareImageResult, -1, null]")));
    }

    @Test
    public void shareImageSendsTextAndRefusesFilesOutsideShare() throws Exception {
        File image = writeFile("share", "dish.png");
        NativeAPI.shareImage(image.getPath(), "Try my dish");
        Intent send = shadowActivity.getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("Try my dish", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("*/*", send.getType());

        // A file that does not exist and a file outside the share folder both start nothing.
        NativeAPI.shareImage(new File(image.getParentFile(), "missing.png").getPath(), null);
        NativeAPI.shareImage(writeFile("data", "dish.png").getPath(), null);
        assertNull(shadowActivity.getNextStartedActivityForResult());
    }
}
