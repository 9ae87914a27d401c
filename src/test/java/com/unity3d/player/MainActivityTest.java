/*
 * Checks what MainActivity sets up on start and how it routes results and crashes. The started
 * activity becomes the current activity of both MainActivity and the engine stub, and an
 * ExceptionHandler is installed. A result reaches only the consumer registered for its request
 * code. An uncaught exception schedules a relaunch alarm, finishes the activity and kills the
 * process.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.Process;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public class MainActivityTest extends AppTest {
    @Test
    public void startMakesActivityCurrentAndRegistersCrashHandler() {
        assertSame(activity, MainActivity.getInstance());
        // The UnityPlayerActivity stub sets this field in its onCreate, which MainActivity calls
        // first.
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
    }

    @Test
    public void resultReachesOnlyTheConsumerOfItsRequestCode() {
        List<Object> received = new ArrayList<>();
        Intent request = new Intent("test.PICK");
        activity.startActivityForResult(request, 7, (BiConsumer<Integer, Intent>) (code, data) -> {
            received.add(code);
            received.add(data);
        });
        Intent other = new Intent("test.OTHER");
        // Request 8 is started without a consumer, so its result must reach nobody, including the
        // consumer registered for 7.
        activity.startActivityForResult(other, 8);
        shadowOf(activity).receiveResult(other, Activity.RESULT_OK, new Intent());
        assertTrue(received.isEmpty());

        Intent data = new Intent();
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, data);
        // The consumer gets the result code first, then the data intent as received.
        assertEquals(List.of(Activity.RESULT_CANCELED, data), received);
    }

    @Test
    public void uncaughtExceptionSchedulesRelaunchAndEndsProcess() {
        SecurityManager previous = System.getSecurityManager();
        // This manager turns System.exit into a SecurityException so the test JVM survives.
        // checkPermission allows every other check, including restoring the previous manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        long before = System.currentTimeMillis();
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
            fail("System.exit was not called");
        } catch (SecurityException e) {
            assertEquals("exit 1", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }

        ScheduledAlarm alarm = shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The relaunch is due about 100 ms after the crash, so the trigger must fall between the
        // start time plus 100 and the current time plus 100.
        assertTrue(alarm.getTriggerAtMs() >= before + 100 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 100);
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        // These flags start MainActivity in a fresh task in place of the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, relaunch.getFlags());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
