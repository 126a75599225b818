// Stands in for com.globaldelight.multimedia's MediaItem (the app maker's library, not available).
package com.globaldelight.multimedia.model;

import java.io.Serializable;

/**
 * A piece of media on the movie's timeline: a file path, where it starts and how long it lasts.
 * Times are in whatever unit the caller gives the durations in.
 */
public class MediaItem implements Serializable {

    String mPath;
    long mStartTime;
    public long duration;
    public MediaSegment segment;

    public MediaItem(String path, long duration) {
        mPath = path;
        this.duration = duration;
    }

    public String getPath() {
        return mPath;
    }

    public long getStartTime() {
        return mStartTime;
    }
}
