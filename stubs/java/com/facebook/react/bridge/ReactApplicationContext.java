/* Stand-in for React Native (com.facebook.react:react-android, cannot run on a JVM): the application-wide ReactContext. */
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
