/*
 * Restarts the app after a crash. When set as a thread's uncaught-exception handler, it schedules
 * MainActivity to launch about 100 ms later through the alarm service, then finishes the held
 * activity and ends the process.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Activity activity;

    public ExceptionHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.warn("ExceptionHandler.uncaughtException");

        Intent intent = new Intent(this.activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);

        AlarmManager alarmManager = (AlarmManager) this.activity.getSystemService(Context.ALARM_SERVICE);
        // The alarm must be set before killProcess, because nothing in this process runs after it.
        // RTC uses wall-clock time, so now + 100 ms fires just after the process dies.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);

        this.activity.finish();
        Process.killProcess(Process.myPid());
        System.exit(1);
    }
}
