/*
 * Renders a call action chat message by choosing an audio or video icon from the call type,
 * showing the message text with the font size and color from the shared properties, and forwarding
 * taps on the call group to the child-view click listener. The constructor looks up its views by
 * id in the item view, so the layout named by getVariableLayout must contain those ids.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CallActionMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

public class CallActionMessageHolder extends MessageContentHolder {
    private TextView msgBodyText;
    private ImageView ivCallAction;
    private LinearLayout lvCallActionGroup;

    public CallActionMessageHolder(View itemView) {
        super(itemView);

        msgBodyText = itemView.findViewById(R.id.msg_body_tv);
        ivCallAction = itemView.findViewById(R.id.ivCallAction);
        lvCallActionGroup = itemView.findViewById(R.id.lvCallActionGroup);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_call_action;
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        // Beans of any other type return at once, so the views keep whatever a previous bind left
        // in them.
        if (!(msg instanceof CallActionMessageBean)) return;
        CallActionMessageBean callActionBean = (CallActionMessageBean) msg;
        msgBodyText.setVisibility(View.VISIBLE);
        // A call type that is neither audio nor video leaves the icon untouched, so a reused
        // holder keeps the icon of the message it showed before.
        if (callActionBean.getCallType() == CallActionMessageBean.CALL_TYPE_AUDIO) {
            ivCallAction.setImageResource(R.drawable.ic_call_action_audio);
        }else if (callActionBean.getCallType() == CallActionMessageBean.CALL_TYPE_VIDEO) {
            ivCallAction.setImageResource(R.drawable.ic_call_action_video);
        }
        // The switch has only a default branch, so every call action value gets the same listener,
        // text and styling.
        switch (callActionBean.getCallAction()) {
            default:
                // The listener is set again on each bind so that it reports this bind's position
                // and message, not those of a message shown earlier in the same holder.
                lvCallActionGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickChildViewListener != null) {
                            onItemClickChildViewListener.onItemClickChildView(v, position, msg);
                        }
                    }
                });
                msgBodyText.setText(callActionBean.getText());
                // A size or color of zero in the properties counts as unset, and the view keeps
                // the size or color from its layout.
                if (properties.getChatContextFontSize() != 0) {
                    msgBodyText.setTextSize(properties.getChatContextFontSize());
                }
                // Messages sent by the local user take the right-side color, and all others take
                // the left-side color.
                if (callActionBean.isSelf()) {
                    if (properties.getRightChatContentFontColor() != 0) {
                        msgBodyText.setTextColor(properties.getRightChatContentFontColor());
                    }
                } else {
                    if (properties.getLeftChatContentFontColor() != 0) {
                        msgBodyText.setTextColor(properties.getLeftChatContentFontColor());
                    }
                }
                break;
        }
    }
}
