package com.velvitra.oa.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.qcloud.tuicore.net.UserHelper;
import com.velvitra.oa.R;
import com.velvitra.oa.tencent.bean.UserInfo;
import com.velvitra.oa.tencent.utils.TUIUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import testsupport.App;
import testsupport.Wait;

/** The app's start: guide, version check, launch image, auto-login, as LaunchActivity runs them. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static StandInServer server;
    /**
     * Version record as the server was seeded, kept so freshSession can undo a replacement made by
     * a test.
     */
    private static JsonObject seedVersion;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        seedVersion = server.store.version;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshSession() {
        UserHelper.clear();
        // Reassigns the seeded object itself; tests replace the whole record with a deep copy
        // instead of editing it, so this reference stays unchanged.
        server.store.version = seedVersion;
    }

    static LaunchActivity launch() {
        // The cast fails if the first screen App.launch opens is not LaunchActivity.
        return (LaunchActivity) App.launch();
    }

    @Test
    public void firstOpenShowsTheGuideOnceThenLogin() {
        LaunchActivity launch = launch();
        RecyclerView guide = launch.findViewById(R.id.recyclerGuide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // The guide has three pages; the enter button sits on the last, at position 2, which must
        // be scrolled into view before its view holder exists.
        assertEquals(3, guide.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, launch.findViewById(R.id.lvPointGroup).getVisibility());
        guide.scrollToPosition(2);
        Wait.until(() -> guide.findViewHolderForAdapterPosition(2) != null);
        guide.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tvGuideEnter).performClick();
        App.next(LoginActivity.class);
        assertTrue(launch.isFinishing());

        // Second launch in the same test: the first open has been recorded, so the guide stays
        // hidden.
        LaunchActivity again = launch();
        assertEquals(View.GONE, again.findViewById(R.id.recyclerGuide).getVisibility());
    }

    @Test
    public void returningUserGoesThroughLaunchImageToLoginAndANewerVersionOpensTheUpdate() {
        // Marks the guide as already seen so the launch takes the splash path.
        TUIUtils.setFirstOpen(false);
        LaunchActivity launch = launch();
        App.next(LoginActivity.class);
        assertTrue(launch.isFinishing());
        // no launch image set: the splash goes on to login at once
        JsonElement image = server.store.office.remove("launchImage");
        try {
            launch();
            App.next(LoginActivity.class);
        } finally {
            server.store.office.add("launchImage", image);
        }

        // Deep copy so the seeded record stays intact for freshSession; version 9.0.0 makes the
        // check open VersionActivity.
        JsonObject newer = seedVersion.deepCopy();
        newer.addProperty("versionNum", "9.0.0");
        server.store.version = newer;
        launch = launch();
        VersionActivity version = App.next(VersionActivity.class);
        assertEquals(View.VISIBLE, version.findViewById(R.id.tvNext).getVisibility());
        App.click(version, R.id.tvNext);
        App.next(LoginActivity.class);
        // splash screens of earlier tests are still subscribed to the update's event and may open login first
        Wait.until(launch::isFinishing);
    }

    @Test
    public void storedSessionLogsIntoChatAndOpensHomeAndARejectedOneGoesToLogin() {
        App.storeSession(server, "10001");
        launch();
        App.next(HomePageActivity.class);

        UserHelper.clear();
        // A signature the server does not accept: auto-login fails, login opens and auto-login is
        // switched off.
        UserInfo.getInstance().setUserSig("forged");
        launch();
        App.next(LoginActivity.class);
        assertFalse(UserInfo.getInstance().isAutoLogin());
    }
}
