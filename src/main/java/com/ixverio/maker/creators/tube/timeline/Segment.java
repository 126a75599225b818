/*
 * ThumbnailSource that wraps one MediaSegment with a start value and flags; SegmentList reads the
 * media field directly within the package.
 */
package com.ixverio.maker.creators.tube.timeline;

import com.globaldelight.multimedia.model.MediaSegment;

public final class Segment extends ThumbnailSource {

    private long start;
    MediaSegment media;
    private int flags;

    Segment(long start, int flags, MediaSegment media) {
        this.start = start;
        this.media = media;
        this.flags = flags;
    }

    public long getStart() {
        return start;
    }

    public MediaSegment getMedia() {
        return media;
    }


}
