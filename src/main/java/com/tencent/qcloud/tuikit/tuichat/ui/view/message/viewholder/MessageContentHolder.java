/*
 * Base holder for one chat message row. The constructor finds the shared views and inflates the
 * subclass's content layout into msgContentFrame. layoutViews sets the side, avatar, name, bubble
 * and long press, and then hands over to the subclass's layoutVariableViews. setProperties has to
 * come before binding for holders that read it, such as TextMessageHolder. The listener setters
 * can come at any time, because the listeners are looked up only when a press happens.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuicore.component.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickChildViewListener;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemLongClickListener;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageProperties;

/**
 * 一条消息的行 (chat_message_item)：头像、群里别人消息的发送者名字、内容区 msgContentFrame 和通知区 fvNoticeGroup。
 * 子类给出内容布局 (getVariableLayout，构造时放进内容区) 并绑定它 (layoutVariableViews)；
 * 自己的消息靠右、蓝色气泡，别人的靠左、浅色气泡
 */
public abstract class MessageContentHolder extends RecyclerView.ViewHolder {

    protected ImageView leftUserIcon;
    protected ImageView rightUserIcon;
    protected LinearLayout rightGroupLayout;
    protected TextView usernameText;
    protected LinearLayout msgContentGroup;
    protected FrameLayout msgContentFrame;
    protected FrameLayout fvNoticeGroup;
    /**
     * Shared display settings; TextMessageHolder reads them without a null check.
     */
    protected MessageProperties properties;
    /**
     * Receives taps on content views such as images; subclasses check it for null before using it.
     */
    protected OnItemClickChildViewListener onItemClickChildViewListener;
    private OnItemLongClickListener onItemLongClickListener;

    public MessageContentHolder(View itemView) {
        super(itemView);
        leftUserIcon = itemView.findViewById(R.id.chat_left_user_icon);
        rightUserIcon = itemView.findViewById(R.id.chat_right_user_icon);
        rightGroupLayout = itemView.findViewById(R.id.chat_right_group);
        usernameText = itemView.findViewById(R.id.chat_user_name);
        msgContentGroup = itemView.findViewById(R.id.chat_msg_content_group);
        msgContentFrame = itemView.findViewById(R.id.chat_msg_content_frame);
        fvNoticeGroup = itemView.findViewById(R.id.chat_notice_group);
        // Runs inside the base constructor, before the subclass's own fields are assigned, so
        // getVariableLayout may only return a layout id. Subclasses look up their content views
        // after super returns, when the inflated layout is already inside msgContentFrame.
        setVariableLayout(getVariableLayout());
    }

    public abstract int getVariableLayout();

    public abstract void layoutVariableViews(TUIMessageBean msg, int position);

    protected void setVariableLayout(int layoutVariableId) {
        // Passing msgContentFrame as the parent attaches the inflated content layout as its child.
        View.inflate(itemView.getContext(), layoutVariableId, msgContentFrame);
    }

    public void setProperties(MessageProperties properties) {
        this.properties = properties;
    }

    public void setOnItemClickChildViewListener(OnItemClickChildViewListener onItemClickChildViewListener) {
        this.onItemClickChildViewListener = onItemClickChildViewListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void layoutViews(TUIMessageBean msg, int position) {
        boolean isSelf = msg.isSelf();
        leftUserIcon.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        rightGroupLayout.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        msgContentGroup.setGravity(isSelf ? Gravity.END : Gravity.START);
        // The sender's name is shown only for other people's messages in group chats, which are
        // detected by a non-empty group ID. The text is still set on every bind.
        boolean showName = !isSelf && !TextUtils.isEmpty(msg.getV2TIMMessage().getGroupID());
        usernameText.setVisibility(showName ? View.VISIBLE : View.GONE);
        usernameText.setText(msg.getUserDisplayName());
        GlideEngine.loadImage(isSelf ? rightUserIcon : leftUserIcon, msg.getFaceUrl());
        // Subclasses that show bare media clear this background in layoutVariableViews, which is
        // why that call comes last.
        msgContentFrame.setBackgroundResource(isSelf ? R.drawable.chat_bubble_self : R.drawable.chat_bubble_other);
        msgContentFrame.setOnLongClickListener(v -> {
            if (onItemLongClickListener != null) {
                onItemLongClickListener.onMessageLongClick(v, position, msg);
            }
            // Returning true consumes the press, so no click fires after the long click, even when
            // no listener is set.
            return true;
        });
        layoutVariableViews(msg, position);
    }
}
