/*
 * Stand-in for React Native (com.facebook.react:react-android, cannot run on a JVM): the context of a React
 * instance. It knows the instance's native modules once the host has created them; the only JS module there is
 * without a JS engine is the device event emitter, which logs and keeps what is emitted.
 */
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

public class ReactContext extends ContextWrapper {

    private CatalystInstance mCatalystInstance;

    public ReactContext(Context base) {
        super(base);
    }

    public void initializeWithInstance(CatalystInstance catalystInstance) {
        mCatalystInstance = catalystInstance;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        if (mCatalystInstance == null) {
            throw new IllegalStateException("Tried to access a native module before the React instance was set up");
        }
        return mCatalystInstance.getNativeModule(nativeModuleInterface);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException(jsInterface.getName() + " is not a JS module of this host");
        }
        return jsInterface.cast(DeviceEventManagerModule.EMITTER);
    }
}
