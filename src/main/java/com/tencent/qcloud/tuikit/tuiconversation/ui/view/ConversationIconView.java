/*
 * Shows a conversation's avatar in a SynthesizedImageView inflated from a layout. setConversation
 * shows the stored icon list directly, except for a group with no non-empty entry: then it asks
 * ConversationIconPresenter for member avatars, stores them on the ConversationInfo and shows
 * them. Because list rows are reused, conversationId records which conversation the view shows
 * now, and results that arrive late for another id are dropped. showFileHelperIcon clears that id
 * and draws a fixed icon instead.
 */
package com.tencent.qcloud.tuikit.tuiconversation.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.qcloud.tuicore.component.gatherimage.SynthesizedImageView;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuiconversation.R;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationIconPresenter;

import java.util.List;

/**
 * 会话头像：单聊显示对方头像，群聊显示群头像，没有群头像时用成员头像合成；文件传输助手显示它的图标
 */
public class ConversationIconView extends RelativeLayout {
    private SynthesizedImageView iconView;
    private final ConversationIconPresenter presenter = new ConversationIconPresenter();
    // 正在显示的会话，列表复用时用来丢弃上一个会话晚到的头像
    private String conversationId;

    public ConversationIconView(Context context) {
        super(context);
        init();
    }

    public ConversationIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConversationIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.conversation_icon_view, this);
        iconView = findViewById(R.id.profile_icon);
    }

    public void setRadius(int radius) {
        iconView.setRadius(radius);
    }

    public void setConversation(ConversationInfo info) {
        // Undoes the background and padding that showFileHelperIcon sets, since a reused view may
        // have shown the helper icon before.
        iconView.setBackground(null);
        iconView.setPadding(0, 0, 0, 0);
        conversationId = info.getId();
        iconView.setImageId(info.getId());
        // A group whose list is null, empty or holds only empty strings fetches member avatars.
        // One-to-one chats always show their list, even when its only entry is empty.
        if (info.isGroup() && !hasIcon(info.getIconUrlList())) {
            presenter.getGroupMemberIconList(info.getId(), new IUIKitCallback<List<Object>>() {
                @Override
                public void onSuccess(List<Object> iconList) {
                    // Stored on the shared info even if the view has moved on, so a later bind of
                    // this group skips the fetch unless every entry is empty.
                    info.setIconUrlList(iconList);
                    // If the view was bound to group A and then reused for B before A's list
                    // arrived, conversationId is B, so A's result is not drawn.
                    if (TextUtils.equals(conversationId, info.getId())) {
                        showIcons(info);
                    }
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    if (TextUtils.equals(conversationId, info.getId())) {
                        // On failure the image is cleared only if the view still shows this
                        // conversation.
                        iconView.clear();
                    }
                }
            });
        } else {
            showIcons(info);
        }
    }

    private void showIcons(ConversationInfo info) {
        iconView.displayImage(info.getIconUrlList()).load(info.getId());
    }

    private static boolean hasIcon(List<Object> iconUrlList) {
        if (iconUrlList == null) {
            return false;
        }
        for (Object icon : iconUrlList) {
            // toString lets an entry of any type count as an icon. Null entries and empty strings
            // do not.
            if (icon != null && !TextUtils.isEmpty(icon.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 文件传输助手（与自己的会话）的图标，图案与边缘相距 padding 像素
     */
    public void showFileHelperIcon(int padding) {
        // A null id makes any pending group-avatar callback skip drawing, because it no longer
        // matches.
        conversationId = null;
        iconView.setImageId(null);
        iconView.setBackgroundResource(R.color.conversation_file_helper_bg);
        iconView.setPadding(padding, padding, padding, padding);
        iconView.setImageResource(R.drawable.conversation_file_helper_icon);
    }
}
