/*
 * Host activity that, on start, runs and clears the dialog builder PrivacyHelper left waiting.
 */
package com.unity3d.player.modules;

import android.app.Activity;

public class PrivacyActivity extends Activity
{
    @Override
    protected void onStart()
    {
        super.onStart();
        if (PrivacyHelper.consumer == null)
        {
            return;
        }
        PrivacyHelper.consumer.accept(this);
        PrivacyHelper.consumer = null;
    }
}
