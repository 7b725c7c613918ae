/*
 * Tests the React Native side reached from the home screen: the launch options each kind of RN
 * page is opened with, and the native modules that JS calls, together with the events sent back to
 * JS. The page checks read App.screenText of the RN activity, which includes the launch options as
 * JSON text. Native modules are fetched from the running React context of the application's React
 * Native host. Events sent to JS are read back from the emitter's recorded list, newest last.
 */
package com.velvitra.oa.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.qcloud.tuicore.net.UserHelper;
import com.velvitra.oa.MainApplication;
import com.velvitra.oa.R;
import com.velvitra.oa.Toast.ToastModule;
import com.velvitra.oa.event.EventEmitter;
import com.velvitra.oa.event.RNPageModule;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.StandInServer;
import testsupport.App;
import testsupport.Wait;

/** The React Native pages and the JS bridge, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ReactBridgeTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshSession() {
        UserHelper.clear();
    }

    private static ReactContext reactContext() {
        // Null until the React instance has started; both tests only call it after an RN page has
        // been opened.
        return MainApplication.instance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    private static Pair<String, Object> lastJsEvent() {
        // Returns the newest recorded event; with none recorded, get(-1) throws
        // IndexOutOfBoundsException.
        List<Pair<String, Object>> events = DeviceEventManagerModule.RCTDeviceEventEmitter.getEmittedEvents();
        return events.get(events.size() - 1);
    }

    @Test
    public void rnPagesGetTheLaunchOptionsOfTheirPageType() {
        HomePageActivity home = App.home(server, "10001");
        App.click(home, R.id.lvToDoList);
        String todo = App.screenText(App.next(RNActivity.class));
        assertTrue(todo, todo.contains("oa") && todo.contains("\"page\":\"ToDoList\"") && todo.contains("userInfo"));

        // Broadcasts carrying a user id or a notice link open RN pages of the EmployeeInfo and
        // notification kinds, each with its value in the options.
        home.sendBroadcast(new Intent("ACTION_JUMP_RN_USER_PAGE").putExtra("Event_Data", "10003"));
        String user = App.screenText(App.next(RNActivity.class));
        assertTrue(user, user.contains("\"page\":\"EmployeeInfo\",\"params\":{\"userId\":\"10003\"}"));

        home.sendBroadcast(new Intent("ACTION_JUMP_RN_NOTIFICATION_PAGE").putExtra("Event_Data", "https://notice/1"));
        String notice = App.screenText(App.next(RNActivity.class));
        assertTrue(notice, notice.contains("\"link\":\"https://notice/1\""));
    }

    @Test
    public void nativeModulesReachTheirSubscribersAndEventsReachJs() {
        App.storeSession(server, "10001");
        App.launch();
        // Builds the home screen by hand from the intent the launch started, so the test keeps its
        // controller to pause, stop and restart it later.
        ActivityController<HomePageActivity> homeScreen = Robolectric.buildActivity(HomePageActivity.class, App.nextIntentWhenStarted()).setup();
        HomePageActivity home = homeScreen.get();
        RNActivity.startActivity(home, "ScanCode", RNActivity.TYPE_ASSIGNATION_PAGE);
        RNActivity page = App.next(RNActivity.class);
        RNPageModule module = reactContext().getNativeModule(RNPageModule.class);

        // Back on an RN page is forwarded to JS as the androidGoBack event.
        page.onBackPressed();
        assertEquals("androidGoBack", lastJsEvent().first);
        EventEmitter.sendEvent("refresh", "1");
        assertEquals("refresh", lastJsEvent().first);

        reactContext().getNativeModule(ToastModule.class).show("来自 JS", 0);
        assertEquals("来自 JS", App.toast());

        // Hides and then shows the home screen's bottom menu group, each state checked after a
        // Wait call.
        module.changeMenuTab(false);
        Wait.until(() -> true);
        assertEquals(View.GONE, home.findViewById(R.id.lvMenuGroup).getVisibility());
        module.changeMenuTab(true);
        Wait.until(() -> true);
        assertEquals(View.VISIBLE, home.findViewById(R.id.lvMenuGroup).getVisibility());

        // A C2C_Chat_Page request opens a one-to-one chat, chatType 1, with the given user and
        // finishes the RN page it came from.
        module.openNativePage("{\"page\":\"C2C_Chat_Page\",\"params\":{\"userId\":\"10002\",\"nickName\":\"李娜\"}}");
        Intent chat = App.nextIntentWhenStarted();
        assertEquals("10002", chat.getStringExtra("chatId"));
        assertEquals(1, chat.getIntExtra("chatType", 0));
        assertTrue(page.isFinishing());

        RNActivity.startActivity(home, "ScanCode", RNActivity.TYPE_ASSIGNATION_PAGE);
        page = App.next(RNActivity.class);
        module.closeNowPage();
        Wait.until(() -> true);
        assertTrue(page.isFinishing());

        // back on the work tab from a page opened over it, the tab opens a chat jump itself (and starts again)
        App.click(home, R.id.tvTabWork);
        // Home is paused and stopped before the page over it finishes, then restarted and resumed,
        // as when returning from a page opened over the work tab.
        RNActivity.startActivity(home, "ScanCode", RNActivity.TYPE_ASSIGNATION_PAGE);
        homeScreen.pause().stop();
        App.next(RNActivity.class).finish();
        homeScreen.restart().resume();
        Fragment work = home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof RNFragment).findFirst().get();
        Wait.until(() -> true);
        // Kept for an identity check: the chat jump shows once the tag RN names a different child
        // fragment.
        Fragment shown = work.getChildFragmentManager().findFragmentByTag("RN");
        module.openNativePage("{\"page\":\"C2C_Chat_Page\",\"params\":{\"userId\":\"10003\",\"nickName\":\"王芳\"}}");
        Wait.until(() -> work.getChildFragmentManager().findFragmentByTag("RN") != shown);

        // Logging out from JS leaves an empty login token and auto-login off before login opens.
        module.userLogout();
        App.next(LoginActivity.class);
        assertFalse(com.velvitra.oa.tencent.bean.UserInfo.getInstance().isAutoLogin());
        assertEquals("", UserHelper.getLoginToken());
    }
}
