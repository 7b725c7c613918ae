/*
 * Shows a group's avatar in a SynthesizedImageView inflated from profile_icon_view.
 * setConversation tags the view with the group ID and then fills it from the first source that has
 * icons: the icon list already on the GroupInfo, then a stored avatar path, then the group
 * members' icons fetched through ConversationIconPresenter. Each path ends in setIconUrls, which
 * hands the list to the image view on the UI thread. Any list that is found is written back into
 * the GroupInfo, so a later call with the same object takes the first branch.
 */
package com.tencent.qcloud.tuikit.tuigroup.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.qcloud.tuicore.component.gatherimage.SynthesizedImageView;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuicore.util.BackgroundTasks;
import com.tencent.qcloud.tuicore.util.ImageUtil;
import com.tencent.qcloud.tuicore.util.ScreenUtil;
import com.tencent.qcloud.tuicore.util.ThreadHelper;
import com.tencent.qcloud.tuikit.tuiconversation.R;
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationIconPresenter;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupIconView extends RelativeLayout {
    private ImageView                       mIconView;
    private ConversationIconPresenter       presenter;
    /**
     * Side of the default image in pixels, converted from 50dp once when the class is loaded.
     */
    private static final int icon_size      = ScreenUtil.getPxByDp(50);

    public GroupIconView(Context context) {
        super(context);
        init();
    }

    public GroupIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GroupIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors. Later methods check the inflated profile_icon view for
     * SynthesizedImageView before using its extra methods.
     */
    private void init() {
        inflate(getContext(), R.layout.profile_icon_view, this);
        mIconView = findViewById(R.id.profile_icon);
        ((SynthesizedImageView) mIconView).defaultImage(icon_size);
        presenter = new ConversationIconPresenter();
    }

    /**
     * Posts to the UI thread because callers include the ThreadHelper worker in
     * fillConversationUrlForGroup and the presenter callback. conversationId is passed to load()
     * along with the list.
     */
    public void setIconUrls(List<Object> iconUrls, final String conversationId) {
        BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIconView instanceof SynthesizedImageView) {
                    ((SynthesizedImageView) mIconView).displayImage(iconUrls).load(conversationId);
                }
            }
        });
    }

    /**
     * info must be non-null, since its ID is read before any check.
     */
    public void setConversation(final GroupInfo info) {
        if (mIconView instanceof SynthesizedImageView) {
            ((SynthesizedImageView) mIconView).setImageId(info.getId());
            fillConversationUrlForGroup(info);
        }
    }

    /**
     * An empty list counts as missing, the same as null, and moves on to the slower sources.
     */
    private void fillConversationUrlForGroup(final GroupInfo info) {
        if (info.getIconUrlList() != null && info.getIconUrlList().size() != 0) {
            setIconUrls(info.getIconUrlList(), info.getId());
        } else {
            ThreadHelper.INST.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs off the UI thread, so the stored-path lookup does not block the caller.
                    String avatarPath = ImageUtil.getGroupConversationAvatar(info.getId());
                    if (TextUtils.isEmpty(avatarPath)) {
                        fillFaceUrlList(info.getId(), info);
                    } else {
                        // The single path is wrapped in a one-element list, because setIconUrls
                        // and GroupInfo both take a list of icon objects.
                        final List<Object> tempList = new ArrayList<>();
                        tempList.add(avatarPath);
                        info.setIconUrlList(tempList);

                        setIconUrls(tempList, info.getId());
                    }
                }
            });
        }
    }

    private void fillFaceUrlList(final String conversationId, final GroupInfo info) {
        clearImage();
        // The image is cleared first, so a recycled view does not keep showing a different group
        // while the member icons are fetched. If the fetch fails, the view stays cleared.
        presenter.getGroupMemberIconList(conversationId, new IUIKitCallback<List<Object>>() {
            @Override
            public void onSuccess(List<Object> objects) {

                // The fetched list is cached on info, so the next setConversation with this object
                // skips the fetch.
                info.setIconUrlList(objects);
                setIconUrls(objects, info.getId());
            }

            @Override
            public void onError(String module, final int errCode, final String errMsg) {

            }
        });
    }

    public void setRadius(int radius) {
        if (mIconView instanceof SynthesizedImageView) {
            ((SynthesizedImageView) mIconView).setRadius(radius);
        }
    }

    public void setDefaultImageResId(int id) {
        // Decodes the resource as a BitmapDrawable and shows its bitmap unchanged. setBitmapResId
        // below does the same but passes the bitmap through ImageUtil.toRoundBitmap first.
        BitmapDrawable drawable = (BitmapDrawable) getContext().getResources().getDrawable(id);
        mIconView.setImageBitmap(drawable.getBitmap());
    }

    public void setBitmapResId(int id) {
        BitmapDrawable drawable = (BitmapDrawable) getContext().getResources().getDrawable(id);
        Bitmap bitmap = ImageUtil.toRoundBitmap(drawable.getBitmap());
        mIconView.setImageBitmap(bitmap);
    }

    /**
     * Has no effect unless the inflated view is a SynthesizedImageView.
     */
    public void clearImage() {
        if (mIconView instanceof SynthesizedImageView) {
            ((SynthesizedImageView) mIconView).clear();
        }
    }

}
