/*
 * Covers the game-launcher calls on a linked hall under Robolectric: listing installed games,
 * starting one with start data, reading its version, queuing an APK download, reporting its
 * progress, and starting the package installer. install() and downloads() set up the shadow
 * package manager and reach the download service through MainActivity.Instance. GameToolsTest also
 * reuses install().
 */
package com.zaltetia.hall;

import static com.zaltetia.hall.MainActivityTest.linkedHall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    /**
     * MIME type every install intent must carry.
     */
    static final String APK = "application/vnd.android.package-archive";

    // Robolectric's download cursor answers getInt only for the status: this one holds the sizes as a device's does
    @Implements(DownloadManager.class)
    public static class ShadowSizedDownloadManager extends ShadowDownloadManager {
        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            String[] columns = {DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR};
            // The parent query yields the stored requests that match. Each row is copied with both
            // size columns read as longs, so GetLoadRate sees the sizes set on a ShadowRequest.
            Cursor downloads = super.query(query);
            MatrixCursor sized = new MatrixCursor(columns);
            while (downloads.moveToNext()) {
                sized.addRow(new Object[] {downloads.getLong(downloads.getColumnIndex(columns[0])),
                        downloads.getLong(downloads.getColumnIndex(columns[1]))});
            }
            return sized;
        }
    }

    /**
     * Registers the package with the given version in the shadow package manager; a null version
     * is allowed and gives a package with no version name.
     */
    static void install(String packageName, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        shadowOf(MainActivity.Instance.getPackageManager()).installPackage(info);
    }

    static DownloadManager downloads() {
        return (DownloadManager) MainActivity.Instance.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Test
    public void installedGamesAreListedWithTheirActivity() {
        MainActivity hall = linkedHall();
        install("com.zaltetia.poker", "1.0");
        // SetDebug(true) makes GetAppPacketName also print its result, so System.out is captured
        // for the final check.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            hall.SetDebug(true);
            // Each requested name comes back in order as name|activity, and the entries are joined
            // by commas. The installed poker package gets an activity class name after the bar,
            // and the uninstalled mahjong package gets nothing.
            assertEquals("com.zaltetia.poker|com.zaltetia.gameinhall.MainActivity,com.zaltetia.mahjong|",
                    hall.GetAppPacketName("com.zaltetia.poker,com.zaltetia.mahjong"));
        } finally {
            // Restored in finally so a failed assertion does not leave later output captured.
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("com.zaltetia.poker|com.zaltetia.gameinhall.MainActivity,com.zaltetia.mahjong|"));
    }

    @Test
    public void startedGameReadsItsStartData() {
        MainActivity hall = linkedHall();
        hall.StartApp("com.zaltetia.poker", "com.zaltetia.gameinhall.MainActivity", "{\"uid\":9}");
        Intent started = shadowOf(hall).getNextStartedActivity();
        assertEquals(new ComponentName("com.zaltetia.poker", "com.zaltetia.gameinhall.MainActivity"), started.getComponent());
        // The start data travels as the json string inside the message bundle extra.
        assertEquals("{\"uid\":9}", started.getBundleExtra("message").getString("json"));

        // Launching a MainActivity with that intent makes it the started game, whose GetGameInfo
        // returns the data. The hall, launched without it, returns null.
        MainActivity game = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertEquals("{\"uid\":9}", game.GetGameInfo());
        assertNull(hall.GetGameInfo());
    }

    @Test
    public void gameVersionIsTheInstalledOne() {
        MainActivity hall = linkedHall();
        install("com.zaltetia.poker", "2.3.1");
        assertEquals("2.3.1", hall.GetAppVersion("com.zaltetia.poker"));
        // A package that is not installed gives an empty version, not null.
        assertEquals("", hall.GetAppVersion("com.zaltetia.mahjong"));
    }

    @Test
    public void downloadIsQueuedIntoDownloads() {
        MainActivity hall = linkedHall();
        // DownLoadApp returns the download request id as a decimal string.
        long id = Long.parseLong(hall.DownLoadApp("http://localhost/poker.apk", "Poker", "com.zaltetia.poker", "2.0"));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads()).getRequest(id));
        assertEquals(Uri.parse("http://localhost/poker.apk"), request.getUri());
        assertEquals("Poker", request.getTitle());
        // The file is saved in the public Downloads folder as packageName_versionName.apktemp.
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "com.zaltetia.poker_2.0.apktemp");
        assertEquals(Uri.fromFile(target), request.getDestination());
    }

    @Test
    public void downloadedGameIsInstalledAtOnce() throws Exception {
        // A finished APK with the same package and version already on disk makes DownLoadApp
        // install it at once and return -100 instead of queuing.
        File apk = new File("/sdcard/download/com.zaltetia.poker_2.0.apk");
        List<File> made = new ArrayList<>();
        // Records only the directories that did not exist yet, so the finally block removes just
        // what this test created.
        for (File dir = apk.getParentFile(); !dir.exists(); dir = dir.getParentFile()) {
            made.add(dir);
        }
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        try {
            MainActivity hall = linkedHall();
            assertEquals("-100", hall.DownLoadApp("http://localhost/poker.apk", "Poker", "com.zaltetia.poker", "2.0"));
            Intent install = shadowOf(hall).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(Uri.fromFile(apk), install.getData());
            assertEquals(APK, install.getType());
            assertEquals(0, shadowOf(downloads()).getRequestCount());
        } finally {
            apk.delete();
            for (File dir : made) {
                dir.delete();
            }
        }
    }

    @Test
    @Config(shadows = ShadowSizedDownloadManager.class)
    public void downloadRateIsBytesOverSize() {
        MainActivity hall = linkedHall();
        long id = Long.parseLong(hall.DownLoadApp("http://localhost/poker.apk", "Poker", "com.zaltetia.poker", "2.0"));
        // A new request with both sizes zero gives 0, and so does an unknown id.
        assertEquals("0", hall.GetLoadRate(id));
        assertEquals("0", hall.GetLoadRate(id + 1));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads()).getRequest(id));
        request.setTotalSize(-1); // size not known yet
        request.setBytesSoFar(100);
        // A negative total size also gives 0.
        assertEquals("0", hall.GetLoadRate(id));
        request.setTotalSize(400);
        // 100 bytes of 400 gives 100 / 400 = 0.25.
        assertEquals("0.25", hall.GetLoadRate(id));
    }

    @Test
    public void finishedDownloadIsInstalled() {
        MainActivity hall = linkedHall();
        long id = Long.parseLong(hall.DownLoadApp("http://localhost/poker.apk", "Poker", "com.zaltetia.poker", "2.0"));
        // The completion handler reads the status, so the download is marked successful before the
        // broadcast.
        shadowOf(shadowOf(downloads()).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        hall.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The receiver runs on the main looper and only handles the broadcast once the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();

        Intent install = shadowOf(hall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer is pointed at the download manager's URI for the finished file.
        assertEquals(downloads().getUriForDownloadedFile(id), install.getData());
        assertEquals(APK, install.getType());

        Uri gone = Uri.parse("content://media/external/files/7");
        // A cursor with no first row stands for a deleted media entry; close is a no-op so that
        // closing it does not fail.
        shadowOf(hall.getContentResolver()).setCursor(gone, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return false;
            }

            @Override
            public void close() {
            }
        });
        // When the content resolver has no row for the URI, getFileByUri gives null.
        assertNull(hall.getFileByUri(gone));
    }
}
