/*
 * Robolectric tests, with native graphics, of the chat UI kit against the StandInServer. Each test
 * logs into the office API with a seeded mobile and the shared password, then into the chat SDK
 * with the chatAuthToken it received. The tests then drive the conversation list fragment, the
 * global search activity, the in-chat search presenter, group avatar composition and media message
 * beans. await turns an IUIKitCallback into a blocking return value, and rowsByTitle maps the rows
 * on screen by their title text.
 */
package com.tencent.qcloud.tuikit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageSearchParam;
import com.tencent.imsdk.v2.V2TIMMessageSearchResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.component.gatherimage.SynthesizedImageView;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuicore.event.SearchMessageBean;
import com.tencent.qcloud.tuicore.net.ApiResponse;
import com.tencent.qcloud.tuicore.net.UserInfoBean;
import com.tencent.qcloud.tuicore.net.retorfit.ApiService;
import com.tencent.qcloud.tuicore.util.ImageUtil;
import com.tencent.qcloud.tuikit.tuichat.bean.ImageShowBean;
import com.tencent.qcloud.tuikit.tuichat.bean.VideoShowBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ProgressInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.VideoMessageBean;
import com.tencent.qcloud.tuikit.tuichat.interfaces.CustomizeDownloadCallback;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser;
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationIconPresenter;
import com.tencent.qcloud.tuikit.tuiconversation.ui.page.TUIConversationFragment;
import com.tencent.qcloud.tuikit.tuisearch.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuisearch.bean.SearchDataBean;
import com.tencent.qcloud.tuikit.tuisearch.presenter.SearchMoreMsgPresenter;
import com.tencent.qcloud.tuikit.tuisearch.ui.page.SearchMainActivity;
import com.tencent.qcloud.tuikit.tuisearch.ui.view.SearchMessageAdapter;
import com.velvitra.oa.net.Api;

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
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Response;
import standin.StandInServer;
import testsupport.Wait;

