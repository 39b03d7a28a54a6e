/*
 * Runs the hall's utility calls on a linked hall under Robolectric: clipboard round trip, copying
 * a picture into the album with a media-scan broadcast, the log left when the picture is missing,
 * and the SystemInfo JSON. The last test checks how GameTools.TryGetToString turns Java values
 * into JSON-ready values.
 */
package com.zaltetia.hall;

import static com.zaltetia.hall.MainActivityTest.linkedHall;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.zaltetia.systeminfo.SystemInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameToolsTest {
    @Test
    public void clipboardGivesBackWhatWasSaved() {
        MainActivity hall = linkedHall();
        // A fresh clipboard reads back as an empty string rather than null.
        assertEquals("", hall.GetClipText());
        hall.SaveClipText("room 1001");
        assertEquals("room 1001", hall.GetClipText());
    }

    @Test
    public void pictureIsCopiedToTheAlbumAndScanned() throws Exception {
        MainActivity hall = linkedHall();
        File picture = new File(hall.getCacheDir(), "shot.png");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        File album = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        // The DCIM folder must exist beforehand, and mkdirs returning true shows it was created
        // here.
        assertTrue(album.mkdirs());

        hall.UpdateFileState(picture.getPath());

        // The copy lands in DCIM/Camera and keeps the source file name.
        File copy = new File(album, "Camera/shot.png");
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(copy.toPath()));
        List<Intent> broadcasts = shadowOf(hall.getApplication()).getBroadcastIntents();
        // The first broadcast asks the media scanner to scan the copy, not the source in the cache
        // dir.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
        assertEquals(Uri.fromFile(copy), broadcasts.get(0).getData());
    }

    @Test
    public void missingPictureOnlyLogs() {
        MainActivity hall = linkedHall();
        hall.UpdateFileState(new File(hall.getCacheDir(), "none.png").getPath());
        // With no source file there is no copy and no broadcast; only a FileState log entry is
        // left.
        assertTrue(shadowOf(hall.getApplication()).getBroadcastIntents().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("FileState").get(0).msg.startsWith("RefreshFileState Falid"));
    }

    @Test
    public void systemInfoIsItsPublicFieldsAsJson() throws Exception {
        MainActivity hall = linkedHall();
        JSONObject json = new JSONObject(hall.GetSystemInfo());
        SystemInfo info = new SystemInfo(hall);
        Field[] fields = SystemInfo.class.getFields();
        // One JSON key per public field of SystemInfo, found by reflection, so adding a public
        // field adds a key.
        assertEquals(fields.length, json.length());
        for (Field field : fields) {
            // The values are compared with a second SystemInfo built on the same activity, so
            // every field must come out the same on each construction.
            assertEquals(field.getName(), field.get(info), json.get(field.getName()));
        }
        assertEquals("com.zaltetia.hall", json.getString("packageName"));
        assertEquals(hall.getResources().getDisplayMetrics().widthPixels, json.getInt("screenWidth"));

        GamesTest.install("com.zaltetia.hall", null); // a null field still goes out, and so do the fields after it
        json = new JSONObject(hall.GetSystemInfo());
        assertEquals(fields.length, json.length());
        // A null versionName is written as JSONObject.NULL, not left out.
        assertEquals(JSONObject.NULL, json.get("versionName"));
    }

    /**
     * Plain object with public fields, used to show that such objects become a Hashtable of field
     * name to value.
     */
    public static class Seat {
        public String player = "ann";
        public int chips = 5;
    }

    @Test
    public void fieldValuesTurnIntoJsonKinds() throws Exception {
        // null stays null, and strings and numbers pass through unchanged.
        assertNull(GameTools.TryGetToString(null));
        assertEquals("text", GameTools.TryGetToString("text"));
        assertEquals(7L, GameTools.TryGetToString(7L));
        JSONObject json = new JSONObject("{\"a\":1}");
        // A JSONObject is returned as the same instance.
        assertSame(json, GameTools.TryGetToString(json));
        // An int array becomes a value that prints as [1,2].
        assertEquals("[1,2]", GameTools.TryGetToString(new int[] {1, 2}).toString());
        assertEquals(List.of("x", 3), GameTools.TryGetToString(List.of("x", 3)));
        // A Map comes back as a JSONObject with the same entries.
        assertEquals(1, ((JSONObject) GameTools.TryGetToString(Map.of("k", 1))).getInt("k"));
        Hashtable<String, Object> seat = new Hashtable<>(Map.of("player", "ann", "chips", 5));
        assertEquals(seat, GameTools.TryGetToString(new Seat()));
        // Objects inside a list are converted too: the Seat in the list ends up as the same JSON
        // as the Hashtable above.
        assertEquals(new JSONArray(List.of(seat)).toString(), new JSONArray((List<?>) GameTools.TryGetToString(List.of(new Seat()))).toString());
    }
}
