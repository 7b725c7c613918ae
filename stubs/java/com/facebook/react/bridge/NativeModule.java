/* Stand-in for React Native (com.facebook.react:react-android, cannot run on a JVM): a native module, named for JS. */
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
