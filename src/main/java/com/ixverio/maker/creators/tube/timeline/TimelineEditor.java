/*
 * Thin wrapper over a replaceable SegmentList that answers time lookups and asks a segment's media
 * about its open or recorded cuts.
 */
package com.ixverio.maker.creators.tube.timeline;

import android.util.Log;

import com.globaldelight.multimedia.model.CutSegment;

public class TimelineEditor {

    private static String logTag = "GDVideoEditor";

    private SegmentList segments;
    public TimelineEditor(SegmentList segments) {
        this.segments = segments;
    }

    public SegmentList getSegments() {
        return segments;
    }

    public Segment getSegmentAt(long timestamp) {
        return segments.getSegmentAt(timestamp);
    }

    public void setSegments(SegmentList segments){
        this.segments = segments;
    }

    /**
     * True only when the segment at this list index has an openCut and that cut reports itself
     * open; the index is logged on every call.
     */
    public boolean isOpenSegment(int index)
    {
        Log.i("GDVideoEditor", "last open egment"+index);
        return (segments.getSegment(index).getMedia().openCut != null && segments.getSegment(index).getMedia().openCut.isOpen()) ;
    }

    /**
     * Returns null when no segment covers the time, without calling into the segment's media.
     */
    public CutSegment getCutAt(long timeStamp) {
        Segment seg = segments.getSegmentAt(timeStamp);
        if(seg != null){
            return seg.getMedia().getCutAt(timeStamp);
        } else {
            return null;
         }
    }

}
