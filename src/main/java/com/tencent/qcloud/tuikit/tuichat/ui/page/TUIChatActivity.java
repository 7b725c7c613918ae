/*
 * Chat screen for one conversation: it reads chatId, chatName, chatType and isRNJump from the
 * intent, pages history from the IM SDK into MessageAdapter, and sends text or custom face
 * messages through the same SDK. The newest page loads first; each later page is requested with
 * the oldest shown message as its anchor whenever the list is scrolled to the top, and isLoading
 * and hasMore allow one request at a time and stop after a short page. Sent messages are appended
 * only in the send success callback, and forwarded ones once findMessages returns them. The face
 * panel, previews, forwarding, search and group actions talk to other screens through app
 * broadcasts, and onEventActionReceive handles the emoji, custom-face and forward-success
 * broadcasts that come back.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.page;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.component.MessageOperatePopupWindow;
import com.tencent.qcloud.tuicore.component.TitleBarLayout;
import com.tencent.qcloud.tuicore.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuicore.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuicore.event.OperateGroupBean;
import com.tencent.qcloud.tuicore.event.SearchMessageBean;
import com.tencent.qcloud.tuicore.net.EmoticonsBean;
import com.tencent.qcloud.tuicore.util.DateTimeUtil;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.ImageShowBean;
import com.tencent.qcloud.tuikit.tuichat.bean.PreviewBean;
import com.tencent.qcloud.tuikit.tuichat.bean.VideoShowBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CallActionMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.VideoMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.face.FaceManageFragment;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.face.FaceShowActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageAdapter;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageProperties;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.FaceMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 单聊和群聊页面 (登记为 "TUIC2CChatActivity" 和 "TUIGroupChatActivity")。参数：chatId、chatName、
 * chatType (1 单聊，2 群聊)、isRNJump (从其它页面跳来：离开时回到首页的消息页)。
 * 消息列表来自聊天 SDK 的历史消息 (滑到顶部加载更早的)；长按消息可复制、转发；输入框发送文字，表情面板插入 emoji、发送自定义表情；
 * 右上角：单聊可发起群聊、查找聊天记录，群聊可打开群资料、查找聊天记录
 */
public class TUIChatActivity extends BaseLightActivity {

    /**
     * Messages requested per history page, passed to both history calls and compared with each
     * reply's size to set hasMore.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * User ID in a one-to-one chat, group ID in a group; it selects the SDK calls, the send target
     * and the conversation ID.
     */
    private String chatId;
    private String chatName;
    /**
     * True only when chatType equals the SDK group constant; a missing extra defaults to
     * one-to-one.
     */
    private boolean isGroup;
    private boolean isRNJump;
    /**
     * Peer avatar for one-to-one chats, filled asynchronously by getUsersInfo; it stays empty if
     * the lookup fails or has not returned when group creation is chosen.
     */
    private String peerFaceUrl = "";

