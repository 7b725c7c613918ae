/*
 * Shows the user's favorite emoticons in a four-column grid and lets the user add, delete and
 * reorder them. The grid list starts with a null entry that renders as the add tile, and tapping
 * that tile opens the camera. Captured or picked images are compressed, uploaded and registered
 * with the server, then inserted into the grid. changeView toggles edit mode by dropping or
 * restoring the null tile, and in edit mode taps select tiles. Delete and move send the selected
 * ids to the server and, on success, rewrite the cached group whose id is "0", broadcast and leave
 * edit mode.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.input.face;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.tencent.qcloud.tuicore.component.TitleBarLayout;
import com.tencent.qcloud.tuicore.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuicore.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuicore.net.ApiResponse;
import com.tencent.qcloud.tuicore.net.EmoticonsBean;
import com.tencent.qcloud.tuicore.net.NetHelper;
import com.tencent.qcloud.tuicore.net.UploadFileHelper;
import com.tencent.qcloud.tuicore.net.UserHelper;
import com.tencent.qcloud.tuicore.net.retorfit.ApiService;
import com.tencent.qcloud.tuicore.net.retorfit.CustomCallback;
import com.tencent.qcloud.tuicore.net.retorfit.RetrofitManager;
import com.tencent.qcloud.tuicore.util.FileUtil;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuichat.ChatApi;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.component.camera.CameraActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener;
import com.tencent.qcloud.tuikit.tuichat.util.PermissionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class FaceEditActivity extends BaseLightActivity {
    private RecyclerView recyclerFace;
    private TitleBarLayout titleBarLayout;
    private FrameLayout fvBottomGroup;
    private TextView tvDelete;
    private TextView tvMove;
    private FaceImageEditAdapter faceImageAdapter;
    /**
     * The list object handed to the adapter and mutated through faceImageAdapter.getData(), so
     * both names refer to the same entries; a null element marks the add tile.
     */
    private List<EmoticonsBean> showData = new ArrayList<EmoticonsBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_edit);
        recyclerFace = findViewById(R.id.recyclerFace);
        recyclerFace.setLayoutManager(new GridLayoutManager(this, 4));
        ((SimpleItemAnimator) recyclerFace.getItemAnimator()).setSupportsChangeAnimations(false);
        titleBarLayout = findViewById(R.id.title_bar);
        fvBottomGroup = findViewById(R.id.fvBottomGroup);
        tvMove = findViewById(R.id.tvMove);
        tvDelete = findViewById(R.id.tvDelete);
        tvMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortFavoriteFace();
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFavoriteFace();
            }
        });

        showData.addAll(UserHelper.getFavoriteEmotions());
        // Ensures index 0 holds null: an empty favorites list becomes [null], and a list not
        // already starting with null gets one prepended.
        if (showData.isEmpty()) {
            showData.add(null);
        } else {
            if (showData.get(0) != null)
                showData.add(0, null);
        }
        faceImageAdapter = new FaceImageEditAdapter(this, showData);
        faceImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A null entry is the add tile, which exists only outside edit mode, so this opens
                // capture; in normal mode taps on real emoticons do nothing.
                if (faceImageAdapter.getData().get(position) == null) {
                    startCapture();
                } else {
                    if (faceImageAdapter.isEdit()) {
                        // Flips the entry's select flag and keeps mSelectNumber in step; for
                        // example, selecting two tiles and then deselecting one leaves the label
                        // showing 1.
                        faceImageAdapter.getData().get(position).setSelect(!faceImageAdapter.getData().get(position).isSelect());
                        if (faceImageAdapter.getData().get(position).isSelect()) {
                            mSelectNumber++;
                        } else {
                            mSelectNumber--;
                        }
                        tvDelete.setText("删除(" + mSelectNumber + ")");
                        faceImageAdapter.notifyItemChanged(position);
                    }
                }
            }
        });
        recyclerFace.setAdapter(faceImageAdapter);

        //标题设置
        titleBarLayout.setTitle("添加的表情", ITitleBarLayout.Position.MIDDLE);
        titleBarLayout.getRightTitle().setText("编辑");
        titleBarLayout.getRightTitle().setTextColor(getResources().getColor(R.color.color_font_black121212));
        titleBarLayout.getRightTitle().setVisibility(View.VISIBLE);
        titleBarLayout.getLeftTitle().setText("关闭");
        titleBarLayout.getLeftTitle().setTextColor(getResources().getColor(R.color.color_font_black121212));
        // The close label starts hidden, and changeView shows it only while editing, hiding the
        // left icon in the opposite way.
        titleBarLayout.getLeftTitle().setVisibility(View.GONE);
        titleBarLayout.getRightIcon().setVisibility(View.GONE);
        // While editing, the left group cancels edit mode instead of closing the screen, the same
        // as onBackPressed.
        titleBarLayout.getLeftGroup().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (faceImageAdapter.isEdit()) {
                    changeView();
                } else {
                    finish();
                }
            }
        });
        titleBarLayout.getRightGroup().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeView();
            }
        });
    }

    //status change
    private void changeView() {
        // Toggles edit mode and resets the selection count to zero. The bottom action bar and
        // close label appear only while editing, and the right label switches its text and takes a
        // fixed highlight color.
        faceImageAdapter.setEdit(!faceImageAdapter.isEdit());
        boolean isEdit = faceImageAdapter.isEdit();
        mSelectNumber = 0;
        tvDelete.setText("删除");
        fvBottomGroup.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        titleBarLayout.getLeftTitle().setVisibility(isEdit ? View.VISIBLE : View.GONE);
        titleBarLayout.getRightTitle().setTextColor(isEdit ? Color.parseColor("#125DFF") : getResources().getColor(R.color.color_font_black121212));
        titleBarLayout.getRightTitle().setText(isEdit ? "完成" : "编辑");
        titleBarLayout.getLeftIcon().setVisibility(isEdit ? View.GONE : View.VISIBLE);
        // The adapter list and showData are the same object (sortFavoriteFace refills it in
        // place), so adding to showData reaches the adapter.
        if (isEdit) {
            // Entering edit mode removes the leading null add tile, so every remaining entry is a
            // real emoticon; the delete success handler calls getId on each entry without a null
            // check.
            if (faceImageAdapter.getData().size() > 0 && faceImageAdapter.getData().get(0) == null)
                faceImageAdapter.getData().remove(0);
        } else {
            // Leaving edit mode puts the add tile back at the front, or as the only entry when the
            // list is empty.
            if (faceImageAdapter.getData().isEmpty()) {
                showData.add(null);
            } else {
                if (faceImageAdapter.getData() != null)
                    showData.add(0, null);
            }
        }
        // Clears every select flag, so no selection survives a mode switch.
        for (int i = 0; i < faceImageAdapter.getData().size(); i++) {
            if (faceImageAdapter.getData().get(i) != null)
                faceImageAdapter.getData().get(i).setSelect(false);
        }
        faceImageAdapter.notifyDataSetChanged();
    }

    //open camera
    protected void startCapture() {
        // Stops without opening the camera when checkPermission reports a missing permission.
        if (!checkPermission()) return;
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("camera_type", 257);
        // The camera hands its result back through this static callback as an Intent carrying the
        // saved image path, which goes straight to uploadPhoto.
        CameraActivity.mCallBack = new IUIKitCallback() {
            @Override
            public void onSuccess(Object data) {
                Intent resultIntent = (Intent) data;
                String imagePath = resultIntent.getStringExtra("camera_image_path");
                uploadPhoto(imagePath);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
            }
        };
        // Any result returned for this request code also passes through onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }

    /**
     * Request codes accepted by onActivityResult; only REQUEST_CODE_PHOTO is started in this
     * class.
     */
    public static final int REQUEST_CODE_FILE = 1011;
    public static final int REQUEST_CODE_PHOTO = 1012;

    //photo album
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After RESULT_OK, resolves the Uri's file name, maps its extension to a MIME type and
        // uploads only when that type contains "image". For example, "jpg" maps to "image/jpeg";
        // an extension with no known MIME type ends here.
        if (requestCode == REQUEST_CODE_FILE || requestCode == REQUEST_CODE_PHOTO) {
            if (resultCode != RESULT_OK) {
                return;
            }
            Uri photoUri = data.getData();
            if (TextUtils.isEmpty(data.toString())) {
                return;
            }
            String mFileName = FileUtil.getFileName(TUIChatService.getAppContext(), photoUri);
            String fileExtension = FileUtil.getFileExtensionFromUrl(mFileName);
            String fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
            if (TextUtils.isEmpty(fileType)) {
                return;
            }

            if (fileType.contains("image")) {
                uploadPhoto(FileUtil.getPathFromUri(photoUri));
            }
        }
    }

    //Permission Checking
    protected boolean checkPermission() {
        // Checks write storage, then read storage, then camera, and returns false at the first one
        // PermissionUtils rejects.
        if (!PermissionUtils.checkPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return false;
        }
        if (!PermissionUtils.checkPermission(this, "android.permission.READ_EXTERNAL_STORAGE")) {
            return false;
        }
        if (!PermissionUtils.checkPermission(this, "android.permission.CAMERA")) {
            return false;
        }
        return true;
    }

    //upload photo
    private void uploadPhoto(String imagePath) {
        // The loading indicator shown here stays up across compression, upload and the submit
        // request. It is dismissed either on upload error or in the submit callback's onCompile.
        showLoading();
        new UploadFileHelper(this).setFileInfo(imagePath)
                .setOnUploadFileListener(new UploadFileHelper.OnUploadFileListener() {
                    @Override
                    public void onSuccess(String url) {
                        submitFavoriteFace(url);
                    }

                    @Override
                    public void onError(String msg) {
                        // On upload failure the indicator is dismissed and a short toast is shown;
                        // nothing is added to the grid.
                        dismissLoading();
                        ToastUtil.toastShortMessage("上传失败");
                    }
                }).compressFile();
    }

    //add facer
    private void submitFavoriteFace(String imgUrl) {
        // Registers the uploaded URL with the server, which returns the new EmoticonsBean.
        ApiService.create(RetrofitManager.TEST_ZI_SHAN, ChatApi.class)
                .submitFavoriteFace(NetHelper.toRequestBody("url", imgUrl))
                .enqueue(new CustomCallback<ApiResponse<EmoticonsBean>>() {
                    @Override
                    protected void onCompile() {
                        super.onCompile();
                        dismissLoading();
                    }

                    @Override
                    protected void onSuccess(ApiResponse<EmoticonsBean> apiResponse) {
                        // Places the new emoticon first among the real entries: after the add tile
                        // when index 0 is null, at index 0 otherwise (as in edit mode). An empty
                        // list becomes [null, new].
                        if (faceImageAdapter.getData().size() > 0) {
                            if (faceImageAdapter.getData().get(0) == null)
                                faceImageAdapter.getData().add(1, apiResponse.getData());
                            else
                                faceImageAdapter.getData().add(0, apiResponse.getData());
                        } else {
                            faceImageAdapter.getData().add(apiResponse.getData());
                            faceImageAdapter.getData().add(0, null);
                        }
                        // Adds the emoticon to UserHelper's cache as well, keeping the cache in
                        // step with the grid before the broadcast and refresh.
                        UserHelper.addEmotions(apiResponse.getData());
                        Intent addIntent = new Intent("ACTION_ADD_FACE_IMAGE");
                        sendBroadcast(addIntent);
                        faceImageAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onError(String errMsg) {
                        super.onError(errMsg);
                    }
                });
    }

    /**
     * Builds a comma-joined string of the ids of selected, non-null entries, each followed by a
     * comma; selected ids 5 and 9 give "5,9,". An empty result means nothing is selected.
     */
    private String getSelectIDS() {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < faceImageAdapter.getData().size(); i++) {
            if (faceImageAdapter.getData().get(i) != null) {
                if (faceImageAdapter.getData().get(i).isSelect()) {
                    stringBuffer.append(faceImageAdapter.getData().get(i).getId());
                    stringBuffer.append(",");
                }
            }
        }
        return stringBuffer.toString();
    }

    //delete expression
    private void deleteFavoriteFace() {
        String selectID = getSelectIDS();
        // With nothing selected, no request is sent and no loading indicator is shown.
        if (selectID.isEmpty()) return;
        showLoading();
        ApiService.create(RetrofitManager.TEST_ZI_SHAN, ChatApi.class)
                .deleteFavoriteFace(selectID).enqueue(new CustomCallback<ApiResponse>() {
            @Override
            protected void onCompile() {
                super.onCompile();
                dismissLoading();
            }

            @Override
            protected void onSuccess(ApiResponse response) {
                // String.split drops trailing empty strings, so "5,9," becomes ["5","9"].
                List<String> selectIDList = Arrays.asList(selectID.split(","));
                // Removes the deleted entries from the shared grid list and collects the survivors
                // in mList, which then replaces the cached group.
                Iterator<EmoticonsBean> iterator = faceImageAdapter.getData().iterator();
                List<EmoticonsBean> mList = new ArrayList<>();
                while (iterator.hasNext()) {
                    EmoticonsBean emoticon = iterator.next();
                    if (selectIDList.contains(emoticon.getId()))
                        iterator.remove();
                    else
                        mList.add(emoticon);
                }
                // Gives the surviving list to the first cached group whose id is "0" and writes
                // the cache back; if no group matches, the cache is left unchanged.
                for (int i = 0; i < UserHelper.getEmotions().size(); i++) {
                    if (UserHelper.getEmotions().get(i).getId().equals("0")) {
                        UserHelper.getEmotions().get(i).setEmoticons(mList);
                        UserHelper.setEmotions(UserHelper.getEmotions());
                        break;
                    }
                }
                Intent deleteIntent = new Intent("ACTION_DELETE_FACE_IMAGE");
                sendBroadcast(deleteIntent);
                // Leaves edit mode, which restores the add tile and refreshes the grid.
                changeView();
            }
        });
    }

    //sort facer
    private void sortFavoriteFace() {
        String selectID = getSelectIDS();
        if (selectID.isEmpty()) return;
        // Moves the selected entries to the front and keeps the relative order within both parts;
        // with [A,B,C,D] and B and D selected, the new order is [B,D,A,C].
        List<String> selectIDList = Arrays.asList(selectID.split(","));
        List<EmoticonsBean> selectList = new ArrayList<>();
        List<EmoticonsBean> unSelectList = new ArrayList<>();
        for (int i = 0; i < faceImageAdapter.getData().size(); i++) {
            if (faceImageAdapter.getData().get(i) != null) {
                if (selectIDList.contains(faceImageAdapter.getData().get(i).getId())) {
                    selectList.add(faceImageAdapter.getData().get(i));
                } else {
                    unSelectList.add(faceImageAdapter.getData().get(i));
                }
            }
        }
        unSelectList.addAll(0, selectList);
        // The ids in the new order are sent to the server as a JSON array under the "emoticonsIds"
        // field.
        List<String> emoticonsIds = new ArrayList<>();
        for (int i = 0; i < unSelectList.size(); i++) {
            emoticonsIds.add(unSelectList.get(i).getId());
        }

        showLoading();
        ApiService.create(RetrofitManager.TEST_ZI_SHAN, ChatApi.class)
                .sortFavoriteFace(NetHelper.toRequestBody("emoticonsIds", new Gson().toJson(emoticonsIds))).enqueue(new CustomCallback<ApiResponse>() {
            @Override
            protected void onCompile() {
                super.onCompile();
                dismissLoading();
            }

            @Override
            protected void onSuccess(ApiResponse response) {
                // The adapter's list (showData) is refilled in the new order, so changeView can
                // put the "add" tile back; the cached group gets unSelectList.
                faceImageAdapter.getData().clear();
                faceImageAdapter.getData().addAll(unSelectList);
                //update cache
                for (int i = 0; i < UserHelper.getEmotions().size(); i++) {
                    // Only the first group with id "0" is updated, the same lookup
                    // deleteFavoriteFace uses.
                    if (UserHelper.getEmotions().get(i).getId().equals("0")) {
                        UserHelper.getEmotions().get(i).setEmoticons(unSelectList);
                        UserHelper.setEmotions(UserHelper.getEmotions());
                        break;
                    }
                }
                Intent sortIntent = new Intent("ACTION_SORT_FACE_IMAGE");
                sendBroadcast(sortIntent);
                changeView();
            }
        });
    }

    /**
     * Number of tiles selected in edit mode, shown in the delete label; changeView resets it to
     * zero.
     */
    private int mSelectNumber;

    @Override
    public void onBackPressed() {
        // While editing, Back only leaves edit mode; otherwise the activity closes as usual.
        if (faceImageAdapter.isEdit()) {
            changeView();
        } else {
            super.onBackPressed();
        }
    }

}
