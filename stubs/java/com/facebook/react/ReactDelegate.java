/*
 * Stand-in for React Native (com.facebook.react:react-android, cannot run on a JVM): what an activity or fragment
 * shares to show one React component. Without a JS engine the root view is a plain text naming the component,
 * where its bundle comes from and each launch option (the page the app opens is among them).
 */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.TreeSet;

public class ReactDelegate {

    private final Activity mActivity;
    private final ReactNativeHost mReactNativeHost;
    private final String mMainComponentName;
    private final Bundle mLaunchOptions;
    private TextView mReactRootView;

    public ReactDelegate(Activity activity, ReactNativeHost reactNativeHost, String appKey, Bundle launchOptions) {
        mActivity = activity;
        mReactNativeHost = reactNativeHost;
        mMainComponentName = appKey;
        mLaunchOptions = launchOptions;
    }

    public void loadApp() {
        ReactInstanceManager reactInstanceManager = mReactNativeHost.getReactInstanceManager();
        StringBuilder text = new StringBuilder("component: ").append(mMainComponentName)
                .append("\nbundle: ").append(reactInstanceManager.getBundleSource());
        if (mLaunchOptions != null) {
            for (String key : new TreeSet<>(mLaunchOptions.keySet())) {
                text.append('\n').append(key).append(": ").append(mLaunchOptions.get(key));
            }
        }
        mReactRootView = new TextView(mActivity);
        mReactRootView.setText(text);
    }

    public View getReactRootView() {
        return mReactRootView;
    }

    /** Hands the press to JS; the activity must be the DefaultHardwareBackBtnHandler, as React Native wants. */
    public boolean onBackPressed() {
        mReactNativeHost.getReactInstanceManager().onBackPressed((DefaultHardwareBackBtnHandler) mActivity);
        return true;
    }
}
