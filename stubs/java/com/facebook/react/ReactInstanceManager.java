/*
 * Stand-in for React Native (com.facebook.react:react-android, cannot run on a JVM): the React instance. There is
 * no JS engine: it builds the ReactApplicationContext and, once, the native modules and view managers of the
 * registered packages, which the context then hands out. Back presses reach JS as "hardwareBackPress"; as no
 * JS handler can take them, the activity's default handler runs.
 */
package com.facebook.react;

import android.app.Application;
import android.util.Log;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {

    private static final String TAG = "ReactNative";
    private final ReactApplicationContext mReactContext;
    private final String mBundleSource;

    ReactInstanceManager(Application application, List<ReactPackage> packages, String jsMainModuleName,
                         boolean useDeveloperSupport) {
        mBundleSource = useDeveloperSupport ? jsMainModuleName + ".bundle (dev server)" : "index.android.bundle (assets)";
        mReactContext = new ReactApplicationContext(application);
        Map<String, NativeModule> modules = new LinkedHashMap<>();
        List<String> viewManagers = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(mReactContext)) {
                if (modules.containsKey(module.getName())) {
                    throw new IllegalStateException("Native module " + module.getName() + " is registered twice");
                }
                modules.put(module.getName(), module);
            }
            for (ViewManager viewManager : reactPackage.createViewManagers(mReactContext)) {
                viewManagers.add(viewManager.getName());
            }
        }
        mReactContext.initializeWithInstance(new ModuleRegistry(modules));
        Log.i(TAG, "bundle " + mBundleSource + ", native modules " + modules.keySet() + ", view managers " + viewManagers);
    }

    /**
     * React Native answers null here until the context is built in the background; this stub
     * builds the context in its constructor, so the result is never null.
     */
    public ReactContext getCurrentReactContext() {
        return mReactContext;
    }

    String getBundleSource() {
        return mBundleSource;
    }

    void onBackPressed(DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("hardwareBackPress", null);
        // Here the default back press always follows the event; in React Native it runs only when
        // JS does not take the press or no context exists.
        defaultBackButtonImpl.invokeDefaultOnBackPressed();
    }

    private static class ModuleRegistry implements CatalystInstance {
        private final Map<String, NativeModule> mModules;

        ModuleRegistry(Map<String, NativeModule> modules) {
            mModules = modules;
        }

        @Override
        public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
            for (NativeModule module : mModules.values()) {
                if (nativeModuleInterface.isInstance(module)) {
                    return nativeModuleInterface.cast(module);
                }
            }
            return null;
        }
    }
}
