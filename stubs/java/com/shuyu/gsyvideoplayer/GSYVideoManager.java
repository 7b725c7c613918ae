/*
 * Stand-in for GSYVideoPlayer's GSYVideoManager (com.shuyu:GSYVideoPlayer), which no registry here serves: the
 * one player that is playing (its list row and list tag), paused, resumed and released here, and the full-screen
 * mode, which is the activity window's full-screen flag.
 */
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {

    private static GSYVideoManager sInstance;
    private StandardGSYVideoPlayer mPlayer;

    public static synchronized GSYVideoManager instance() {
        if (sInstance == null) {
            sInstance = new GSYVideoManager();
        }
        return sInstance;
    }

    /** The player that starts playing; the one playing before it is released. */
    public void setCurrentPlayer(StandardGSYVideoPlayer player) {
        if (mPlayer != null && mPlayer != player) {
            mPlayer.release();
        }
        mPlayer = player;
    }

    public int getPlayPosition() {
        return mPlayer == null ? -1 : mPlayer.getPlayPosition();
    }

    public String getPlayTag() {
        return mPlayer == null ? "" : mPlayer.getPlayTag();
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
        if (instance().mPlayer != null) {
            instance().mPlayer.release();
            instance().mPlayer = null;
        }
    }

    public static void onPause() {
        if (instance().mPlayer != null) {
            instance().mPlayer.onVideoPause();
        }
    }

    public static void onResume(boolean seek) {
        if (instance().mPlayer != null) {
            instance().mPlayer.onVideoResume();
        }
    }
}
