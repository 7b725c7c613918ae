/*
 * Hosts the discovery tab. It inflates its layout, pushes the title group below the status bar,
 * and makes the scan row ask for camera permission on every tap before it opens the scan page. A
 * full grant opens RNActivity with the "ScanCode" key. Any refusal shows a toast, and a permanent
 * refusal also sends the user to the app's permission settings page.
 */
package com.velvitra.oa.pages.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.velvitra.oa.R;
import com.velvitra.oa.pages.RNActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import java.util.List;

public class FindFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find,container,false);
    }

    /**
     * 初始化界面
     * */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreateView because getView() is only non-null once the view
        // has been created. ImmersionBar adds the status bar height as top margin to the title
        // group.
        ImmersionBar.with(this)
                .titleBarMarginTop(getView().findViewById(R.id.fvTitleGroup)).init();

        getView().findViewById(R.id.rvScanGroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XXPermissions.with(getActivity()).permission(Permission.CAMERA)
                        .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        // onGranted can be called with only part of the request granted, so the
                        // scan page opens only when allGranted is true.
                        if (!allGranted) {
                            ToastUtil.toastShortMessage("扫一扫需要访问相机权限");
                            return;
                        }

                        RNActivity.startActivity(getActivity(), "ScanCode", RNActivity.TYPE_ASSIGNATION_PAGE);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        ToastUtil.toastShortMessage("扫一扫需要访问相机权限");

                        // When doNotAskAgain is set, the system will not show the prompt again, so
                        // the permission settings page is the only way left to grant the camera.
                        if (doNotAskAgain) {
                            XXPermissions.startPermissionActivity(getActivity(), permissions);
                        }
                    }
                });
            }
        });
    }
}
