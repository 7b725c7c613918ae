/*
 * Runs the group pages end to end under Robolectric against a local server started once for the
 * whole class. Each test except the photo-upload one signs a user in through openHome, creates a
 * group with blocking IM SDK calls, and opens the group info page the way a chat does. It then
 * clicks through the admin, member list, removal, transfer, dissolve, invite and photo flows.
 * Helpers read state back two ways: from the screen (text views, RecyclerView rows laid out at a
 * fixed size, the latest dialog, recorded broadcasts) and from the server through the SDK. Each
 * flow is therefore checked against both what the page shows and what the server holds.
 */
package com.tencent.qcloud.tuikit.tuigroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.velvitra.oa.pages.RNActivity;
import com.velvitra.oa.pages.concat.adapter.GroupAdapter;
import com.velvitra.oa.pages.concat.SelectConcatActivity;
import com.velvitra.oa.pages.concat.GroupActivity;
import com.velvitra.oa.pages.HomePageActivity;
import com.velvitra.oa.bean.GroupInfoBean;
import com.tencent.qcloud.tuikit.tuichat.component.camera.CameraActivity;
import com.tencent.qcloud.tuicore.component.TitleBarLayout;
import androidx.fragment.app.Fragment;
import android.view.ViewGroup;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMCreateGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.view.avloading.LoadingDialog;
import com.tencent.qcloud.tuikit.tuigroup.ui.page.GroupInfoActivity;
import com.tencent.qcloud.tuikit.tuigroup.ui.page.GroupManageActivity;
import com.tencent.qcloud.tuikit.tuigroup.ui.page.GroupManageArrayActivity;
import com.tencent.qcloud.tuikit.tuigroup.ui.page.GroupMemberArrayActivity;
import com.tencent.qcloud.tuikit.tuigroup.ui.page.GroupSelectMemberActivity;
import com.tencent.qcloud.tuikit.tuigroup.ui.page.TransferGroupActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import standin.StandInServer;
import testsupport.App;
import testsupport.Wait;

