// Stand-in for the Unity engine's UnityPlayer, which is not rebuilt here: it only holds the
// activity that runs the player, as the engine sets it when it starts.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
