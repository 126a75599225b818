// Stands in for com.globaldelight.multimedia's MediaSegment (the app maker's library, not available).
package com.globaldelight.multimedia.model;

import java.util.ArrayList;

/**
 * A trimmed part of a clip laid on the timeline, with the cuts marked inside it. Cuts are kept
 * relative to the segment, so they follow it when clips move.
 */
public class MediaSegment extends MediaItem {

    MediaTrack mTrack;
    long mTrimStart;
    long mTrimEnd;
    final ArrayList<CutSegment> mCuts = new ArrayList<>();
    public CutSegment openCut;

    public MediaSegment(MediaTrack track, long trimStart, long trimEnd) {
        super(track.getPath(), trimEnd - trimStart);
        mTrack = track;
        mTrimStart = trimStart;
        mTrimEnd = trimEnd;
    }

    public long getEndTime() {
        return mStartTime + duration;
    }

    public long getSourceStart() {
        return mTrimStart;
    }

    public long getSourceEnd() {
        return mTrimEnd;
    }

    public boolean isValid() {
        return duration > 0;
    }


    CutSegment addCut(long start, long end) {
        CutSegment cut = new CutSegment(this, start - mStartTime, end < 0 ? -1 : Math.min(end, getEndTime()) - mStartTime);
        if (cut.isOpen()) {
            openCut = cut;
        } else {
            mCuts.add(cut);
        }
        return cut;
    }

    public boolean isCutOpenAt(long time) {
        return openCut != null && openCut.isOpen() && time >= openCut.getStartTime();
    }

    /** Ends the open cut at time, kept within the segment; a cut that would not move forward is dropped. */
    public void closeCutAt(long time) {
        if (openCut == null || !openCut.isOpen()) {
            return;
        }
        long end = Math.min(time, getEndTime()) - mStartTime;
        if (end > openCut.mStart) {
            openCut.mEnd = end;
            mCuts.add(openCut);
        }
        openCut = null;
    }

    /** The completed cut at time; a cut still open is not one yet (the clip strip ends it, it does not delete it). */
    public CutSegment getCutAt(long time) {
        return getCompletedCutAt(time);
    }

    public CutSegment getCompletedCutAt(long time) {
        for (CutSegment cut : mCuts) {
            if (cut.getStartTime() <= time && time <= cut.getEndTime()) {
                return cut;
            }
        }
        return null;
    }

    public void cancelOpenCut() {
        openCut = null;
    }

    public void clearOpenCut() {
        openCut = null;
    }

    public void removeCut(CutSegment cut) {
        mCuts.remove(cut);
    }
}