/** The group pages from the group chat's info page, as the chat opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GroupPagesTest {

    /**
     * Shared by every test in the class, so server data outlives each test; most tests create a
     * fresh group so their member lists and counts do not mix.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started before any test runs and stopped only after all of them, on the server's default
        // port.
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The app started with a stored session of the user: the home page, signed in to both servers. */
    private static void openHome(String userId) {
        // The session has to be stored before the launch so the app comes up already signed in;
        // the wait for the home page then makes sure sign-in has finished before any SDK call.
        App.storeSession(server, userId);
        App.launch();
        App.next(HomePageActivity.class);
    }

    /** The value an SDK call answers. */
    @SuppressWarnings("unchecked")
    private static <T> T sdk(Consumer<V2TIMValueCallback<T>> call) {
        // Stays null until a callback fires. A success stores a one-element array, so a success
        // whose value is null is still told apart from "no answer yet". An error stores two
        // elements.
        AtomicReference<Object[]> result = new AtomicReference<>();
        call.accept(new V2TIMValueCallback<T>() {
            @Override
            public void onSuccess(T value) {
                result.set(new Object[]{value});
            }

            @Override
            public void onError(int code, String desc) {
                result.set(new Object[]{null, desc});
            }
        });
        Wait.until(() -> result.get() != null);
        // An SDK error leaves a two-element array, so this turns any failed call into a test
        // failure instead of returning null.
        assertEquals(1, result.get().length);
        return (T) result.get()[0];
    }

    /** A new Work group of the logged-in user (owner) with the members. */
    private static String newGroup(String... memberIds) {
        // The creating user becomes the owner and is counted as a member, so newGroup with three
        // ids yields a group of four.
        V2TIMGroupInfo info = new V2TIMGroupInfo();
        info.setGroupType("Work");
        info.setGroupName("测试群");
        List<V2TIMCreateGroupMemberInfo> members = new ArrayList<>();
        for (String id : memberIds) {
            V2TIMCreateGroupMemberInfo member = new V2TIMCreateGroupMemberInfo();
            member.setUserID(id);
            members.add(member);
        }
        // Blocks until the server answers and returns the new group's id.
        return sdk(callback -> V2TIMManager.getGroupManager().createGroup(info, members, callback));
    }

    private static List<V2TIMGroupMemberFullInfo> members(String groupId) {
        // Uses the all-members filter with next sequence 0, and reads only the single page that
        // this one call returns.
        V2TIMGroupMemberInfoResult result = sdk(callback -> V2TIMManager.getGroupManager().getGroupMemberList(groupId,
                V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ALL, 0, callback));
        return result.getMemberInfoList();
    }

    private static List<String> memberIds(String groupId) {
        List<String> ids = new ArrayList<>();
        for (V2TIMGroupMemberFullInfo member : members(groupId)) {
            ids.add(member.getUserID());
        }
        return ids;
    }

    private static V2TIMGroupInfoResult groupInfo(String groupId) {
        // For a group that no longer exists, the entry still comes back with a nonzero result
        // code; the dissolve test relies on that.
        List<V2TIMGroupInfoResult> results = sdk(callback ->
                V2TIMManager.getGroupManager().getGroupsInfo(Collections.singletonList(groupId), callback));
        return results.get(0);
    }

    /** The info page as the group chat opens it, once it has loaded. */
    private static GroupInfoActivity openInfo(String groupId) {
        Bundle bundle = new Bundle();
        // The info page reads the group id under the key "group_id" and is started by its
        // registered name through TUICore, as the chat starts it.
        bundle.putString("group_id", groupId);
        TUICore.startActivity("GroupInfoActivity", bundle);
        GroupInfoActivity page = App.next(GroupInfoActivity.class);
        // The member count text stays empty until the group has loaded, so a non-empty value marks
        // the page as ready.
        Wait.until(() -> text(page, R.id.group_info_member_count).length() > 0);
        return page;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        // INVISIBLE and GONE both count as not shown.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The shown row names of a member list ("nick" or "nick(sign)"). */
    private static List<String> rows(RecyclerView list) {
        return rows(list, R.id.tvName);
    }

    private static List<String> rows(RecyclerView list, int nameId) {
        // The condition already holds; the only effect is whatever Wait.until does besides
        // checking it.
        Wait.until(() -> true);
        // Measuring and laying the list out at 720 by 1280 makes the RecyclerView attach child
        // views. Only rows that fit in that area become children and are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(nameId);
            // A child without the name view gives an empty string, so list positions still line up
            // with child indexes.
            names.add(name == null ? "" : name.getText().toString());
        }
        return names;
    }

    /** Taps the row whose name starts with the text: a member row's item, or a whole picker row. */
    private static void clickRow(RecyclerView list, int nameId, String name) {
        // Waits until a matching row is attached. With several matches, indexOf picks the first
        // child whose text equals the first match.
        Wait.until(() -> rows(list, nameId).stream().anyMatch(row -> row.startsWith(name)));
        View row = list.getChildAt(rows(list, nameId).indexOf(rows(list, nameId).stream()
                .filter(text -> text.startsWith(name)).findFirst().get()));
        // Member rows carry a selectable item view that takes the click. Picker rows have none, so
        // the whole row is clicked instead.
        View item = row.findViewById(R.id.selectable_contact_item);
        (item != null ? item : row).performClick();
        Wait.until(() -> true);
    }

    private static void clickRow(RecyclerView list, String name) {
        clickRow(list, R.id.tvName, name);
    }

    /** Presses the positive button of the latest TUIKitDialog and returns its title. */
    private static String confirm() {
        // Assumes the latest dialog is a TUIKitDialog; any other dialog lacks these ids and fails
        // on the lookup.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String title = ((TextView) dialog.findViewById(com.tencent.qcloud.tuicore.R.id.tuikit_dialog_title)).getText().toString();
        dialog.findViewById(com.tencent.qcloud.tuicore.R.id.tuikit_dialog_positive).performClick();
        Wait.until(() -> true);
        return title;
    }

    private static boolean loadingShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a LoadingDialog still showing counts. Dismissed dialogs stay in the recorded
            // list and must be skipped.
            if (dialog instanceof LoadingDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static Intent lastBroadcast(String action) {
        // Walks the broadcasts Robolectric recorded from the newest back, so the latest one with
        // the action wins; gives null when none was sent.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void adminListAddsAdminsAndRevokesOne() {
        openHome("10001");
        String groupId = newGroup("10002", "10003", "10004");
        GroupInfoActivity info = openInfo(groupId);
        // The owner plus the three invited users make four.
        assertEquals("群成员(4)", text(info, R.id.group_info_member_count));
        App.click(info, R.id.group_info_manage);
        GroupManageActivity manage = App.next(GroupManageActivity.class);
        App.click(manage, R.id.tvSettingManage);
        GroupManageArrayActivity admins = App.next(GroupManageArrayActivity.class);
        // The admin count starts at zero, because creating a group sets no admin role.
        Wait.until(() -> text(admins, R.id.tvGroupManageNumber).equals("群管理员(0/4)"));

        App.click(admins, R.id.tvAddManage);
        GroupSelectMemberActivity select = App.next(GroupSelectMemberActivity.class);
        RecyclerView list = select.findViewById(R.id.contact_member_list);
        // 只列出普通成员：群主 (自己) 不在其中
        Wait.until(() -> rows(list).size() == 3);
        assertFalse(rows(list).contains("张伟"));
        clickRow(list, "李娜");
        clickRow(list, "王芳");
        // The confirm button carries the number of picked rows.
        assertEquals("确定(2)", text(select, R.id.btnSure));
        App.click(select, R.id.btnSure);
        assertEquals("是否确认设置当前选中的群员为管理员?", confirm());
        Wait.until(() -> "设置成功".equals(App.toast()));
        Wait.until(() -> text(admins, R.id.tvGroupManageNumber).equals("群管理员(2/4)"));

        ListView adminRows = admins.findViewById(R.id.listViewManage);
        // The ListView is never laid out, so the first row is built straight from the adapter. The
        // id is read from item 0, which keeps the test independent of row order.
        View first = adminRows.getAdapter().getView(0, null, adminRows);
        String revoked = ((com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean) adminRows.getAdapter().getItem(0)).getId();
        first.findViewById(R.id.tvDelete).performClick();
        assertEquals("是否确认移除当前管理员?", confirm());
        Wait.until(() -> text(admins, R.id.tvGroupManageNumber).equals("群管理员(1/4)"));
        List<String> adminsOnServer = new ArrayList<>();
        for (V2TIMGroupMemberFullInfo member : members(groupId)) {
            // The admin role lives in the member's custom info under "role" as bytes; a member
            // without custom info is not an admin.
            byte[] role = member.getCustomInfo() == null ? null : member.getCustomInfo().get("role");
            if (role != null && new String(role).equals("ADMIN")) {
                adminsOnServer.add(member.getUserID());
            }
        }
        // The two picked members are 10002 and 10003 here, so whichever one was revoked, the other
        // must be the only admin left on the server.
        assertEquals(List.of(revoked.equals("10002") ? "10003" : "10002"), adminsOnServer);
    }

    @Test
    public void memberListShowsRolesSearchesOpensUserPageAndOffersAddToOwnerOnly() {
        openHome("10001");
        String groupId = newGroup("10002", "10003");
        // Makes 10003 an admin directly on the server, with the same role key the pages read,
        // before any page opens.
        V2TIMGroupMemberFullInfo admin = new V2TIMGroupMemberFullInfo();
        admin.setUserID("10003");
        Map<String, byte[]> role = new HashMap<>();
        role.put("role", "ADMIN".getBytes());
        admin.setCustomInfo(role);
        // Wraps the plain callback into a value callback. Success passes null and still yields a
        // one-element array, so sdk can block on a call that returns no value.
        sdk(callback -> V2TIMManager.getGroupManager().setGroupMemberInfo(groupId, admin, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        }));
        GroupInfoActivity info = openInfo(groupId);
        App.click(info, R.id.group_info_all_members);
        GroupMemberArrayActivity members = App.next(GroupMemberArrayActivity.class);
        RecyclerView list = members.findViewById(R.id.contact_member_list);
        // The owner and both invited members.
        Wait.until(() -> rows(list).size() == 3);
        // A row shows the nickname followed by the signature in parentheses.
        assertTrue(rows(list).contains("张伟(研发部 工程师)"));
        TitleBarLayout titleBar = members.findViewById(R.id.group_create_title_bar);
        // The title bar's right group holds the add entry, and it is visible to the owner.
        assertEquals(View.VISIBLE, titleBar.getRightGroup().getVisibility());
        List<String> badges = new ArrayList<>();
        // Badges are read only from attached children, which the rows call above has just laid
        // out.
        for (int i = 0; i < list.getChildCount(); i++) {
            badges.add(((TextView) list.getChildAt(i).findViewById(R.id.tvMemberType)).getText().toString());
        }
        assertTrue(badges.contains("群主"));
        assertTrue(badges.contains("管理员"));

        App.type(members, R.id.evSearch, "王");
        // The search narrows the list to the single member whose name matches.
        assertEquals(Collections.singletonList("王芳(行政部 主管)"), rows(list));
        clickRow(list, "王芳");
        // Tapping a member broadcasts that user's id as Event_Data, and the next activity started
        // is the RN page.
        assertEquals("10003", lastBroadcast("ACTION_JUMP_RN_USER_PAGE").getStringExtra("Event_Data"));
        assertEquals(RNActivity.class.getName(), App.nextIntentWhenStarted().getComponent().getClassName());

        // 普通成员看不到 "添加"
        openHome("10002");
        GroupInfoActivity memberInfo = openInfo(groupId);
        assertFalse(shown(memberInfo, R.id.group_info_remove));
        assertFalse(shown(memberInfo, R.id.group_info_manage));
        App.click(memberInfo, R.id.group_info_all_members);
        GroupMemberArrayActivity plain = App.next(GroupMemberArrayActivity.class);
        Wait.until(() -> rows(plain.findViewById(R.id.contact_member_list)).size() == 3);
        TitleBarLayout plainTitle = plain.findViewById(R.id.group_create_title_bar);
        assertEquals(View.GONE, plainTitle.getRightGroup().getVisibility());
    }

    @Test
    public void aDepartmentGroupKeepsItsMembersAndItsOwner() {
        openHome("10001");
        // A fixed group id already held by the server rather than one made by newGroup; only two
        // members are expected on it.
        GroupInfoActivity info = openInfo("@TGS#2RDDEPT01");
        // Removal and dissolve stay hidden here even though the signed-in user reaches the manage
        // page.
        assertFalse(shown(info, R.id.group_info_remove));
        assertFalse(shown(info, R.id.group_info_dissolve));
        App.click(info, R.id.group_info_manage);
        GroupManageActivity manage = App.next(GroupManageActivity.class);
        assertFalse(shown(manage, R.id.tvTransferOwner));
        // The click goes to the info page, which is still alive under the manage page.
        App.click(info, R.id.group_info_all_members);
        GroupMemberArrayActivity members = App.next(GroupMemberArrayActivity.class);
        Wait.until(() -> rows(members.findViewById(R.id.contact_member_list)).size() == 2);
        assertEquals(View.GONE, ((TitleBarLayout) members.findViewById(R.id.group_create_title_bar)).getRightGroup().getVisibility());
    }

    @Test
    public void removeMembersLeavesTheServerGroupWithoutThem() {
        openHome("10001");
        String groupId = newGroup("10002", "10003", "10004");
        GroupInfoActivity info = openInfo(groupId);
        App.click(info, R.id.group_info_remove);
        GroupSelectMemberActivity select = App.next(GroupSelectMemberActivity.class);
        assertEquals("删除群成员", text(select, R.id.tv_toolbar_title));
        RecyclerView list = select.findViewById(R.id.contact_member_list);
        Wait.until(() -> rows(list).size() == 3);
        clickRow(list, "李娜");
        clickRow(list, "赵强");
        // 确认前另一端已把赵强移出：删除失败，加载框收起，确认框重新打开
        List<V2TIMGroupMemberOperationResult> kicked = sdk(callback ->
                V2TIMManager.getGroupManager().kickGroupMember(groupId, Collections.singletonList("10004"), "", callback));
        // The kick succeeds for the owner, so the member is already gone when the page asks to
        // remove them.
        assertEquals(V2TIMGroupMemberOperationResult.OPERATION_RESULT_SUCC, kicked.get(0).getResult());
        App.click(select, R.id.btnSure);
        confirm();
        Wait.until(() -> "删除失败".equals(App.toast()));
        // After the failure the loading dialog has closed and the latest dialog is the removal
        // question again, so the user can retry.
        assertFalse(loadingShown());
        assertEquals("是否确认移除当前选中的群员?", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(com.tencent.qcloud.tuicore.R.id.tuikit_dialog_title)).getText().toString());

        // A second tap on the same row unselects it, leaving only the member who is still in the
        // group; the server list below confirms this.
        clickRow(list, "赵强");
        App.click(select, R.id.btnSure);
        confirm();
        Wait.until(() -> "删除成功".equals(App.toast()));
        // A successful removal closes the picker, and the info page recounts: four minus the one
        // kicked and the one removed leaves two.
        assertTrue(select.isFinishing());
        assertEquals(List.of("10001", "10003"), memberIds(groupId));
        Wait.until(() -> text(info, R.id.group_info_member_count).equals("群成员(2)"));
    }

    @Test
    public void transferOwnershipToTheSearchedMemberClosesManagement() {
        openHome("10001");
        String groupId = newGroup("10002", "10003");
        GroupInfoActivity info = openInfo(groupId);
        App.click(info, R.id.group_info_manage);
        GroupManageActivity manage = App.next(GroupManageActivity.class);
        // The transfer entry is shown to the owner.
        assertTrue(shown(manage, R.id.tvTransferOwner));
        App.click(manage, R.id.tvTransferOwner);
        TransferGroupActivity transfer = App.next(TransferGroupActivity.class);
        RecyclerView list = transfer.findViewById(R.id.contact_member_list);
        Wait.until(() -> rows(list).size() == 3);
        App.type(transfer, R.id.evSearch, "王");
        clickRow(list, "王芳");
        // The dialog title ends with the chosen member's name on its own line.
        assertEquals("确定将群主转让给:\n王芳", confirm());
        Wait.until(() -> "转让成功".equals(App.toast()));
        // The server now reports 10003 as owner.
        assertEquals("10003", groupInfo(groupId).getGroupInfo().getOwner());
        // Both the picker and the manage page close, and the info page hides management because
        // the signed-in user is no longer owner.
        assertTrue(transfer.isFinishing());
        assertTrue(manage.isFinishing());
        Wait.until(() -> !shown(info, R.id.group_info_manage));
    }

    /** The group ids that the group list's tabs show. */
    private static List<String> listedGroups(GroupActivity groups) {
        List<String> ids = new ArrayList<>();
        // Fragments whose view has not been created are skipped. A group listed on more than one
        // tab appears once for each tab.
        for (Fragment fragment : groups.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null) {
                RecyclerView list = fragment.getView().findViewById(com.velvitra.oa.R.id.recyclerGroup);
                // Reads the adapter's data, not the attached rows, so groups scrolled out of view
                // are counted too.
                for (GroupInfoBean bean : ((GroupAdapter) list.getAdapter()).getData()) {
                    ids.add(bean.getGroupInfo().getGroupID());
                }
            }
        }
        return ids;
    }

    @Test
    public void dissolveRemovesTheGroupFromTheServerAndTheGroupList() {
        openHome("10001");
        String groupId = newGroup("10002");
        // Built directly so the list stays alive while the info page dissolves the group; the
        // later waits then watch it drop the entry.
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class).setup().get();
        Wait.until(() -> listedGroups(groups).contains(groupId));
        GroupInfoActivity info = openInfo(groupId);
        App.click(info, R.id.group_info_dissolve);
        assertEquals("是否确认解散群聊?", confirm());
        // Dissolving closes the info page once the server has answered.
        Wait.until(info::isFinishing);
        Wait.until(() -> !listedGroups(groups).contains(groupId));
        // Asking for a dissolved group gives a nonzero result code rather than group data.
        assertTrue(groupInfo(groupId).getResultCode() != 0);
    }

    @Test
    public void addMembersThroughTheContactPickerInvitesThem() {
        openHome("10001");
        String groupId = newGroup("10002");
        GroupInfoActivity info = openInfo(groupId);
        App.click(info, R.id.group_info_all_members);
        GroupMemberArrayActivity members = App.next(GroupMemberArrayActivity.class);
        RecyclerView list = members.findViewById(R.id.contact_member_list);
        // The owner and the one invited member.
        Wait.until(() -> rows(list).size() == 2);
        TitleBarLayout titleBar = members.findViewById(R.id.group_create_title_bar);
        // The right group of the title bar opens the contact picker; only the owner sees it.
        titleBar.getRightGroup().performClick();
        SelectConcatActivity picker = App.next(SelectConcatActivity.class);
        RecyclerView people = picker.findViewById(com.velvitra.oa.R.id.recyclerConcat);
        // 已在群里的人不能选
        App.type(picker, com.velvitra.oa.R.id.evSearch, "李娜");
        clickRow(people, com.velvitra.oa.R.id.tvName, "李娜");
        // Tapping someone already in the group adds nothing, so the button shows no count, and it
        // stays enabled after the press.
        assertEquals("确定", text(picker, com.velvitra.oa.R.id.btnSure));
        App.click(picker, com.velvitra.oa.R.id.btnSure);
        assertTrue(picker.findViewById(com.velvitra.oa.R.id.btnSure).isEnabled());
        App.type(picker, com.velvitra.oa.R.id.evSearch, "赵强");
        clickRow(people, com.velvitra.oa.R.id.tvName, "赵强");
        // One new pick shows a count of one.
        assertEquals("确定(1)", text(picker, com.velvitra.oa.R.id.btnSure));
        App.click(picker, com.velvitra.oa.R.id.btnSure);
        Wait.until(picker::isFinishing);
        // Confirming invites the picked user: the server now has the owner, the earlier member and
        // 10004.
        assertEquals(List.of("10001", "10002", "10004"), memberIds(groupId));
        // The member list and the info page both refresh to three without being reopened.
        Wait.until(() -> rows(list).size() == 3);
        Wait.until(() -> text(info, R.id.group_info_member_count).equals("群成员(3)"));
    }

    @Test
    public void groupPhotoUploadShowingTheLoadingClosesItWhenDoneOrFailed() throws Exception {
        // Uses App.home, which also hands back the home page so its upload method can be called
        // directly.
        HomePageActivity home = App.home(server, "10001");
        File photo = new File(home.getCacheDir(), "photo.jpg");
        // A small file, written only so the path exists at upload time.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        home.uploadGroupPhoto(true, photo.getPath(), "g");
        // The loading dialog is already up when the call returns, before the upload finishes.
        assertTrue(loadingShown());
        Wait.until(() -> lastBroadcast("ACTION_GROUP_UPLOAD_PHOTO_SUCCESS") != null);
        assertFalse(loadingShown());
        // a file that is gone fails before the upload
        home.uploadGroupPhoto(true, photo.getPath() + ".gone", "g");
        assertTrue(loadingShown());
        Wait.until(() -> lastBroadcast("ACTION_GROUP_UPLOAD_PHOTO_ERROR") != null);
        assertFalse(loadingShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void groupIconIsComposedFromMemberFacesUntilAPhotoIsSetThenShowsIt() {
        openHome("10001");
        String groupId = newGroup("10002", "10003");
        GroupInfoActivity info = openInfo(groupId);
        // The profile image view sits inside the group icon view.
        ImageView icon = info.findViewById(R.id.group_info_icon).findViewById(com.tencent.qcloud.tuikit.tuiconversation.R.id.profile_icon);
        // The icon becomes a BitmapDrawable once the member faces have been composed.
        Wait.until(() -> icon.getDrawable() instanceof BitmapDrawable);
        Bitmap composed = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // 三个成员的头像 (蓝、橙、绿的纯色图) 都在合成图里
        Set<Integer> colors = new HashSet<>();
        // Collects every pixel colour of the composed icon into a set.
        for (int x = 0; x < composed.getWidth(); x++) {
            for (int y = 0; y < composed.getHeight(); y++) {
                colors.add(composed.getPixel(x, y));
            }
        }
        assertTrue(colors.containsAll(List.of(0xFF2196F3, 0xFFF4511E, 0xFF43A047)));

        // 拍照后首页上传，上传成功的地址成为群头像
        App.click(info, R.id.group_info_photo);
        CameraActivity camera = App.next(CameraActivity.class);
        ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // The server's face URL ends in .jpg once the upload result has been saved to the group.
        Wait.until(() -> groupInfo(groupId).getGroupInfo().getFaceUrl().endsWith(".jpg"));
        Wait.until(() -> "群头像已修改".equals(App.toast()));
        Wait.until(() -> App.showsCameraPicture(icon));
        // 我的群组里这个群也显示新头像
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class).setup().get();
        Wait.until(() -> listedGroups(groups).contains(groupId));
        // Rows are matched to the group through their adapter position, since the list order is
        // not fixed; the wait fails until that row is attached and shows the camera picture.
        Wait.until(() -> {
            for (Fragment fragment : groups.getSupportFragmentManager().getFragments()) {
                RecyclerView list = fragment.getView() == null ? null : fragment.getView().findViewById(com.velvitra.oa.R.id.recyclerGroup);
                for (int row = 0; list != null && row < list.getChildCount(); row++) {
                    View item = list.getChildAt(row);
                    if (((GroupAdapter) list.getAdapter()).getItem(list.getChildAdapterPosition(item)).getGroupInfo().getGroupID().equals(groupId)) {
                        return App.showsCameraPicture(item.findViewById(com.tencent.qcloud.tuikit.tuiconversation.R.id.profile_icon));
                    }
                }
            }
            return false;
        });
    }
}
