/*
 * Stand-in for React Native (com.facebook.react:react-android, cannot run on a JVM): loads the activity's component
 * with the launch options the app gives (getLaunchOptions) from the Application's ReactNativeHost.
 */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public class ReactActivityDelegate {

    private final Activity mActivity;
    private final String mMainComponentName;
    private ReactDelegate mReactDelegate;

    @Deprecated
    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    protected Bundle getLaunchOptions() {
        return null;
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
    }

    protected void onCreate(Bundle savedInstanceState) {
        if (mMainComponentName != null) {
            loadApp(mMainComponentName);
        }
    }

    protected void loadApp(String appKey) {
        mReactDelegate = new ReactDelegate(mActivity, getReactNativeHost(), appKey, getLaunchOptions());
        mReactDelegate.loadApp();
        mActivity.setContentView(mReactDelegate.getReactRootView());
    }

    public boolean onBackPressed() {
        return mReactDelegate != null && mReactDelegate.onBackPressed();
    }
}
