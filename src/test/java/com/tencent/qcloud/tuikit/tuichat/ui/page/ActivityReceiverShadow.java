package com.tencent.qcloud.tuikit.tuichat.ui.page;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * As on Android, a receiver that an activity registers gets the activity as the context of onReceive: Robolectric
 * hands it the activity's ContextImpl, from which BaseActivity's receiver cannot start activities. Needs the system
 * property robolectric.createActivityContexts=true (each activity its own ContextImpl, the activity as its outer
 * context).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ActivityReceiverShadow extends ShadowContextImpl {

    private static final Map<BroadcastReceiver, BroadcastReceiver> WRAPPERS = new IdentityHashMap<>();

    @RealObject
    private Context contextImpl;

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler, int flags) {
        Context outer = ReflectionHelpers.callInstanceMethod(contextImpl, "getOuterContext");
        if (receiver != null && outer instanceof Activity) {
            receiver = WRAPPERS.computeIfAbsent(receiver, target -> new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    target.onReceive(outer, intent);
                }
            });
        }
        return super.registerReceiver(receiver, filter, permission, scheduler, flags);
    }

    @Implementation
    @Override
    protected void unregisterReceiver(BroadcastReceiver receiver) {
        BroadcastReceiver wrapper = WRAPPERS.remove(receiver);
        super.unregisterReceiver(wrapper != null ? wrapper : receiver);
    }
}
