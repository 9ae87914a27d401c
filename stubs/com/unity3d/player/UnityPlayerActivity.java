// Stand-in for the Unity engine's UnityPlayerActivity: a plain Activity that, like the engine on
// start, makes itself UnityPlayer.currentActivity. No player view or engine runs.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
