/*
 * Base fragment for input-panel pages that react to app broadcasts: a subclass calls
 * initEventActionReceiver with its actions and overrides onEventActionReceive, and the receiver is
 * registered on the host activity as not exported and unregistered in onDestroy.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.input;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * 输入面板里的页面：可接收本应用的指定广播 (注册在所在的页面上，Fragment 销毁时注销)
 */
public class BaseInputFragment extends Fragment {

    private BroadcastReceiver eventActionReceiver;
    private Context receiverContext;

    /**
     * Call once while attached: getActivity supplies the registration context, and only the latest
     * receiver is kept for unregistering.
     */
    protected void initEventActionReceiver(String... actions) {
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
        // Stored so onDestroy unregisters from the same activity even if getActivity returns null
        // by then.
        receiverContext = getActivity();
        ContextCompat.registerReceiver(receiverContext, eventActionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    protected void onEventActionReceive(Context context, Intent intent) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (eventActionReceiver != null) {
            receiverContext.unregisterReceiver(eventActionReceiver);
            eventActionReceiver = null;
        }
    }
}
