/*
 * Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: the SDK's inner message center, here
 * only its download of a message's file from the chat service's file url, with progress; callbacks on the main
 * thread.
 */
package com.tencent.imsdk.message;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.common.IMCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MessageCenter {
    private static final MessageCenter instance = new MessageCenter();
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static MessageCenter getInstance() {
        return instance;
    }

    /** Downloads param's url into its save path: progress to progressCallback, the end to completeCallback. */
    public void downloadMessageElement(DownloadParam param, IMCallback<DownloadProgressInfo> progressCallback,
                                       IMCallback completeCallback) {
        // This stub serves only direct url downloads and fails any other flag with code 6017,
        // while the chat SDK's own download also serves its other download modes.
        if (param.getDownloadFlag() != DownloadParam.DOWNLOAD_FLAG_REQUEST_DIRECT_DOWNLOAD) {
            main.post(() -> completeCallback.fail(6017, "only direct download from the url is served"));
            return;
        }
        new Thread(() -> {
            File target = new File(param.getFileSavePath());
            File part = new File(target.getPath() + ".part");
            try (Response response = client.newCall(new Request.Builder().url(param.getDownloadUrl()).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                long total = response.body().contentLength();
                if (target.getParentFile() != null) {
                    target.getParentFile().mkdirs();
                }
                try (InputStream in = response.body().byteStream(); OutputStream out = Files.newOutputStream(part.toPath())) {
                    byte[] buffer = new byte[8192];
                    long current = 0;
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                        current += read;
                        DownloadProgressInfo progress = new DownloadProgressInfo(current, total < 0 ? current : total);
                        main.post(() -> progressCallback.success(progress));
                    }
                }
                Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                main.post(() -> completeCallback.success(null));
            } catch (IOException | RuntimeException e) {
                part.delete();
                main.post(() -> completeCallback.fail(6012, "download failed: " + e.getMessage()));
            }
        }).start();
    }
}
