/*
 * Static helpers for the game side that act on UnityPlayer.currentActivity or the MainActivity
 * instance: store links, toasts, dialogs, restart and exit, version lookup, APK install, image
 * sharing and vibration. Launches go through the wrapper methods at the end, which skip a null
 * intent. Install and share pass a request code and a BiConsumer to
 * MainActivity.startActivityForResult. The install flow uses that callback to run itself again
 * after the settings screen returns. The static activity references these methods read must be set
 * before they are called.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.os.Vibrator;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.BiConsumer;

@SuppressWarnings({"unused", "SameParameterValue"})
public class NativeAPI {
    // Receives true from the positive button, and false from the negative button or when the
    // dialog is cancelled.
    public interface Callback {
        void invoke(boolean result);
    }

    // Filled lazily by vibrate on first use and reused after that.
    public static Vibrator vibrator;

    public static void openAppStore(String appId, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "market://details?referrer=utm_source%3D" + UnityPlayer.currentActivity.getApplicationContext().getPackageName() + "&id=" + appId));
            Logger.info(intent);
            // A non-null packageName pins the intent to that store app, while null lets the system
            // pick a handler.
            if (packageName != null)
                intent.setPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchActivity(UnityPlayer.currentActivity, intent);
        } catch (Exception e) {
            Logger.warn("Open AppStore Error:" + e);
        }
    }

    public static void message(String msg) {
        Toast.makeText(UnityPlayer.currentActivity, msg, Toast.LENGTH_SHORT).show();
    }

    // Starts MainActivity in a fresh task before killing the process. If the order were reversed,
    // the launch would never be issued.
    public static void restart() {
        Activity activity = UnityPlayer.currentActivity;
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchActivity(activity, intent);
        activity.finish();
        Process.killProcess(Process.myPid());
    }

    // Only finishes the current activity and leaves the process running, unlike restart.
    public static void exit() {
        UnityPlayer.currentActivity.finish();
    }

    // A null okBtn uses a default label, and a null cancelBtn shows no negative button. The
    // callback must be non-null, since every listener calls it unconditionally.
    public static void dialog(String title, String msg, Callback callback, String okBtn, String cancelBtn) {
        Logger.info(title, msg);
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                UnityPlayer.currentActivity)
                .setTitle(title).setMessage(msg)
                .setOnCancelListener(dialog -> callback.invoke(false))
                .setPositiveButton(okBtn == null ? "确定" : okBtn, (dialog, which) -> callback.invoke(true));
        if (cancelBtn != null)
            builder.setNegativeButton(cancelBtn, (dialog, which) -> callback.invoke(false));
        builder.show();
    }

    // Reads the int versionCode of this app's own package. A failed lookup is thrown to the
    // caller.
    public static int getVersionCode() throws PackageManager.NameNotFoundException {
        Activity curActivity = UnityPlayer.currentActivity;
        PackageInfo info = curActivity.getPackageManager().getPackageInfo(curActivity.getPackageName(), 0);
        return info.versionCode;
    }

    // Request code that tags the result of the unknown-sources settings screen.
    public static final int RESULT_UNKNOWN_APP_SOURCES = 102000001;

    // Expects the APK at <external files>/data/install.apk and returns silently if it is absent.
    // The provider authority <package>.UTFileProvider has to match the one declared for this app.
    public static void installApk() {
        MainActivity activity = MainActivity.getInstance();
        String utfProvider = activity.getPackageName() + ".UTFileProvider";
        Logger.info("packageName: " + activity.getApplicationContext().getPackageName());
        Logger.info("SdkVersion: " + Build.VERSION.SDK_INT);
        final File file = new File(activity.getExternalFilesDir("data"), "install.apk");
        Logger.info("file.exists(): " + file.exists());
        if (!file.exists()) return;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without permission to install packages, ask the user to allow it and retry afterwards
        if (!activity.getPackageManager().canRequestPackageInstalls()) {
            Intent settingsIntent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getApplicationContext().getPackageName()));
            Logger.info("RequestUnknownAppIntent: " + settingsIntent);
            // The dialog result is ignored, so either button or a cancel opens the settings
            // screen. Any result from that screen calls installApk again, which checks the
            // permission once more and shows this dialog again if it is still missing.
            dialog("安装应用授权", "请在系统设置中开启\"允许来自此来源的应用\", 以进行更新游戏", result -> {
                launchMainActivityForResult(activity, settingsIntent, RESULT_UNKNOWN_APP_SOURCES, (resultCode, data) -> installApk());
            }, null, null);
            return;
        }
        // A content URI with a read grant lets the installer open the file without direct file
        // access.
        Uri apkUri = FileProvider.getUriForFile(activity.getApplicationContext(), utfProvider, file);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Logger.info("queryIntentActivities.size() -> " + activity.getPackageManager().queryIntentActivities(intent, 0).size());
        // The launch happens only when some activity can handle the intent; otherwise only a
        // warning is logged.
        if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            Logger.info("InstallApk: " + intent);
            launchMainActivity(activity, intent);
        } else {
            Logger.warn("NoInstallApk " + intent);
        }
    }

    // Request code that tags the share chooser's result.
    public static final int RESULT_SHARE_IMAGE = 102000002;

    public static void shareImage(String path, String text) {
        File file = new File(path);
        if (!file.exists()) {
            Logger.error("文件不存在: " + file);
            return;
        }
        Logger.info("file: " + file);
        MainActivity activity = MainActivity.getInstance();
        Uri contentUri;
        try {
            // Throws IllegalArgumentException when the file lies outside the paths configured for
            // <package>.ShareFileProvider. That case is logged and ends the share.
            contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".ShareFileProvider", file);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Logger.warn("图片路径不是有效的, 请确保路径在\"Application.persistentDataPath\\share\"下\n" + "具体可参照分享规则:UnityTools/Plugin/Android/UnityTools.androidlib/res/xml/share_provider_paths.xml");
            return;
        }
        Logger.info("contentUri: " + contentUri);
        ContentResolver resolver = activity.getContentResolver();
        try {
            // Opening the URI checks that the provider can actually read the file before the
            // chooser is shown. The stream is closed right after its size is logged.
            InputStream inputStream = resolver.openInputStream(contentUri);
            Logger.info("available: " + inputStream.available());
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.warn("图片路径不是有效的, 请确保路径在\"Application.persistentDataPath\\share\"下\n" + "具体可参照分享规则:UnityTools/Plugin/Android/UnityTools.androidlib/res/xml/share_provider_paths.xml");
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        if (text == null) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(contentUri));
            intent.setType("image/" + extension);
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setType("*/*");
        }
        // The chooser's result is only logged.
        launchMainActivityForResult(activity, Intent.createChooser(intent, "Share"), RESULT_SHARE_IMAGE, (resultCode, data) -> {
            Logger.info("shareImageResult", resultCode, data);
        });
    }

    public static void vibrate(boolean longVibrate) {
        if (vibrator == null)
            vibrator = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 400 ms when long and 15 ms otherwise.
        vibrator.vibrate(longVibrate ? 400 : 15);
    }

    // Logged wrappers that skip null intents
    public static void launchActivity(Activity activity, Intent intent) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // The trace line above is logged even when the intent is null, since it comes before this
        // check.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    // The raw BiConsumer is handed to MainActivity's three-argument startActivityForResult, which
    // receives the result for requestCode.
    public static void launchMainActivityForResult(MainActivity activity, Intent intent, int requestCode, BiConsumer consumer) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Lcom/unity3d/player/MainActivity;->startActivityForResult(Landroid/content/Intent;ILjava/util/function/BiConsumer;)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode, consumer);
    }

    // Same as launchActivity, but typed to MainActivity for callers that already hold its
    // instance.
    public static void launchMainActivity(MainActivity activity, Intent intent) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Lcom/unity3d/player/MainActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
