/*
 * Renders a notice message as a card in place of the usual chat bubble. It hides both avatars and
 * the right group, shows the notice container, and then fills in a type badge, an optional
 * thumbnail, a title, an optional HTML description and a source line. The notice type string
 * chooses the badge icon and label, and any unknown type hides the badge. setVariableLayout
 * inflates the notice layout into fvNoticeGroup only while that group is empty, so repeated binds
 * reuse the same views. Tapping the card sends a broadcast that carries the notice link.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.tencent.qcloud.tuicore.component.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.NoticeMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

public class NoticeMessageHolder extends MessageContentHolder {
    /**
     * These are the type values the switch in layoutVariableViews recognises. Each one maps to
     * exactly one badge icon and label text.
     */
    private static final String TYPE_EXPERIENCE = "EXPERIENCE";
    private static final String TYPE_PERSONNEL_MANAGE = "PERSONNEL_MANAGE";
    private static final String TYPE_PERSONNEL_STATISTICS = "PERSONNEL_STATISTICS";
    private static final String TYPE_LIFE_PLAN = "LIFE_PLAN";
    private static final String TYPE_WORK_PLAN = "WORK_PLAN";
    private static final String TYPE_MESSAGE = "MESSAGE";
    private static final String TYPE_FOLLOW = "FOLLOW";
    private static final String TYPE_OBJECTIVE = "OBJECTIVE";
    private static final String TYPE_WORK_TARGET = "WORK_TARGET";

    /**
     * Holds the type badge, that is the icon and the label. It is shown for known types and set to
     * GONE for all others.
     */
    private FrameLayout fvNoticeType;
    private ImageView ivNoticeIcon;
    private TextView tvNoticeType;
    private ImageView ivNoticeThumb;
    private TextView tvNoticeTitle;
    private TextView tvNoticeDescription;
    private CardView cardContentView;
    private TextView tvLink;


    public NoticeMessageHolder(View itemView) {
        super(itemView);
        fvNoticeType = itemView.findViewById(R.id.fvNoticeType);
        ivNoticeIcon = itemView.findViewById(R.id.ivNoticeIcon);
        tvNoticeType = itemView.findViewById(R.id.tvNoticeType);
        ivNoticeThumb = itemView.findViewById(R.id.ivNoticeThumb);
        tvNoticeTitle = itemView.findViewById(R.id.tvNoticeTitle);
        tvNoticeDescription = itemView.findViewById(R.id.tvNoticeDescription);
        cardContentView = itemView.findViewById(R.id.cardContentView);
        tvLink = itemView.findViewById(R.id.tvLink);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_notice;
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        NoticeMessageBean noticeBean = (NoticeMessageBean) msg;

        // Notices show no sender avatar on either side, and the right-side group is hidden, so
        // only the notice container stays visible.
        leftUserIcon.setVisibility(View.GONE);
        rightUserIcon.setVisibility(View.GONE);
        rightGroupLayout.setVisibility(View.GONE);
        fvNoticeGroup.setVisibility(View.VISIBLE);

        switch (noticeBean.getType()) {
            case TYPE_EXPERIENCE:
                fvNoticeType.setVisibility(View.VISIBLE);
                ivNoticeIcon.setImageResource(R.drawable.ic_notice_experience);
                tvNoticeType.setText("心得体会");
                break;
            case TYPE_PERSONNEL_MANAGE:
                fvNoticeType.setVisibility(View.VISIBLE);
                ivNoticeIcon.setImageResource(R.drawable.ic_notice_personnel_mannage);
                tvNoticeType.setText("人事管理");
                break;
            case TYPE_PERSONNEL_STATISTICS:
                fvNoticeType.setVisibility(View.VISIBLE);
                ivNoticeIcon.setImageResource(R.drawable.ic_notice_personnel_statistics);
                tvNoticeType.setText("人事统计");
                break;
            case TYPE_LIFE_PLAN:
                fvNoticeType.setVisibility(View.VISIBLE);
                ivNoticeIcon.setImageResource(R.drawable.ic_notice_life_plan);
                tvNoticeType.setText("生活计划");
                break;
            case TYPE_WORK_PLAN:
                fvNoticeType.setVisibility(View.VISIBLE);
                ivNoticeIcon.setImageResource(R.drawable.ic_notice_work_plan);
                tvNoticeType.setText("工作计划");
                break;
            case TYPE_MESSAGE:
                fvNoticeType.setVisibility(View.VISIBLE);
                ivNoticeIcon.setImageResource(R.drawable.ic_notice_message);
                tvNoticeType.setText("留言");
                break;
            case TYPE_FOLLOW:
                fvNoticeType.setVisibility(View.VISIBLE);
                ivNoticeIcon.setImageResource(R.drawable.ic_notice_follow);
                tvNoticeType.setText("关注");
                break;
            case TYPE_OBJECTIVE:
                fvNoticeType.setVisibility(View.VISIBLE);
                ivNoticeIcon.setImageResource(R.drawable.ic_notice_objective);
                tvNoticeType.setText("我的目标");
                break;
            case TYPE_WORK_TARGET:
                fvNoticeType.setVisibility(View.VISIBLE);
                ivNoticeIcon.setImageResource(R.drawable.ic_notice_work_target);
                tvNoticeType.setText("会议任务");
                break;
            // For an unknown type such as "OTHER", the badge is hidden. Its icon and label keep
            // their earlier values, but they are not visible.
            default:
                fvNoticeType.setVisibility(View.GONE);
                break;
        }

        // A null or empty cover clears the thumbnail view through GlideEngine before it is hidden.
        // Any other value loads the image and shows the view.
        if (noticeBean.getCover() == null || noticeBean.getCover().isEmpty()) {
            GlideEngine.clear(ivNoticeThumb);
            ivNoticeThumb.setVisibility(View.GONE);
        } else {
            GlideEngine.loadCornerImageWithoutPlaceHolder(ivNoticeThumb, noticeBean.getCover(), null, 0);
            ivNoticeThumb.setVisibility(View.VISIBLE);
        }

        tvNoticeTitle.setText(noticeBean.getTitle());
        // The description is parsed as HTML, so markup such as <b> appears as styled text. A null
        // or empty description hides the view instead of showing blank space.
        if (noticeBean.getDescription() == null || noticeBean.getDescription().isEmpty()) {
            tvNoticeDescription.setVisibility(View.GONE);
        } else {
            tvNoticeDescription.setText(Html.fromHtml(noticeBean.getDescription()));
            tvNoticeDescription.setVisibility(View.VISIBLE);
        }

        tvLink.setText(noticeBean.getSource());
        // The listener is replaced on each bind so that it uses the current bean. A null or empty
        // link makes the tap do nothing.
        cardContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noticeBean.getLink() != null && !noticeBean.getLink().isEmpty()) {
                    // The action name "ACTION_JUMP_RN_NOTIFICATION_PAGE" and the extra key
                    // "Event_Data" must match whatever receives this broadcast. If either changes,
                    // the tap still sends a broadcast, but nothing that listens for the old values
                    // will receive it.
                    itemView.getContext().sendBroadcast(new Intent("ACTION_JUMP_RN_NOTIFICATION_PAGE").putExtra("Event_Data", noticeBean.getLink()));
                }
            }
        });
    }

    // Inflate the notice content only once per holder
    @Override
    protected void setVariableLayout(int layoutVariableId) {
        // The guard checks the child count, not the layout id. Once fvNoticeGroup holds any view,
        // a later call with a different layoutVariableId inflates nothing.
        if (fvNoticeGroup.getChildCount() == 0) {
            View.inflate(itemView.getContext(), layoutVariableId, fvNoticeGroup);
        }
    }
}
