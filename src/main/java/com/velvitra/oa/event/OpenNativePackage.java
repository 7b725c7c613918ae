/*
 * Registers the native modules React Native exposes to JavaScript. It also hands its context to
 * EventEmitter so that native code can send events back.
 */
package com.velvitra.oa.event;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.velvitra.oa.Toast.ToastModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OpenNativePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Set here because this is where the context arrives; until this runs,
        // EventEmitter.sendEvent does nothing. Each new context replaces the previous one.
        EventEmitter.mReactContext = reactContext;
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new RNPageModule(reactContext));
        modules.add(new ToastModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // This package provides no custom native views.
        return Collections.emptyList();
    }
}
