/*
 * Hosts four tab fragments in one container and switches between them with hide and show, so each
 * fragment keeps its state. onCreate reuses any fragments the FragmentManager restored by tag,
 * adds the missing ones, hides them all and shows the first tab. showTab keeps currentIndex and
 * the tab styles in step. EventBus handlers react to logout, an expired login, a jump into chat,
 * and menu or theme changes. A broadcast for a finished forward selection sends the chosen message
 * to each selected conversation, with an optional note after it.
 */
package com.velvitra.oa.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.event.EventAction;
import com.tencent.qcloud.tuicore.event.EventLoginExpired;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.velvitra.oa.MainApplication;
import com.velvitra.oa.R;
import com.velvitra.oa.event.EventChangeMenu;
import com.velvitra.oa.event.EventChangeTheme;
import com.velvitra.oa.event.EventJumpChat;
import com.velvitra.oa.event.EventLogout;
import com.velvitra.oa.pages.base.BaseActivity;
import com.velvitra.oa.pages.concat.ConcatFragment;
import com.velvitra.oa.pages.find.FindFragment;
import com.velvitra.oa.pages.message.MessageFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 首页：消息、通讯录、工作台 (RN)、发现四个标签页，切换时隐藏/显示 Fragment；
 * 注册各页面共用的广播，由 BaseActivity 的接收器处理
 */
public class HomePageActivity extends BaseActivity {

