package com.unity3d.player;

import android.util.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Starts MainActivity as Android does, and undoes the process-wide state that the app sets.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MainActivity activity;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void resetProcessState() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Logger.setLevel(Log.WARN);
    }
}
