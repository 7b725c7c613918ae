/*
 * Shows the logged-in user's conversations and reloads them from the chat SDK on every onResume,
 * each time replacing the adapter's whole list. ConversationUtils converts the SDK result into
 * ConversationInfo items, and the inner adapter binds each item to its avatar, title, last message
 * text and time. A tap opens the chat screen through TUICore with id, name and type. A long press
 * asks for confirmation, then deletes the conversation through the SDK, removes the item and
 * broadcasts its id. The conversation whose peer is the user themself is shown with a fixed name
 * and icon.
 */
package com.tencent.qcloud.tuikit.tuiconversation.ui.page;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tuicore.event.EventAction;
import com.tencent.qcloud.tuicore.util.DateTimeUtil;
import com.tencent.qcloud.tuicore.util.ScreenUtil;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuiconversation.R;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationIconView;
import com.tencent.qcloud.tuikit.tuiconversation.util.ConversationUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 当前用户的会话列表：头像、名称、最后一条消息和时间，最近的在前。点击打开聊天，长按可删除会话；
 * 每次回到页面时重新加载
 */
public class TUIConversationFragment extends Fragment {
    // 一次最多加载的会话数
    private static final int PAGE_COUNT = 500;
    /**
     * Name shown for the conversation whose peer is the logged-in user, and passed as chatName
     * when that chat is opened.
     */
    private static final String FILE_HELPER_NAME = "文件传输助手";

    /**
     * Created with the fragment, so it survives a new view in onCreateView and keeps its last list
     * until the next load.
     */
    private final ConversationAdapter adapter = new ConversationAdapter();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.conversation_fragment, container, false);
        RecyclerView conversationList = view.findViewById(R.id.conversation_list);
        conversationList.setLayoutManager(new LinearLayoutManager(getContext()));
        conversationList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here, not once in onCreateView, refreshes the list every time the page returns
        // to the foreground, for example after leaving a chat.
        loadConversationList();
    }

    private void loadConversationList() {
        // One request from sequence 0 for at most PAGE_COUNT conversations, with no follow-up
        // pages.
        V2TIMManager.getConversationManager().getConversationList(0, PAGE_COUNT, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                // Replaces the adapter's list with the converted result, in the order the SDK
                // returned it.
                adapter.setData(ConversationUtils.convertV2TIMConversationList(result.getConversationList()));
            }

            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastShortMessage("加载会话失败：" + desc);
            }
        });
    }

    private static boolean isFileHelper(ConversationInfo info) {
        // A one-to-one conversation whose peer ID equals the login user is the self chat.
        // TextUtils.equals also counts two nulls as equal.
        return !info.isGroup() && TextUtils.equals(info.getId(), TUILogin.getLoginUser());
    }

    private void startChat(ConversationInfo info) {
        Bundle bundle = new Bundle();
        // These extras go to the activity registered under the name chosen below, which depends on
        // whether the conversation is a group.
        bundle.putString("chatId", info.getId());
        bundle.putString("chatName", isFileHelper(info) ? FILE_HELPER_NAME : info.getShowName());
        bundle.putInt("chatType", info.isGroup() ? V2TIMConversation.V2TIM_GROUP : V2TIMConversation.V2TIM_C2C);
        TUICore.startActivity(info.isGroup() ? "TUIGroupChatActivity" : "TUIC2CChatActivity", bundle);
    }

    private void confirmDelete(ConversationInfo info) {
        // Only the positive button deletes. Cancel and tapping outside just close the dialog.
        new TUIKitDialog(requireContext())
                .builder()
                .setCancelable(true)
                .setCancelOutside(true)
                .setTitle("删除会话\"" + info.getShowName() + "\"?")
                .setDialogWidth(0.75f)
                .setPositiveButton("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteConversation(info);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 删除成功后从列表移除，并广播被删会话的对方用户 ID（群聊为群 ID）
     */
    private void deleteConversation(ConversationInfo info) {
        // Deletion uses the SDK conversation key, while list removal and the broadcast use id.
        V2TIMManager.getConversationManager().deleteConversation(info.getConversationId(), new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // remove finds the item through ConversationInfo.equals, by id, so it still
                // matches if the list was reloaded with new instances.
                adapter.remove(info);
                // The fragment may be detached when this callback arrives. The broadcast is then
                // skipped, but the adapter is still updated.
                if (getContext() != null) {
                    getContext().sendBroadcast(new Intent(EventAction.ACTION_DELETE_CONVERSATION_SUCCESS)
                            .putExtra(EventAction.EVENT_DATA, info.getId()));
                }
            }

            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastShortMessage("删除失败：" + desc);
            }
        });
    }

    private class ConversationAdapter extends RecyclerView.Adapter<ConversationHolder> {
        /**
         * Owned by the adapter. setData copies the given items into it instead of keeping the
         * caller's list.
         */
        private final List<ConversationInfo> data = new ArrayList<>();

        void setData(List<ConversationInfo> list) {
            data.clear();
            data.addAll(list);
            notifyDataSetChanged();
        }

        void remove(ConversationInfo info) {
            // An item that is no longer in the list (index -1), for example dropped by a reload,
            // is ignored.
            int position = data.indexOf(info);
            if (position >= 0) {
                data.remove(position);
                // Notifying only this position animates the removal without rebinding the other
                // rows.
                notifyItemRemoved(position);
            }
        }

        @NonNull
        @Override
        public ConversationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ConversationHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ConversationHolder holder, int position) {
            ConversationInfo info = data.get(position);
            // 8dp corner radius, set on every bind.
            holder.iconView.setRadius(ScreenUtil.dip2px(8));
            // The self chat gets the fixed icon and name. showFileHelperIcon also clears the icon
            // view's current id, so a pending group-avatar result is not drawn over it.
            if (isFileHelper(info)) {
                holder.iconView.showFileHelperIcon(ScreenUtil.dip2px(10));
                holder.titleView.setText(FILE_HELPER_NAME);
            } else {
                holder.iconView.setConversation(info);
                holder.titleView.setText(info.getShowName());
            }
            // Shows the parsed last message's extra text, or blank when there is none.
            holder.lastMessageView.setText(info.getLastMessage() == null ? "" : info.getLastMessage().getExtra());
            // Times are in seconds, so 60 becomes 60000 ms for Date. A value of 0 means there is
            // no last message and shows no time.
            holder.timeView.setText(info.getLastMessageTime() == 0 ? "" : DateTimeUtil.getTimeFormatText(new Date(info.getLastMessageTime() * 1000)));
            // Listeners are replaced on every bind so that a reused holder acts on its current
            // item.
            holder.itemView.setOnClickListener(v -> startChat(info));
            holder.itemView.setOnLongClickListener(v -> {
                confirmDelete(info);
                // Returning true consumes the long press, so no click follows it.
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Caches the four child views of a row so that binding does not look them up again.
     */
    private static class ConversationHolder extends RecyclerView.ViewHolder {
        final ConversationIconView iconView;
        final TextView titleView;
        final TextView lastMessageView;
        final TextView timeView;

        ConversationHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.conversation_icon);
            titleView = itemView.findViewById(R.id.conversation_title);
            lastMessageView = itemView.findViewById(R.id.conversation_last_msg);
            timeView = itemView.findViewById(R.id.conversation_time);
        }
    }
}
