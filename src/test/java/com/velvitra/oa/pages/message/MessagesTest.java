/*
 * Robolectric tests that drive the app's message screens by clicks and typing against one server
 * started for the whole class and stopped after it, with UserHelper cleared before each test.
 * Helpers chain into flows: chatWith signs in as 10001 and opens a one-to-one chat, searchIn opens
 * that chat's message search, gallery reaches the media gallery from the home search, and preview
 * and previewPages open the full-screen preview. Results are checked by polling with Wait.until.
 * history and waitForwarded read the chat service directly to confirm that a forward delivered one
 * image followed by one text note.
 */
package com.velvitra.oa.pages.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.hjq.permissions.XXPermissions;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.component.TitleBarLayout;
import com.tencent.qcloud.tuicore.net.UserHelper;
import com.tencent.qcloud.tuicore.view.avloading.LoadingDialog;
import com.tencent.qcloud.tuikit.tuichat.bean.PreviewBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIChatActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageAdapter;
import com.tencent.qcloud.tuikit.tuiconversation.ui.page.TUIConversationFragment;
import com.tencent.qcloud.tuikit.tuisearch.ui.view.SearchMessageAdapter;
import com.velvitra.oa.R;
import com.velvitra.oa.bean.ImageVideoArrayBean;
import com.tencent.qcloud.tuikit.tuisearch.ui.page.SearchMainActivity;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;
import testsupport.App;
import testsupport.Wait;

