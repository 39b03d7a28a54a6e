// Stand-in for the Unity engine's UnityPlayerActivity (not served by any registry): an Activity that
// makes itself UnityPlayer.currentActivity, as the engine's does; it renders nothing.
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
