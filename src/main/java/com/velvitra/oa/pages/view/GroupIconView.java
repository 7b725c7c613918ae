/*
 * Group avatar built on a SynthesizedImageView. setConversation shows the bean's URL list when it
 * has one. Otherwise it clears the view and asks ConversationIconPresenter for the members'
 * avatars, storing the result in the GroupInfoBean so that later binds of the same bean skip the
 * lookup.
 */
package com.velvitra.oa.pages.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.qcloud.tuicore.component.gatherimage.SynthesizedImageView;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuicore.util.ScreenUtil;
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationIconPresenter;
import com.velvitra.oa.R;
import com.velvitra.oa.bean.GroupInfoBean;

import java.util.List;

/**
 * 群头像：有群头像时显示它，否则用群成员头像拼成
 */
public class GroupIconView extends RelativeLayout {

    private final SynthesizedImageView mIconView;

    public GroupIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.profile_icon_view, this);
        mIconView = findViewById(R.id.profile_icon);
        // The default image is sized at 50dp, converted to pixels.
        mIconView.defaultImage(ScreenUtil.getPxByDp(50));
    }

    public void setRadius(int radius) {
        mIconView.setRadius(radius);
    }

    public void setConversation(GroupInfoBean info) {
        String groupId = info.getGroupInfo().getGroupID();
        mIconView.setImageId(groupId);
        if (info.getIconUrlList() != null && !info.getIconUrlList().isEmpty()) {
            mIconView.displayImage(info.getIconUrlList()).load(groupId);
            return;
        }
        // Clears the previous image while the member avatars load.
        mIconView.clear();
        new ConversationIconPresenter().getGroupMemberIconList(groupId, new IUIKitCallback<List<Object>>() {
            @Override
            public void onSuccess(List<Object> iconUrls) {
                // Storing the URLs in info makes the next setConversation with this bean take the
                // first branch.
                info.setIconUrlList(iconUrls);
                mIconView.displayImage(iconUrls).load(groupId);
            }

            // On an error the view stays cleared.
            @Override
            public void onError(String module, int errCode, String errMsg) {
            }
        });
    }
}
