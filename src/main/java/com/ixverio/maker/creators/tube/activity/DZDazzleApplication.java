/*
 * Keeps editor state for the whole process in static fields, so every screen reads and writes the
 * same selected videos, active filters, flavour, movie and colour positions through static
 * accessors. onCreate stores the application context, initialises the preferences, file paths and
 * utilities, then starts an orientation listener that snaps the sensor angle to quarter turns and
 * posts an "orientation" notification on each change. The movie is created lazily on first read,
 * and the unsupported features are rebuilt from decoder checks whenever setUnSupportedFeatures
 * runs.
 */
package com.ixverio.maker.creators.tube.activity;

import android.app.Application;
import android.content.Context;
import android.media.MediaFormat;
import android.graphics.Typeface;
import android.view.OrientationEventListener;

import com.globaldelight.multimedia.model.MediaSource;
import com.ixverio.maker.creators.tube.notificationcentre.NotificationCenter;
import com.ixverio.maker.creators.tube.decode.ItemLocks;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.util.AppPrefs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The application: process-wide editor state shared by the screens (the selected videos, the active
 * filters and flavour, colour positions, the device angle and the unsupported features).
 */
public class DZDazzleApplication extends Application {

    /**
     * Null until onCreate runs; static readers called earlier get null.
     */
    private static Context mAppContext;

    /**
     * getSelectedVideos returns this live list, so callers see and make changes without copies.
     */
    private static ArrayList<String> mSelectedVideos = new ArrayList<>();

    private static int mLibraryCount;

    private static boolean mLibraryStatus;

    private static boolean mLibraryAnimationStatus;

    /**
     * Null means no instant video effect is active; DZEditActivity sets both filters to null when
     * it opens.
     */
    private static HashMap<String, Object> mActiveVideoFilter;

    private static HashMap<String, Object> mActiveAudioFilter;

    /**
     * The editor falls back to the parameters of flavour 0 when this is null.
     */
    private static HashMap<String, Object> mActiveFlavourInfo;

    /**
     * Only ever incremented here; readers pick a colour from the current position, so each call to
     * incrementRandomColorPosition moves the next item to the next colour.
     */
    private static int mRandomColorPosition;

    private static int mRandomAudioColorPosition;

    /**
     * Quarter turns 0 to 3, written only by the orientation listener; it stays 0 when the device
     * cannot detect orientation.
     */
    private static int mDeviceAngle;

    /**
     * Holds 3 when AVC video cannot be decoded and 1 when AAC audio cannot; empty until
     * setUnSupportedFeatures runs.
     */
    private static ArrayList<Integer> mUnSupportedFeatures = new ArrayList<>();

    private static String mLaunchSource;

    private static MediaSource mMovie;

    private OrientationEventListener mOrientationListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else so the static getAppContext works for the initialisers that
        // follow.
        mAppContext = getApplicationContext();
        new AppPrefs().init(this);
        FilePaths.setContext(this);
        AppUtils.initialize();

        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // A device lying flat reports ORIENTATION_UNKNOWN; it is ignored so the last known
                // angle stays.
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Rounds to the nearest quarter turn: 44 gives 89 / 90 = 0, 45 gives 1, 300 gives
                // 345 / 90 = 3, and 330 gives 375 / 90 = 4, which % 4 wraps back to 0.
                int angle = ((orientation + 45) / 90) % 4;
                // Posting only on change means listeners hear once per quarter turn, not for every
                // sensor reading.
                if (angle != mDeviceAngle) {
                    mDeviceAngle = angle;
                    // Carries the new quarter turn, not degrees.
                    NotificationCenter.getInstance().postNotificationOnMainThread("orientation", angle);
                }
            }
        };
        // Without a usable sensor the listener is never enabled, so mDeviceAngle keeps its initial
        // 0.
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        }
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    /** The movie being edited; a new empty one when none is set. */
    public static MediaSource getMovie() {
        // Never returns null: a movie is created on first read and kept until setMovie replaces
        // it.
        if (mMovie == null) {
            mMovie = new MediaSource();
        }
        return mMovie;
    }

    public static void setMovie(MediaSource movie) {
        mMovie = movie;
    }

    public static Typeface getAppTypeface() {
        return Typeface.DEFAULT;
    }

    public static Typeface getLibraryTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    public static int getLibraryCount() {
        return mLibraryCount;
    }

    public static void setLibraryCount(int count) {
        mLibraryCount = count;
    }

    public static void setLibraryStatus(boolean status) {
        mLibraryStatus = status;
    }

    public static void setLibraryAnimationStatus(boolean status) {
        mLibraryAnimationStatus = status;
    }

    public static ArrayList<String> getSelectedVideos() {
        return mSelectedVideos;
    }

    public static void addSelectedVideo(String videoPath) {
        mSelectedVideos.add(videoPath);
    }

    public static void removeSelectedVideo(String videoPath) {
        mSelectedVideos.remove(videoPath);
    }

    public static void clearSelectedVideo() {
        mSelectedVideos.clear();
    }

    public static HashMap<String, Object> getActiveVideoFilter() {
        return mActiveVideoFilter;
    }

    public static void setActiveVideoFilter(HashMap<String, Object> filter) {
        mActiveVideoFilter = filter;
    }

    public static HashMap<String, Object> getActiveAudioFilter() {
        return mActiveAudioFilter;
    }

    public static void setActiveAudioFilter(HashMap<String, Object> filter) {
        mActiveAudioFilter = filter;
    }

    public static HashMap<String, Object> getmActiveFlavourInfo() {
        return mActiveFlavourInfo;
    }

    public static void setmActiveFlavourInfo(HashMap<String, Object> flavourInfo) {
        mActiveFlavourInfo = flavourInfo;
    }

    public static int getRandomColor() {
        return mRandomColorPosition;
    }

    public static void incrementRandomColorPosition() {
        mRandomColorPosition++;
    }

    public static int getRandomAudioColor() {
        return mRandomAudioColorPosition;
    }

    public static void incrementAudioRandomColorPosition() {
        mRandomAudioColorPosition++;
    }

    /** The device rotation in quarter turns: 0, 1, 2 or 3. */
    public static int getDeviceAngle() {
        return mDeviceAngle;
    }

    public static int getDeviceAngleIndegree() {
        // Quarter turns times 90, so 0, 90, 180 or 270.
        return mDeviceAngle * 90;
    }

    public static void setUnSupportedFeatures() {
        // A new list each call, so calling it again does not add the same code twice; lists handed
        // out earlier keep their old contents.
        mUnSupportedFeatures = new ArrayList<>();
        if (!ItemLocks.canDecode(MediaFormat.MIMETYPE_VIDEO_AVC)) mUnSupportedFeatures.add(3);
        if (!ItemLocks.canDecode(MediaFormat.MIMETYPE_AUDIO_AAC)) mUnSupportedFeatures.add(1);
    }

    public static ArrayList<Integer> getUnSupportedFeatures() {
        return mUnSupportedFeatures;
    }

    public static int getStatusBarHeight(Context context) {
        return AppUtils.getStatusBarHeight(context);
    }

    public static String getLaunchSource() {
        return mLaunchSource;
    }
}
