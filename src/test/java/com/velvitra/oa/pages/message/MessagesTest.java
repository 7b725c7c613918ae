package com.velvitra.oa.pages.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.permissions.XXPermissions;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.component.TitleBarLayout;
import com.tencent.qcloud.tuicore.net.UserHelper;
import com.tencent.qcloud.tuikit.tuichat.bean.PreviewBean;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIChatActivity;
import com.tencent.qcloud.tuikit.tuisearch.ui.view.SearchMessageAdapter;
import com.velvitra.oa.R;
import com.velvitra.oa.bean.ImageVideoArrayBean;
import com.velvitra.oa.pages.HomePageActivity;
import com.velvitra.oa.pages.RNActivity;
import com.velvitra.oa.pages.concat.SelectConcatActivity;
import com.velvitra.oa.pages.message.adapter.ForwardConversationAdapter;
import com.velvitra.oa.pages.message.adapter.ImageVideoArrayAdapter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import testsupport.App;
import testsupport.Wait;

/** The message screens as the app opens them: the messages tab, in-chat search, media gallery and preview, forwarding. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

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

    private static String rnPage(RNActivity page) {
        return ((TextView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void messagesTabOpensToDoPagesScanAndCreateGroup() {
        HomePageActivity home = App.home(server, "10001");
        App.click(home, R.id.lvToadyList);
        assertTrue(rnPage(App.next(RNActivity.class)).contains("TodoList"));
        App.click(home, R.id.lvToDoList);
        assertTrue(rnPage(App.next(RNActivity.class)).contains("ToDoList"));

        App.click(home, R.id.tvMessageAdd);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.lvScanCode).performClick();
        Wait.until(() -> true);
        XXPermissions.RequestFragment request = (XXPermissions.RequestFragment) home.getSupportFragmentManager()
                .findFragmentByTag(XXPermissions.RequestFragment.class.getName());
        request.onRequestPermissionsResult(1025, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("扫一扫需要访问相机权限", App.toast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        menu.findViewById(R.id.lvScanCode).performClick();
        assertTrue(rnPage(App.next(RNActivity.class)).contains("ScanCode"));

        menu.findViewById(R.id.lvCreateGroup).performClick();
        assertEquals(10000, App.next(SelectConcatActivity.class).getIntent().getIntExtra("SELECT_TYPE", -1));
    }

    /** Signed in on home, the chat with 李娜 open (it forwards what the message screens pick). */
    private static TUIChatActivity chatWithLiNa() {
        App.home(server, "10001");
        Bundle bundle = new Bundle();
        bundle.putString("chatId", "10002");
        bundle.putString("chatName", "李娜");
        bundle.putInt("chatType", 1);
        TUICore.startActivity("TUIC2CChatActivity", bundle);
        return App.next(TUIChatActivity.class);
    }

    private static SearchMessageActivity searchIn(TUIChatActivity chat) {
        ((TitleBarLayout) chat.findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.chat_title_bar)).getRightGroup().performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        return App.next(SearchMessageActivity.class);
    }

    @Test
    public void searchInAChatPagesHighlightsOpensTheChatAndShowsTheEmptyView() {
        SearchMessageActivity search = searchIn(chatWithLiNa());
        RecyclerView results = search.findViewById(R.id.recyclerMessage);
        SearchMessageAdapter adapter = (SearchMessageAdapter) results.getAdapter();
        App.type(search, R.id.evSearch, "周报");
        Wait.until(() -> adapter.getDataSource().size() == 10);
        assertEquals(12, adapter.getTotalCount());
        assertEquals(View.VISIBLE, results.getVisibility());
        results.smoothScrollToPosition(adapter.getItemCount() - 1);
        Wait.until(() -> adapter.getDataSource().size() == 12);
        results.scrollToPosition(0);
        Wait.until(() -> results.findViewHolderForAdapterPosition(1) != null);
        TextView line = results.findViewHolderForAdapterPosition(1).itemView
                .findViewById(com.tencent.qcloud.tuikit.tuisearch.R.id.search_item_sub_title);
        CharSequence text = line.getText();
        assertTrue(text instanceof Spanned && ((Spanned) text).getSpanStart(((Spanned) text).getSpans(0, text.length(), Object.class)[0])
                == text.toString().indexOf("周报"));
        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("10002", App.next(TUIChatActivity.class).getIntent().getStringExtra("chatId"));

        App.type(search, R.id.evSearch, "");
        Wait.until(() -> results.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.lvImageVideoGroup).getVisibility());
        App.click(search, R.id.tvSearchImageVideo);
        ImageVideoArrayActivity gallery = App.next(ImageVideoArrayActivity.class);
        assertEquals("c2c_10002", gallery.getIntent().getStringExtra("CONVERSATION_ID"));
    }
}
