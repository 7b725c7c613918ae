/*
 * Stand-in for React Native (com.facebook.react:react-android, cannot run on a JVM): a fragment showing one React
 * component, named with its launch options through the Builder, from the Application's ReactNativeHost.
 */
package com.facebook.react;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Unlike React Native's ReactFragment, this stub passes no resume, pause, destroy or back press to
 * its delegate, and the view it returns is the delegate's plain text, not a running React root.
 */
public class ReactFragment extends Fragment {

    private static final String ARG_COMPONENT_NAME = "arg_component_name";
    private static final String ARG_LAUNCH_OPTIONS = "arg_launch_options";
    private ReactDelegate mReactDelegate;

    public ReactFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = requireArguments();
        mReactDelegate = new ReactDelegate(requireActivity(), getReactNativeHost(),
                arguments.getString(ARG_COMPONENT_NAME), arguments.getBundle(ARG_LAUNCH_OPTIONS));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mReactDelegate.loadApp();
        return mReactDelegate.getReactRootView();
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) requireActivity().getApplication()).getReactNativeHost();
    }

    public static class Builder {
        private String mComponentName;
        private Bundle mLaunchOptions;

        public Builder setComponentName(String componentName) {
            mComponentName = componentName;
            return this;
        }

        public Builder setLaunchOptions(Bundle launchOptions) {
            mLaunchOptions = launchOptions;
            return this;
        }

        public ReactFragment build() {
            Bundle arguments = new Bundle();
            arguments.putString(ARG_COMPONENT_NAME, mComponentName);
            arguments.putBundle(ARG_LAUNCH_OPTIONS, mLaunchOptions);
            ReactFragment fragment = new ReactFragment();
            fragment.setArguments(arguments);
            return fragment;
        }
    }
}
