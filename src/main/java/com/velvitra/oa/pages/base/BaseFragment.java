/*
 * Gives fragments the same loading dialog and action-broadcast receiver as the activity base, but
 * with no built-in actions: every broadcast for the registered actions is handed to
 * onEventActionReceive. Both the dialog and the receiver use the host activity returned by
 * getActivity(), so they only work while the fragment is attached.
 */
package com.velvitra.oa.pages.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.tencent.qcloud.tuicore.view.avloading.LoadingDialog;

public class BaseFragment extends Fragment {

    //是否正在加载网络
    private LoadingDialog loadingDialog;


    public void showLoading() {
        if (loadingDialog == null) {
            // The dialog is bound to the host activity, so showLoading needs the fragment to be
            // attached.
            loadingDialog = new LoadingDialog(getActivity());
        }
        try {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private EventActonReceiver eventActonReceiver;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (eventActonReceiver != null) {
            // The receiver is registered on the host activity, so it is removed when the
            // fragment's view is destroyed rather than when the fragment itself is.
            getActivity().unregisterReceiver(eventActonReceiver);
        }
    }

    //注册广播接收器,接收指定的事件
    protected void initEventReceiver(String... actions) {
        eventActonReceiver = new EventActonReceiver();
        for (int i = 0; i < actions.length; i++) {
            ContextCompat.registerReceiver(getActivity(), eventActonReceiver, new IntentFilter(actions[i]), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    private class EventActonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onEventActionReceive(context, intent);
        }
    }

    /**
     * Override to handle the actions passed to initEventReceiver; it is empty by default.
     */
    protected void onEventActionReceive(Context context, Intent intent) {

    }
}
