/*
 * Uploads a local file to Qiniu storage and reports the public URL. After setFileInfo, a caller
 * runs either compressFile, which compresses with Luban and then calls uploadFile, or uploadFile
 * directly. uploadFile first fetches an upload token through CoreApi and then hands the token and
 * path to the Qiniu UploadManager. The outcome goes to the listener as the files_host string
 * resource plus the stored key, or as a fixed error message. filePath is shared state: compression
 * replaces it with the compressed file's path, so the upload sends the compressed copy.
 */
package com.tencent.qcloud.tuicore.net;

import android.content.Context;
import android.text.TextUtils;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.tencent.qcloud.tuicore.R;
import com.tencent.qcloud.tuicore.net.retorfit.ApiService;
import com.tencent.qcloud.tuicore.net.retorfit.CustomCallback;

import java.io.File;

import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class UploadFileHelper {

    private String filePath;//路径
    private Context mContext;
    /**
     * May be null; every callback checks it before use, so results are simply dropped when no
     * listener is set.
     */
    private OnUploadFileListener uploadFileListener;

    public UploadFileHelper(Context context) {
        this.mContext = context;
    }

    public UploadFileHelper setFileInfo(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public UploadFileHelper setOnUploadFileListener(OnUploadFileListener listener) {
        this.uploadFileListener = listener;
        return this;
    }

    /**
     * 压缩文件
     */
    public UploadFileHelper compressFile() {
        // setFileInfo must have been called first, because filePath is read here when the Luban
        // job is built.
        Luban.with(mContext).load(filePath)
                .ignoreBy(100)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Returning false skips compression, so empty paths and GIFs are not
                        // compressed, which keeps GIF animation intact.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Overwriting filePath before uploading is what makes uploadFile send the
                        // compressed file instead of the original.
                        filePath = file.getAbsolutePath();
                        uploadFile();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (uploadFileListener != null) {
                            uploadFileListener.onError("压缩失败");
                        }
                    }
                }).launch();
        return this;
    }

    /**
     * 上传文件
     */
    public void uploadFile() {
        // Overriding onError here replaces CustomCallback's default toast with a message to the
        // listener; the server's message is not passed on.
        ApiService.create(CoreApi.class).getQiNiuToken().enqueue(new CustomCallback<ApiResponse<String>>() {
            @Override
            protected void onSuccess(ApiResponse<String> response) {
                // The response data string is used directly as the Qiniu upload token.
                qiNiuUploadFile(response.getData(), filePath);
            }

            @Override
            protected void onError(String msg) {
                if (uploadFileListener != null) {
                    uploadFileListener.onError("获取Token失败");
                }
            }
        });
    }

    /**
     * Created on first upload and reused for later uploads by the same helper.
     */
    private UploadManager uploadManager;

    /**
     * 七牛云上传
     */
    private void qiNiuUploadFile(String token, String filePath) {
        if (uploadManager == null) {
            Configuration config = new Configuration.Builder()
                    .connectTimeout(90) // 连接超时
                    .useHttps(true)  // 是否使用https上传域名
                    .concurrentTaskCount(3) //多线程文件上传的并发线程数量
                    .responseTimeout(90)   // 服务器响应超时
                    .build();
            uploadManager = new UploadManager(config);
        }
        // The object key is only the file name, so "/sdcard/a/b.jpg" is stored as "b.jpg" and
        // reported as files_host + "b.jpg".
        uploadManager.put(filePath, new File(filePath).getName(), token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    if (uploadFileListener != null) {
                        uploadFileListener.onSuccess(mContext.getString(R.string.files_host) + key);
                    }
                } else {
                    if (uploadFileListener != null) {
                        uploadFileListener.onError("上传失败");
                    }
                }
            }
        }, null);
    }


    /**
     * Callback for the upload result: onSuccess receives the full file URL, and onError receives a
     * short description of the failed stage.
     */
    public interface OnUploadFileListener {
        void onSuccess(String url);

        void onError(String msg);
    }
}
