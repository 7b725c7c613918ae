/*
 * Provides shared behaviour for the app's activities: a reusable loading dialog, status-bar
 * styling, a broadcast receiver that turns app-wide action broadcasts into screen navigation, and
 * the group-photo upload. The upload runs in three asynchronous steps. Luban compresses the image,
 * the API supplies a Qiniu upload token, and Qiniu's UploadManager stores the file, with each
 * failure and the final success reported back as a broadcast. Subclasses call initEventReceiver
 * with the actions they want and override onEventActionReceive for actions that reach the switch's
 * default branch. The receiver is unregistered in onDestroy.
 */
package com.velvitra.oa.pages.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.velvitra.oa.R;
import com.velvitra.oa.net.Api;
import com.velvitra.oa.pages.HomePageActivity;
import com.velvitra.oa.pages.RNActivity;
import com.velvitra.oa.pages.concat.SelectConcatActivity;
import com.velvitra.oa.pages.message.ForwardConversationActivity;
import com.velvitra.oa.pages.message.ImageVideoPreviewActivity;
import com.velvitra.oa.pages.message.SearchMessageActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.tencent.qcloud.tuicore.event.OperateGroupBean;
import com.tencent.qcloud.tuicore.event.SearchMessageBean;
import com.tencent.qcloud.tuicore.net.ApiResponse;
import com.tencent.qcloud.tuicore.net.retorfit.ApiService;
import com.tencent.qcloud.tuicore.net.retorfit.CustomCallback;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuicore.view.avloading.LoadingDialog;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class BaseActivity extends AppCompatActivity {

    //是否正在加载网络
    private LoadingDialog loadingDialog;

    /**
     * Offsets the given view by the status-bar height so it sits below the bar, and colours the
     * bar; init() applies the settings, so it must stay last in the chain.
     */
    protected void setTitleBarMarginTop(View view) {
        ImmersionBar.with(this)
                .titleBarMarginTop(view)
                .flymeOSStatusBarFontColor(R.color.color_font_black121212)//修改flyme OS状态栏字体颜色
                .statusBarColor(R.color.color_view_background)
                .init();
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // Exceptions from show() are printed and swallowed, so a caller never fails because the
        // dialog could not appear; the isShowing check keeps repeated calls from showing it twice.
        try {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void dismissLoading() {
        // Does nothing when showLoading was never called or the dialog is already hidden, so error
        // paths can call it unconditionally, including for uploads started with mIsLoading false.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A single receiver is shared by every action passed to initEventReceiver; it stays null
     * unless that method runs.
     */
    private EventActonReceiver eventActonReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (eventActonReceiver != null) {
            // One unregisterReceiver call removes the receiver from all the filters it was
            // registered with.
            unregisterReceiver(eventActonReceiver);
        }
    }

    //注册广播接收器,接收指定的事件
    protected void initEventReceiver(String... actions) {
        eventActonReceiver = new EventActonReceiver();
        for (int i = 0; i < actions.length; i++) {
            // Each action gets its own IntentFilter on the same receiver object;
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from inside this app.
            ContextCompat.registerReceiver(this, eventActonReceiver, new IntentFilter(actions[i]), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * mIsLoading only controls whether the dialog is shown. The file at mFilePath is compressed
     * first, and whichever file Luban hands back is the one that gets uploaded.
     */
    public void uploadGroupPhoto(boolean mIsLoading, String mFilePath, String groupID) {
        if (mIsLoading) {
            showLoading();
        }
        Luban.with(this)
                .load(mFilePath)
                .ignoreBy(100)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Returning false keeps GIFs (matched case-insensitively, so .GIF too) and
                        // empty paths out of compression, which leaves animated images intact.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // A fresh upload token is fetched for every upload, and only after
                        // compression has produced the file.
                        ApiService.create(Api.class).getQiNiuToken().enqueue(new CustomCallback<ApiResponse<String>>() {
                            @Override
                            protected void onSuccess(ApiResponse<String> response) {
                                // The compressed file's absolute path is uploaded; the loading
                                // dialog stays up until the Qiniu upload completes.
                                qiNiuUploadGroupPhoto(response.getData(), file.getAbsolutePath(), groupID);
                            }

                            @Override
                            protected void onError(String e) {
                                dismissLoading();
                                ToastUtil.toastLongMessage("上传失败,请重试");
                                // The error broadcast carries no extras, unlike the success
                                // broadcast.
                                sendBroadcast(new Intent("ACTION_GROUP_UPLOAD_PHOTO_ERROR"));
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Compression failure only broadcasts the error, with no toast.
                        dismissLoading();
                        sendBroadcast(new Intent("ACTION_GROUP_UPLOAD_PHOTO_ERROR"));
                    }
                }).launch();
    }

    /**
     * Built lazily on the first upload and reused for later uploads from this activity.
     */
    private UploadManager uploadManager;

    //上传群头像
    private void qiNiuUploadGroupPhoto(String uploadToken, String mFilePath, String groupID) {
        if (uploadManager == null) {
            // Connect and response timeouts are 90 seconds each, and up to 3 upload tasks run at
            // once.
            Configuration configuration = new Configuration.Builder().connectTimeout(90).useHttps(true)//是否使用https上传域名
                    .concurrentTaskCount(3)//并发上传线程数
                    .responseTimeout(90)//服务器响应超时
                    .build();
            uploadManager = new UploadManager(configuration);
        }
        // The object key is the bare file name, so /cache/abc.jpg is stored as abc.jpg; the final
        // null means no extra upload options are passed.
        uploadManager.put(mFilePath, new File(mFilePath).getName(), uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo responseInfo, JSONObject response) {
                dismissLoading();
                if (responseInfo.isOK()) {
                    // The public URL is the cdn_host string resource with the key appended, so for
                    // key abc.jpg iconUrl is that host followed by abc.jpg. The group id is sent
                    // back under Event_Data so listeners know which group to update.
                    sendBroadcast(new Intent("ACTION_GROUP_UPLOAD_PHOTO_SUCCESS").putExtra("Event_Data", groupID).putExtra("iconUrl", getString(R.string.cdn_host) + key));
                } else {
                    ToastUtil.toastShortMessage("上传失败");
                    sendBroadcast(new Intent("ACTION_GROUP_UPLOAD_PHOTO_ERROR"));
                }
            }
        }, null);
    }

    /**
     * Hook for subclasses that receives registered actions sent to the switch's default branch; it
     * is empty here.
     */
    protected void onEventActionReceive(Context context, Intent intent) {

    }

    private class EventActonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            /**
             * 建立聊天室
             */
            switch (intent.getAction()) {
                case "ACTION_PRIVATE_CREATE_GROUP":
                case "ACTION_GROUP_ADD_PERSON":
                    // Creating a group and adding members share one path: the OperateGroupBean
                    // under Event_Data is passed straight to SelectConcatActivity.
                    OperateGroupBean operateGroupBean = intent.getParcelableExtra("Event_Data");
                    SelectConcatActivity.startActivity(context, operateGroupBean);
                    break;

                case "ACTION_GROUP_UPLOAD_PHOTO":
                    String groupId = intent.getStringExtra("Event_Data");
                    String filePath = intent.getStringExtra("filePath");
                    // Uploads triggered by a broadcast show no loading dialog; the outcome comes
                    // back as the upload success or error broadcast.
                    uploadGroupPhoto(false, filePath, groupId);
                    break;
                case "ACTION_MESSAGE_FORWARD":
                    ForwardConversationActivity.startActivity(context, intent.getStringExtra("DATA_FORWARD_TIPS"), intent.getStringExtra("MESSAGE_ID"));
                    break;
                case "ACTION_SHOW_IMAGE_VIDEO_ARRAY":
                    // POSITION defaults to 0, so a missing index opens the preview at the first
                    // item.
                    ImageVideoPreviewActivity.startActivity(context, (List) intent.getSerializableExtra("Event_Data"), intent.getIntExtra("POSITION", 0),
                            intent.getStringExtra("CONVERSATION_ID"), intent.getStringExtra("CONVERSATION_NAME"));
                    break;
                case "ACTION_SHOW_SEARCH_MESSAGE":
                    SearchMessageActivity.startActivity(context, (SearchMessageBean) intent.getSerializableExtra("Event_Data"));
                    break;
                case "ACTION_JUMP_RN_NOTIFICATION_PAGE":
                    RNActivity.startActivity(context, intent.getStringExtra("Event_Data"), RNActivity.TYPE_TO_NOTIFICATION_PAGE);
                    break;
                case "ACTION_SHOW_HOME_PAGE":
                    // Launched through this activity's own startActivity rather than through the
                    // receiver's context.
                    startActivity(new Intent(context, HomePageActivity.class));
                    break;
                case "ACTION_JUMP_RN_USER_PAGE":
                    RNActivity.startActivity(context, intent.getStringExtra("Event_Data"), RNActivity.TYPE_TO_USER_PAGE);
                default:
                    onEventActionReceive(context, intent);
                    break;
            }
        }
    }
}
