// Stands in for com.globaldelight.multimedia's TimelineSegment (the app maker's library, not available).
package com.globaldelight.multimedia.model;

/**
 * A segment as saved with the movie: it knows the index of the clip (track) it belongs to.
 */
public class TimelineSegment extends MediaSegment {

    public TimelineSegment(MediaTrack track, long trimStart, long trimEnd) {
        super(track, trimStart, trimEnd);
    }

    public int getTrackId() {
        return mTrack.getIndex();
    }
}
