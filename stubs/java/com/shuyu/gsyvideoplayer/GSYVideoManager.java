/*
 * Stand-in for GSYVideoPlayer's GSYVideoManager (com.shuyu:GSYVideoPlayer), which no registry here serves: the
 * shared state of the one video player (the list row and list tag it plays for, paused or not) and its full-screen
 * mode, which is the activity window's full-screen flag.
 */
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class GSYVideoManager {

    private static GSYVideoManager sInstance;
    private int mPlayPosition = -1;
    private String mPlayTag = "";
    private boolean mPaused;

    public static synchronized GSYVideoManager instance() {
        if (sInstance == null) {
            sInstance = new GSYVideoManager();
        }
        return sInstance;
    }

    public int getPlayPosition() {
        return mPlayPosition;
    }

    public String getPlayTag() {
        return mPlayTag;
    }

    public static boolean isFullState(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** Leaves full screen if the activity is in it; true when it was. */
    public static boolean backFromWindowFull(Context context) {
        if (!(context instanceof Activity) || !isFullState((Activity) context)) {
            return false;
        }
        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return true;
    }

    public static void releaseAllVideos() {
        GSYVideoManager manager = instance();
        manager.mPlayPosition = -1;
        manager.mPlayTag = "";
        manager.mPaused = false;
    }

    public static void onPause() {
        instance().mPaused = instance().mPlayPosition >= 0;
    }

    public static void onResume(boolean seek) {
        instance().mPaused = false;
    }
}
