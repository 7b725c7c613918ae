/* Stand-in for React Native (com.facebook.react:react-android, cannot run on a JVM): a native view type, named for JS. */
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {
    public abstract String getName();
}