/** The message screens as the app opens them: the messages tab, in-chat search, media gallery and preview, forwarding. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesTest {

    /**
     * Shared by every test and helper in the class; its user store is read and edited directly in
     * the deleted-account test.
     */
    private static StandInServer server;

    /**
     * Started once for the class, so all tests share its data; the one test that edits the store
     * restores it in a finally block.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Clears what UserHelper holds before each test, so no test begins with the session a previous
     * one left.
     */
    @Before
    public void freshSession() {
        UserHelper.clear();
    }

    /**
     * Reads the text of the first child under the content root, cast to a TextView; the tests look
     * for a page name inside it, and a different first child would fail with a ClassCastException
     * rather than an assertion.
     */
    private static String rnPage(RNActivity page) {
        return ((TextView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    /**
     * Covers the tab's entries in one session: two list links, the add menu's scan entry with
     * camera permission denied then granted, its create-group entry, and a recreated home screen.
     */
    @Test
    public void messagesTabOpensToDoPagesScanAndCreateGroup() {
        HomePageActivity home = App.home(server, "10001");
        App.click(home, R.id.lvToadyList);
        assertTrue(rnPage(App.next(RNActivity.class)).contains("TodoList"));
        App.click(home, R.id.lvToDoList);
        assertTrue(rnPage(App.next(RNActivity.class)).contains("ToDoList"));

        App.click(home, R.id.tvMessageAdd);
        // The add button shows a popup window, and its entries are clicked through the content
        // view of the latest popup the shadow application recorded.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.lvScanCode).performClick();
        // The condition holds at once; the call comes before the lookup, by class-name tag, of the
        // permission request fragment the click adds.
        Wait.until(() -> true);
        XXPermissions.RequestFragment request = (XXPermissions.RequestFragment) home.getSupportFragmentManager()
                .findFragmentByTag(XXPermissions.RequestFragment.class.getName());
        // The denial is fed straight into the fragment's result callback with request code 1025
        // instead of through a system dialog; the app answers with a toast.
        request.onRequestPermissionsResult(1025, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("扫一扫需要访问相机权限", App.toast());
        // With camera granted on the shadow application, the same menu entry now opens the scan
        // page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        menu.findViewById(R.id.lvScanCode).performClick();
        assertTrue(rnPage(App.next(RNActivity.class)).contains("ScanCode"));

        menu.findViewById(R.id.lvCreateGroup).performClick();
        // Create group opens the contact picker with selectType 10000; -1 is only the default when
        // the extra is missing.
        assertEquals(10000, App.next(SelectConcatActivity.class).getIntent().getIntExtra("selectType", -1));

        // recreated, as on rotation, the tab still holds one conversation list
        HomePageActivity again = Robolectric.buildActivity(HomePageActivity.class).setup().recreate().get();
        // Again a condition that holds at once, before the fragments of the recreated activity are
        // counted.
        Wait.until(() -> true);
        // Counts TUIConversationFragment children of the fragment tagged message: exactly one, so
        // recreation does not add a second list on top of the restored one.
        assertEquals(1, again.getSupportFragmentManager().findFragmentByTag("message").getChildFragmentManager().getFragments()
                .stream().filter(child -> child instanceof TUIConversationFragment).count());
    }

    /** Signed in on home, a one-to-one chat open (it forwards what the message screens pick). */
    private static TUIChatActivity chatWith(String userId, String name) {
        // Signs in as 10001 first; the returned home screen is not needed because App.next picks
        // up the chat activity that the core start call opens.
        App.home(server, "10001");
        Bundle bundle = new Bundle();
        bundle.putString("chatId", userId);
        bundle.putString("chatName", name);
        // chatId and chatName come from the arguments; chatType is fixed at 1 for every chat this
        // helper opens.
        bundle.putInt("chatType", 1);
        TUICore.startActivity("TUIC2CChatActivity", bundle);
        return App.next(TUIChatActivity.class);
    }

    /**
     * The title bar's right group opens an AlertDialog whose list item at position 1 starts the
     * message search; App.next returns that search screen.
     */
    private static SearchMessageActivity searchIn(TUIChatActivity chat) {
        ((TitleBarLayout) chat.findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.chat_title_bar)).getRightGroup().performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        return App.next(SearchMessageActivity.class);
    }

    /**
     * Searches one chat for a term whose 12 hits come in pages: 10 at first and the last 2 after
     * scrolling to the end.
     */
    @Test
    public void searchInAChatPagesHighlightsOpensTheChatAndShowsTheEmptyView() {
        SearchMessageActivity search = searchIn(chatWith("10002", "李娜"));
        RecyclerView results = search.findViewById(R.id.recyclerMessage);
        SearchMessageAdapter adapter = (SearchMessageAdapter) results.getAdapter();
        App.type(search, R.id.evSearch, "周报");
        Wait.until(() -> adapter.getDataSource().size() == 10);
        // getTotalCount reports all 12 while only 10 are in the data source, which is why a scroll
        // is needed to load the rest.
        assertEquals(12, adapter.getTotalCount());
        assertEquals(View.VISIBLE, results.getVisibility());
        // Scrolling to the last loaded item makes the adapter fetch the next page, 10 plus 2
        // giving 12.
        results.smoothScrollToPosition(adapter.getItemCount() - 1);
        Wait.until(() -> adapter.getDataSource().size() == 12);
        // Back to the top so the second row's view holder is bound again before its subtitle is
        // read.
        results.scrollToPosition(0);
        Wait.until(() -> results.findViewHolderForAdapterPosition(1) != null);
        TextView line = results.findViewHolderForAdapterPosition(1).itemView
                .findViewById(com.tencent.qcloud.tuikit.tuisearch.R.id.search_item_sub_title);
        CharSequence text = line.getText();
        // The first span of any kind in the subtitle must start at the index of the term in the
        // plain text, so the highlight sits on the match.
        assertTrue(text instanceof Spanned && ((Spanned) text).getSpanStart(((Spanned) text).getSpans(0, text.length(), Object.class)[0])
                == text.toString().indexOf("周报"));
        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping a result opens the chat screen for the searched user, passed as chatId.
        assertEquals("10002", App.next(TUIChatActivity.class).getIntent().getStringExtra("chatId"));

        // Clearing the query hides the result list and brings back the image and video group.
        App.type(search, R.id.evSearch, "");
        Wait.until(() -> results.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.lvImageVideoGroup).getVisibility());
        App.click(search, R.id.tvSearchImageVideo);
        ImageVideoArrayActivity gallery = App.next(ImageVideoArrayActivity.class);
        // The gallery receives the conversation id built as c2c_ followed by the user id, here
        // c2c_10002.
        assertEquals("c2c_10002", gallery.getIntent().getStringExtra("CONVERSATION_ID"));
    }

    /** The gallery of the chat with 王芳, opened from its in-chat search, with its whole media loaded. */
    private static ImageVideoArrayActivity gallery() {
        // reached from the home screen's global search, with no chat screen open
        HomePageActivity home = App.home(server, "10001");
        // fvSearchGroup opens the global search, where the term is set directly on its input field
        // rather than through App.type.
        App.click(home, R.id.fvSearchGroup);
        SearchMainActivity global = App.next(SearchMainActivity.class);
        ((EditText) global.findViewById(com.tencent.qcloud.tuikit.tuisearch.R.id.search_input)).setText("消防演练");
        RecyclerView hits = global.findViewById(com.tencent.qcloud.tuikit.tuisearch.R.id.search_result);
        // The term must match exactly one chat, so a single row has to appear before it is tapped.
        Wait.until(() -> hits.getChildCount() == 1);
        hits.getChildAt(0).performClick();
        SearchMessageActivity search = App.next(SearchMessageActivity.class);
        App.click(search, R.id.tvSearchImageVideo);
        ImageVideoArrayActivity gallery = App.next(ImageVideoArrayActivity.class);
        ImageVideoArrayAdapter months = (ImageVideoArrayAdapter) ((RecyclerView) gallery.findViewById(R.id.recyclerMessage)).getAdapter();
        // Returns only after at least three media cells are loaded across all month groups;
        // callers use that total as the loaded count.
        Wait.until(() -> count(months) >= 3);
        return gallery;
    }

    /**
     * Sums the shown cells over every month group; for example, groups showing 2 and 1 items give
     * 3, and an adapter with no groups gives 0.
     */
    private static int count(ImageVideoArrayAdapter months) {
        int count = 0;
        for (ImageVideoArrayBean month : months.getData()) {
            count += month.getShowData().size();
        }
        return count;
    }

    /** The preview opened by the gallery's first cell. */
    private static ImageVideoPreviewActivity preview(ImageVideoArrayActivity gallery) {
        // The outer list holds one row per month, and each row holds its own inner RecyclerView
        // with the same id, so the lookup is repeated on the row's item view.
        RecyclerView list = gallery.findViewById(R.id.recyclerMessage);
        Wait.until(() -> list.findViewHolderForAdapterPosition(0) != null);
        RecyclerView cells = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recyclerMessage);
        Wait.until(() -> cells.findViewHolderForAdapterPosition(0) != null);
        // Tapping the first cell of the first month opens the preview; the gallery test expects
        // POSITION 0 from this tap.
        cells.findViewHolderForAdapterPosition(0).itemView.performClick();
        return App.next(ImageVideoPreviewActivity.class);
    }

    /** The pages of the preview opened by tapping the chat's image message at this position. */
    private static RecyclerView previewPages(RecyclerView list, int at) {
        // Scrolling first lets the chat list bind the row at this position, whose image view is
        // then tapped; the preview's pager RecyclerView is returned.
        list.scrollToPosition(at);
        Wait.until(() -> list.findViewHolderForAdapterPosition(at) != null);
        list.findViewHolderForAdapterPosition(at).itemView.findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.chat_msg_image).performClick();
        return App.next(ImageVideoPreviewActivity.class).findViewById(R.id.recyclerMessage);
    }

    /** Waits until the view shows a picture; it times out on none. */
    private static void showsPicture(View view) {
        Wait.until(() -> ((ImageView) view).getDrawable() != null && ((ImageView) view).getDrawable().getIntrinsicWidth() > 0);
    }

    /** The newest messages of a conversation from the chat service, newest first. */
    private static List<V2TIMMessage> history(String id, boolean group) {
        // The list of lists is a holder the callback can fill, since an anonymous class can only
        // use effectively final locals; the first delivery is returned.
        List<List<V2TIMMessage>> result = new ArrayList<>();
        V2TIMValueCallback<List<V2TIMMessage>> callback = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                result.add(messages);
            }

            @Override
            public void onError(int code, String desc) {
                // A failed fetch throws an AssertionError from inside the callback, on whichever
                // thread calls it.
                throw new AssertionError(desc);
            }
        };
        if (group) {
            // Three messages with no starting message, counting from the newest: enough for
            // waitForwarded to see the note, the image before it and one more.
            V2TIMManager.getMessageManager().getGroupHistoryMessageList(id, 3, null, callback);
        } else {
            V2TIMManager.getMessageManager().getC2CHistoryMessageList(id, 3, null, callback);
        }
        Wait.until(() -> !result.isEmpty());
        return result.get(0);
    }

    /**
     * Polls until the newest message in the conversation is a text equal to the note, then pauses
     * 500 ms and reads again so a late duplicate would show up.
     */
    private static void waitForwarded(String id, boolean group, String text) {
        Wait.until(() -> {
            // history is fetched anew on each poll; a message with no text element does not match.
            V2TIMMessage newest = history(id, group).get(0);
            return newest.getTextElem() != null && text.equals(newest.getTextElem().getText());
        });
        // sent once: no second copy arrives
        Wait.forMillis(500);
        List<V2TIMMessage> newest = history(id, group);
        assertEquals(text, newest.get(0).getTextElem().getText());
        // The message just before the note must be the forwarded image; if the note arrived twice,
        // this place would hold the second copy and the check would fail.
        assertEquals(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE, newest.get(1).getElemType());
        // The third message must not be the same note either, whether it is a non-text message or
        // a different text.
        assertTrue(newest.get(2).getTextElem() == null || !text.equals(newest.get(2).getTextElem().getText()));
    }

    /**
     * Checks the gallery's month order and thumbnails, reloading, the preview pager and its
     * newer-media load, full-size viewing, saving, and sending to the file helper.
     */
    @Test
    public void galleryAndPreviewPageViewTheOriginalSaveAndSendToTheFileHelper() {
        ImageVideoArrayActivity gallery = gallery();
        ImageVideoArrayAdapter months = (ImageVideoArrayAdapter) ((RecyclerView) gallery.findViewById(R.id.recyclerMessage)).getAdapter();
        // At least two month groups, with the first group's date comparing lower than the second's
        // by compareTo.
        assertTrue(months.getData().size() >= 2);
        assertTrue(months.getData().get(0).getDate().compareTo(months.getData().get(1).getDate()) < 0);
        RecyclerView rows = gallery.findViewById(R.id.recyclerMessage);
        // Every cell of every month must show a thumbnail drawable with positive width; row and
        // cell are copied to final locals for the lambdas.
        for (int row = 0; row < months.getData().size(); row++) {
            int r = row;
            Wait.until(() -> rows.findViewHolderForAdapterPosition(r) != null);
            RecyclerView cells = rows.findViewHolderForAdapterPosition(r).itemView.findViewById(R.id.recyclerMessage);
            for (int cell = 0; cell < months.getData().get(row).getShowData().size(); cell++) {
                int c = cell;
                Wait.until(() -> cells.findViewHolderForAdapterPosition(c) != null);
                showsPicture(cells.findViewHolderForAdapterPosition(c).itemView.findViewById(R.id.ivThumb));
            }
        }
        // The total after the initial load is the reference count for the rest of the test.
        int loaded = count(months);
        // started with no list at all, it loads the same media
        ImageVideoArrayAdapter bare = (ImageVideoArrayAdapter) ((RecyclerView) Robolectric.buildActivity(ImageVideoArrayActivity.class,
                new Intent(gallery, ImageVideoArrayActivity.class).putExtra("CONVERSATION_ID", gallery.getIntent().getStringExtra("CONVERSATION_ID")))
                .setup().get().findViewById(R.id.recyclerMessage)).getAdapter();
        // An activity built with only CONVERSATION_ID in its intent must load the same total on
        // its own.
        Wait.until(() -> count(bare) == loaded);
        // A refresh followed by a forced load-more must end with the count unchanged, so neither
        // step duplicates or drops media.
        gallery.onRefresh();
        months.getLoadMoreModule().loadMoreToLoading();
        Wait.until(() -> !((SwipeRefreshLayout) gallery.findViewById(R.id.swipeLayout)).isRefreshing());
        assertEquals(loaded, count(months));

        ImageVideoPreviewActivity preview = preview(gallery);
        // The first cell opens the preview at POSITION 0, and the pager holds one page per loaded
        // cell.
        assertEquals(0, preview.getIntent().getIntExtra("POSITION", -1));
        RecyclerView pages = preview.findViewById(R.id.recyclerMessage);
        Wait.until(() -> pages.findViewHolderForAdapterPosition(0) != null);
        showsPicture(pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo_view));
        // The preview's data arrives as a serializable list of PreviewBean; its first item's
        // message ID is used to look the message up.
        List<PreviewBean> shown = (List<PreviewBean>) preview.getIntent().getSerializableExtra("Event_Data");
        assertEquals(loaded, pages.getAdapter().getItemCount());
        String messageID = shown.get(0).getMessageID();
        assertTrue(messageID != null);
        // an image newer than all shown arrives in the chat: swiping to the last page loads it
        V2TIMManager.getMessageManager().findMessages(Collections.singletonList(messageID), new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                V2TIMManager.getMessageManager().sendMessage(V2TIMManager.getMessageManager().createForwardMessage(messages.get(0)),
                        "10003", null, 0, false, null, new V2TIMSendCallback<V2TIMMessage>() {
                            @Override
                            public void onProgress(int progress) {
                            }

                            @Override
                            public void onSuccess(V2TIMMessage message) {
                                pages.smoothScrollToPosition(loaded - 1);
                            }

                            @Override
                            public void onError(int code, String desc) {
                            }
                        });
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        // One more page than the loaded count means the newer image was appended.
        Wait.until(() -> pages.getAdapter().getItemCount() == loaded + 1);
        pages.scrollToPosition(0);

        // Storage permissions are granted up front so the save button can write without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Wait.until(() -> pages.findViewHolderForAdapterPosition(0) != null);
        View page = pages.findViewHolderForAdapterPosition(0).itemView;
        TextView original = page.findViewById(R.id.tvOriginalImage);
        assertEquals(View.VISIBLE, original.getVisibility());
        // The labels seen by the view are collected before the click and checked only after it
        // hides, with the list as the failure message; they must include the 100% progress label.
        List<String> labels = App.textsOf(original);
        original.performClick();
        Wait.until(() -> original.getVisibility() == View.GONE);
        assertTrue(labels.toString(), labels.contains("查看原图(100%)"));
        page.findViewById(R.id.btnDown).performClick();
        assertEquals("已保存到相册", App.toast());

        page.findViewById(R.id.btnMore).performClick();
        // The more button opens a dialog whose file-assistant entry opens a confirm dialog titled
        // with that helper's name.
        ShadowDialog.getLatestDialog().findViewById(R.id.lvFileAssistant).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("文件传输助手", ((TextView) confirm.findViewById(R.id.tvName)).getText().toString());
        ((EditText) confirm.findViewById(R.id.evInputMessage)).setText("存一下");
        confirm.findViewById(R.id.btnSure).performClick();
        // The helper's messages land in the one-to-one conversation with 10001, the signed-in
        // user, as the image followed by the typed note.
        waitForwarded("10001", false, "存一下");
    }

    /**
     * Opens the preview from image messages in the chat with 王芳 and checks that older media is
     * fetched when the pager reaches its first page, then that the video plays the expected clip.
     */
    @Test
    public void previewFromTheChatLoadsOlderMediaAtEachFirstPageAndPlaysTheVideo() throws Exception {
        TUIChatActivity chat = chatWith("10003", "王芳");
        RecyclerView list = chat.findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.chat_message_list);
        List<TUIMessageBean> messages = ((MessageAdapter) list.getAdapter()).getMessageList();
        // The chat list loads 20 messages; the first two image messages among them are located by
        // index.
        Wait.until(() -> messages.size() == 20);
        int image = 0;
        while (!(messages.get(image) instanceof ImageMessageBean)) {
            image++;
        }
        int second = image + 1;
        while (!(messages.get(second) instanceof ImageMessageBean)) {
            second++;
        }
        // opened on page 1 by the chat's second loaded image, the first swipe to page 0 loads the older video
        RecyclerView opened = previewPages(list, second);
        // Opened from the second image, the pager starts with an image on page 0 and the tapped
        // one on page 1; reaching page 0 brings in an older video there.
        Wait.until(() -> opened.findViewHolderForAdapterPosition(1) != null);
        assertEquals(PreviewBean.TYPE_IMAGE, opened.getAdapter().getItemViewType(0));
        opened.smoothScrollToPosition(0);
        Wait.until(() -> opened.getAdapter().getItemViewType(0) == PreviewBean.TYPE_VIDEO);

        RecyclerView pages = previewPages(list, image);
        // the chat's oldest loaded image: the video 9½ days older loads at once, the image 8 days older than that on
        // reaching the first page
        Wait.until(() -> pages.getAdapter().getItemViewType(0) == PreviewBean.TYPE_VIDEO && pages.findViewHolderForAdapterPosition(1) != null);
        // With the video at page 0, the tapped image now sits at page 1 and must render.
        showsPicture(pages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.photo_view));
        pages.smoothScrollToPosition(0);
        // Reaching page 0 again loads the still older image ahead of the video, moving the video
        // to page 1.
        Wait.until(() -> pages.getAdapter().getItemViewType(0) == PreviewBean.TYPE_IMAGE);

        Wait.until(() -> pages.findViewHolderForAdapterPosition(1) != null);
        StandardGSYVideoPlayer player = pages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.videoPlayer);
        // The player's second child must show a picture; tapping it starts playback in the
        // VideoView that is its first child.
        showsPicture(player.getChildAt(1));
        player.getChildAt(1).performClick();
        VideoView video = (VideoView) player.getChildAt(0);
        Wait.until(() -> shadowOf(video).getVideoPath() != null);
        // The played path must hold the same bytes as clip1.mp4 under stubs/data/chat.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/chat/clip1.mp4")),
                Files.readAllBytes(Paths.get(shadowOf(video).getVideoPath())));
    }

    /**
     * Removes user 10002 from the server's store before opening the forward list, and still
     * expects five rows, the same count the preview-forward test sees with all users present.
     */
    @Test
    public void forwardingListsTheChatWithADeletedAccount() {
        HomePageActivity home = App.home(server, "10001");
        // A copy of the users map is taken so the finally block can restore it whether or not the
        // wait succeeds.
        Map<String, JsonObject> users = new LinkedHashMap<>(server.store.users);
        server.store.users.remove("10002");
        try {
            // Started with a text preview and no message id; only the list of conversations is
            // checked.
            ForwardConversationActivity.startActivity(home, "[图片]", null);
            RecyclerView rows = App.next(ForwardConversationActivity.class).findViewById(R.id.recyclerConversation);
            Wait.until(() -> rows.getAdapter().getItemCount() == 5);
        } finally {
            server.store.users.clear();
            server.store.users.putAll(users);
        }
    }

    /**
     * Forwards the previewed image three ways: to two recent chats at once, to a group from the
     * group list, and to a person picked in the contact picker.
     */
    @Test
    public void forwardingFromThePreviewPicksRecentChatsAGroupOrANewChat() {
        ImageVideoPreviewActivity preview = preview(gallery());
        RecyclerView pages = preview.findViewById(R.id.recyclerMessage);
        Wait.until(() -> pages.findViewHolderForAdapterPosition(0) != null);
        View more = pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnMore);
        String messageID = ((List<PreviewBean>) preview.getIntent().getSerializableExtra("Event_Data")).get(0).getMessageID();

        more.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lvForward).performClick();
        ForwardConversationActivity forward = App.next(ForwardConversationActivity.class);
        // The forward screen receives the message ID of the previewed item.
        assertEquals(messageID, forward.getIntent().getStringExtra("MESSAGE_ID"));
        RecyclerView rows = forward.findViewById(R.id.recyclerConversation);
        ForwardConversationAdapter adapter = (ForwardConversationAdapter) rows.getAdapter();
        Wait.until(() -> adapter.getItemCount() == 5);
        // viewAll is tapped before picking; the first two rows are then tapped and their ids kept
        // to check delivery.
        App.click(forward, R.id.viewAll);
        List<String> picked = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            int position = i;
            rows.scrollToPosition(position);
            Wait.until(() -> rows.findViewHolderForAdapterPosition(position) != null);
            rows.findViewHolderForAdapterPosition(position).itemView.performClick();
            picked.add(adapter.getItem(position).getId());
        }
        // Two picks show in the counter text and as two icons in the picked-person list.
        assertEquals("已选择:(2)", ((TextView) forward.findViewById(R.id.tvSelectNumber)).getText().toString());
        assertEquals(2, ((RecyclerView) forward.findViewById(R.id.recyclerPersonIcon)).getAdapter().getItemCount());
        App.type(forward, R.id.evSearch, "项目");
        // A search narrowing the list to one row keeps both picks, since the send below reaches
        // both ids.
        Wait.until(() -> adapter.getItemCount() == 1);
        App.click(forward, R.id.btnSure);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.evInputMessage)).setText("两处都发");
        confirm.findViewById(R.id.btnSure).performClick();
        // The last broadcast sent carries this app's package name.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // the choice goes to this app alone
        assertEquals(forward.getPackageName(), sent.get(sent.size() - 1).getPackage());
        for (String id : picked) {
            // Ids beginning with @TGS# are read as group conversations, others as one-to-one.
            waitForwarded(id, id.startsWith("@TGS#"), "两处都发");
        }
        // After sending, the forward screen is finishing.
        assertTrue(forward.isFinishing());

        more.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lvForward).performClick();
        forward = App.next(ForwardConversationActivity.class);
        App.click(forward, R.id.lvForwardGroup);
        // lvForwardGroup opens a list of two groups; tapping the first opens the confirm dialog
        // straight away.
        ForwardGroupActivity groups = App.next(ForwardGroupActivity.class);
        RecyclerView groupRows = groups.findViewById(R.id.recyclerConversation);
        ForwardConversationAdapter groupAdapter = (ForwardConversationAdapter) groupRows.getAdapter();
        Wait.until(() -> groupAdapter.getItemCount() == 2 && groupRows.findViewHolderForAdapterPosition(0) != null);
        String group = groupAdapter.getItem(0).getId();
        groupRows.findViewHolderForAdapterPosition(0).itemView.performClick();
        confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.evInputMessage)).setText("发到群里");
        confirm.findViewById(R.id.btnSure).performClick();
        waitForwarded(group, true, "发到群里");
        // Sending from the group list finishes both the group screen and the forward screen under
        // it.
        assertTrue(groups.isFinishing() && forward.isFinishing());

        more.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lvForward).performClick();
        App.click(App.next(ForwardConversationActivity.class), R.id.lvCreateMessage);
        SelectConcatActivity picker = App.next(SelectConcatActivity.class);
        // lvCreateMessage opens the contact picker with selectType 30000.
        assertEquals(30000, picker.getIntent().getIntExtra("selectType", -1));
        RecyclerView people = picker.findViewById(R.id.recyclerConcat);
        // nothing picked, then a department whose forward is cancelled: no loading is left and the button stays usable
        App.click(picker, R.id.btnSure);
        // With nothing picked, the sure button stays enabled.
        assertTrue(picker.findViewById(R.id.btnSure).isEnabled());
        Wait.until(() -> people.getAdapter().getItemCount() == 2 && people.findViewHolderForAdapterPosition(0) != null);
        people.findViewHolderForAdapterPosition(0).itemView.performClick();
        App.click(picker, R.id.btnSure);
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof ForwardConfirmDialog);
        // The confirm dialog is shown while no LoadingDialog is still showing.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog && d.isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        // After cancelling, the button becomes enabled again.
        Wait.until(() -> picker.findViewById(R.id.btnSure).isEnabled());
        people.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The search narrows the picker to one person, who is picked and sent the note; it arrives
        // in the one-to-one chat with 10003.
        App.type(picker, R.id.evSearch, "王芳");
        Wait.until(() -> people.getAdapter().getItemCount() == 1 && people.findViewHolderForAdapterPosition(0) != null);
        people.findViewHolderForAdapterPosition(0).itemView.performClick();
        App.click(picker, R.id.btnSure);
        confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.evInputMessage)).setText("新聊天");
        confirm.findViewById(R.id.btnSure).performClick();
        waitForwarded("10003", false, "新聊天");
    }
}
