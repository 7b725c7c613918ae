/*
 * Exercises the chat's emoticon panel end to end: emoji typed into the input, custom faces sent as
 * messages, favourite emoticons edited, and the face preview's add and forward actions. It also
 * checks how fetched emoticons are kept when the chat closes early and after a logout. It reuses
 * ChatScreenTest's sign-in and chat helpers against a local server started once for the class.
 * Before each test it empties UserHelper's stored emoticon list, so the panel has to fetch them.
 * Favourites are compared as id lists, with the leading add tile written as "add", across the
 * panel, the edit page and the server's group "0".
 */
package com.tencent.qcloud.tuikit.tuichat.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.component.TitleBarLayout;
import com.tencent.qcloud.tuicore.net.EmoticonsBean;
import com.tencent.qcloud.tuicore.net.EmoticonsGroupBean;
import com.tencent.qcloud.tuicore.net.UserHelper;
import com.tencent.qcloud.tuicore.net.retorfit.ApiService;
import com.tencent.qcloud.tuicore.net.retorfit.RetrofitManager;
import com.tencent.qcloud.tuikit.tuichat.ChatApi;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.component.camera.CameraActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.face.FaceEditActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.face.FaceImageAdapter;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.face.FaceImageEditAdapter;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.face.FaceManageFragment;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.face.FaceShowActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.FaceMessageHolder;
import com.velvitra.oa.MainApplication;
import com.velvitra.oa.pages.HomePageActivity;
import com.velvitra.oa.pages.LoginActivity;
import com.velvitra.oa.pages.message.ForwardConversationActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;
import testsupport.App;
import testsupport.Wait;

