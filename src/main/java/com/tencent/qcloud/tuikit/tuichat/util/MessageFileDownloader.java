/*
 * Downloads message files to local paths through the chat SDK, running at most one download per
 * path at a time, and lets callers wait for it. download registers the path in the shared
 * downloading map, queues the caller's callback, asks the UrlSource for the address and starts the
 * SDK download. Success and failure both end in finish, which removes the path and runs each
 * queued callback. GlideLoader waits through whenDownloaded, so Glide reads a file only after its
 * download ends.
 */
package com.tencent.qcloud.tuikit.tuichat.util;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.tencent.imsdk.common.IMCallback;
import com.tencent.imsdk.message.DownloadParam;
import com.tencent.imsdk.message.DownloadProgressInfo;
import com.tencent.imsdk.message.MessageCenter;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.util.FileUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息的文件（图片的缩略图、视频的封面和视频）下载到界面读取它的本地路径：经聊天 SDK 的下载，和 ImageShowBean 下载原图一样，
 * 同一路径同时只下载一次。读取的地方可以等正在下载的文件下完（whenDownloaded）；Glide 加载正在下载的路径时也等它下完（GlideLoader）
 */
public class MessageFileDownloader {

    /**
     * 文件的下载地址，如 V2TIMVideoElem::getSnapshotUrl
     */
    public interface UrlSource {
        /**
         * Delivers the address through the callback; an error there ends the download with no
         * file.
         */
        void getUrl(V2TIMValueCallback<String> callback);
    }

    // 正在下载的路径 → 下载结束后要运行的
    private static final Map<String, List<Runnable>> downloading = new HashMap<>();

    /**
     * 文件不在、也没在下载时，把它从 url 给的地址下载到 path。then 可为 null，在下载结束后 (成功与否) 在主线程运行，
     * 没在下载时马上运行
     */
    public static void download(String path, UrlSource url, Runnable then) {
        boolean start;
        // The existence check and the registration happen under one lock, so two callers for the
        // same path cannot both start a download.
        synchronized (downloading) {
            start = !FileUtil.isExists(path) && !downloading.containsKey(path);
            if (start) {
                downloading.put(path, new ArrayList<>());
            }
        }
        // This runs after the path is registered, so the caller that started the download has its
        // callback queued rather than run at once. When the file already exists, the callback runs
        // immediately.
        whenDownloaded(path, then);
        if (!start) {
            return;
        }
        url.getUrl(new V2TIMValueCallback<String>() {
            @Override
            public void onSuccess(String downloadUrl) {
                DownloadParam param = new DownloadParam();
                param.setDownloadFlag(DownloadParam.DOWNLOAD_FLAG_REQUEST_DIRECT_DOWNLOAD);
                param.setDownloadUrl(downloadUrl);
                param.setFileSavePath(path);
                // Both the success and the failure callbacks call finish, so waiters are released
                // either way; after a failure the file may be missing, and readers must handle
                // that.
                MessageCenter.getInstance().downloadMessageElement(param, new IMCallback<DownloadProgressInfo>(null),
                        new IMCallback<Object>(null) {
                            @Override
                            public void success(Object data) {
                                finish(path);
                            }

                            @Override
                            public void fail(int code, String desc) {
                                finish(path);
                            }
                        });
            }

            @Override
            public void onError(int code, String desc) {
                finish(path);
            }
        });
    }

    public static boolean isDownloading(String path) {
        synchronized (downloading) {
            return downloading.containsKey(path);
        }
    }

    /**
     * 正在下载 path 时，then 在下载结束后运行；否则马上运行
     */
    public static void whenDownloaded(String path, Runnable then) {
        // A null callback is ignored, which is how download accepts a null then.
        if (then == null) {
            return;
        }
        synchronized (downloading) {
            List<Runnable> waiting = downloading.get(path);
            if (waiting != null) {
                waiting.add(then);
                return;
            }
        }
        // Runs outside the lock, on the calling thread.
        then.run();
    }

    private static void finish(String path) {
        List<Runnable> waiting;
        synchronized (downloading) {
            // The entry is removed before the callbacks run, so a callback that calls
            // isDownloading gets false, and a new download for the path can start.
            waiting = downloading.remove(path);
        }
        // Callbacks run in the order they were queued, outside the lock.
        for (Runnable then : waiting) {
            then.run();
        }
    }

    /**
     * Glide 加载正在下载的本地路径时，等它下完再读文件（TUIChatService.init 登记）
     */
    public static class GlideLoader implements ModelLoader<String, InputStream>, ModelLoaderFactory<String, InputStream> {

        @Override
        public boolean handles(@NonNull String model) {
            // Claims a path only while it is registered as downloading; any other path is left to
            // Glide's other loaders.
            return isDownloading(model);
        }

        @Override
        public LoadData<InputStream> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options) {
            return new LoadData<>(new ObjectKey(model), new DataFetcher<InputStream>() {
                private InputStream stream;

                @Override
                public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
                    // Opens the file once the download ends. If no file exists, the
                    // FileInputStream constructor throws, and Glide is told the load failed.
                    whenDownloaded(model, () -> {
                        try {
                            stream = new FileInputStream(model);
                            callback.onDataReady(stream);
                        } catch (IOException e) {
                            callback.onLoadFailed(e);
                        }
                    });
                }

                @Override
                public void cleanup() {
                    try {
                        if (stream != null) {
                            stream.close();
                        }
                    } catch (IOException ignored) {
                        // 文件已经读完
                    }
                }

                @Override
                public void cancel() {
                    // 等的是本地的下载，它下完还有别处要用，不取消
                }

                @NonNull
                @Override
                public Class<InputStream> getDataClass() {
                    return InputStream.class;
                }

                @NonNull
                @Override
                public DataSource getDataSource() {
                    return DataSource.LOCAL;
                }
            });
        }

        @NonNull
        @Override
        public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // One object serves as both factory and loader, and it keeps no state.
            return this;
        }

        @Override
        public void teardown() {
            // 没有要释放的
        }
    }
}