    /**
     * Fragment tags by tab index; the order must match the fragments and tabs arrays: message,
     * concat, work, find.
     */
    private static final String[] TAGS = {"message", "concat", "work", "find"};
    private final Fragment[] fragments = new Fragment[4];
    private TextView[] tabs;
    private View lvMenuGroup;
    /**
     * -1 means no tab has been shown yet, so the first showTab has nothing to hide.
     */
    private int currentIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        // Registered here and unregistered in onDestroy, so the @Subscribe methods only receive
        // events while this activity exists.
        EventBus.getDefault().register(this);
        lvMenuGroup = findViewById(R.id.lvMenuGroup);
        tabs = new TextView[]{findViewById(R.id.tvTabMessage), findViewById(R.id.tvTabConcat),
                findViewById(R.id.tvTabWork), findViewById(R.id.tvTabFind)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(v -> showTab(index));
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // When the activity is recreated, the FragmentManager restores the earlier fragments;
            // looking them up by tag stops a second copy from being added.
            fragments[i] = getSupportFragmentManager().findFragmentByTag(TAGS[i]);
            if (fragments[i] == null) {
                // The index selects the class: 0 messages, 1 contacts, 2 the RN workbench, 3 find.
                fragments[i] = i == 0 ? new MessageFragment() : i == 1 ? new ConcatFragment() : i == 2 ? new RNFragment() : new FindFragment();
                transaction.add(R.id.fvHomeGroup, fragments[i], TAGS[i]);
            }
            // Every fragment, whether new or restored, starts hidden, and showTab then reveals one
            // of them.
            transaction.hide(fragments[i]);
        }
        // commitNow runs at once, so the fragments are in place before showTab starts its own
        // transaction.
        transaction.commitNow();
        showTab(0);
        // Of these actions, only the forward-selection one is handled by this class's own
        // onEventActionReceive below.
        initEventReceiver(EventAction.ACTION_PRIVATE_CREATE_GROUP, EventAction.ACTION_GROUP_ADD_PERSON,
                EventAction.ACTION_GROUP_UPLOAD_PHOTO, EventAction.ACTION_MESSAGE_FORWARD,
                EventAction.ACTION_SHOW_IMAGE_VIDEO_ARRAY, EventAction.ACTION_SHOW_SEARCH_MESSAGE,
                EventAction.ACTION_JUMP_RN_NOTIFICATION_PAGE, EventAction.ACTION_SHOW_HOME_PAGE,
                EventAction.ACTION_JUMP_RN_USER_PAGE, EventAction.ACTION_MESSAGE_FORWARD_SELECT_SUCCESS);
    }

    @Override
    protected void onEventActionReceive(Context context, Intent intent) {
        if (EventAction.ACTION_MESSAGE_FORWARD_SELECT_SUCCESS.equals(intent.getAction())) {
            // The "Event_Data" extra is cast without a check to a map of conversation id to group
            // flag, so the sender must put exactly that type.
            forwardMessage((Map<String, Boolean>) intent.getSerializableExtra("Event_Data"),
                    intent.getStringExtra(EventAction.MESSAGE_ID), intent.getStringExtra(EventAction.DATA_FORWARD_MESSAGE));
        }
    }

    /**
     * 把消息转发给选中的每个会话 (id → 是否为群)，有附言时在转发的消息后面再发附言。
     * 首页在应用运行期间一直在，无论从哪个页面发起转发，都只在这里发一次
     */
    private void forwardMessage(Map<String, Boolean> targets, String messageID, String extraText) {
        // Nothing is sent until the message is found by its ID. An empty result shows a toast, and
        // a lookup error shows the SDK's description.
        V2TIMManager.getMessageManager().findMessages(Collections.singletonList(messageID), new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                if (messages.isEmpty()) {
                    ToastUtil.toastShortMessage("消息不存在，无法转发");
                    return;
                }
                // Each target gets a newly created forward message and, when there is a note, a
                // newly created text message. So two targets with the note "hi" make four sends,
                // the forward and then the note for each target.
                for (Map.Entry<String, Boolean> target : targets.entrySet()) {
                    sendForward(V2TIMManager.getMessageManager().createForwardMessage(messages.get(0)), target,
                            TextUtils.isEmpty(extraText) ? null : V2TIMManager.getMessageManager().createTextMessage(extraText));
                }
            }

            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastShortMessage("转发失败：" + desc);
            }
        });
    }

    /** 发给一个会话，成功后广播给打开着该会话的聊天页，再发下一条 (附言) */
    private void sendForward(V2TIMMessage message, Map.Entry<String, Boolean> target, V2TIMMessage next) {
        // A true map value means a group: the key goes in as the group ID and the receiver is
        // null. A false value sends the key as the one-to-one receiver, so ("g1", true) sends to
        // group "g1".
        V2TIMManager.getMessageManager().sendMessage(message, target.getValue() ? null : target.getKey(), target.getValue() ? target.getKey() : null,
                V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null, new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess(V2TIMMessage sent) {
                        // The broadcast carries the target id and the ID of the sent message, so a
                        // chat page that is open on that conversation can pick it up.
                        sendBroadcast(new Intent(EventAction.ACTION_MESSAGE_FORWARD_SEND_SUCCESS)
                                .putExtra("Event_Data", target.getKey()).putExtra(EventAction.MESSAGE_ID, sent.getMsgID()));
                        // The note is sent only after the forwarded message succeeds, which keeps
                        // the two in order. The recursive call passes null, so the chain stops
                        // after the note.
                        if (next != null) {
                            sendForward(next, target, null);
                        }
                    }

                    @Override
                    public void onError(int code, String desc) {
                        // A failure shows a toast and ends only this target's chain; every other
                        // target has its own chain.
                        ToastUtil.toastShortMessage("转发失败：" + desc);
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any new intent delivered to the running home page brings it back to the messages tab.
        showTab(0);
    }

    private void showTab(int index) {
        // Tapping the tab that is already shown does nothing.
        if (index == currentIndex) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentIndex >= 0) {
            transaction.hide(fragments[currentIndex]);
        }
        // commitNow updates fragment visibility before currentIndex and the tab styles change.
        transaction.show(fragments[index]).commitNow();
        currentIndex = index;
        for (int i = 0; i < tabs.length; i++) {
            // Both the selected state and the text color are set on every tab, so exactly one tab
            // looks active.
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(ContextCompat.getColor(this, i == index ? R.color.color_tab_select : R.color.color_tab_normal));
        }
    }

    @Override
    public void onBackPressed() {
        // 首页按返回键回到桌面，不结束首页
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventLogout(EventLogout event) {
        // logout ends by opening LoginActivity with the task cleared, which also finishes this
        // activity.
        MainApplication.instance().logout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventLoginExpired(EventLoginExpired event) {
        ToastUtil.toastShortMessage("登录过期,请重新登录");
        MainApplication.instance().logout();
    }

    // 从 RN 页面进入聊天后，回到首页时停在消息页
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventJumpChat(EventJumpChat event) {
        showTab(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventChangeMenu(EventChangeMenu event) {
        // GONE rather than INVISIBLE, so the menu also gives up its layout space.
        lvMenuGroup.setVisibility(event.isShow() ? View.VISIBLE : View.GONE);
    }

    // RN 切换主题：1 为深色，其它为浅色
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventChangeTheme(EventChangeTheme event) {
        // setDefaultNightMode applies to the whole app and recreates activities that have already
        // started.
        AppCompatDelegate.setDefaultNightMode(event.getTheme() == 1 ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }
}
