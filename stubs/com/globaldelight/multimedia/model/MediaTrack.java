// Stands in for com.globaldelight.multimedia's MediaTrack / Track (the app maker's library, not available).
package com.globaldelight.multimedia.model;

import java.util.ArrayList;

/**
 * A clip of the movie as a run of segments. A new track has one segment covering the whole file.
 */
public class MediaTrack extends MediaItem {

    MediaSource mSource;
    int mIndex;
    final ArrayList<ClipSegment> mSegments = new ArrayList<>();

    public MediaTrack(String path, long duration) {
        super(path, duration);
        mSegments.add(new ClipSegment(this, 0, duration));
    }

    public int getIndex() {
        return mIndex;
    }

    public ClipSegment getSegment(int index) {
        return mSegments.get(index);
    }

    /** The segment covering time; a time at the track's very end belongs to its last segment. */
    public ClipSegment getSegmentAt(long time) {
        for (ClipSegment segment : mSegments) {
            if (segment.getStartTime() <= time && time < segment.getEndTime()) {
                return segment;
            }
        }
        if (!mSegments.isEmpty() && mSegments.get(mSegments.size() - 1).getEndTime() == time) {
            return mSegments.get(mSegments.size() - 1);
        }
        return null;
    }

    public boolean hasNextSegment(MediaSegment segment) {
        int index = mSegments.indexOf(segment);
        return index >= 0 && index < mSegments.size() - 1;
    }

    public ClipSegment getNextSegment(MediaSegment segment) {
        return mSegments.get(mSegments.indexOf(segment) + 1);
    }

    public MediaTrack getSegmentList() {
        return this;
    }

    /** Adds a saved segment back to this track. */
    public void update(TimelineSegment segment) {
        segment.mTrack = this;
        mSegments.add((ClipSegment) segment);
        if (mSource != null) {
            mSource.layout();
        }
    }

    /** Marks a saved cut again on the segment of this track where it starts. */
    public void updateCut(CutSegment cut) {
        ClipSegment segment = getSegmentAt(cut.getStartTime());
        if (segment != null) {
            segment.addCut(cut.getStartTime(), cut.getEndTime());
        }
    }

    long layout(int index, long start) {
        mIndex = index;
        mStartTime = start;
        for (ClipSegment segment : mSegments) {
            segment.mStartTime = start;
            start += segment.duration;
        }
        return start;
    }
}
