/*
 * A dialog anchored to the bottom of the screen offers actions for one message, identified by the
 * messageID given to the constructor. One action sends the message to the logged-in user's own
 * single chat through a confirm dialog. Another closes the dialog and opens a conversation picker
 * for forwarding. The conversation name is supplied afterwards through the chained setter. It is
 * read only inside the click handlers, so it must be set before the user taps; if it is not, the
 * title is built with the text "null".
 */
package com.velvitra.oa.pages.message;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.velvitra.oa.R;
import com.velvitra.oa.pages.view.DefaultDialog;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

import java.util.ArrayList;
import java.util.List;

public class ImageVideoOperateDialog extends DefaultDialog {

    private String conversationName;
    private String messageID;

    /**
     * Returns this so the call can be chained right after the constructor; the value is read
     * lazily when an action is clicked.
     */
    public ImageVideoOperateDialog setConversationName(String conversationName) {
        this.conversationName = conversationName;
        return this;
    }

    public ImageVideoOperateDialog(Context context, String messageID) {
        super(context);
        // messageID is stored before initView so every listener created there sees the final
        // value.
        this.messageID = messageID;
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_image_video_operate;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getAnimations() {
        return R.style.DialogAnim_Bottom;
    }

    @Override
    protected void initView() {
        dialogView.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialogView.findViewById(R.id.lvFileAssistant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds a one-element target list: a non-group conversation whose id is the
                // logged-in user's own ID, so the forward goes to the user's own chat.
                List<ConversationInfo> conversationInfos = new ArrayList<>();
                ConversationInfo conversationInfo = new ConversationInfo();
                conversationInfo.setId(V2TIMManager.getInstance().getLoginUser());
                conversationInfo.setGroup(false);
                conversationInfos.add(conversationInfo);
                // The confirm dialog gets the target list, a title made of a fixed prefix plus the
                // conversation name, and the messageID to send.
                new ForwardConfirmDialog(mContext, conversationInfos, "[逐条转发]" + conversationName + "的聊天记录")
                        .setMessageID(messageID).show();
                dismiss();
            }
        });
        dialogView.findViewById(R.id.lvForward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is dismissed before the picker activity starts, so it is not left
                // behind when the user returns.
                dismiss();
                ForwardConversationActivity.startActivity(mContext, "[逐条转发]" + conversationName + "的聊天记录", messageID);
            }
        });
        dialogView.findViewById(R.id.lvCollect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
