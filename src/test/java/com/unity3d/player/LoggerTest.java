/*
 * Checks Logger's level filter through the logcat that Robolectric captures. At the level AppTest
 * restores after each test, info is dropped while warn and error pass. After setLevel(INFO), info
 * is written too.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

public class LoggerTest extends AppTest {
    private static List<Integer> loggedLevels() {
        return ShadowLog.getLogsForTag(Logger.TAG).stream().map(item -> item.type).collect(Collectors.toList());
    }

    @Test
    public void defaultLevelDropsInfoAndKeepsWarnAndError() {
        Logger.info("info");
        Logger.warn("warn", 2);
        Logger.error("error");
        assertEquals(List.of(Log.WARN, Log.ERROR), loggedLevels());
        // The message ends with every argument in brackets, so warn("warn", 2) ends in " [warn,
        // 2]".
        assertTrue(ShadowLog.getLogsForTag(Logger.TAG).get(0).msg.endsWith(" [warn, 2]"));
    }

    @Test
    public void infoLevelLogsInfo() {
        Logger.setLevel(Log.INFO);
        Logger.info("info");
        assertEquals(List.of(Log.INFO), loggedLevels());
    }
}
