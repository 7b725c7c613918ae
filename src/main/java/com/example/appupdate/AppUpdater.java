/*
 * Downloads a file from the configured URL with OkHttp on a new worker thread. The file is written
 * under the app's external downloads folder, or under a download folder in the cache directory
 * when that folder is unavailable. All callbacks, notification updates and the optional install
 * are posted through one main-looper Handler, so AppUpdateCallback methods run on the UI thread.
 * Builder gathers the settings and build turns them into an AppUpdater. setUpdateCallback must be
 * called before start, because onStart is posted on the callback without a check. Progress is
 * reported only when the server sends a content length.
 */
package com.example.appupdate;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.example.appupdate.callback.AppUpdateCallback;
import com.example.appupdate.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载安装包：在工作线程里用 OkHttp 把 url 下载到应用的下载目录（外部存储不可用时为缓存目录）下的 filename，
 * 回调都回到主线程；可选通知栏进度，下载完成后可选打开安装
 */
public class AppUpdater {

    private static final String CHANNEL_ID = "app_update";
    private static final int NOTIFICATION_ID = 0x55;
    /**
     * One client is shared by every instance, so downloads reuse its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Context mContext;
    private final Builder mConfig;
    /**
     * Bound to the main looper, so anything given to post runs on the UI thread whichever thread
     * calls it.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AppUpdateCallback mCallback;

    private AppUpdater(Context context, Builder config) {
        // Keeps only the application context, so the download thread does not hold on to the
        // caller's Activity.
        mContext = context.getApplicationContext();
        mConfig = config;
    }

    public AppUpdater setUpdateCallback(AppUpdateCallback callback) {
        mCallback = callback;
        return this;
    }

    public void start() {
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(mContext.getCacheDir(), "download");
        }
        // An existing file with this name is overwritten when download opens its FileOutputStream.
        final File file = new File(dir, mConfig.filename);
        post(() -> mCallback.onStart(mConfig.url));
        // The network read and the file write run off the main thread, and results come back only
        // through post.
        new Thread(() -> download(file), "AppUpdater").start();
    }

    private void download(File file) {
        try (Response response = CLIENT.newCall(new Request.Builder().url(mConfig.url).build()).execute()) {
            ResponseBody body = response.body();
            // A non-success status or a missing body becomes an IOException, so it takes the same
            // catch path as any other failure: the partial file is deleted and onError is posted.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + mConfig.url);
            }
            // Creates the target folder on first use; the result is ignored, so a failure shows up
            // as an exception from FileOutputStream.
            file.getParentFile().mkdirs();
            // contentLength is -1 when the length is unknown, and that switches off the progress
            // branch below.
            int total = (int) body.contentLength();
            int lastProgress = -1;
            long read = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                for (int count; (count = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                    read += count;
                    // 长度未知时不报进度
                    if (total > 0) {
                        // Example: with 2,500,000 bytes in total and 1,250,000 read, the result is
                        // 1,250,000*100/2,500,000 = 50. read is a long, so the multiplication does
                        // not overflow int.
                        int progress = (int) (read * 100 / total);
                        // True only on the first chunk of each new percent, so listeners can skip
                        // the repeated values posted for every 8 KB chunk.
                        boolean isChange = progress != lastProgress;
                        lastProgress = progress;
                        // progress and isChange are fresh effectively-final values on each pass,
                        // which the lambda needs.
                        post(() -> onProgress(progress, total, isChange));
                    }
                }
            }
            // Posted after try-with-resources has closed both streams, so the file is complete
            // when onFinish receives it.
            post(() -> onFinish(file));
        } catch (Exception e) {
            // Removes a partial or empty file so a failed download leaves nothing at that path.
            file.delete();
            post(() -> onError(e));
        }
    }

    private void onProgress(int progress, int total, boolean isChange) {
        // The notification is refreshed only when the percent changes, while the callback still
        // receives every chunk.
        if (mConfig.showNotification && isChange) {
            showNotification(progress);
        }
        mCallback.onProgress(progress, total, isChange);
    }

    private void onFinish(File file) {
        if (mConfig.showNotification) {
            // Forces 100 so the done icon shows, even when no length was known and no progress was
            // posted.
            showNotification(100);
        }
        mCallback.onFinish(file);
        if (mConfig.installApk) {
            // The authority is the package name plus ".fileProvider"; the manifest's FileProvider
            // must declare exactly that authority for getUriForFile to accept the file.
            AppUtils.INSTANCE.installApk(mContext, file, mContext.getPackageName() + ".fileProvider");
        }
    }

    private void onError(Exception e) {
        if (mConfig.showNotification) {
            // Removes any progress notification left by earlier chunks.
            NotificationManagerCompat.from(mContext).cancel(NOTIFICATION_ID);
        }
        mCallback.onError(e);
    }

    private void showNotification(int progress) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(mContext);
        // When notifications are disabled, only the notification is skipped; the download and the
        // callbacks go on.
        if (!manager.areNotificationsEnabled()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android O onward, and repeating the call with the same ID
            // on each update still leaves a single channel.
            mContext.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "App update", NotificationManager.IMPORTANCE_LOW));
        }
        // A fixed ID makes each call replace the same notification, and setOnlyAlertOnce keeps
        // updates from alerting again.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(progress < 100 ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
                .setContentTitle(mConfig.filename)
                .setContentText(progress + "%")
                .setProgress(100, progress, false)
                .setOnlyAlertOnce(true)
                .build());
    }

    private void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    public static class Builder {
        private String url;
        private String filename;
        /**
         * Both flags default to true: show a progress notification and open the installer after
         * the download.
         */
        private boolean showNotification = true;
        private boolean installApk = true;

        /**
         * The download address, used for the request, the onStart call and the HTTP error message.
         */
        public Builder serUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setFilename(String filename) {
            this.filename = filename;
            return this;
        }

        public Builder setShowNotification(boolean showNotification) {
            this.showNotification = showNotification;
            return this;
        }

        public Builder setInstallApk(boolean installApk) {
            this.installApk = installApk;
            return this;
        }

        /**
         * The updater keeps a reference to this Builder, so later setter calls on it change that
         * updater's settings.
         */
        public AppUpdater build(Context context) {
            return new AppUpdater(context, this);
        }
    }
}
