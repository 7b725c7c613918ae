/*
 * ViewHolder for one video in a preview list. It sets the cover image as the player's thumbnail
 * and points the player at the local file path. Tapping the cover asks MessageFileDownloader for
 * the file, which gets the download URL through getVideoUrl. Playback then starts only if the row
 * still shows the same video and the file exists. The play tag and position identify the row to
 * the GSY list player.
 */
package com.velvitra.oa.pages.view.autoplay;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.util.FileUtil;
import com.tencent.qcloud.tuikit.tuichat.bean.PreviewBean;
import com.tencent.qcloud.tuikit.tuichat.bean.VideoShowBean;
import com.tencent.qcloud.tuikit.tuichat.util.MessageFileDownloader;
import com.velvitra.oa.R;

import java.util.Collections;
import java.util.List;

/**
 * 预览页的视频：列表播放器，封面为视频截图；点击封面时视频先从聊天服务下载到 VideoShowBean 的路径，再播放
 */
public class RecyclerItemNormalHolder extends RecyclerView.ViewHolder {

    /**
     * The same play tag is shared by every row in this list.
     */
    public static final String TAG = "RecyclerView2List";

    private final Activity context;
    private final StandardGSYVideoPlayer gsyVideoPlayer;
    private final ImageView imageView;
    private RecyclerView.Adapter recyclerBaseAdapter;
    /**
     * The video most recently bound here; the download callback compares against it to detect that
     * the row has been reused.
     */
    private VideoShowBean videoBean;
    public View btnClose, btnArray, btnMore;

    public RecyclerItemNormalHolder(Activity context, @NonNull View itemView) {
        super(itemView);
        this.context = context;
        gsyVideoPlayer = itemView.findViewById(R.id.videoPlayer);
        btnClose = itemView.findViewById(R.id.btnClose);
        btnArray = itemView.findViewById(R.id.btnArray);
        btnMore = itemView.findViewById(R.id.btnMore);
        // Thumbnail view created in code, one per holder, and handed to the player in onBind.
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public void setRecyclerBaseAdapter(RecyclerView.Adapter adapter) {
        this.recyclerBaseAdapter = adapter;
    }

    public void onBind(int position, PreviewBean previewBean) {
        VideoShowBean videoBean = previewBean.getVideoBean();
        this.videoBean = videoBean;
        Glide.with(context).load(videoBean.getPreviewImgPath()).into(imageView);
        gsyVideoPlayer.setThumbImageView(imageView);
        // The second argument, true, turns on GSY's cache-while-playing for this source.
        gsyVideoPlayer.setUp(videoBean.getFilePath(), true, "");
        // Each tap passes the downloader the target path, a URL supplier built on getVideoUrl, and
        // an action to run when it finishes.
        imageView.setOnClickListener(v -> MessageFileDownloader.download(videoBean.getFilePath(),
                callback -> getVideoUrl(previewBean.getMessageID(), callback), () -> {
                    // 下载期间这一行可能已换成别的视频
                    if (videoBean == this.videoBean && FileUtil.isExists(videoBean.getFilePath())) {
                        // The bean is compared by reference with the current one, and the file
                        // must exist at its path. If the download left no file there, nothing
                        // plays.
                        gsyVideoPlayer.startPlayLogic();
                    }
                }));
        gsyVideoPlayer.setPlayTag(TAG);
        // Together with TAG, the position identifies this row to the player's list logic.
        gsyVideoPlayer.setPlayPosition(position);
    }

    // 消息里视频的下载地址
    private static void getVideoUrl(String messageID, V2TIMValueCallback<String> callback) {
        // Looks the message up by its ID, then asks its video element for the URL. A missing
        // message reports code -1 through the same callback, so the caller handles a single error
        // path.
        V2TIMManager.getMessageManager().findMessages(Collections.singletonList(messageID), new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                if (messages.isEmpty()) {
                    callback.onError(-1, "message not found: " + messageID);
                } else {
                    messages.get(0).getVideoElem().getVideoUrl(callback);
                }
            }

            @Override
            public void onError(int code, String desc) {
                // Errors from the message lookup are passed on with their original code and
                // description.
                callback.onError(code, desc);
            }
        });
    }
}
