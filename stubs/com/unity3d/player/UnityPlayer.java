// Stand-in for the Unity engine's UnityPlayer (not served by any registry): only what the plug-in calls.
// UnitySendMessage writes what the game would receive to the log, under the tag "UnityPlayer".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnityPlayer", gameObject + "." + methodName + "(" + message + ")");
    }
}
