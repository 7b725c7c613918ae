/*
 * Stand-in for React Native (com.facebook.react:react-android, cannot run on a JVM): what the activity does with a
 * back press that JS did not handle.
 */
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
