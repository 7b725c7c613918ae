/*
 * Feeds a full-screen pager of chat media: each PreviewBean becomes either an image page, bound
 * here, or a video page handed to RecyclerItemNormalHolder. Image pages can fetch the full-size
 * original or save it to the gallery. Both routes go through judgePermissions, which asks for the
 * two storage permissions and then calls downImage with an isDown flag that says whether to save.
 * Both kinds of page can open ImageVideoOperateDialog for the item's message or launch
 * ImageVideoArrayActivity with the whole list. Those calls use the conversation name and ID from
 * the setters, which pass null if the setters have not run.
 */
package com.velvitra.oa.pages.message.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.velvitra.oa.R;
import com.velvitra.oa.pages.message.ImageVideoArrayActivity;
import com.velvitra.oa.pages.message.ImageVideoOperateDialog;
import com.velvitra.oa.pages.view.FontIconTextView;
import com.velvitra.oa.pages.view.autoplay.RecyclerItemNormalHolder;
import com.velvitra.oa.tencent.utils.SaveLocalUtils;
import com.tencent.qcloud.tuicore.util.BackgroundTasks;
import com.tencent.qcloud.tuicore.util.FileUtil;
import com.tencent.qcloud.tuicore.util.ImageUtil;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuichat.bean.ImageShowBean;
import com.tencent.qcloud.tuikit.tuichat.bean.PreviewBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ProgressInfo;
import com.tencent.qcloud.tuikit.tuichat.component.photoview.view.PhotoView;
import com.tencent.qcloud.tuikit.tuichat.interfaces.CustomizeDownloadCallback;

import java.util.List;

public class ImageVideoPreviewAdapter extends RecyclerView.Adapter {
    /**
     * Backing list; setListData swaps it wholesale, and this same reference is what gets handed to
     * ImageVideoArrayActivity.
     */
    private List<PreviewBean> itemDataList = null;
    private Activity context = null;
    /**
     * Both stay null until their setters run; they are read only inside click handlers, so setting
     * them after binding still takes effect on the next click.
     */
    private String conversationName;
    private String conversationID;

    public ImageVideoPreviewAdapter(Activity context, List<PreviewBean> itemDataList) {
        this.itemDataList = itemDataList;
        this.context = context;
    }

    public void setConversationName(String name){
        this.conversationName = name;
    }

