/*
 * Stand-in for React Native (com.facebook.react:react-android, cannot run on a JVM): the running instance as a
 * context sees it, here only its registry of native modules.
 */
package com.facebook.react.bridge;

public interface CatalystInstance {
    <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface);
}
