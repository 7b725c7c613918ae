/*
 * Drives the chat screens end to end under Robolectric, against a local server started once for
 * the class, with a fresh sign-in as user 10001 before every test. Each test opens a chat through
 * TUICore.startActivity and picks up the launched activity with App.next. It then uses Wait.until
 * to let asynchronous loads settle before it reads adapters, view holders, dialogs or the chat
 * service's history. The package-visible static helpers for signing in, opening a chat and
 * reaching its messages and rows are reused by FaceTest. The tests cover history and sending, the
 * group info and search entries, the notice and call rows, long-press forwarding, media preview
 * and creating a group from a one-to-one chat.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.event.SearchMessageBean;
import com.tencent.qcloud.tuicore.net.UserHelper;
import com.tencent.qcloud.tuicore.net.UserInfoBean;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CallActionMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.NoticeMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageAdapter;
import com.tencent.qcloud.tuikit.tuigroup.ui.page.GroupInfoActivity;
import com.velvitra.oa.pages.HomePageActivity;
import com.velvitra.oa.pages.RNActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Dialog;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.tuichat.bean.PreviewBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.VideoMessageBean;
import com.velvitra.oa.pages.concat.SelectConcatActivity;
import com.velvitra.oa.pages.concat.adapter.SelectConcatAdapter;
import com.velvitra.oa.pages.message.ForwardConversationActivity;
import com.velvitra.oa.pages.message.ImageVideoPreviewActivity;
import com.velvitra.oa.pages.message.SearchMessageActivity;
import com.velvitra.oa.pages.message.adapter.ForwardConversationAdapter;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;
import testsupport.App;
import testsupport.Wait;

/** The chat screens as the app opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    /**
     * Group conversation seeded on the server. It is both the forward target and the chat that
     * holds a video message.
     */
    private static final String RD_GROUP = "@TGS#2RDDEPT01";

    /**
     * One instance serves every test in the class. It is set in startServer and released in
     * stopServer.
     */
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
    public void signIn() {
        // Runs before each test, so each one starts signed in as 10001 with the home page built
        // and its launched intents drained.
        signIn(server);
    }

    /** The seeded user 10001 signed in to the office backend and the chat, on the home page. */
    static void signIn(StandInServer server) {
        signIn(server, "10001");
    }

    /**
     * Resets UserHelper and stores a token and user info taken from the server's store. It then
     * logs the chat SDK in with a signature for "chat:" plus the user id and blocks until
     * onSuccess. Only after that does it build HomePageActivity. onError leaves the flag false, so
     * a failed login ends only when Wait.until gives up.
     */
    static void signIn(StandInServer server, String userId) {
        UserHelper.clear();
        UserHelper.setLoginToken(server.store.issueToken(userId));
        UserHelper.setUserInfo(new Gson().fromJson(server.store.users.get(userId), UserInfoBean.class));
        // A one-element array lets the anonymous callback write a flag that the lambda below can
        // read, because captured locals must be effectively final.
        boolean[] done = {false};
        V2TIMManager.getInstance().login(userId, server.store.sign("chat:" + userId), new V2TIMCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        Wait.until(() -> done[0]);
        Robolectric.buildActivity(HomePageActivity.class).setup();
        // Discards every intent the home page started, so the next App.next call sees only what
        // the test itself triggers.
        while (App.nextIntent() != null) {
        }
    }

    /**
     * The name is the activity name registered with TUICore, and chatType is 1 for a one-to-one
     * chat and 2 for a group in these tests. The call waits until the adapter holds at least one
     * message, so the conversation must already have history. An empty one would block until
     * Wait's limit.
     */
    static TUIChatActivity openChat(String name, String chatId, String chatName, int chatType) {
        Bundle bundle = new Bundle();
        bundle.putString("chatId", chatId);
        bundle.putString("chatName", chatName);
        bundle.putInt("chatType", chatType);
        TUICore.startActivity(name, bundle);
        TUIChatActivity chat = App.next(TUIChatActivity.class);
        Wait.until(() -> messages(chat).size() > 0);
        return chat;
    }

    static List<TUIMessageBean> messages(TUIChatActivity chat) {
        // Reads the adapter's list rather than the rendered rows, so off-screen messages are
        // included. The list is ordered oldest first, which is why last() is the newest message.
        return ((MessageAdapter) ((RecyclerView) chat.findViewById(R.id.chat_message_list)).getAdapter()).getMessageList();
    }

    static TUIMessageBean last(TUIChatActivity chat) {
        List<TUIMessageBean> list = messages(chat);
        // Fails on an empty list; openChat already waited for at least one message.
        return list.get(list.size() - 1);
    }

    /**
     * RecyclerView binds rows only once they are laid out, so the helper scrolls to the message's
     * index and waits for a holder. The index comes from indexOf, so the message must be one taken
     * from this chat's own list.
     */
    static RecyclerView.ViewHolder holderOf(TUIChatActivity chat, TUIMessageBean message) {
        RecyclerView list = chat.findViewById(R.id.chat_message_list);
        int position = messages(chat).indexOf(message);
        list.scrollToPosition(position);
        Wait.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Returns the first match in list order, which is the oldest message of that type, and fails
     * the test if there is none.
     */
    static TUIMessageBean find(TUIChatActivity chat, Class<? extends TUIMessageBean> type) {
        for (TUIMessageBean message : messages(chat)) {
            if (type.isInstance(message)) {
                return message;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Assumes the view with this id in the row is a TextView.
     */
    static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /**
     * The title bar's right group opens an AlertDialog list, and item picks an entry by index. In
     * a group, 0 opens the group info page and 1 opens the in-chat search. In a one-to-one chat, 0
     * opens the contact picker that creates a group.
     */
    static void chooseInfoEntry(TUIChatActivity chat, int item) {
        ((TitleBarLayout) chat.findViewById(R.id.chat_title_bar)).getRightGroup().performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    @Test
    public void oneToOneAndGroupChatsShowHistoryAndSendText() {
        TUIChatActivity chat = openChat("TUIC2CChatActivity", "10002", "李娜", 1);
        assertEquals("好的，周报里会写上方案进度", last(chat).getExtra());
        // Size captured first so the wait below demands exactly one new message, not merely a
        // change.
        int before = messages(chat).size();
        App.type(chat, R.id.chat_input_text, "今天的会改到三点");
        App.click(chat, R.id.chat_send_button);
        Wait.until(() -> messages(chat).size() == before + 1);
        assertTrue(last(chat).isSelf());
        assertEquals("今天的会改到三点", text(holderOf(chat, last(chat)), R.id.chat_msg_body_text));
        // A successful send leaves the input box empty.
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input_text)).getText().toString());

        TUIChatActivity group = openChat("TUIGroupChatActivity", "@TGS#2PROJ0001", "项目讨论组", 2);
        // Row 0 of the seeded group is a tips row, so its text sits in chat_tips_text, not in a
        // message body.
        assertEquals("李娜 发起了群聊", text(holderOf(group, messages(group).get(0)), R.id.chat_tips_text));
        // Row 1 comes from another member, so its holder shows the sender's name.
        RecyclerView.ViewHolder fromOther = holderOf(group, messages(group).get(1));
        assertEquals("王芳", text(fromOther, R.id.chat_user_name));
        App.type(group, R.id.chat_input_text, "收到");
        App.click(group, R.id.chat_send_button);
        Wait.until(() -> "收到".equals(last(group).getExtra()));
        // The sent message carries the group ID, not a user ID, because the chat was opened with
        // chatType 2.
        assertEquals("@TGS#2PROJ0001", last(group).getV2TIMMessage().getGroupID());

        // the info entry: the group's info page, and the in-chat search of this group
        chooseInfoEntry(group, 0);
        assertEquals("@TGS#2PROJ0001", App.next(GroupInfoActivity.class).getIntent().getStringExtra("group_id"));
        chooseInfoEntry(group, 1);
        // The search page gets a SearchMessageBean under "Event_Data", marked as a group search
        // for this group.
        SearchMessageBean search = (SearchMessageBean) App.next(SearchMessageActivity.class).getIntent().getSerializableExtra("Event_Data");
        assertTrue(search.isGroup());
        assertEquals("@TGS#2PROJ0001", search.getGroupID());

        // opened from another page (isRNJump): leaving the chat shows the home page
        Bundle jump = new Bundle();
        jump.putString("chatId", "10003");
        jump.putString("chatName", "王芳");
        jump.putInt("chatType", 1);
        // With isRNJump set, leaving the chat through the title bar's left group launches
        // HomePageActivity instead of only closing the chat.
        jump.putBoolean("isRNJump", true);
        TUICore.startActivity("TUIC2CChatActivity", jump);
        TUIChatActivity jumped = App.next(TUIChatActivity.class);
        ((TitleBarLayout) jumped.findViewById(R.id.chat_title_bar)).getLeftGroup().performClick();
        App.next(HomePageActivity.class);
    }

    @Test
    public void noticeAndCallRecordShowThroughTheirHolders() {
        TUIChatActivity chat = openChat("TUIC2CChatActivity", "10002", "李娜", 1);
        RecyclerView.ViewHolder notice = holderOf(chat, find(chat, NoticeMessageBean.class));
        assertEquals("工作计划", text(notice, R.id.tvNoticeType));
        assertEquals("本周工作计划", text(notice, R.id.tvNoticeTitle));
        assertEquals("周五前完成", text(notice, R.id.tvNoticeDescription));
        // Tapping the notice card opens RNActivity.
        notice.itemView.findViewById(R.id.cardContentView).performClick();
        RNActivity page = App.next(RNActivity.class);
        // The content root's first child is read as a TextView whose text names the requested
        // page, here one containing "notice/1".
        TextView shownPage = (TextView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shownPage.getText().toString().contains("notice/1"));

        RecyclerView.ViewHolder call = holderOf(chat, find(chat, CallActionMessageBean.class));
        // The call record row shows the call duration formatted as mm:ss.
        assertEquals("通话时长 00:12", text(call, R.id.msg_body_tv));
        call.itemView.findViewById(R.id.lvCallActionGroup).performClick();
        // Tapping a call record does not start a call; it only shows a toast.
        assertEquals("暂不支持视频通话", App.toast());
    }

    /** The newest messages of a conversation from the chat service, newest first. */
    static List<V2TIMMessage> history(String groupID, String userID) {
        List<List<V2TIMMessage>> result = new ArrayList<>();
        V2TIMValueCallback<List<V2TIMMessage>> callback = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                result.add(messages);
            }

            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }
        };
        if (groupID != null) {
            V2TIMManager.getMessageManager().getGroupHistoryMessageList(groupID, 5, null, callback);
        } else {
            V2TIMManager.getMessageManager().getC2CHistoryMessageList(userID, 5, null, callback);
        }
        Wait.until(() -> !result.isEmpty());
        return result.get(0);
    }

    @Test
    public void longPressForwardSendsTheMessageAndTheExtraTextOnceToTheChosenConversation() {
        // a second chat screen is open under this one (as a search result opens it)
        openChat("TUIC2CChatActivity", "10002", "李娜", 1);
        // Two chat screens on the same conversation are left open. The checks at the end show the
        // forward is still sent only once.
        TUIChatActivity chat = openChat("TUIC2CChatActivity", "10002", "李娜", 1);
        // Remembers the group's newest message before forwarding, to check later that exactly two
        // messages were added.
        String newestBefore = history(RD_GROUP, null).get(0).getMsgID();
        // an image offers forwarding only, without a divider after it
        holderOf(chat, find(chat, ImageMessageBean.class)).itemView.findViewById(R.id.chat_msg_image).performLongClick();
        PopupWindow imageOperates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView imageGrid = imageOperates.getContentView().findViewById(com.tencent.qcloud.tuicore.R.id.gridView_operate);
        // An image's long-press menu has a single entry, and its divider (viewRight) is hidden
        // because nothing follows it.
        assertEquals(1, imageGrid.getAdapter().getCount());
        assertEquals(View.GONE, imageGrid.getAdapter().getView(0, null, imageGrid)
                .findViewById(com.tencent.qcloud.tuicore.R.id.viewRight).getVisibility());
        imageOperates.dismiss();

        // The newest message here is a text, since its extra is later compared with a text
        // element.
        TUIMessageBean message = last(chat);
        holderOf(chat, message).itemView.findViewById(R.id.chat_msg_content_frame).performLongClick();
        GridView operates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.tencent.qcloud.tuicore.R.id.gridView_operate);
        assertEquals("转发", operates.getAdapter().getItem(1));
        // Entry 1 of the long-press menu is the forward item, as the assertion above checks.
        operates.performItemClick(operates.getAdapter().getView(1, null, operates), 1, 1);

        ForwardConversationActivity forward = App.next(ForwardConversationActivity.class);
        assertEquals(message.getId(), forward.getIntent().getStringExtra("MESSAGE_ID"));
        RecyclerView conversations = forward.findViewById(com.velvitra.oa.R.id.recyclerConversation);
        ForwardConversationAdapter adapter = (ForwardConversationAdapter) conversations.getAdapter();
        Wait.until(() -> adapter.getItemCount() > 0);
        int position = 0;
        // Linear search for the group's row; it would run past the end if RD_GROUP were not
        // listed.
        while (!RD_GROUP.equals(adapter.getItem(position).getId())) {
            position++;
        }
        conversations.scrollToPosition(position);
        int target = position;
        Wait.until(() -> conversations.findViewHolderForAdapterPosition(target) != null);
        conversations.findViewHolderForAdapterPosition(target).itemView.performClick();
        // Choosing a conversation opens a confirm dialog with a box for an extra text sent along
        // with the message.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(com.velvitra.oa.R.id.evInputMessage)).setText("请大家看一下");
        confirm.findViewById(com.velvitra.oa.R.id.btnSure).performClick();

        // History is newest first, so after the forward the list looks like [extra text, forwarded
        // text, previous newest, ...].
        Wait.until(() -> history(RD_GROUP, null).get(0).getTextElem() != null
                && "请大家看一下".equals(history(RD_GROUP, null).get(0).getTextElem().getText()));
        assertEquals(message.getExtra(), history(RD_GROUP, null).get(1).getTextElem().getText());
        assertTrue(forward.isFinishing());
        // The pause lets any duplicate send from the second chat screen arrive. Index 2 must still
        // be the old newest message, proving only two messages were added.
        Wait.forMillis(500);
        assertEquals(newestBefore, history(RD_GROUP, null).get(2).getMsgID());
    }

    /**
     * Runs under Robolectric's native graphics mode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tappingAnImageOrAVideoOpensThePreviewOnThatItem() {
        TUIChatActivity chat = openChat("TUIC2CChatActivity", "10002", "李娜", 1);
        TUIMessageBean image = find(chat, ImageMessageBean.class);
        holderOf(chat, image).itemView.findViewById(R.id.chat_msg_image).performClick();
        ImageVideoPreviewActivity preview = App.next(ImageVideoPreviewActivity.class);
        // The preview gets every previewable item in "Event_Data" and the tapped item's index in
        // "POSITION". The default of -1 would make get() throw if the index were missing.
        List<PreviewBean> shown = (List<PreviewBean>) preview.getIntent().getSerializableExtra("Event_Data");
        PreviewBean tapped = shown.get(preview.getIntent().getIntExtra("POSITION", -1));
        assertEquals(image.getId(), tapped.getMessageID());
        assertEquals(PreviewBean.TYPE_IMAGE, tapped.getType());
        // A one-to-one conversation id is "c2c_" followed by the peer's user id.
        assertEquals("c2c_10002", preview.getIntent().getStringExtra("CONVERSATION_ID"));

        TUIChatActivity group = openChat("TUIGroupChatActivity", RD_GROUP, "研发部", 2);
        TUIMessageBean video = find(group, VideoMessageBean.class);
        RecyclerView.ViewHolder videoHolder = holderOf(group, video);
        // The video row shows its duration as mm:ss.
        assertEquals("00:03", text(videoHolder, R.id.chat_msg_video_duration));
        videoHolder.itemView.findViewById(R.id.chat_msg_image).performClick();
        preview = App.next(ImageVideoPreviewActivity.class);
        shown = (List<PreviewBean>) preview.getIntent().getSerializableExtra("Event_Data");
        tapped = shown.get(preview.getIntent().getIntExtra("POSITION", -1));
        assertEquals(video.getId(), tapped.getMessageID());
        assertEquals(PreviewBean.TYPE_VIDEO, tapped.getType());
    }

    @Test
    public void createGroupFromAOneToOneChatLocksThePeerAndOpensTheNewGroup() {
        TUIChatActivity chat = openChat("TUIC2CChatActivity", "10002", "李娜", 1);
        chooseInfoEntry(chat, 0);

        SelectConcatActivity picker = App.next(SelectConcatActivity.class);
        RecyclerView people = picker.findViewById(com.velvitra.oa.R.id.recyclerConcat);
        SelectConcatAdapter adapter = (SelectConcatAdapter) people.getAdapter();
        // Filters the picker by each name until exactly one row matches, then taps it. The first
        // name is the chat's peer, which the picker has already locked in.
        for (String name : new String[]{"李娜", "王芳"}) {
            App.type(picker, com.velvitra.oa.R.id.evSearch, name);
            Wait.until(() -> adapter.getItemCount() == 1 && name.equals(adapter.getItem(0).getPersonBean().getNickname()));
            Wait.until(() -> people.findViewHolderForAdapterPosition(0) != null);
            people.findViewHolderForAdapterPosition(0).itemView.performClick();
        }
        // Confirming creates the group and opens its chat directly.
        App.click(picker, com.velvitra.oa.R.id.btnSure);

        TUIChatActivity group = App.next(TUIChatActivity.class);
        Wait.until(() -> messages(group).size() > 0);
        assertEquals("张伟 发起了群聊", text(holderOf(group, messages(group).get(0)), R.id.chat_tips_text));
        // the peer is in the group once: tapping the locked row did not add it again
        assertEquals("张伟、李娜、王芳", ((TextView) group.findViewById(com.tencent.qcloud.tuicore.R.id.tuikit_title_middle_text)).getText().toString());
        List<String> members = new ArrayList<>();
        // Filter 0 and next sequence 0 ask for all members from the first page.
        V2TIMManager.getGroupManager().getGroupMemberList(group.getIntent().getStringExtra("chatId"), 0, 0,
                new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
                    @Override
                    public void onSuccess(V2TIMGroupMemberInfoResult result) {
                        for (V2TIMGroupMemberFullInfo member : result.getMemberInfoList()) {
                            members.add(member.getUserID());
                        }
                    }

                    @Override
                    public void onError(int code, String desc) {
                    }
                });
        // Three members are expected: the creator 10001 plus 10002 and 10003, with no duplicate of
        // the peer.
        Wait.until(() -> members.size() == 3);
        assertTrue(members.containsAll(Arrays.asList("10001", "10002", "10003")));
    }
}
