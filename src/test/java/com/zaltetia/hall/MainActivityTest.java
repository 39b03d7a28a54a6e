package com.zaltetia.hall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // what the game received through the UnityPlayer stand-in
    static List<String> sent() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void launchWithRoomLinkSendsItOnceTheGameIsLinked() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hall://room?id=7"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        assertSame(activity, MainActivity.Instance);
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals(List.of(), sent());

        activity.InitUnityInfo("Hall", "OnMessage");
        assertEquals(List.of("Hall.OnMessage(RoomInfo,hall://room?id=7)"), sent());
        assertNull(activity.getIntent().getData());
    }
}