    private RecyclerView messageRecyclerView;
    private MessageAdapter messageAdapter;
    private EditText inputText;
    private View facePanel;
    /**
     * Guards loadMessages so repeated scroll events don't start a second history request; both
     * callbacks clear it.
     */
    private boolean isLoading;
    /**
     * Starts true so the first load runs; set false once a reply is shorter than PAGE_SIZE.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);
        chatId = getIntent().getStringExtra("chatId");
        chatName = getIntent().getStringExtra("chatName");
        isGroup = getIntent().getIntExtra("chatType", V2TIMConversation.V2TIM_C2C) == V2TIMConversation.V2TIM_GROUP;
        isRNJump = getIntent().getBooleanExtra("isRNJump", false);

        TitleBarLayout titleBarLayout = findViewById(R.id.chat_title_bar);
        titleBarLayout.setTitle(chatName, ITitleBarLayout.Position.MIDDLE);
        // Back goes through the overridden finish, so the home-page broadcast still fires when
        // isRNJump is set.
        titleBarLayout.getLeftGroup().setOnClickListener(v -> finish());
        titleBarLayout.getRightIcon().setImageResource(R.drawable.ic_chat_more);
        titleBarLayout.getRightGroup().setOnClickListener(v -> showChatInfoMenu());

        // Text colours for outgoing (right) and incoming (left) bubbles, shared by every content
        // holder the adapter creates.
        MessageProperties properties = new MessageProperties();
        properties.setRightChatContentFontColor(getResources().getColor(R.color.chat_text_white));
        properties.setLeftChatContentFontColor(getResources().getColor(R.color.chat_text_black));
        messageAdapter = new MessageAdapter(properties);
        // Child clicks and long presses from any content holder route back here; the position
        // argument is ignored.
        messageAdapter.setOnItemClickChildViewListener((view, position, messageBean) -> onMessageClick(messageBean));
        messageAdapter.setOnItemLongClickListener((view, position, messageBean) -> showMessageOperate(view, messageBean));
        messageRecyclerView = findViewById(R.id.chat_message_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short first page at the bottom, next to the input.
        layoutManager.setStackFromEnd(true);
        messageRecyclerView.setLayoutManager(layoutManager);
        messageRecyclerView.setAdapter(messageAdapter);
        messageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // When scrolling settles and the list can no longer move up, the oldest loaded
                // message is on screen, so the next older page is requested; loadMessages drops
                // the call while one is in flight or history is exhausted.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(-1)) {
                    loadMessages();
                }
            }
        });

        inputText = findViewById(R.id.chat_input_text);
        // facePanel is assigned below, but this listener only runs on a later focus change, when
        // it is already set; toggleFacePanel clears focus for the opposite switch.
        inputText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                facePanel.setVisibility(View.GONE);
            }
        });
        facePanel = findViewById(R.id.chat_face_panel);
        findViewById(R.id.chat_send_button).setOnClickListener(v -> sendTextMessage());
        findViewById(R.id.chat_face_button).setOnClickListener(v -> toggleFacePanel());

        // All four actions are handled in onEventActionReceive: emoji insert and delete,
        // custom-face send, and forward success.
        initEventActionReceiver("ACTION_EMOJI_CLICK", "ACTION_EMOJI_DELETE", "ACTION_CUSTOM_FACE_CLICK",
                "ACTION_MESSAGE_FORWARD_SEND_SUCCESS");
        // First page: with an empty adapter the anchor is null, so the newest messages come back.
        loadMessages();
        // Only one-to-one chats fetch the peer profile, whose avatar goes into the create-group
        // broadcast from the menu.
        if (!isGroup) {
            V2TIMManager.getInstance().getUsersInfo(Collections.singletonList(chatId), new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
                @Override
                public void onSuccess(List<V2TIMUserFullInfo> users) {
                    // Keeps the empty default when the list is empty or the avatar is null; errors
                    // are ignored.
                    if (!users.isEmpty() && users.get(0).getFaceUrl() != null) {
                        peerFaceUrl = users.get(0).getFaceUrl();
                    }
                }

                @Override
                public void onError(int code, String desc) {
                }
            });
        }
    }

    /**
     * Prefix plus chatId, e.g. group "abc" gives "group_abc"; sent with the preview broadcast.
     */
    private String getConversationID() {
        return (isGroup ? "group_" : "c2c_") + chatId;
    }

