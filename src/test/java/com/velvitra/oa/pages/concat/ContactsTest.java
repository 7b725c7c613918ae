package com.velvitra.oa.pages.concat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuicore.net.UserHelper;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIChatActivity;
import com.velvitra.oa.R;
import com.velvitra.oa.pages.HomePageActivity;
import com.velvitra.oa.pages.RNActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import testsupport.App;
import testsupport.Wait;

/** The jobs of the contacts tab against the stand-in server; the picker runs last as it creates a group. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactsTest {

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

    private static HomePageActivity contactsTab(String userId) {
        HomePageActivity home = App.home(server, userId);
        App.click(home, R.id.tvTabConcat);
        return home;
    }

    private static void waitRows(RecyclerView list, int count) {
        Wait.until(() -> list.getAdapter().getItemCount() == count, () -> "rows " + list.getAdapter().getItemCount());
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Wait.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static void clickRow(RecyclerView list, int position) {
        row(list, position).performClick();
        Wait.until(() -> true);
    }

    /** The user page opened next shows the profile of this user. */
    private static void userPageOf(String userId) {
        RNActivity page = App.next(RNActivity.class);
        String shown = ((TextView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        assertTrue(shown, shown.contains("EmployeeInfo") && shown.contains("\"userId\":\"" + userId + "\""));
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString();
    }

    @Test
    public void attendanceListOpensTheCountedUsers() {
        HomePageActivity home = contactsTab("10001");
        App.click(home, R.id.tvPeopleNumber);
        AttendanceArrayActivity attendance = App.next(AttendanceArrayActivity.class);
        RecyclerView list = attendance.findViewById(R.id.recyclerArchitecture);
        waitRows(list, 3);
        assertEquals("赵强", text(list, 2, R.id.tvName));
        assertEquals("前端组", text(list, 2, R.id.tvPosition));
        clickRow(list, 2);
        userPageOf("10004");
    }

    @Test
    public void contactsTabShowsCountAndRecentContacts() {
        HomePageActivity home = contactsTab("10001");
        TextView number = home.findViewById(R.id.tvPeopleNumber);
        Wait.until(() -> number.getText().toString().equals("当前  3  人坚守示例科技"), () -> number.getText().toString());
        RecyclerView recent = home.findViewById(R.id.recyclerOftenConcat);
        // the header, then the one-to-one chats with others, newest first
        waitRows(recent, 3);
        assertEquals("李娜", text(recent, 1, R.id.tvName));
        assertEquals("研发部 产品经理", text(recent, 1, R.id.tvInfo));
        assertEquals("王芳", text(recent, 2, R.id.tvName));
        clickRow(recent, 1);
        userPageOf("10002");

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_DELETE_CONVERSATION").putExtra("Event_Data", "10002"));
        waitRows(recent, 2);
        assertEquals("王芳", text(recent, 1, R.id.tvName));
    }

    @Test
    public void fileHelperOpensTheChatWithOneself() {
        HomePageActivity home = contactsTab("10001");
        App.click(home, R.id.rvFileHelper);
        TUIChatActivity chat = App.next(TUIChatActivity.class);
        assertEquals("10001", chat.getIntent().getStringExtra("chatId"));
        assertEquals("文件传输助手", chat.getIntent().getStringExtra("chatName"));
        assertEquals(1, chat.getIntent().getIntExtra("chatType", 0));
    }

    @Test
    public void organisationDrillsInGoesBackAndSearchFindsPeople() {
        HomePageActivity home = contactsTab("10001");
        RecyclerView architecture = home.findViewById(R.id.recyclerArchitecture);
        assertEquals("研发部", text(architecture, 1, R.id.tvWorkTitle));
        clickRow(architecture, 1);
        ConcatArrayActivity own = App.next(ConcatArrayActivity.class);
        assertEquals("研发部", title(own));
        // 前端组, then 张伟 and 李娜
        waitRows(own.findViewById(R.id.recyclerConcat), 3);

        clickRow(architecture, 0);
        ConcatArrayActivity array = App.next(ConcatArrayActivity.class);
        assertEquals("示例科技集团", title(array));
        RecyclerView list = array.findViewById(R.id.recyclerConcat);
        RecyclerView crumbs = array.findViewById(R.id.recyclerContentMenu);
        waitRows(list, 2);
        assertEquals("研发部(3)", text(list, 0, R.id.tvInfo));
        clickRow(list, 0);
        waitRows(crumbs, 2);
        assertEquals("研发部", title(array));
        waitRows(list, 3);
        assertEquals("李娜", text(list, 2, R.id.tvName));
        assertEquals("产品经理", text(list, 2, R.id.tvInfo));
        clickRow(list, 2);
        userPageOf("10002");
        clickRow(crumbs, 0);
        waitRows(crumbs, 1);
        assertEquals("示例科技", title(array));
        waitRows(list, 2);

        // search: typing finds people by name, clearing empties the list
        App.click(array, R.id.fvSearchGroup);
        ConcatSearchActivity search = App.next(ConcatSearchActivity.class);
        RecyclerView results = search.findViewById(R.id.recyclerConcat);
        App.type(search, R.id.evSearch, "王");
        waitRows(results, 1);
        assertEquals("王芳", text(results, 0, R.id.tvName));
        assertEquals(View.VISIBLE, search.findViewById(R.id.tvInputClear).getVisibility());
        clickRow(results, 0);
        userPageOf("10003");
        App.click(search, R.id.tvInputClear);
        waitRows(results, 0);
        assertEquals(View.GONE, search.findViewById(R.id.tvInputClear).getVisibility());
    }
}
