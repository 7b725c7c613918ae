package com.velvitra.oa.pages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.velvitra.oa.R;
import com.velvitra.oa.tencent.utils.TUIUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import standin.StandInServer;
import testsupport.App;
import testsupport.Wait;

/** The update screen that the start's version check opens: "update now" downloads the new version from the file host setting. */
@RunWith(RobolectricTestRunner.class)
public class VersionTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        JsonObject newer = server.store.version.deepCopy();
        newer.addProperty("versionNum", "9.0.0");
        server.store.version = newer;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider keeps its roots in a static cache, which outlives a test's files folder under Robolectric
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reflection opens it; clearing the map makes each test resolve
        // the roots again for its own folders.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static VersionActivity updateNow() {
        // Set before the launch so they are in place once the update screen runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        TUIUtils.setFirstOpen(false);
        App.launch();
        VersionActivity version = App.next(VersionActivity.class);
        TextView replace = version.findViewById(R.id.tvReplace);
        assertEquals("立即更新", replace.getText().toString());
        return version;
    }

    @Test
    public void updateNowDownloadsTheNewVersionWithProgressAndOffersItsInstall() throws Exception {
        VersionActivity version = updateNow();
        // Taken before the click so that every text the label shows during the download is
        // collected.
        List<String> progress = App.textsOf(version.findViewById(R.id.progressText));
        TextView replace = version.findViewById(R.id.tvReplace);
        replace.performClick();
        assertEquals("已开始下载,下载完毕请执行安装", App.toast());
        // The button text changes to install once the download has finished.
        Wait.until(() -> replace.getText().toString().equals("立即安装"));
        assertTrue(ShadowLog.getLogsForTag("AppUpdater").get(0).msg.startsWith(
                "download " + version.getString(R.string.files_host) + "app/oa-release.apk?time="));
        // 逐块显示进度，到 100% 后复位
        assertTrue(progress.toString(), progress.size() > 3 && progress.get(progress.size() - 2).equals("已下载100%"));
        // The saved file name carries the version number from the server's record.
        File apk = new File(version.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "办公9.0.0.apk");
        // The download must equal the stub the server serves, byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/app/oa-release.apk")), Files.readAllBytes(apk.toPath()));

        replace.performClick();
        Intent install = App.nextIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void updateNowOffersTheButtonAgainWhenTheDownloadFails() throws Exception {
        VersionActivity version = updateNow();
        // Stopping the shared server makes the download fail; finally restarts it for later tests,
        // and startServer sets the newer version again on the new store.
        server.stop();
        try {
            TextView replace = version.findViewById(R.id.tvReplace);
            replace.performClick();
            Wait.until(() -> ShadowLog.getLogsForTag("AppUpdater").stream().anyMatch(log -> log.msg.equals("download failed")));
            // After the failure the buttons come back, the progress bar is hidden and the label is
            // reset.
            assertEquals(View.VISIBLE, version.findViewById(R.id.lvButtonGroup).getVisibility());
            assertEquals(View.GONE, version.findViewById(R.id.progressBar).getVisibility());
            assertEquals("立即更新", replace.getText().toString());
        } finally {
            startServer();
        }
    }
}
