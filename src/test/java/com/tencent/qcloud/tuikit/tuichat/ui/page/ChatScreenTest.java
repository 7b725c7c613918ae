package com.tencent.qcloud.tuikit.tuichat.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.net.UserHelper;
import com.tencent.qcloud.tuicore.net.UserInfoBean;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CallActionMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.NoticeMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageAdapter;
import com.velvitra.oa.pages.HomePageActivity;
import com.velvitra.oa.pages.RNActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.StandInServer;
import testsupport.App;
import testsupport.Wait;

/** The chat screens as the app opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActivityReceiverShadow.class)
public class ChatScreenTest {

    private static StandInServer server;
    private HomePageActivity home;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        // each activity its own context, the activity as its outer context (as on Android; see ActivityReceiverShadow)
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("robolectric.createActivityContexts");
    }

    @Before
    public void signIn() {
        // Robolectric does not create the manifest's providers; Android creates them at start
        Robolectric.setupContentProvider(TUIChatService.class);
        UserHelper.clear();
        UserHelper.setLoginToken(server.store.issueToken("10001"));
        UserHelper.setUserInfo(new Gson().fromJson(server.store.users.get("10001"), UserInfoBean.class));
        boolean[] done = {false};
        V2TIMManager.getInstance().login("10001", server.store.sign("chat:10001"), new V2TIMCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        Wait.until(() -> done[0]);
        home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        while (App.nextIntent() != null) {
        }
    }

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
        return ((MessageAdapter) ((RecyclerView) chat.findViewById(R.id.chat_message_list)).getAdapter()).getMessageList();
    }

    static TUIMessageBean last(TUIChatActivity chat) {
        List<TUIMessageBean> list = messages(chat);
        return list.get(list.size() - 1);
    }

    static RecyclerView.ViewHolder holderOf(TUIChatActivity chat, TUIMessageBean message) {
        RecyclerView list = chat.findViewById(R.id.chat_message_list);
        int position = messages(chat).indexOf(message);
        list.scrollToPosition(position);
        Wait.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    static TUIMessageBean find(TUIChatActivity chat, Class<? extends TUIMessageBean> type) {
        for (TUIMessageBean message : messages(chat)) {
            if (type.isInstance(message)) {
                return message;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void oneToOneAndGroupChatsShowHistoryAndSendText() {
        TUIChatActivity chat = openChat("TUIC2CChatActivity", "10002", "李娜", 1);
        assertEquals("好的，周报里会写上方案进度", last(chat).getExtra());
        int before = messages(chat).size();
        App.type(chat, R.id.chat_input_text, "今天的会改到三点");
        App.click(chat, R.id.chat_send_button);
        Wait.until(() -> messages(chat).size() == before + 1);
        assertTrue(last(chat).isSelf());
        assertEquals("今天的会改到三点", text(holderOf(chat, last(chat)), R.id.chat_msg_body_text));
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input_text)).getText().toString());

        TUIChatActivity group = openChat("TUIGroupChatActivity", "@TGS#2PROJ0001", "项目讨论组", 2);
        assertEquals("李娜 发起了群聊", text(holderOf(group, messages(group).get(0)), R.id.chat_tips_text));
        RecyclerView.ViewHolder fromOther = holderOf(group, messages(group).get(1));
        assertEquals("王芳", text(fromOther, R.id.chat_user_name));
        App.type(group, R.id.chat_input_text, "收到");
        App.click(group, R.id.chat_send_button);
        Wait.until(() -> "收到".equals(last(group).getExtra()));
        assertEquals("@TGS#2PROJ0001", last(group).getV2TIMMessage().getGroupID());
    }

    @Test
    public void noticeAndCallRecordShowThroughTheirHolders() {
        TUIChatActivity chat = openChat("TUIC2CChatActivity", "10002", "李娜", 1);
        RecyclerView.ViewHolder notice = holderOf(chat, find(chat, NoticeMessageBean.class));
        assertEquals("工作计划", text(notice, R.id.tvNoticeType));
        assertEquals("本周工作计划", text(notice, R.id.tvNoticeTitle));
        assertEquals("周五前完成", text(notice, R.id.tvNoticeDescription));
        notice.itemView.findViewById(R.id.cardContentView).performClick();
        RNActivity page = App.next(RNActivity.class);
        TextView shownPage = (TextView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shownPage.getText().toString().contains("notice/1"));

        RecyclerView.ViewHolder call = holderOf(chat, find(chat, CallActionMessageBean.class));
        assertEquals("通话时长 00:12", text(call, R.id.msg_body_tv));
        call.itemView.findViewById(R.id.lvCallActionGroup).performClick();
        assertEquals("暂不支持视频通话", App.toast());
    }
}
