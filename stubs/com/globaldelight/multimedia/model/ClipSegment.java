// Stands in for com.globaldelight.multimedia's ClipSegment (the app maker's library, not available).
package com.globaldelight.multimedia.model;

/**
 * A clip's segment as the decoder walks it: timeline bounds and trim (source) bounds.
 */
public class ClipSegment extends TimelineSegment {

    public ClipSegment(MediaTrack track, long trimStart, long trimEnd) {
        super(track, trimStart, trimEnd);
    }

    public long getStartUs() {
        return getStartTime();
    }

    public long getEndUs() {
        return getEndTime();
    }

    public long getTrimStartUs() {
        return mTrimStart;
    }

    public long getTrimEndUs() {
        return mTrimEnd;
    }

    public void setClip(MediaClip clip) {
        mTrack = clip;
        mPath = clip.getPath();
    }
}
