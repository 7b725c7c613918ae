/* Stand-in for React Native (com.facebook.react:react-android, cannot run on a JVM): marks an interface of the JS side. */
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
