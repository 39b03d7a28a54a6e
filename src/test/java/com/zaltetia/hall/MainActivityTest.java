/*
 * Drives MainActivity under Robolectric and checks what it sends to the game. sent() reads
 * messages back from log entries tagged UnityPlayer, in the form object.method(args). The tests
 * cover room links from the launch intent and from new intents, battery broadcasts,
 * activity-result listeners, and how web dialogs follow pause, resume and rotation. The other test
 * classes reuse both helpers.
 */
package com.zaltetia.hall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.zaltetia.interfaces.IActivityResultEvent;
import com.zaltetia.webview.UniDialogManager;
import com.zaltetia.webview.UniWebViewDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // what the game received through the UnityPlayer stand-in
    static List<String> sent() {
        // Messages come back in the order they were logged.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }

    // the hall as Android launches it, linked to the game
    static MainActivity linkedHall() {
        MainActivity hall = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Links the game object and method, so every later message reads Hall.OnMessage(...).
        hall.InitUnityInfo("Hall", "OnMessage");
        return hall;
    }

    @Test
    public void launchWithRoomLinkSendsItOnceTheGameIsLinked() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hall://room?id=7"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup();
        MainActivity activity = controller.get();
        assertSame(activity, MainActivity.Instance);
        assertSame(activity, UnityPlayer.currentActivity);
        // A launch link is held back until the game is linked.
        assertEquals(List.of(), sent());

        activity.InitUnityInfo("Hall", "OnMessage");
        assertEquals(List.of("Hall.OnMessage(RoomInfo,hall://room?id=7)"), sent());
        // Clearing the intent data after sending is what stops the restart below from sending the
        // link a second time.
        assertNull(activity.getIntent().getData());

        controller.pause().stop().restart().resume();
        assertEquals(1, sent().size());
    }

    @Test
    public void roomLinkBroughtBackByNewIntent() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().InitUnityInfo("Hall", "OnMessage");
        assertEquals(List.of(), sent());
        // Without a link, linking only logs under AppLink and sends nothing.
        assertEquals("SaveInfo is empty", ShadowLog.getLogsForTag("AppLink").get(0).msg);

        controller.pause().stop();
        // A link delivered while stopped is sent when the activity comes back to the front.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("hall://room?id=8")));
        controller.restart().resume();
        assertEquals(List.of("Hall.OnMessage(RoomInfo,hall://room?id=8)"), sent());
    }

    @Test
    public void batteryChangesAreSent() {
        MainActivity hall = linkedHall();
        hall.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
        hall.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 49).putExtra("scale", 100));
        shadowOf(Looper.getMainLooper()).idle();
        // Each broadcast sends level and scale as they arrive, so two changes give two messages in
        // order.
        assertEquals(List.of("Hall.OnMessage(battery,50,100)", "Hall.OnMessage(battery,49,100)"), sent());
    }

    @Test
    public void activityResultsReachRegisteredEventsOnly() {
        MainActivity hall = linkedHall();
        List<Object[]> kept = new ArrayList<>();
        List<Object[]> removed = new ArrayList<>();
        IActivityResultEvent keptEvent = (requestCode, resultCode, data, act) -> kept.add(new Object[] {requestCode, resultCode, data, act});
        IActivityResultEvent removedEvent = (requestCode, resultCode, data, act) -> removed.add(new Object[] {});
        hall.addResultEvent(keptEvent);
        hall.addResultEvent(removedEvent);
        // Only events still registered when the result arrives are called.
        hall.RemoveResultEvent(removedEvent);

        Intent request = new Intent("com.example.PAY");
        hall.startActivityForResult(request, 7);
        Intent answer = new Intent().putExtra("paid", true);
        shadowOf(hall).receiveResult(request, Activity.RESULT_OK, answer);

        assertEquals(1, kept.size());
        assertEquals(7, kept.get(0)[0]);
        assertEquals(Activity.RESULT_OK, kept.get(0)[1]);
        assertTrue(((Intent) kept.get(0)[2]).getBooleanExtra("paid", false));
        // A registered event gets the request code, result code, returned data and the activity
        // itself.
        assertSame(hall, kept.get(0)[3]);
        assertTrue(removed.isEmpty());
    }

    @Test
    public void webDialogsFollowTheActivity() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        UniWebViewDialog dialog = new UniWebViewDialog(controller.get());
        dialog.show();

        controller.pause();
        // Pausing hides shown web dialogs; they stay in the registry so they can come back.
        assertFalse(dialog.isShowing());
        controller.resume();
        // Resuming shows them again, but not at once: they are visible only after the main looper
        // runs for 200 ms.
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(dialog.isShowing());

        RuntimeEnvironment.setQualifiers("+land");
        // After rotating to landscape, the configuration change resizes each dialog to the new
        // full display and reapplies the hide flags.
        controller.configurationChange(controller.get().getResources().getConfiguration());
        DisplayMetrics metrics = controller.get().getResources().getDisplayMetrics();
        WindowManager.LayoutParams size = dialog.getWindow().getAttributes();
        assertEquals(metrics.widthPixels, size.width);
        assertEquals(metrics.heightPixels, size.height);
        assertTrue(size.width > size.height);
        int flags = dialog.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
                flags & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));

        dialog.dismiss();
        // Only dismiss takes the dialog out of the registry.
        assertFalse(UniDialogManager.Instance().GetShowList().contains(dialog));
    }
}
