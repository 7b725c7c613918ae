/* Stand-in for React Native (com.facebook.react:react-android, cannot run on a JVM): an Application that hosts React. */
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
