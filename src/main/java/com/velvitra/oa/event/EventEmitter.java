/*
 * Sends named string events to React Native JavaScript through a shared static context that
 * OpenNativePackage assigns.
 */
package com.velvitra.oa.event;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;

public class EventEmitter {
    public static ReactContext mReactContext;

    /**
     * 通过事件名向 JS 端发送数据
     */
    public static void sendEvent(String eventName, String params) {
        // Until the bridge has created its native modules the context is null, and events are
        // silently dropped.
        if (null == mReactContext) {
            return;
        }
        mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Wraps the URL in a JumpPageBean and returns it as Gson JSON, the format that EventJumpPage
     * parses.
     */
    public static String getJumPageJsonData(String url)
    {
        JumpPageBean jumpPageBean=new JumpPageBean(url);
        return new Gson().toJson(jumpPageBean);
    }

}
