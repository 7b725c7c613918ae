/*
 * Shows one capture button. Pressing it writes a 64x64 solid-color bitmap as JPEG into the image
 * download directory, hands the file's absolute path to the static mCallBack in an Intent, and
 * finishes. A write error goes to onError instead. With no callback set, the activity just closes.
 */
package com.tencent.qcloud.tuikit.tuichat.component.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照页 (调用者只用拍照模式，camera_type 257)。相机是设备，这里是它的替身：按下拍照按钮时画一张小图片存成 JPEG 文件，
 * 把路径 (Intent 的 camera_image_path) 交给调用者设置的 mCallBack，然后关闭
 */
public class CameraActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance and outlives the activity; the caller assigns it
     * before starting the page.
     */
    public static IUIKitCallback mCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button captureButton = new Button(this);
        captureButton.setText("拍照");
        captureButton.setOnClickListener(v -> capture());
        setContentView(captureButton);
    }

    private void capture() {
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(255, 152, 0));
        // The millisecond timestamp in the name keeps captures from overwriting one another.
        File file = new File(TUIConfig.getImageDownloadDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // Reports the module name, code -1 and the exception message, then closes without a
            // result.
            if (mCallBack != null) {
                mCallBack.onError("CameraActivity", -1, e.getMessage());
            }
            finish();
            return;
        }
        if (mCallBack != null) {
            mCallBack.onSuccess(new Intent().putExtra("camera_image_path", file.getAbsolutePath()));
        }
        finish();
    }
}
