/*
 * Confirmation dialog shown before a message is forwarded to one or more chosen conversations. The
 * constructor stores the selection and the tip text, then builds the views from them. The first
 * target supplies the name and the first avatar, while the second and third only reveal extra
 * avatars. Confirming sends a broadcast limited to this app's package, carrying an id-to-isGroup
 * map, the message id and the trimmed extra text, then closes the dialog.
 * ForwardConversationActivity registers for the same action and finishes when it arrives.
 */
package com.velvitra.oa.pages.message;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velvitra.oa.R;
import com.velvitra.oa.pages.view.DefaultDialog;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.util.ScreenUtil;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationIconView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForwardConfirmDialog extends DefaultDialog{

    private TextView tvName,tvForwardTips;

    private ConversationIconView ivIconFirst,ivIconSecond,ivIconThird;

    private EditText evInputMessage;

    /**
     * Holds the targets in display order; it is replaced by the constructor argument before
     * initView reads it.
     */
    private List<ConversationInfo> mSelectArrayList = new ArrayList<>();

    private String mForwardContent;

    private String messageID;

    public ForwardConfirmDialog(@NonNull Context context, List<ConversationInfo> mSelectArrayList,String mForwardContent) {
        super(context);

        this.mSelectArrayList = mSelectArrayList;

        this.mForwardContent = mForwardContent;

        // Called only after both fields are assigned, because it reads the selection and the tip
        // text.
        initView();
    }

    /**
     * Returns this so the call can be chained before show(). The value is read only when confirm
     * is tapped, so when it is unset the extra is null.
     */
    public ForwardConfirmDialog setMessageID(String messageID){
        this.messageID = messageID;

        return this;
    }

    /**
     * 初始化UI控件
     * */
    @Override
    protected void initView() {
        tvName = dialogView.findViewById(R.id.tvName);
        ivIconFirst = dialogView.findViewById(R.id.ivIconFirst);
        ivIconSecond = dialogView.findViewById(R.id.ivIconSecond);
        ivIconThird = dialogView.findViewById(R.id.ivIconThird);
        tvForwardTips = findViewById(R.id.tvForwardTips);

        tvForwardTips.setText(mForwardContent);

        evInputMessage = findViewById(R.id.evInputMessage);

        // Only indexes 0 to 2 have a case, so the header shows at most three avatars. All targets
        // are still sent on confirm: with five selected, three avatars appear but the map holds
        // five entries.
        for (int i = 0; i < mSelectArrayList.size(); i++) {
            switch (i){
                case 0:
                    showIconView(mSelectArrayList.get(i),ivIconFirst);

                    // A conversation whose id equals the logged-in user is the chat with oneself,
                    // so it gets a fixed label instead of its show name.
                    if (mSelectArrayList.get(i).getId().equals(V2TIMManager.getInstance().getLoginUser())) {
                        tvName.setText("文件传输助手");
                    } else {
                        tvName.setText(mSelectArrayList.get(i).getShowName());
                    }
                    break;
                case 1:
                    showIconView(mSelectArrayList.get(i), ivIconSecond);
                    // The second and third avatars are made visible only when that many targets
                    // exist; otherwise they keep the layout's visibility.
                    ivIconSecond.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    showIconView(mSelectArrayList.get(i), ivIconThird);
                    ivIconThird.setVisibility(View.VISIBLE);
                    break;
            }
        }

        dialogView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialogView.findViewById(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keyed by conversation id, so duplicate ids collapse into one entry and the last
                // isGroup value wins. The HashMap is cast to Serializable to pick the matching
                // putExtra overload.
                Map<String,Boolean> mIsGroup = new HashMap<>();

                for (int i = 0; i < mSelectArrayList.size(); i++) {
                    mIsGroup.put(mSelectArrayList.get(i).getId(),mSelectArrayList.get(i).isGroup());
                }

                //发送广播，通知转发消息
                mContext.sendBroadcast(new Intent("ACTION_MESSAGE_FORWARD_SELECT_SUCCESS").setPackage(mContext.getPackageName())
                        .putExtra("Event_Data",(Serializable) mIsGroup)
                        .putExtra("MESSAGE_ID",messageID)
                        .putExtra("DATA_FORWARD_MESSAGE",evInputMessage.getText().toString().trim()));

                // Dismissed only after the broadcast is sent. The receiving activity finishes
                // itself on the same action.
                dismiss();
            }
        });
    }

    /**
     * 显示聊天头像
     * */
    private void showIconView(ConversationInfo info,ConversationIconView ivIcon){
        //圆角弧度
        ivIcon.setRadius(ScreenUtil.dip2px(40));
        //icon setting
        if (info.getId().equals(V2TIMManager.getInstance().getLoginUser())) {
            //文件传输助手
            ivIcon.showFileHelperIcon(ScreenUtil.dip2px(8));
        } else {
            //设置单聊或者群组的头像
            ivIcon.setConversation(info);
        }
    }

    @Override
    public int getAnimations() {
        return R.style.DialogAnim_Zoom;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_forward_confirm;
    }

    @Override
    public float getWidth() {
        return 0.85f;
    }
}
