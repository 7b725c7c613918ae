/*
 * A drop-down popup with two actions. Scan asks for the camera permission through XXPermissions
 * and opens the RN scan page only when it is granted. Create group closes the popup and opens
 * contact selection in the normal group-creation mode. initView inflates the content, attaches the
 * listeners and only then installs the view as the popup content.
 */
package com.velvitra.oa.pages.message;

import android.Manifest;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.velvitra.oa.R;
import com.velvitra.oa.pages.RNActivity;
import com.velvitra.oa.pages.concat.SelectConcatActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import java.util.List;

public class MorePopupWindow extends PopupWindow {

    private Context mContext;

    public MorePopupWindow(Context context) {
        mContext = context;
        // Being focusable and outside-touchable lets a tap outside the popup dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        // The popup sizes itself to the inflated content.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();
    }

    private void initView() {
        // The view is inflated with no parent, so the root's layout params are not applied; the
        // size comes from the WRAP_CONTENT settings in the constructor.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_more_popup, null);
        view.findViewById(R.id.lvScanCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XXPermissions.with(mContext).permission(Manifest.permission.CAMERA).request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // The popup is dismissed and the scan page opened only when every
                        // requested permission is granted; otherwise a toast explains that camera
                        // access is needed, and the popup stays open.
                        if (all) {
                            dismiss();
                            RNActivity.startActivity(mContext, "ScanCode", RNActivity.TYPE_ASSIGNATION_PAGE);
                        } else {
                            ToastUtil.toastShortMessage("扫一扫需要访问相机权限");
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        // On denial the toast is always shown and the popup is not dismissed.
                        ToastUtil.toastShortMessage("扫一扫需要访问相机权限");
                        if (doNotAskAgain) {
                            // 如果权限被永久拒绝就去手动授予权限
                            XXPermissions.startPermissionActivity(mContext, permissions);
                        }
                    }
                });
            }
        });

        view.findViewById(R.id.lvCreateGroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before navigating, so it is not still showing when the
                // user comes back.
                dismiss();
                SelectConcatActivity.startActivity(mContext, SelectConcatActivity.TYPE_CREATE_GROUP_NORMAL);
            }
        });

        setContentView(view);
    }

}
