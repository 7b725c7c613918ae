package org.robolectric.shadows;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Android hands a registered receiver the context that registered it (an activity's receiver gets the activity);
 * Robolectric hands it the sender's ContextImpl, from which starting an activity fails. This shadow (named in
 * robolectric.properties) gives each receiver its registering context, as Android does.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowReceiverOuterContext extends ShadowContextImpl {

    private static final Map<BroadcastReceiver, BroadcastReceiver> WRAPPERS = Collections.synchronizedMap(new WeakHashMap<>());

    @RealObject
    private Context realObject;

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler, int flags) {
        if (receiver == null) {
            return super.registerReceiver(null, filter, permission, scheduler, flags);
        }
        Context impl = realObject;
        BroadcastReceiver wrapper = WRAPPERS.computeIfAbsent(receiver, original -> new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                original.onReceive(registeringContext(impl), intent);
            }
        });
        return super.registerReceiver(wrapper, filter, permission, scheduler, flags);
    }

    /** The activity whose base context is this ContextImpl, else the application. */
    private static Context registeringContext(Context impl) {
        Map<?, ?> records = ReflectionHelpers.getField(ActivityThread.currentActivityThread(), "mActivities");
        for (Object record : records.values()) {
            Activity activity = ReflectionHelpers.getField(record, "activity");
            Context base = activity;
            while (base instanceof ContextWrapper) {
                base = ((ContextWrapper) base).getBaseContext();
            }
            if (base == impl) {
                return activity;
            }
        }
        return impl.getApplicationContext();
    }

    @Implementation
    @Override
    protected void unregisterReceiver(BroadcastReceiver receiver) {
        BroadcastReceiver wrapper = WRAPPERS.remove(receiver);
        super.unregisterReceiver(wrapper != null ? wrapper : receiver);
    }
}