    public void setConversationID(String conversationID){
        this.conversationID = conversationID;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // view type 1 is an image, anything else a video
        if (viewType == PreviewBean.TYPE_IMAGE) {
            // Image pages get their own holder type so onBindViewHolder can cast by view type;
            // that cast relies on this branch matching the value getItemViewType returns.
            View view = LayoutInflater.from(context).inflate(R.layout.item_image_message, parent, false);
            return new ImageViewHolder(view);
        }else{
            View view = LayoutInflater.from(context).inflate(R.layout.item_video_message, parent, false);
            return new RecyclerItemNormalHolder(context, view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holder type and bean type agree because getItemViewType reads the bean at this position.
        if (holder.getItemViewType() == PreviewBean.TYPE_IMAGE) {
            final ImageShowBean imageBean = itemDataList.get(position).getImageBean();
            final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            imageViewHolder.photoView.setImageURI(FileUtil.getUriFromPath(imageBean.getPreviewImgPath()));
            // While the bean is not the original, the label stays visible as the download trigger;
            // downImage later writes the progress percentage into it.
            if (!imageBean.getIsOrigin()) {
                imageViewHolder.tvOriginalImage.setVisibility(View.VISIBLE);
            } else {
                imageViewHolder.tvOriginalImage.setVisibility(View.GONE);
            }
            imageViewHolder.tvOriginalImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    judgePermissions(imageBean, imageViewHolder.tvOriginalImage, imageViewHolder.photoView, false);
                }
            });
            // Saving uses the same permission and download path with isDown true, so a file not
            // yet on disk is fetched first and saved once it arrives.
            imageViewHolder.btnDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    judgePermissions(imageBean, imageViewHolder.tvOriginalImage, imageViewHolder.photoView, true);
                }
            });

            imageViewHolder.btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ImageVideoOperateDialog(context,itemDataList.get(position).getMessageID())
                            .setConversationName(conversationName)
                            .show();
                }
            });

            imageViewHolder.btnArray.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageVideoArrayActivity.startActivity(context,itemDataList,conversationID,conversationName);
                }
            });
        } else {
            RecyclerItemNormalHolder videoHolder = (RecyclerItemNormalHolder) holder;
            // The video holder gets a back-reference to this adapter before onBind; its close
            // button finishes the hosting activity, with the null check covering a null context
            // given to the constructor.
            videoHolder.setRecyclerBaseAdapter(this);
            videoHolder.onBind(position, itemDataList.get(position));
            videoHolder.btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (context != null) {
                        context.finish();
                    }
                }
            });

            videoHolder.btnArray.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageVideoArrayActivity.startActivity(context,itemDataList,conversationID,conversationName);
                }
            });

            videoHolder.btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ImageVideoOperateDialog(context,itemDataList.get(position).getMessageID())
                            .setConversationName(conversationName)
                            .show();
                }
            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        return itemDataList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return itemDataList.size();
    }

    /**
     * Replaces the list reference and rebinds every page; there is no diffing, so the visible page
     * is rebound too.
     */
    public void setListData(List<PreviewBean> data) {
        this.itemDataList = data;
        notifyDataSetChanged();
    }

    /**
     * Both storage permissions must be granted: a partial grant only shows a toast, and a denial
     * flagged never (permanently refused) also opens the app's permission settings page through
     * XXPermissions.startPermissionActivity.
     */
    private void judgePermissions(final ImageShowBean imageBean, TextView tvOriginalImage, PhotoView photoView, boolean isDown) {
        XXPermissions.with(context)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            downImage(imageBean, tvOriginalImage, photoView, isDown);
                        }else{
                            ToastUtil.toastShortMessage("需要访问手机存储权限");
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastUtil.toastShortMessage("需要访问手机存储权限");
                        if (never) {
                            XXPermissions.startPermissionActivity(context, permissions);
                        }
                    }
                });
    }

    private void downImage(final ImageShowBean imageBean, final TextView tvOriginalImage, final PhotoView photoView, boolean isDown) {
        // The target path depends only on the image UUID, so a file from an earlier download is
        // found again at the same place.
        final String path = ImageUtil.generateImagePath(imageBean.getUuid(), 0);
        // Only a save whose file is already on disk skips the network; viewing the original, or
        // saving a file not yet present, downloads to this path.
        if (isDown && FileUtil.isExists(path)){
            SaveLocalUtils.saveImageIntoGallery(path,context);
        }else{
            imageBean.downloadImage(path, new CustomizeDownloadCallback() {
                @Override
                public void onProgress(ProgressInfo progressInfo) {
                    // Example: 512 of 2048 bytes gives round(25.0) = 25. Label updates stop once
                    // it is hidden, which onSuccess does.
                    long percent = Math.round(progressInfo.getCurrentSize() * 1.0 * 100 / progressInfo.getTotalSize());
                    if (tvOriginalImage.getVisibility() == View.INVISIBLE || tvOriginalImage.getVisibility() == View.GONE) {
                        return;
                    }
                    tvOriginalImage.setText("查看原图(" + percent + "%)");
                }

                @Override
                public void onError(int code, String desc) {
                    ToastUtil.toastLongMessage("Download origin image failed , errCode = " + code
                            + ", " + desc);
                }

                @Override
                public void onSuccess() {
                    // All bean and view changes are posted to the UI thread rather than made on
                    // whatever thread delivers the callback.
                    BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Storing the new path on the bean makes a later rebind of this page
                            // load the original instead of the preview; clearing the listener
                            // keeps the hidden label from starting another download.
                            imageBean.setPreviewImgPath(path);
                            photoView.setImageURI(FileUtil.getUriFromPath(path));
                            tvOriginalImage.setText("查看原图");
                            tvOriginalImage.setVisibility(View.GONE);
                            tvOriginalImage.setOnClickListener(null);
                            if (isDown){
                                SaveLocalUtils.saveImageIntoGallery(path,context);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Plain view-lookup holder; its buttons are wired on each bind in onBindViewHolder, not here.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {

        private PhotoView photoView;
        private TextView tvOriginalImage;
        private FontIconTextView btnDown;
        private FontIconTextView btnMore;
        private FontIconTextView btnArray;

        public ImageViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.photo_view);
            tvOriginalImage = itemView.findViewById(R.id.tvOriginalImage);
            btnDown = itemView.findViewById(R.id.btnDown);
            btnMore = itemView.findViewById(R.id.btnMore);
            btnArray = itemView.findViewById(R.id.btnArray);
        }
    }

}
