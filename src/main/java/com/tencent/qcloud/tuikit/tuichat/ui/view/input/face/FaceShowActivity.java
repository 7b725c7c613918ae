/*
 * Previews a sticker image opened from a chat message and offers a "more" menu to add it to
 * favorites or forward it. startActivity packs the face id, image URL and forwarding extras into
 * the intent. onCreate checks whether that id is already among the cached favorites and passes the
 * result to the menu dialog. Adding posts the URL and id to the server, updates the UserHelper
 * cache, and broadcasts ACTION_ADD_FACE_IMAGE, which makes the favorites grid reload. Forwarding
 * broadcasts ACTION_MESSAGE_FORWARD with the tips and message id passed through unchanged from the
 * starting intent.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.input.face;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tencent.qcloud.tuicore.component.TitleBarLayout;
import com.tencent.qcloud.tuicore.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuicore.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuicore.net.ApiResponse;
import com.tencent.qcloud.tuicore.net.EmoticonsBean;
import com.tencent.qcloud.tuicore.net.NetHelper;
import com.tencent.qcloud.tuicore.net.UserHelper;
import com.tencent.qcloud.tuicore.net.retorfit.ApiService;
import com.tencent.qcloud.tuicore.net.retorfit.CustomCallback;
import com.tencent.qcloud.tuicore.net.retorfit.RetrofitManager;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuichat.ChatApi;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.FaceImageMoreDialog;

import java.util.List;

public class FaceShowActivity extends BaseLightActivity {

    private ImageView ivFaceImage;
    private String mImageUrl, mFaceID;
    private TitleBarLayout titleBarLayout;
    /**
     * True when the face id already exists in favorites. It is set again after a successful add.
     */
    private boolean isHave = false;

    public static void startActivity(Context context, String faceID, String imageUrl, String forwardTips, String messageId) {
        Intent intent = new Intent(context, FaceShowActivity.class);
        intent.putExtra("DATA_FORWARD_TIPS", forwardTips);
        intent.putExtra("MESSAGE_ID", messageId);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("faceID", faceID);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_show);

        mImageUrl = getIntent().getStringExtra("imageUrl");
        mFaceID = getIntent().getStringExtra("faceID");

        // Null entries are skipped, and a match needs a non-null bean id. Example: favorites
        // [null, {id "7"}] with faceID "7" sets isHave to true.
        List<EmoticonsBean> list = UserHelper.getFavoriteEmotions();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null && list.get(i).getId().equals(mFaceID)) {
                isHave = true;
                break;
            }
        }
        titleBarLayout = findViewById(R.id.title_bar);
        ivFaceImage = findViewById(R.id.ivFaceImage);

        // The title stays empty, and the image itself is the content.
        titleBarLayout.setTitle("", ITitleBarLayout.Position.MIDDLE);
        titleBarLayout.getLeftGroup().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBarLayout.getRightIcon().setImageResource(R.drawable.ic_chat_more);
        titleBarLayout.getRightGroup().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FaceImageMoreDialog(FaceShowActivity.this, isHave).setOnFaceImageMoreListener(new FaceImageMoreDialog.OnFaceImageMoreListener() {
                    @Override
                    public void onSelectMore(int index) {
                        if (index == 1) {  // 添加表情
                            submitFavoriteFace();
                        } else {  // 转发表情
                            // Forwarding does not act here: the two extras are copied from the
                            // starting intent, and a receiver elsewhere handles the forward.
                            sendBroadcast(new Intent("ACTION_MESSAGE_FORWARD")
                                    .putExtra("DATA_FORWARD_TIPS", getIntent().getStringExtra("DATA_FORWARD_TIPS"))
                                    .putExtra("MESSAGE_ID", getIntent().getStringExtra("MESSAGE_ID")));
                        }
                    }
                }).show();
            }
        });

        try {
            // Glide errors are caught and logged, and the image view stays blank.
            Glide.with(this).load(mImageUrl).into(ivFaceImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void submitFavoriteFace() {
        showLoading();
        // The URL and id are sent as request body fields, and the loading indicator shown above is
        // dismissed in onCompile.
        ApiService.create(RetrofitManager.TEST_ZI_SHAN, ChatApi.class).submitFavoriteFace(NetHelper.toRequestBody("url", mImageUrl, "id", mFaceID)).enqueue(new CustomCallback<ApiResponse<EmoticonsBean>>() {
            @Override
            protected void onCompile() {
                super.onCompile();
                dismissLoading();
            }

            @Override
            protected void onSuccess(ApiResponse<EmoticonsBean> apiResponse) {
                ToastUtil.toastShortMessage("添加成功");
                // Updates the local cache, then broadcasts "ACTION_ADD_FACE_IMAGE" so the
                // favorites page reloads from UserHelper. Reopening the menu no longer offers "add".
                isHave = true;
                UserHelper.addEmotions(apiResponse.getData());
                sendBroadcast(new Intent("ACTION_ADD_FACE_IMAGE"));
            }
        });
    }

}