/** The UI-kit jobs of the chat: conversation list, searches, group face, chat login and the media model. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatKitTest {
    /**
     * Seeded group ids: RD_GROUP is the group row that is clicked and searched, and PROJECT_GROUP
     * has three member faces.
     */
    private static final String RD_GROUP = "@TGS#2RDDEPT01";
    private static final String PROJECT_GROUP = "@TGS#2PROJ0001";

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Office login with a seeded user's password, which issues the chat signature. */
    private static UserInfoBean officeLogin(String mobile) throws Exception {
        // execute() runs synchronously, unlike the enqueue used elsewhere. The response body is
        // expected to be present.
        Response<ApiResponse<UserInfoBean>> response = ApiService.create(Api.class)
                .login(Api.toRequestBody("mobile", mobile, "type", 0, "deviceType", "1", "password", "123456")).execute();
        return response.body().getData();
    }

    /**
     * Returns "ok" or "code desc", so a refused login shows the SDK's error code; a forged
     * signature gives a string starting with 70001.
     */
    private static String chatLogin(String userId, String sig) {
        AtomicReference<String> result = new AtomicReference<>();
        V2TIMManager.getInstance().login(userId, sig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                result.set("ok");
            }

            @Override
            public void onError(int code, String desc) {
                result.set(code + " " + desc);
            }
        });
        Wait.until(() -> result.get() != null);
        return result.get();
    }

    private static void login(String mobile) throws Exception {
        UserInfoBean user = officeLogin(mobile);
        assertEquals("ok", chatLogin(user.getId(), user.getChatAuthToken()));
    }

    /**
     * onError throws an AssertionError from inside the callback instead of setting a result.
     */
    private static <T> T await(java.util.function.Consumer<IUIKitCallback<T>> call) {
        AtomicReference<T> result = new AtomicReference<>();
        call.accept(new IUIKitCallback<T>() {
            @Override
            public void onSuccess(T data) {
                result.set(data);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                throw new AssertionError(errCode + " " + errMsg);
            }
        });
        Wait.until(() -> result.get() != null);
        return result.get();
    }

    /**
     * Only child views that are currently laid out are indexed, and a repeated title replaces the
     * earlier row.
     */
    private static Map<String, View> rowsByTitle(RecyclerView list, int titleId) {
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.put(((TextView) row.findViewById(titleId)).getText().toString(), row);
        }
        return rows;
    }

    @Test
    public void chatLoginRefusesAWrongSignatureAndAcceptsTheIssuedOne() throws Exception {
        UserInfoBean user = officeLogin("13800000002");
        assertTrue(chatLogin(user.getId(), "forged").startsWith("70001"));
        // A refused login must not change the current chat user.
        assertNotEquals("10002", TUILogin.getLoginUser());
        assertEquals("ok", chatLogin(user.getId(), user.getChatAuthToken()));
        assertEquals("10002", TUILogin.getLoginUser());
    }

    @Test
    public void conversationListShowsTheUsersChatsOpensAndDeletesThem() throws Exception {
        login("13800000001");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its list view can be looked up on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TUIConversationFragment()).commitNow();
        RecyclerView list = activity.findViewById(com.tencent.qcloud.tuikit.tuiconversation.R.id.conversation_list);
        Wait.until(() -> list.getChildCount() == 5);
        Map<String, View> rows = rowsByTitle(list, com.tencent.qcloud.tuikit.tuiconversation.R.id.conversation_title);
        assertEquals(5, rows.size());
        assertTrue(rows.keySet().containsAll(Arrays.asList("李娜", "王芳", "研发部", "项目讨论组", "文件传输助手")));
        TextView lastMessage = rows.get("王芳").findViewById(com.tencent.qcloud.tuikit.tuiconversation.R.id.conversation_last_msg);
        assertEquals("收到", lastMessage.getText().toString());
        lastMessage = rows.get("项目讨论组").findViewById(com.tencent.qcloud.tuikit.tuiconversation.R.id.conversation_last_msg);
        assertEquals("方案初稿已上传，请大家看看", lastMessage.getText().toString());

        // Registering a plain Activity under this name lets TUICore start it, so the click yields
        // an Intent with the chatId and chatType 2 for a group.
        TUICore.registerActivity("TUIGroupChatActivity", Activity.class);
        rows.get("研发部").performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RD_GROUP, chat.getStringExtra("chatId"));
        assertEquals(2, chat.getIntExtra("chatType", 0));

        // The long click opens a confirm dialog, and its positive button deletes the conversation.
        // The list then shrinks to 4 rows, and a broadcast carries the removed user's id as
        // Event_Data.
        rows.get("王芳").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(com.tencent.qcloud.tuicore.R.id.tuikit_dialog_positive).performClick();
        Wait.until(() -> list.getAdapter().getItemCount() == 4);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent deleted = broadcasts.get(broadcasts.size() - 1);
        assertEquals("ACTION_DELETE_CONVERSATION", deleted.getAction());
        assertEquals("10003", deleted.getStringExtra("Event_Data"));
    }

    @Test
    public void globalSearchFindsConversationsAndOpensTheInChatSearch() throws Exception {
        login("13800000001");
        // Under Robolectric this only records the Intent. The activity is then built from that
        // Intent so its extras are kept.
        TUICore.startActivity("SearchMainActivity", new Bundle());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SearchMainActivity activity = Robolectric.buildActivity(SearchMainActivity.class, intent).setup().get();
        EditText input = activity.findViewById(com.tencent.qcloud.tuikit.tuisearch.R.id.search_input);
        RecyclerView list = activity.findViewById(com.tencent.qcloud.tuikit.tuisearch.R.id.search_result);
        int titleId = com.tencent.qcloud.tuikit.tuisearch.R.id.search_item_title;

        input.setText("周报");
        Wait.until(() -> list.getChildCount() == 2);
        Map<String, View> rows = rowsByTitle(list, titleId);
        // A conversation with many hits shows a count as its subtitle, while the group's subtitle
        // is the matching message text.
        assertEquals("12条相关聊天记录", ((TextView) rows.get("李娜").findViewById(
                com.tencent.qcloud.tuikit.tuisearch.R.id.search_item_sub_title)).getText().toString());
        assertEquals("各位周五前提交周报", ((TextView) rows.get("研发部").findViewById(
                com.tencent.qcloud.tuikit.tuisearch.R.id.search_item_sub_title)).getText().toString());

        // A query that is only whitespace empties the results but keeps the empty-state view
        // hidden.
        input.setText(" ");
        Wait.until(() -> list.getChildCount() == 0);
        assertEquals(View.GONE, activity.findViewById(com.tencent.qcloud.tuikit.tuisearch.R.id.search_empty).getVisibility());

        input.setText("周报");
        Wait.until(() -> list.getChildCount() == 2);
        // Clicking a group result broadcasts ACTION_SHOW_SEARCH_MESSAGE with a SearchMessageBean
        // in Event_Data.
        rowsByTitle(list, titleId).get("研发部").performClick();
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent show = broadcasts.get(broadcasts.size() - 1);
        assertEquals("ACTION_SHOW_SEARCH_MESSAGE", show.getAction());
        SearchMessageBean bean = (SearchMessageBean) show.getSerializableExtra("Event_Data");
        assertTrue(bean.isGroup());
        assertEquals(RD_GROUP, bean.getGroupID());
        assertEquals("研发部", bean.getChatName());
    }

    @Test
    public void inChatSearchPagesThroughTheHitsWithTheirTotal() throws Exception {
        login("13800000001");
        SearchMoreMsgPresenter presenter = new SearchMoreMsgPresenter();
        SearchMessageAdapter adapter = new SearchMessageAdapter(RuntimeEnvironment.getApplication());
        presenter.setAdapter(adapter);
        List<String> keywords = Arrays.asList("周报");

        // Page 0 returns 10 of the 12 hits while the adapter's total is 12. Page 1 returns all 12,
        // the same list the adapter holds.
        List<SearchDataBean> first = await(callback -> presenter.searchMessage(keywords, "c2c_10002", 0, callback));
        assertEquals(10, first.size());
        assertEquals(12, adapter.getTotalCount());
        List<SearchDataBean> all = await(callback -> presenter.searchMessage(keywords, "c2c_10002", 1, callback));
        assertEquals(12, all.size());
        assertEquals(all, adapter.getDataSource());
        assertEquals("请把上周周报补一下", all.get(11).getSubTitle());
        // Hits are ordered newest first, so the last item is the oldest match.
        assertTrue(all.get(0).getTimestamp() > all.get(11).getTimestamp());

        // For the conversation "c2c_10002", the chat info is of C2C type with the id "10002".
        ChatInfo chatInfo = presenter.generateChatInfo(all.get(0));
        assertEquals("10002", chatInfo.getId());
        assertEquals(ChatInfo.TYPE_C2C, chatInfo.getType());
        // An empty keyword gives an empty result and resets the adapter's total to 0.
        List<SearchDataBean> none = await(callback -> presenter.searchMessage(Arrays.asList(""), "c2c_10002", 0, callback));
        assertTrue(none.isEmpty());
        assertEquals(0, adapter.getTotalCount());
    }

    @Test
    public void groupFaceIsComposedFromTheMembersFaces() throws Exception {
        login("13800000001");
        // The presenter returns one face URL per member (cast to String below), 3 of them for this
        // group.
        List<Object> faces = await(callback -> new ConversationIconPresenter().getGroupMemberIconList(PROJECT_GROUP, callback));
        assertEquals(3, faces.size());

        SynthesizedImageView view = new SynthesizedImageView(RuntimeEnvironment.getApplication());
        view.defaultImage(90);
        view.displayImage(faces).load(PROJECT_GROUP);
        Wait.until(() -> view.getDrawable() instanceof BitmapDrawable);
        Bitmap composed = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // After defaultImage(90), the composed bitmap is expected to be 90 pixels wide.
        assertEquals(90, composed.getWidth());
        // three faces: one centred in the first row, two in the second
        int[][] centres = {{45, 24}, {24, 66}, {66, 66}};
        for (int i = 0; i < 3; i++) {
            try (InputStream in = new URL((String) faces.get(i)).openStream()) {
                // Comparing each face's pixel (0,0) with its cell centre assumes every face image
                // is one flat colour.
                int colour = BitmapFactory.decodeStream(in).getPixel(0, 0);
                assertEquals(colour, composed.getPixel(centres[i][0], centres[i][1]));
            }
        }
        // The composed avatar is also written to a file keyed by the group id.
        assertTrue(new File(ImageUtil.getGroupConversationAvatar(PROJECT_GROUP)).isFile());
    }

    /**
     * Searches one conversation's local image and video messages, up to 100 of them, and parses
     * the message list of the first result item. Conversation ids are "c2c_" plus a user id or
     * "group_" plus a group id.
     */
    private static List<TUIMessageBean> searchMedia(String conversationId) {
        V2TIMMessageSearchParam param = new V2TIMMessageSearchParam();
        param.setConversationID(conversationId);
        param.setMessageTypeList(Arrays.asList(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE, V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO));
        param.setPageSize(100);
        AtomicReference<V2TIMMessageSearchResult> result = new AtomicReference<>();
        V2TIMManager.getMessageManager().searchLocalMessages(param, new V2TIMValueCallback<V2TIMMessageSearchResult>() {
            @Override
            public void onSuccess(V2TIMMessageSearchResult searchResult) {
                result.set(searchResult);
            }

            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }
        });
        Wait.until(() -> result.get() != null);
        return ChatMessageParser.parseMessageList(result.get().getMessageSearchResultItems().get(0).getMessageList());
    }

    @Test
    public void mediaMessagesBecomeShowBeansAndTheOriginalImageDownloads() throws Exception {
        login("13800000001");
        List<TUIMessageBean> images = searchMedia("c2c_10002");
        assertEquals(1, images.size());
        ImageMessageBean imageMessage = (ImageMessageBean) images.get(0);
        ImageShowBean imageBean = new ImageShowBean();
        imageBean.setMessageInfo(imageMessage);
        // A fresh bean is not marked as original until the original file exists locally. Its URL
        // comes from the message's first image entry.
        assertFalse(imageBean.getIsOrigin());
        assertEquals(imageMessage.getImageBeanList().get(0).getUrl(), imageBean.getUrl());

        List<TUIMessageBean> videos = searchMedia("group_" + RD_GROUP);
        VideoMessageBean videoMessage = (VideoMessageBean) videos.get(0);
        VideoShowBean videoBean = new VideoShowBean();
        videoBean.setMessageInfo(videoMessage);
        // The video's file path is the download directory plus its UUID.
        assertEquals(TUIConfig.getVideoDownloadDir() + videoMessage.getVideoUUID(), videoBean.getFilePath());
        assertEquals(3, videoMessage.getDuration());

        // The download target comes from the image UUID, with type 0.
        String path = ImageUtil.generateImagePath(imageBean.getUuid(), 0);
        List<ProgressInfo> progress = new ArrayList<>();
        AtomicReference<String> done = new AtomicReference<>();
        imageBean.downloadImage(path, new CustomizeDownloadCallback() {
            @Override
            public void onProgress(ProgressInfo progressInfo) {
                progress.add(progressInfo);
            }

            @Override
            public void onError(int code, String desc) {
                done.set(desc);
            }

            @Override
            public void onSuccess() {
                done.set("ok");
            }
        });
        Wait.until(() -> done.get() != null);
        assertEquals("ok", done.get());
        ProgressInfo last = progress.get(progress.size() - 1);
        // The last progress report has current equal to total, and the total must equal the size
        // of the downloaded file.
        assertEquals(last.getTotalSize(), last.getCurrentSize());
        assertEquals(new File(path).length(), last.getTotalSize());
        try (InputStream in = new URL(imageBean.getUrl()).openStream()) {
            assertArrayEquals(in.readAllBytes(), java.nio.file.Files.readAllBytes(new File(path).toPath()));
        }
        // A new bean for the same message now finds the downloaded file, so it reports original
        // and uses that path for preview.
        ImageShowBean again = new ImageShowBean();
        again.setMessageInfo(imageMessage);
        assertTrue(again.getIsOrigin());
        assertEquals(path, again.getPreviewImgPath());
    }
}
