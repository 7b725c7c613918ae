/*
 * Base Activity that lazily creates one loading dialog and can register a single non-exported
 * broadcast receiver that forwards the chosen actions to onEventActionReceive. onDestroy dismisses
 * the dialog and unregisters the receiver, so subclasses that override it must call super.
 */
package com.tencent.qcloud.tuicore.component.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tencent.qcloud.tuicore.view.avloading.LoadingDialog;

/**
 * UI 组件页面的基类：加载中弹窗，以及接收本应用指定广播的接收器
 */
public class BaseLightActivity extends AppCompatActivity {

    private LoadingDialog loadingDialog;
    private BroadcastReceiver eventActionReceiver;

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // Skips the show when the dialog is already visible or the page is finishing.
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 注册广播接收器，收到其中的事件时调用 onEventActionReceive；页面销毁时注销
     */
    protected void initEventActionReceiver(String... actions) {
        // Calling this again replaces the earlier registration, so only the latest set of actions
        // is received.
        if (eventActionReceiver != null) {
            unregisterReceiver(eventActionReceiver);
        }
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        eventActionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onEventActionReceive(context, intent);
            }
        };
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, eventActionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Empty by default; subclasses override it. It runs on the main thread, because the receiver
     * was registered without a handler.
     */
    protected void onEventActionReceive(Context context, Intent intent) {
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        if (eventActionReceiver != null) {
            unregisterReceiver(eventActionReceiver);
            eventActionReceiver = null;
        }
        super.onDestroy();
    }
}