    // 会话的下一页历史消息 (比已显示的更早)
    private void loadMessages() {
        // Returns at once while a request runs or after a short page.
        if (isLoading || !hasMore) {
            return;
        }
        isLoading = true;
        List<TUIMessageBean> shown = messageAdapter.getMessageList();
        // The anchor is the first, i.e. oldest, shown message, so the SDK returns messages older
        // than it.
        V2TIMMessage lastMessage = shown.isEmpty() ? null : shown.get(0).getV2TIMMessage();
        V2TIMValueCallback<List<V2TIMMessage>> callback = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                isLoading = false;
                // E.g. 20 of 20 keeps paging and 7 stops it; if history is an exact multiple of
                // 20, one extra request returns empty and clears hasMore.
                hasMore = messages.size() == PAGE_SIZE;
                // Read before inserting, to tell the first page from later ones.
                boolean first = messageAdapter.getItemCount() == 0;
                List<TUIMessageBean> messageBeans = ChatMessageParser.parseMessageList(messages);
                // The reply is reversed into the oldest-first order the adapter keeps, so the page
                // can be prepended as one block.
                Collections.reverse(messageBeans);
                messageAdapter.addOlderMessages(messageBeans);
                // Only the first page jumps to the newest message; later pages are prepended
                // without scrolling.
                if (first) {
                    scrollToEnd();
                }
            }

