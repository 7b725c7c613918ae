/*
 * Stand-in for React Native (com.facebook.react:react-android, cannot run on a JVM): device events to JS. With no
 * JS engine, each event emitted through RCTDeviceEventEmitter is logged and kept in a short list of the latest
 * ones (RCTDeviceEventEmitter.getEmittedEvents()), which is what the JS side would have received.
 */
package com.facebook.react.modules.core;

import android.util.Log;
import android.util.Pair;

import com.facebook.react.bridge.JavaScriptModule;

import java.util.ArrayList;
import java.util.List;

public class DeviceEventManagerModule {

    private static final int KEPT_EVENTS = 20;
    private static final List<Pair<String, Object>> EMITTED = new ArrayList<>();

    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);

        /** The latest events emitted to JS, oldest first: event name and data. */
        static List<Pair<String, Object>> getEmittedEvents() {
            synchronized (EMITTED) {
                return new ArrayList<>(EMITTED);
            }
        }
    }

    public static final RCTDeviceEventEmitter EMITTER = new RCTDeviceEventEmitter() {
        @Override
        public void emit(String eventName, Object data) {
            Log.i("ReactNativeJS", "event " + eventName + ": " + data);
            synchronized (EMITTED) {
                if (EMITTED.size() == KEPT_EVENTS) {
                    EMITTED.remove(0);
                }
                EMITTED.add(Pair.create(eventName, data));
            }
        }
    };
}
