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
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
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

    /**
     * Opens home for the user through a stored session, then switches to the contacts tab.
     */
    private static HomePageActivity contactsTab(String userId) {
        HomePageActivity home = App.home(server, userId);
        App.click(home, R.id.tvTabConcat);
        return home;
    }

    private static void waitRows(RecyclerView list, int count) {
        // The second supplier gives the current row count for the failure message if the wait
        // gives up.
        Wait.until(() -> list.getAdapter().getItemCount() == count, () -> "rows " + list.getAdapter().getItemCount());
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView only creates holders for laid-out rows, so it scrolls first and waits for
        // the layout pass.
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
        // The RN page's first content view here is a text view holding its launch options, so page
        // kind and user id are read from that text.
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
        // Three users are counted in the seed; the third row is user 10004, in the front-end
        // group.
        waitRows(list, 3);
        assertEquals("赵强", text(list, 2, R.id.tvName));
        assertEquals("前端组", text(list, 2, R.id.tvPosition));
        clickRow(list, 2);
        userPageOf("10004");
    }

    @Test
    public void contactsTabShowsCountAndRecentContacts() {
        // no count from the server: no number is shown
        JsonElement attendance = server.store.office.remove("attendance");
        // The removed value is put back in finally, so a failure here does not reach the next part
        // or test.
        try {
            TextView none = contactsTab("10001").findViewById(R.id.tvPeopleNumber);
            // A fixed wait, since the placeholder text is there from the start and a late answer
            // must be given time to change it.
            Wait.forMillis(500);
            assertEquals("当前  --  人坚守示例科技", none.getText().toString());
        } finally {
            server.store.office.add("attendance", attendance);
        }
        HomePageActivity home = contactsTab("10001");
        TextView number = home.findViewById(R.id.tvPeopleNumber);
        // With the attendance value back, three users are counted.
        Wait.until(() -> number.getText().toString().equals("当前  3  人坚守示例科技"), () -> number.getText().toString());
        RecyclerView recent = home.findViewById(R.id.recyclerOftenConcat);
        // the header, then the one-to-one chats with others, newest first
        waitRows(recent, 3);
        // Row 0 is the header, so contacts start at position 1.
        assertEquals("李娜", text(recent, 1, R.id.tvName));
        assertEquals("研发部 产品经理", text(recent, 1, R.id.tvInfo));
        assertEquals("王芳", text(recent, 2, R.id.tvName));
        // both loads of the list (view created, tab shown) have come back before the deletion
        Wait.forMillis(1000);
        clickRow(recent, 1);
        userPageOf("10002");

        // Deleting the one-to-one conversation with 10002 reaches the tab by broadcast and drops
        // that row, leaving the header and one contact.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_DELETE_CONVERSATION").putExtra("Event_Data", "10002"));
        waitRows(recent, 2);
        assertEquals("王芳", text(recent, 1, R.id.tvName));
    }

    @Test
    public void fileHelperOpensTheChatWithOneself() {
        HomePageActivity home = contactsTab("10001");
        App.click(home, R.id.rvFileHelper);
        TUIChatActivity chat = App.next(TUIChatActivity.class);
        // The file helper is a one-to-one chat, chatType 1, whose id is the logged-in user's own.
        assertEquals("10001", chat.getIntent().getStringExtra("chatId"));
        assertEquals("文件传输助手", chat.getIntent().getStringExtra("chatName"));
        assertEquals(1, chat.getIntent().getIntExtra("chatType", 0));
        // the chat's (empty) history comes back within this test, not inside the next one
        Wait.forMillis(500);
    }

    @Test
    public void organisationDrillsInGoesBackAndOpensPeople() {
        HomePageActivity home = contactsTab("10001");
        RecyclerView architecture = home.findViewById(R.id.recyclerArchitecture);
        // Row 0 of the tree is the whole organisation and row 1 the user's own department, which
        // opens directly at that department.
        assertEquals("研发部", text(architecture, 1, R.id.tvWorkTitle));
        clickRow(architecture, 1);
        ConcatArrayActivity own = App.next(ConcatArrayActivity.class);
        assertEquals("研发部", title(own));
        // 前端组, then 张伟 and 李娜
        waitRows(own.findViewById(R.id.recyclerConcat), 3);

        // Back on the home list, row 0 opens the whole organisation with its two rows.
        clickRow(architecture, 0);
        ConcatArrayActivity array = App.next(ConcatArrayActivity.class);
        assertEquals("示例科技集团", title(array));
        RecyclerView list = array.findViewById(R.id.recyclerConcat);
        RecyclerView crumbs = array.findViewById(R.id.recyclerContentMenu);
        waitRows(list, 2);
        // Department rows show their member count in brackets.
        assertEquals("研发部(3)", text(list, 0, R.id.tvInfo));
        clickRow(list, 0);
        // Drilling in adds a breadcrumb entry: two entries are the root and the department.
        waitRows(crumbs, 2);
        assertEquals("研发部", title(array));
        waitRows(list, 3);
        assertEquals("李娜", text(list, 2, R.id.tvName));
        assertEquals("产品经理", text(list, 2, R.id.tvInfo));
        clickRow(list, 2);
        userPageOf("10002");
        // Clicking the first breadcrumb goes back to the root and drops the later entry.
        clickRow(crumbs, 0);
        waitRows(crumbs, 1);
        assertEquals("示例科技", title(array));
        waitRows(list, 2);
    }

    @Test
    public void searchFindsPeopleByNameAndClearingEmptiesTheList() {
        HomePageActivity home = contactsTab("10001");
        clickRow(home.findViewById(R.id.recyclerArchitecture), 0);
        ConcatArrayActivity array = App.next(ConcatArrayActivity.class);
        App.click(array, R.id.fvSearchGroup);
        ConcatSearchActivity search = App.next(ConcatSearchActivity.class);
        RecyclerView results = search.findViewById(R.id.recyclerConcat);
        // Typing starts a search; a single character is enough, and one match, user 10003, is
        // expected.
        App.type(search, R.id.evSearch, "王");
        waitRows(results, 1);
        assertEquals("王芳", text(results, 0, R.id.tvName));
        assertEquals(View.VISIBLE, search.findViewById(R.id.tvInputClear).getVisibility());
        clickRow(results, 0);
        userPageOf("10003");
        // Clearing empties the list and hides the clear button.
        App.click(search, R.id.tvInputClear);
        waitRows(results, 0);
        assertEquals(View.GONE, search.findViewById(R.id.tvInputClear).getVisibility());
        // cleared while its search is on its way: the late answer is not shown
        App.type(search, R.id.evSearch, "李");
        App.click(search, R.id.tvInputClear);
        // Long enough for the search answer to arrive; the list must still be empty.
        Wait.forMillis(500);
        assertEquals(0, results.getAdapter().getItemCount());
    }

    /**
     * Finds the tab fragment by its type argument; both tabs are attached at once, so the joined
     * list can be read before its tab is selected.
     */
    private static RecyclerView groupList(GroupActivity groups, int type) {
        for (Fragment fragment : groups.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GroupArrayFragment && fragment.requireArguments().getInt("type") == type) {
                // The fragment's view exists here because the tab is attached.
                return fragment.getView().findViewById(R.id.recyclerGroup);
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /** A member removes another from a group through the chat service, as his chat SDK does. */
    private static void kick(String by, String groupID, String userID) throws IOException {
        // The signature is the store's sign of chat: followed by the acting user's id, so the
        // request carries that user's chat signature.
        JsonObject body = new JsonObject();
        body.addProperty("loginUser", by);
        body.addProperty("loginSig", server.store.sign("chat:" + by));
        body.addProperty("groupID", groupID);
        body.add("memberList", new Gson().toJsonTree(List.of(userID)));
        Request request = new Request.Builder().url(server.baseUrl + "im/kickGroupMember")
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The server's answer holds result 1 on success; anything else fails the test.
            assertTrue(response.body().string().contains("\"result\":1"));
        }
    }

    @Test
    public void groupsSplitByRoleOpenTheirChatAndLeaveWhenGone() throws IOException {
        HomePageActivity home = contactsTab("10002");
        App.click(home, R.id.rvContactGroup);
        GroupActivity groups = App.next(GroupActivity.class);
        // Created and joined groups are listed on two tabs by the user's role.
        RecyclerView created = groupList(groups, GroupArrayFragment.TYPE_CREATE);
        RecyclerView joined = groupList(groups, GroupArrayFragment.TYPE_JOIN);
        waitRows(created, 1);
        waitRows(joined, 1);
        assertEquals("项目讨论组", text(created, 0, R.id.tvName));
        assertEquals("3人", text(created, 0, R.id.tvInfo));
        // The group type tag is hidden on the created group and shown on the joined one.
        assertEquals(View.GONE, row(created, 0).findViewById(R.id.tvGroupType).getVisibility());
        App.click(groups, R.id.tvMyJoin);
        assertEquals(1, ((ViewPager2) groups.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(((CheckedTextView) groups.findViewById(R.id.tvMyJoin)).isChecked());
        assertEquals("研发部", text(joined, 0, R.id.tvName));
        assertEquals(View.VISIBLE, row(joined, 0).findViewById(R.id.tvGroupType).getVisibility());
        clickRow(joined, 0);
        TUIChatActivity chat = App.next(TUIChatActivity.class);
        // chatType 2 marks a group chat, opened with the group's id.
        assertEquals("@TGS#2RDDEPT01", chat.getIntent().getStringExtra("chatId"));
        assertEquals(2, chat.getIntent().getIntExtra("chatType", 0));

        // 王芳 (an admin) removes 张伟 from 项目讨论组, which stays; the owner 张伟 removes 李娜 from 研发部, which goes
        kick("10003", "@TGS#2PROJ0001", "10001");
        kick("10001", "@TGS#2RDDEPT01", "10002");
        // Waits for the removal to reach the list; the created tab keeps its row.
        waitRows(joined, 0);
        assertEquals(1, created.getAdapter().getItemCount());
        // A deleted group reaches the list by broadcast with its id and leaves the created tab.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_GROUP_DELETE_SUCCESS").putExtra("Event_Data", "@TGS#2PROJ0001"));
        waitRows(created, 0);
    }

    private static SelectConcatActivity picker(HomePageActivity home) {
        App.click(home, R.id.tvMessageAdd);
        // The add button opens a popup window; its create-group entry opens the picker.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvCreateGroup).performClick();
        return App.next(SelectConcatActivity.class);
    }

    @Test
    public void pickerCreatesAGroupOrOpensAOneToOneChat() {
        HomePageActivity home = App.home(server, "10001");
        SelectConcatActivity picker = picker(home);
        RecyclerView list = picker.findViewById(R.id.recyclerConcat);
        // Two rows at the top level before any search.
        waitRows(list, 2);
        // nothing picked: confirming does nothing and leaves the button usable
        App.click(picker, R.id.btnSure);
        assertNull(App.nextIntent());
        assertFalse(picker.isFinishing());
        assertTrue(picker.findViewById(R.id.btnSure).isEnabled());
        // one person: a one-to-one chat
        App.type(picker, R.id.evSearch, "李");
        waitRows(list, 1);
        clickRow(list, 0);
        // The confirm button counts the people picked in its text.
        assertEquals("确定(1)", ((TextView) picker.findViewById(R.id.btnSure)).getText().toString());
        App.click(picker, R.id.btnSure);
        TUIChatActivity chat = App.next(TUIChatActivity.class);
        assertEquals("10002", chat.getIntent().getStringExtra("chatId"));
        assertEquals("李娜", chat.getIntent().getStringExtra("chatName"));
        assertTrue(picker.isFinishing());

        // a whole department (with oneself in it) and two people, one of them also in it
        picker = picker(home);
        RecyclerView rows = picker.findViewById(R.id.recyclerConcat);
        waitRows(rows, 2);
        clickRow(rows, 0);
        App.type(picker, R.id.evSearch, "李");
        Wait.until(() -> rows.getAdapter().getItemCount() == 1 && "李娜".equals(text(rows, 0, R.id.tvName)));
        clickRow(rows, 0);
        App.type(picker, R.id.evSearch, "王");
        Wait.until(() -> rows.getAdapter().getItemCount() == 1 && "王芳".equals(text(rows, 0, R.id.tvName)));
        clickRow(rows, 0);
        // Counts distinct people other than oneself: two others from the department plus one
        // picked outside it makes 3; the person picked who is also in the department counts once.
        assertEquals("已选择(3):1个部门", ((TextView) picker.findViewById(R.id.tvSelectNumber)).getText().toString());
        // Holds the two people picked by name, not the department.
        assertEquals(2, ((RecyclerView) picker.findViewById(R.id.recyclerPersonIcon)).getAdapter().getItemCount());

        // the review lists the department first; deleting 王芳 there and leaving by system back updates the picker
        App.click(picker, R.id.tvSelectNumber);
        ShowSelectConcatActivity review = App.next(ShowSelectConcatActivity.class);
        RecyclerView selected = review.findViewById(R.id.recyclerConcat);
        waitRows(selected, 3);
        assertEquals("研发部(3)", text(selected, 0, R.id.tvInfo));
        // The order of the two people in the review is not fixed, so the row to delete is found by
        // its name.
        int wang = "王芳".equals(text(selected, 1, R.id.tvName)) ? 1 : 2;
        row(selected, wang).findViewById(R.id.tvDelete).performClick();
        waitRows(selected, 2);
        review.onBackPressed();
        // System back hands the changed selection back: 3 becomes 2, the department still picked.
        assertEquals("已选择(2):1个部门", ((TextView) picker.findViewById(R.id.tvSelectNumber)).getText().toString());
        assertEquals("确定(2)", ((TextView) picker.findViewById(R.id.btnSure)).getText().toString());

        App.click(picker, R.id.btnSure);
        // With more than one person picked, confirming creates a group, chatType 2, named from its
        // members in order with oneself first.
        assertEquals("创建成功", App.toast());
        assertTrue(picker.isFinishing());
        TUIChatActivity group = App.next(TUIChatActivity.class);
        assertEquals("张伟、李娜、赵强", group.getIntent().getStringExtra("chatName"));
        assertEquals(2, group.getIntent().getIntExtra("chatType", 0));
        RecyclerView messages = group.findViewById(R.id.chat_message_list);
        waitRows(messages, 1);
        // The new group's only message is the tip that its creator started it.
        assertEquals("张伟 发起了群聊", text(messages, 0, R.id.chat_tips_text));
    }
}
