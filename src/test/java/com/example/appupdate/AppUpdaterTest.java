/*
 * Robolectric test of AppUpdater against the StandInServer, which is started once for the class.
 * It seeds 40,000 random bytes as a file and downloads it through the builder. It then checks the
 * start URL, the final progress and total, the saved bytes, the single notification and the
 * install intent. download() blocks in Wait.until until the callback reports a file or an error.
 */
package com.example.appupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import com.example.appupdate.callback.AppUpdateCallback;
import com.velvitra.oa.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import standin.StandInServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** What the download reported. */
    static class Outcome extends AppUpdateCallback {
        String started;
        /**
         * This starts at -1, so "never reported" can be told apart from a real 0.
         */
        int progress = -1;
        int total;
        File file;
        Exception error;

        @Override
        public void onStart(String url) {
            super.onStart(url);
            started = url;
        }

        @Override
        public void onProgress(int progress, int total, boolean isChange) {
            // Only the most recent call is kept. The test expects the last one to be 100 with
            // total equal to the file length.
            this.progress = progress;
            this.total = total;
        }

        @Override
        public void onFinish(File file) {
            this.file = file;
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            error = e;
        }
    }

    /**
     * The filename is fixed. The install flag decides whether an install activity should be
     * started after the download.
     */
    private static Outcome download(String url, boolean install) {
        Outcome outcome = new Outcome();
        new AppUpdater.Builder()
                .serUrl(url)
                .setFilename("OA2.0.0.apk")
                .setShowNotification(true)
                .setInstallApk(install)
                .build(RuntimeEnvironment.getApplication())
                .setUpdateCallback(outcome)
                .start();
        // Returns as soon as either the file or the error is set, whichever comes first.
        Wait.until(() -> outcome.file != null || outcome.error != null);
        return outcome;
    }

    @Test
    public void downloadsTheServedFileWithProgressAndOffersItsInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] apk = new byte[40000];
        // The fixed seed 7 gives the same bytes on every run.
        new Random(7).nextBytes(apk);
        server.store.files.put("oa-release.apk", apk);
        // The URL is the server_address string plus "files/oa-release.apk", so the path has to
        // match the key seeded above.
        String url = app.getString(R.string.server_address) + "files/oa-release.apk";

        Outcome outcome = download(url, true);

        assertNull(outcome.error);
        assertEquals(url, outcome.started);
        // The last progress is 100 while total is 40000, the byte count, so progress does not
        // count bytes.
        assertEquals(100, outcome.progress);
        assertEquals(apk.length, outcome.total);
        assertArrayEquals(apk, Files.readAllBytes(outcome.file.toPath()));
        // setShowNotification(true) should leave exactly one notification posted.
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
        // With install enabled, the next started activity is an ACTION_VIEW of the APK MIME type,
        // whose content URI comes from the app's file provider authority.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.velvitra.oa.fileProvider", install.getData().getAuthority());
    }
}
