package com.velvitra.oa.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuicore.event.SearchMessageBean;
import com.tencent.qcloud.tuicore.net.UserHelper;
import com.tencent.qcloud.tuikit.tuisearch.ui.page.SearchMainActivity;
import com.velvitra.oa.R;
import com.velvitra.oa.pages.concat.ConcatFragment;
import com.velvitra.oa.pages.message.MessageFragment;
import com.velvitra.oa.pages.message.SearchMessageActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import testsupport.App;
import testsupport.Wait;

/** The home screen reached by the app's start with a stored session: tabs, conversations, search, login expiry. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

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
     * Returns the first fragment of the given type attached to the home screen's fragment manager;
     * when there is none it fails the test with the type's name, so callers never get null.
     */
    private static Fragment fragment(HomePageActivity home, Class<? extends Fragment> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError(type.getName());
    }

    @Test
    public void tabsSwitchAndTheMessagesTabListsDeletesAndSearches() {
        HomePageActivity home = App.home(server, "10001");
        assertFalse(fragment(home, MessageFragment.class).isHidden());
        RecyclerView list = home.findViewById(com.tencent.qcloud.tuikit.tuiconversation.R.id.conversation_list);
        // The list fills asynchronously from the server, so the count is waited for rather than
        // read at once.
        Wait.until(() -> list.getAdapter().getItemCount() == 5);
        View wang = null;
        // Scans only the rows currently laid out as child views, not the whole adapter; the last
        // matching row wins, and no match leaves the variable null so the long click throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(com.tencent.qcloud.tuikit.tuiconversation.R.id.conversation_title);
            if (title.getText().toString().equals("王芳")) {
                wang = list.getChildAt(i);
            }
        }
        wang.performLongClick();
        // The long press opens a confirm dialog; its positive button deletes the conversation,
        // bringing the count from five to four.
        ShadowDialog.getLatestDialog().findViewById(com.tencent.qcloud.tuicore.R.id.tuikit_dialog_positive).performClick();
        Wait.until(() -> list.getAdapter().getItemCount() == 4);

        App.click(home, R.id.fvSearchGroup);
        SearchMainActivity search = App.next(SearchMainActivity.class);
        ((EditText) search.findViewById(com.tencent.qcloud.tuikit.tuisearch.R.id.search_input)).setText("周报");
        RecyclerView results = search.findViewById(com.tencent.qcloud.tuikit.tuisearch.R.id.search_result);
        // The search runs on text change and answers asynchronously; two rows are expected for
        // this text.
        Wait.until(() -> results.getChildCount() == 2);
        results.getChildAt(0).performClick();
        SearchMessageActivity inChat = App.next(SearchMessageActivity.class);
        // The clicked result reaches the in-chat search screen as a serialized bean under
        // Event_Data; its chat name must equal the title shown on that result row.
        SearchMessageBean bean = (SearchMessageBean) inChat.getIntent().getSerializableExtra("Event_Data");
        assertEquals(((TextView) results.getChildAt(0).findViewById(com.tencent.qcloud.tuikit.tuisearch.R.id.search_item_title))
                .getText().toString(), bean.getChatName());

        App.click(home, R.id.tvTabConcat);
        // Tabs are switched by hiding and showing fragments, so the messages fragment is still
        // attached, only hidden.
        assertTrue(fragment(home, MessageFragment.class).isHidden());
        Fragment concat = fragment(home, ConcatFragment.class);
        assertFalse(concat.isHidden());
        String text = App.screenText(home);
        assertTrue(text, text.contains("组织架构") && text.contains("研发部"));
    }

    @Test
    public void anExpiredLoginOnHomeGoesBackToLogin() {
        HomePageActivity home = App.home(server, "10002");
        // Overwrites the stored token with one the server rejects; the request made by switching
        // tabs then takes the expiry path, with its toast, and turns auto-login off.
        UserHelper.setLoginToken("expired");
        App.click(home, R.id.tvTabConcat);
        App.next(LoginActivity.class);
        assertEquals("登录过期,请重新登录", App.toast());
        assertFalse(com.velvitra.oa.tencent.bean.UserInfo.getInstance().isAutoLogin());
    }
}