            @Override
            public void onError(int code, String desc) {
                // Clears the guard but leaves hasMore, so the next scroll to the top retries.
                isLoading = false;
                ToastUtil.toastShortMessage("加载消息失败：" + desc);
            }
        };
        // Group and one-to-one history use different SDK calls that share one callback.
        if (isGroup) {
            V2TIMManager.getMessageManager().getGroupHistoryMessageList(chatId, PAGE_SIZE, lastMessage, callback);
        } else {
            V2TIMManager.getMessageManager().getC2CHistoryMessageList(chatId, PAGE_SIZE, lastMessage, callback);
        }
    }

    private void scrollToEnd() {
        // Targets the last (newest) item; an empty list is skipped because index -1 is invalid.
        if (messageAdapter.getItemCount() > 0) {
            messageRecyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }

    private void sendTextMessage() {
        String text = inputText.getText().toString();
        // Whitespace-only input is ignored and left in the box; otherwise the untrimmed text is
        // sent.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        // Cleared before sending, so the text is not put back if the send fails.
        inputText.setText("");
        sendMessage(V2TIMManager.getMessageManager().createTextMessage(text));
    }

    private void sendFaceMessage(EmoticonsBean emoticonsBean) {
        // FaceMessageHolder builds the payload from the face id and url, and it is sent as UTF-8
        // custom data.
        byte[] data = FaceMessageHolder.buildFaceData(emoticonsBean.getId(), emoticonsBean.getUrl()).getBytes(StandardCharsets.UTF_8);
        V2TIMMessage message = V2TIMManager.getMessageManager().createCustomMessage(data);
        // Gives the custom element a readable description alongside its data.
        message.getCustomElem().setDescription("[表情]");
        sendMessage(message);
    }

    /**
     * 发给本会话，发送成功后显示在列表里
     */
    private void sendMessage(V2TIMMessage message) {
        // One-to-one sets the receiver and groups set the group ID, the other being null; default
        // priority, not online-only, no offline push info.
        V2TIMManager.getMessageManager().sendMessage(message, isGroup ? null : chatId, isGroup ? chatId : null,
                V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null, new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess(V2TIMMessage sent) {
                        // Appended at the end only after the SDK confirms it; nothing is shown
                        // while sending or after a failure.
                        messageAdapter.addMessage(ChatMessageParser.parseMessage(sent));
                        scrollToEnd();
                    }

                    @Override
                    public void onError(int code, String desc) {
                        ToastUtil.toastShortMessage("发送失败：" + desc);
                    }
                });
    }

    private void toggleFacePanel() {
        if (facePanel.getVisibility() == View.VISIBLE) {
            facePanel.setVisibility(View.GONE);
            return;
        }
        inputText.clearFocus();
        // The fragment is added into the panel container only the first time; commitNow makes it
        // present before the panel turns visible, and later toggles reuse it.
        if (getSupportFragmentManager().findFragmentById(R.id.chat_face_panel) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.chat_face_panel, new FaceManageFragment()).commitNow();
        }
        facePanel.setVisibility(View.VISIBLE);
    }

    private String getForwardTips() {
        // Forward title built from chatName, used by the face preview and the forward broadcast.
        return "[逐条转发]" + chatName + "的聊天记录";
    }

    // 消息里的点击：图片和视频打开预览，表情打开表情预览，通话记录提示不能在这里通话
    private void onMessageClick(TUIMessageBean messageBean) {
        if (messageBean instanceof ImageMessageBean || messageBean instanceof VideoMessageBean) {
            showImageVideoPreview(messageBean);
        } else if (messageBean instanceof CallActionMessageBean) {
            boolean video = ((CallActionMessageBean) messageBean).getCallType() == CallActionMessageBean.CALL_TYPE_VIDEO;
            ToastUtil.toastShortMessage("暂不支持" + (video ? "视频" : "语音") + "通话");
        } else {
            FaceShowActivity.startActivity(this, FaceMessageHolder.getFaceId(messageBean), FaceMessageHolder.getFaceUrl(messageBean),
                    getForwardTips(), messageBean.getId());
        }
    }

    // 本会话已加载的图片和视频消息一起预览，从点击的那条开始
    private void showImageVideoPreview(TUIMessageBean clicked) {
        ArrayList<PreviewBean> previewList = new ArrayList<>();
        // Index within previewList, not the adapter; stays 0 if the clicked bean is not found.
        int position = 0;
        // Walks all loaded messages oldest first, skipping non-media: e.g. text, image A, text,
        // video B with B clicked gives [A, B] and position 1.
        for (TUIMessageBean messageBean : messageAdapter.getMessageList()) {
            PreviewBean previewBean = new PreviewBean();
            previewBean.setTime(messageBean.getMessageTime());
            previewBean.setMessageID(messageBean.getId());
            if (messageBean instanceof ImageMessageBean) {
                ImageShowBean imageShowBean = new ImageShowBean();
                imageShowBean.setMessageInfo(messageBean);
                previewBean.setImageBean(imageShowBean);
                previewBean.setType(PreviewBean.TYPE_IMAGE);
            } else if (messageBean instanceof VideoMessageBean) {
                VideoShowBean videoShowBean = new VideoShowBean();
                videoShowBean.setMessageInfo(messageBean);
                videoShowBean.setDuration(DateTimeUtil.formatSecondsTo00(((VideoMessageBean) messageBean).getDuration()));
                previewBean.setVideoBean(videoShowBean);
                previewBean.setType(PreviewBean.TYPE_VIDEO);
            } else {
                continue;
            }
            // Reference comparison, so the clicked bean must be the instance held by the adapter.
            if (messageBean == clicked) {
                position = previewList.size();
            }
            previewList.add(previewBean);
        }
        // The ArrayList is cast to Serializable for putExtra, so every PreviewBean it holds must
        // serialize too.
        sendBroadcast(new Intent("ACTION_SHOW_IMAGE_VIDEO_ARRAY").putExtra("Event_Data", (Serializable) previewList)
                .putExtra("POSITION", position).putExtra("CONVERSATION_ID", getConversationID())
                .putExtra("CONVERSATION_NAME", chatName));
    }

    // 长按消息：文字可复制，所有消息可转发
    private void showMessageOperate(View view, TUIMessageBean messageBean) {
        // Only text-element messages get Copy, so Forward sits at index 1 with Copy and at index 0
        // without.
        boolean isText = messageBean.getV2TIMMessage().getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT;
        List<String> operates = new ArrayList<>();
        if (isText) {
            operates.add("复制");
        }
        operates.add("转发");
        MessageOperatePopupWindow popupWindow = new MessageOperatePopupWindow(this, operates);
        popupWindow.setOnOperateSelectListener(position -> {
            // Index 0 means Copy only when Copy was added; any other selection is Forward.
            if (isText && position == 0) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied text is the bean's getExtra() value.
                clipboard.setPrimaryClip(ClipData.newPlainText("message", messageBean.getExtra()));
                ToastUtil.toastShortMessage("已复制");
            } else {
                // Forward is requested by broadcast with the tips and message ID; the result is
                // heard as ACTION_MESSAGE_FORWARD_SEND_SUCCESS.
                sendBroadcast(new Intent("ACTION_MESSAGE_FORWARD").putExtra("DATA_FORWARD_TIPS", getForwardTips())
                        .putExtra("MESSAGE_ID", messageBean.getId()));
            }
        });
        // Centres the popup on the message and lifts it above: x = (viewWidth - popupWidth) / 2,
        // e.g. 600 and 200 give 200; y moves up by the view and popup heights.
        popupWindow.showAsDropDown(view, (view.getWidth() - popupWindow.getPopupWidth()) / 2,
                -view.getHeight() - popupWindow.getPopupHeight());
    }

    private void showChatInfoMenu() {
        String[] items = isGroup ? new String[]{"群聊信息", "查找聊天记录"} : new String[]{"发起群聊", "查找聊天记录"};
        new AlertDialog.Builder(this).setItems(items, (dialog, which) -> {
            // Item 1 is search in both menus; a null user or group ID tells which kind of
            // conversation to search.
            if (which == 1) {
                sendBroadcast(new Intent("ACTION_SHOW_SEARCH_MESSAGE").putExtra("Event_Data",
                        new SearchMessageBean(isGroup, isGroup ? null : chatId, isGroup ? chatId : null, chatName)));
            } else if (isGroup) {
                Bundle bundle = new Bundle();
                bundle.putString("group_id", chatId);
                // Group info opens through TUICore by its registered name, with group_id in the
                // bundle.
                TUICore.startActivity("GroupInfoActivity", bundle);
            } else {
                // One-to-one: group creation is broadcast with the peer's ID, avatar (possibly
                // still empty) and name.
                sendBroadcast(new Intent("ACTION_PRIVATE_CREATE_GROUP").putExtra("Event_Data",
                        new OperateGroupBean(chatId, peerFaceUrl, chatName)));
            }
        }).show();
    }

    @Override
    protected void onEventActionReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "ACTION_EMOJI_CLICK":
                Editable editable = inputText.getText();
                // Selection ends can be -1 without a cursor, so both are clamped to 0 and ordered;
                // the emoji replaces any selected text, e.g. a selection from 5 back to 2 replaces
                // 2..5.
                int start = Math.max(inputText.getSelectionStart(), 0);
                int end = Math.max(inputText.getSelectionEnd(), 0);
                editable.replace(Math.min(start, end), Math.max(start, end), intent.getStringExtra("Event_Data"));
                break;
            case "ACTION_EMOJI_DELETE":
                // A DEL key-down lets the EditText's own delete handling remove text before the
                // cursor.
                inputText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                break;
            case "ACTION_CUSTOM_FACE_CLICK":
                // A custom face is sent as a message at once instead of being inserted as text.
                sendFaceMessage((EmoticonsBean) intent.getSerializableExtra("Event_Data"));
                break;
            case "ACTION_MESSAGE_FORWARD_SEND_SUCCESS":
                // 首页转发到本会话的消息也显示在这里
                if (chatId.equals(intent.getStringExtra("Event_Data"))) {
                    // Fetched by ID and appended like a sent message; an empty result or an error
                    // adds nothing.
                    V2TIMManager.getMessageManager().findMessages(Collections.singletonList(intent.getStringExtra("MESSAGE_ID")),
                            new V2TIMValueCallback<List<V2TIMMessage>>() {
                                @Override
                                public void onSuccess(List<V2TIMMessage> messages) {
                                    for (V2TIMMessage message : messages) {
                                        messageAdapter.addMessage(ChatMessageParser.parseMessage(message));
                                    }
                                    scrollToEnd();
                                }

                                @Override
                                public void onError(int code, String desc) {
                                }
                            });
                }
                break;
        }
    }

    @Override
    public void finish() {
        // Covers the title-bar back and any other finish call.
        if (isRNJump) {
            sendBroadcast(new Intent("ACTION_SHOW_HOME_PAGE"));
        }
        super.finish();
    }
}