/** The emoticon panel, favourite emoticons and the emoticon preview, from the chat as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class FaceTest {

    /**
     * Shared by all tests; set in startServer and released in stopServer.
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
        // Signs in as 10001 and lands on the home page.
        ChatScreenTest.signIn(server);
        // no emoticons cached: the panel loads them
        UserHelper.setEmotions(new ArrayList<>());
    }

    /**
     * Opens the face panel and waits until its pager holds all three groups. It then clicks the
     * menu entry at page and waits for the child fragment tagged "f" plus the page index, which is
     * how ViewPager2's fragment adapter names its pages, to have a view. In these tests page 0 is
     * emoji, 1 is favourites and 2 is a seeded emoticon group.
     */
    static Fragment openPage(TUIChatActivity chat, int page) {
        App.click(chat, R.id.chat_face_button);
        FaceManageFragment panel = (FaceManageFragment) chat.getSupportFragmentManager().findFragmentById(R.id.chat_face_panel);
        ViewPager2 pager = panel.getView().findViewById(R.id.viewPager);
        Wait.until(() -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == 3);
        RecyclerView menu = panel.getView().findViewById(R.id.recyclerMenu);
        Wait.until(() -> menu.findViewHolderForAdapterPosition(page) != null);
        menu.findViewHolderForAdapterPosition(page).itemView.findViewById(R.id.fvMenuGroup).performClick();
        Wait.until(() -> panel.getChildFragmentManager().findFragmentByTag("f" + page) != null
                && panel.getChildFragmentManager().findFragmentByTag("f" + page).getView() != null);
        return panel.getChildFragmentManager().findFragmentByTag("f" + page);
    }

    static RecyclerView grid(Fragment page) {
        // On some pages the fragment's root view is the grid itself; on others the grid is its
        // gridViewFace child.
        return page.getView() instanceof RecyclerView ? (RecyclerView) page.getView() : page.getView().findViewById(R.id.gridViewFace);
    }

    /**
     * Waits for the row to be bound before clicking it, since unbound positions have no holder.
     */
    static void tap(RecyclerView grid, int position) {
        Wait.until(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Wait.until(() -> true);
    }

    /** Sends the first emoticon of the seeded group through the panel; answers the sent message. */
    static TUIMessageBean sendFace(TUIChatActivity chat, int item) {
        int before = ChatScreenTest.messages(chat).size();
        tap(grid(openPage(chat, 2)), item);
        Wait.until(() -> ChatScreenTest.messages(chat).size() == before + 1);
        return ChatScreenTest.last(chat);
    }

    static List<String> serverFavorites() throws Exception {
        List<String> ids = new ArrayList<>();
        // Calls the emoticon endpoint synchronously and keeps only the ids of group "0", the
        // favourites, in server order; every other group is ignored.
        for (EmoticonsGroupBean group : ApiService.create(RetrofitManager.TEST_ZI_SHAN, ChatApi.class).getEmoticons().execute().body().getData()) {
            if (group.getId().equals("0")) {
                for (EmoticonsBean emoticon : group.getEmoticons()) {
                    ids.add(emoticon.getId());
                }
            }
        }
        return ids;
    }

    static List<String> ids(List<EmoticonsBean> emoticons) {
        List<String> ids = new ArrayList<>();
        for (EmoticonsBean emoticon : emoticons) {
            // The add tile is stored as a null entry in the adapter data, so it maps to "add".
            ids.add(emoticon == null ? "add" : emoticon.getId());
        }
        return ids;
    }

    @Test
    public void emojiGoIntoTheTextAndACustomFaceIsSent() {
        TUIChatActivity chat = ChatScreenTest.openChat("TUIC2CChatActivity", "10002", "李娜", 1);
        RecyclerView emoji = grid(openPage(chat, 0));
        tap(emoji, 0);
        tap(emoji, 1);
        EditText input = chat.findViewById(R.id.chat_input_text);
        // Two taps append two emoji to the input, in tap order.
        assertEquals("😀😁", input.getText().toString());
        // The delete key removes one whole emoji, both UTF-16 chars of it, leaving exactly the
        // first.
        chat.findViewById(R.id.ivEmojiDelete).performClick();
        Wait.until(() -> "😀".equals(input.getText().toString()));

        TUIMessageBean face = sendFace(chat, 0);
        assertEquals("101", FaceMessageHolder.getFaceId(face));
        assertTrue(FaceMessageHolder.getFaceUrl(face).endsWith("emo101.png"));
        // A face message's extra holds a fixed summary text rather than an id or url.
        assertEquals("[表情]", face.getExtra());
        RecyclerView.ViewHolder shown = ChatScreenTest.holderOf(chat, face);
        assertTrue(shown instanceof FaceMessageHolder);
    }

    /**
     * Example: [101, 102] becomes [add, 101, 102], matching the panel, where the add tile comes
     * first.
     */
    static List<String> withAddTile(List<String> favorites) {
        List<String> shown = new ArrayList<>(favorites);
        shown.add(0, "add");
        return shown;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void favouritesAddDeleteAndMoveToFrontKeepServerAndPanelInStep() throws Exception {
        TUIChatActivity chat = ChatScreenTest.openChat("TUIC2CChatActivity", "10002", "李娜", 1);
        // Page 1 is the favourites grid, which starts with the add tile.
        RecyclerView panelGrid = grid(openPage(chat, 1));
        FaceImageAdapter panelFaces = (FaceImageAdapter) panelGrid.getAdapter();
        List<String> favorites = serverFavorites();
        assertEquals(withAddTile(favorites), ids(panelFaces.getData()));
        // Tapping the add tile in the panel opens the edit page rather than adding anything
        // directly.
        tap(panelGrid, 0);
        FaceEditActivity edit = App.next(FaceEditActivity.class);
        RecyclerView editGrid = edit.findViewById(R.id.recyclerFace);
        FaceImageEditAdapter editFaces = (FaceImageEditAdapter) editGrid.getAdapter();
        TitleBarLayout titleBar = edit.findViewById(R.id.title_bar);

        // add: the camera's picture is uploaded and becomes the first favourite
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(editGrid, 0);
        CameraActivity camera = App.next(CameraActivity.class);
        ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Two more than the favourites: the add tile plus the newly uploaded picture.
        Wait.until(() -> editFaces.getItemCount() == favorites.size() + 2);
        // The upload lands at index 1, right after the add tile, so it becomes the first expected
        // favourite.
        favorites.add(0, editFaces.getData().get(1).getId());
        assertTrue(editFaces.getData().get(1).getUrl().endsWith(".jpg"));
        Wait.until(() -> ids(panelFaces.getData()).equals(withAddTile(favorites)));
        Wait.until(() -> panelGrid.findViewHolderForAdapterPosition(1) != null
                && App.showsCameraPicture(panelGrid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivFace)));
        // delete the second favourite, then move the (new) second one to the front
        for (int step = 0; step < 2; step++) {
            Wait.until(() -> ids(editFaces.getData()).equals(withAddTile(favorites)));
            assertEquals(favorites, serverFavorites());
            Wait.until(() -> ids(panelFaces.getData()).equals(withAddTile(favorites)));
            // The title bar's right group switches the edit page into selection mode before a tile
            // is picked.
            titleBar.getRightGroup().performClick();
            tap(editGrid, 1);
            App.click(edit, step == 0 ? R.id.tvDelete : R.id.tvMove);
            if (step == 0) {
                favorites.remove(1);
            } else {
                favorites.add(0, favorites.remove(1));
            }
        }
        Wait.until(() -> ids(editFaces.getData()).equals(withAddTile(favorites)));
        assertEquals(favorites, serverFavorites());
        Wait.until(() -> ids(panelFaces.getData()).equals(withAddTile(favorites)));

        // the uploaded favourite (now second) sent as a face: its receiver sees the picture
        int before = ChatScreenTest.messages(chat).size();
        // Panel position 2 is favourites index 1, which after the two steps is the uploaded
        // picture.
        tap(panelGrid, 2);
        Wait.until(() -> ChatScreenTest.messages(chat).size() == before + 1);
        // Switches to the receiver, so the face is checked from the other side of the
        // conversation.
        ChatScreenTest.signIn(server, "10002");
        TUIChatActivity received = ChatScreenTest.openChat("TUIC2CChatActivity", "10001", "张伟", 1);
        TUIMessageBean face = ChatScreenTest.last(received);
        assertTrue(FaceMessageHolder.getFaceUrl(face).endsWith(".jpg"));
        Wait.until(() -> App.showsCameraPicture(ChatScreenTest.holderOf(received, face).itemView.findViewById(R.id.chat_msg_face)));
    }

    @Test
    public void facePreviewAddsTheFaceToFavouritesAndForwardsIt() throws Exception {
        TUIChatActivity chat = ChatScreenTest.openChat("TUIC2CChatActivity", "10002", "李娜", 1);
        // Item 2 of page 2 is face "103", which the preview then adds to favourites.
        TUIMessageBean face = sendFace(chat, 2);
        ChatScreenTest.holderOf(chat, face).itemView.findViewById(R.id.chat_msg_face).performClick();
        FaceShowActivity show = App.next(FaceShowActivity.class);
        TitleBarLayout titleBar = show.findViewById(R.id.title_bar);

        titleBar.getRightGroup().performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, more.findViewById(R.id.tvFaceAdd).getVisibility());
        more.findViewById(R.id.tvFaceAdd).performClick();
        Wait.until(() -> "添加成功".equals(App.toast()));
        // An added face goes to the front of the server's favourites, ahead of the existing 101
        // and 102.
        assertEquals(Arrays.asList("103", "101", "102"), serverFavorites());

        titleBar.getRightGroup().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvFaceForward).performClick();
        ForwardConversationActivity forward = App.next(ForwardConversationActivity.class);
        // Forwarding from the preview passes the face message's id and a DATA_FORWARD_TIPS text.
        assertEquals(face.getId(), forward.getIntent().getStringExtra("MESSAGE_ID"));
        assertEquals("[逐条转发]李娜的聊天记录", forward.getIntent().getStringExtra("DATA_FORWARD_TIPS"));
    }

    @Test
    public void aFaceAddedBeforeAnyEmoticonsAreStoredShowsInTheNextPanel() {
        ChatScreenTest.signIn(server, "10003");
        TUIChatActivity chat = ChatScreenTest.openChat("TUIC2CChatActivity", "10001", "张伟", 1);
        TUIMessageBean face = sendFace(chat, 2);
        // signed in afresh: no emoticons stored yet
        ChatScreenTest.signIn(server, "10003");
        ChatScreenTest.holderOf(chat, face).itemView.findViewById(R.id.chat_msg_face).performClick();
        TitleBarLayout titleBar = App.next(FaceShowActivity.class).findViewById(R.id.title_bar);
        titleBar.getRightGroup().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvFaceAdd).performClick();
        Wait.until(() -> "添加成功".equals(App.toast()));
        TUIChatActivity next = ChatScreenTest.openChat("TUIC2CChatActivity", "10001", "张伟", 1);
        FaceImageAdapter faces = (FaceImageAdapter) grid(openPage(next, 1)).getAdapter();
        // User 10003 had no favourites, so after the add the panel holds only the add tile and
        // "103".
        Wait.until(() -> ids(faces.getData()).equals(Arrays.asList("add", "103")));
    }

    @Test
    public void leavingTheChatBeforeTheEmoticonsArriveKeepsThem() {
        Bundle bundle = new Bundle();
        bundle.putString("chatId", "10002");
        bundle.putString("chatName", "李娜");
        bundle.putInt("chatType", 1);
        TUICore.startActivity("TUIC2CChatActivity", bundle);
        // Building the activity from the launched intent with a controller lets the test drive its
        // lifecycle by hand.
        ActivityController<TUIChatActivity> chat = Robolectric.buildActivity(TUIChatActivity.class, App.nextIntentWhenStarted()).setup();
        chat.get().findViewById(R.id.chat_face_button).performClick();
        // The chat is destroyed right after the panel starts loading. The wait then shows the
        // fetched emoticons were still stored, because @Before had emptied the list.
        chat.pause().stop().destroy();
        Wait.until(() -> !UserHelper.getEmotions().isEmpty());
    }

    @Test
    public void afterALogoutTheNextUserSeesOwnFavourites() {
        TUIChatActivity chat = ChatScreenTest.openChat("TUIC2CChatActivity", "10002", "李娜", 1);
        FaceImageAdapter first = (FaceImageAdapter) grid(openPage(chat, 1)).getAdapter();
        // User 10001's seeded favourites are 101 and 102.
        Wait.until(() -> ids(first.getData()).equals(Arrays.asList("add", "101", "102")));
        MainApplication.instance().logout();
        LoginActivity login = App.next(LoginActivity.class);
        // Signs in through the login page's own steps, as a user other than 10001, instead of
        // using signIn.
        App.click(login, com.velvitra.oa.R.id.tvChangeLoginType);
        App.type(login, com.velvitra.oa.R.id.evLoginPhone, "13800000002");
        App.type(login, com.velvitra.oa.R.id.evLoginCodeOrPwd, "123456");
        App.click(login, com.velvitra.oa.R.id.lvProtocolGroup);
        App.click(login, com.velvitra.oa.R.id.btnLogin);
        App.next(HomePageActivity.class);
        TUIChatActivity second = ChatScreenTest.openChat("TUIC2CChatActivity", "10001", "张伟", 1);
        FaceImageAdapter own = (FaceImageAdapter) grid(openPage(second, 1)).getAdapter();
        // The new user sees only the add tile, with none of 10001's favourites. The second lambda
        // supplies the current ids as the failure message.
        Wait.until(() -> ids(own.getData()).equals(Arrays.asList("add")), () -> ids(own.getData()).toString());
    }
}
