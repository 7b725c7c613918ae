package com.velvitra.oa.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velvitra.oa.R;
import com.velvitra.oa.tencent.utils.TUIUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;
import testsupport.App;
import testsupport.Wait;

/** The update screen that the start's version check opens: "update now" downloads from the address the code names. */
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

    @Test
    public void updateNowAsksForPermissionsAndOffersTheButtonAgainWhenTheDownloadFails() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        TUIUtils.setFirstOpen(false);
        App.launch();
        VersionActivity version = App.next(VersionActivity.class);
        TextView replace = version.findViewById(R.id.tvReplace);
        assertEquals("立即更新", replace.getText().toString());
        replace.performClick();
        assertEquals("已开始下载,下载完毕请执行安装", App.toast());
        Wait.until(() -> ShadowLog.getLogsForTag("AppUpdater").stream().anyMatch(log -> log.msg.equals("download failed")));
        assertTrue(ShadowLog.getLogsForTag("AppUpdater").get(0).msg.startsWith("download https://files.example/app/oa-release.apk"));
        assertEquals(View.VISIBLE, version.findViewById(R.id.lvButtonGroup).getVisibility());
        assertEquals(View.GONE, version.findViewById(R.id.progressBar).getVisibility());
        assertEquals("立即更新", replace.getText().toString());
    }
}
