/*
 * Lets React Native JavaScript show Android toasts through the module name returned by getName.
 * The two duration constants are published when the module registers, so the script side can read
 * them and pass one back into show.
 */
package com.velvitra.oa.Toast;

import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

public class ToastModule extends ReactContextBaseJavaModule {

    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";
    private static ReactApplicationContext reactContext;

    public ToastModule(ReactApplicationContext context) {
        super(context);
    }

    //重写 getName() 方法，改方法的要放回一个字符串，这个字符串标识在 Javascript 调用的 Native 的名字。
    @Override
    public String getName() {
        return "ToastExample";
    }

    /**
     * Maps the key SHORT to Toast.LENGTH_SHORT and the key LONG to Toast.LENGTH_LONG, building a
     * new map on each call.
     */
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put(DURATION_SHORT_KEY, Toast.LENGTH_SHORT);
        constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
        return constants;
    }

    /**
     * The duration goes straight to Toast.makeText, so JavaScript should pass one of the exported
     * constants rather than a count of milliseconds.
     */
    @ReactMethod
    public void show(String message, int duration) {
        Toast.makeText(getReactApplicationContext(), message, duration).show();
    }

}
