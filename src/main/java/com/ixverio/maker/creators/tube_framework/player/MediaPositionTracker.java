/*
 * Maps a movie timeline position to a position inside a track's source file. seekTo and tryAdvance
 * compute a pending source position and return a code: 1 for the active segment, 2 for another
 * segment on the base track, 3 for another track, and 4 from tryAdvance when nothing follows.
 * Callers read the position once through consumePosition, which resets it to zero. On codes 2 or 3
 * they apply the new segment through resetSegment or advanceTrack, which reload clipStart and
 * clipEnd on the timeline and mediaStart and mediaEnd in the source.
 */
package com.ixverio.maker.creators.tube_framework.player;

import com.globaldelight.multimedia.model.MediaSegment;
import com.globaldelight.multimedia.model.MediaSource;
import com.globaldelight.multimedia.model.MediaTrack;

public class MediaPositionTracker {
    private final MediaSource mediaSource;
    private static final String TAG = MediaPositionTracker.class.getSimpleName();
    private MediaTrack baseTrack;
    private MediaTrack currentTrack;
    private MediaSegment segment;
    private MediaSegment activeSegment;
    private long pendingPosition;
    long clipStart;
    long clipEnd;
    long mediaStart;
    long mediaEnd;


    public MediaPositionTracker(MediaSource source) {
        this.mediaSource = source;
        this.baseTrack = this.mediaSource.getTrack(0);
        currentTrack = this.baseTrack;
        activeSegment = this.baseTrack.getSegment(0);

        segment = activeSegment;
        // The constructor loads the full source range; later loads through resetSegment trim it.
        this.loadSegment(true);
    }

    static void yieldBriefly() {
        try {
            Thread.sleep(3);
        } catch (InterruptedException e) {
        }
    }

    private void loadSegment(boolean useFullRange) {

        activeSegment = segment;

        // Without the full range, 5000 is trimmed off both ends
        if (useFullRange) {
            this.mediaStart = activeSegment.getSourceStart();
            this.mediaEnd = activeSegment.getSourceEnd();
        } else {
            // For example, a source range of 0 to 60000 becomes 5000 to 55000.
            this.mediaStart = activeSegment.getSourceStart() + 5000;
            this.mediaEnd = activeSegment.getSourceEnd() - 5000;
        }


        this.clipStart = activeSegment.getStartTime();
        this.clipEnd = activeSegment.getEndTime();
    }

    static void yieldBrieflyOnce() {
        try {
            Thread.sleep(3);
        } catch (InterruptedException e) {
        }
    }

    public synchronized int seekTo(long presentationTime) {
        int result = 1;

        // Example: if the active segment spans 10000 to 20000 on the timeline and starts at 3000
        // in its source, seekTo(12500) gives 2500 + 3000 = 5500 and returns 1.
        if (presentationTime >= activeSegment.getStartTime() && presentationTime <= activeSegment.getEndTime()) {
            this.pendingPosition = (presentationTime - activeSegment.getStartTime()) + activeSegment.getSourceStart();
        } else {
            try {
                this.currentTrack = this.mediaSource.getTrackAt(presentationTime);
                this.segment = currentTrack.getSegmentAt(presentationTime);

                this.pendingPosition = (presentationTime - segment.getStartTime()) + segment.getSourceStart();

                int index = this.baseTrack.getIndex();
                if (index == currentTrack.getIndex()) {
                    result = 2;
                } else {
                    result = 3;
                }
            } catch (NullPointerException | IndexOutOfBoundsException e) {
                // On a lookup failure the pending position becomes zero and the code stays 1.
                this.pendingPosition = 0;
            }
        }
        return result;
    }

    public long consumePosition() {
        long position = this.pendingPosition;
        this.pendingPosition = 0L;
        return position;
    }

    public MediaTrack advanceTrack() {
        // Makes the track chosen by seekTo or tryAdvance the base track and loads its pending
        // segment with the trimmed range.
        this.baseTrack = currentTrack;
        resetSegment();
        return currentTrack;
    }

    MediaSegment resetSegment() {
        loadSegment(false);
        return segment;
    }

    /**
     * Tries the segment after the active one on the base track (2), then the first segment of the
     * next track (3); otherwise it returns 4. baseTrack changes only when advanceTrack is called
     * afterwards.
     */
    synchronized int tryAdvance() {
        int result = 4;

        try {
            if(this.baseTrack.hasNextSegment(this.activeSegment)) {
                segment = this.baseTrack.getNextSegment(activeSegment);
                pendingPosition = segment.getSourceStart();
                result = 2;
            } else if(this.mediaSource.hasNextTrack(baseTrack)) {
                this.currentTrack = this.mediaSource.getTrack(this.baseTrack.getIndex() + 1);
                this.segment = this.currentTrack.getSegment(0);
                pendingPosition = this.segment.getSourceStart();
                result = 3;
            }
        } catch (NullPointerException | IndexOutOfBoundsException e) {
        }
        return result;
    }

}
