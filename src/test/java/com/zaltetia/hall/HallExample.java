/*
 * Drives the hall through one session as the game would. After each call it prints the result,
 * followed by only those UnityPlayer log entries that appeared since the last print, so every sent
 * message shows under the call that caused it. The keyboard part builds KeyboardActivity from the
 * intent the hall started.
 */
package com.zaltetia.hall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// The start: Android launches MainActivity with a room link, then this does what the game's C# does
// and prints each return value and each UnitySendMessage. Not a test: run it with -Dtest=HallExample.
@RunWith(RobolectricTestRunner.class)
public class HallExample {
    /**
     * Index of the first UnityPlayer log entry not yet printed; it only moves forward.
     */
    private int shown = 0;

    private void print(String call, Object result) {
        // A null result prints the call on its own, with no arrow.
        System.out.println(call + (result == null ? "" : " -> " + result));
        List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("UnityPlayer");
        for (; shown < messages.size(); shown++) {
            System.out.println("  UnitySendMessage " + messages.get(shown).msg);
        }
    }

    @Test
    public void run() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hall://room?id=1001"));
        MainActivity hall = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        print("Android launched MainActivity with " + link.getData(), null);

        // The room link from the launch is sent only once the game is linked here, so it prints
        // under this call.
        hall.InitUnityInfo("HallManager", "OnAndroidMessage");
        print("InitUnityInfo(HallManager, OnAndroidMessage)", null);
        print("GetAppPacketName(com.zaltetia.hall,com.zaltetia.poker)",
                hall.GetAppPacketName("com.zaltetia.hall,com.zaltetia.poker"));
        print("GetSystemInfo()", hall.GetSystemInfo());
        hall.SaveClipText("room 1001");
        print("SaveClipText(room 1001)", null);
        print("GetClipText()", hall.GetClipText());

        KeyboardUtile keyboard = new KeyboardUtile();
        keyboard.Owner = "ChatInput";
        keyboard.DefaultText = "hello";
        keyboard.Open("hello", false);
        Intent opened = shadowOf(hall).getNextStartedActivity();
        KeyboardActivity input = Robolectric.buildActivity(KeyboardActivity.class, opened).setup().get();
        // The text field is looked up by its resource name at run time.
        EditText textArea = input.findViewById(input.getResources().getIdentifier("textArea", "id", input.getPackageName()));
        print("KeyboardUtile.Open(hello, false) opened " + opened.getComponent().getShortClassName(), textArea.getText());
        // Typing causes text-change messages, which appear under the next print.
        textArea.append("!");
        print("typed !", null);
    }
}
