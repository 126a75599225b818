// Stands in for com.globaldelight.multimedia's CutSegment (the app maker's library, not available).
package com.globaldelight.multimedia.model;

import java.io.Serializable;

/**
 * A cut marked inside a segment. An open cut has no end yet (getEndTime() is -1).
 */
public class CutSegment implements Serializable {

    MediaSegment mSegment;
    long mStart;
    long mEnd;

    CutSegment(MediaSegment segment, long start, long end) {
        mSegment = segment;
        mStart = start;
        mEnd = end;
    }

    public long getStartTime() {
        return mSegment.getStartTime() + mStart;
    }

    public long getEndTime() {
        return isOpen() ? -1 : mSegment.getStartTime() + mEnd;
    }

    public int getTrackId() {
        return mSegment.mTrack.getIndex();
    }

    public boolean isOpen() {
        return mEnd < 0;
    }
}
