/*
 * Ordered list of Segment wrappers built from a MediaSource, with lookup by time and reordering or
 * removal by index.
 */
package com.ixverio.maker.creators.tube.timeline;

import com.globaldelight.multimedia.model.MediaSource;

import java.util.ArrayList;

public class SegmentList extends ThumbnailBase {

    private ArrayList<Segment> segments;

    public SegmentList(MediaSource editor) {
        segments = new ArrayList<>();
        for (int i = 0; i < editor.getSegmentCount(); i++) {
            // start is the segment's position in the list (0, 1, 2, ...), not a time.
            long start = segments.size();
            segments.add(new Segment(start, 0, editor.getSegment(i)));
        }
    }

    public int getCount() {
        return segments.size();
    }

    public int indexOfSegment(Segment s) {
        return segments.indexOf(s);
    }

    public Segment getSegment(int index) {
        return segments.get(index);

    }

    /**
     * Scans in list order for the first segment whose media covers [start, end). For example, with
     * segments 0 to 5000 and 5000 to 9000, time 5000 gives the second, 9000 gives the last and
     * 9500 gives null. At least one segment must exist.
     */
    public Segment getSegmentAt(long totalDuration) {
        for (Segment s : segments) {
            if (s.media.getStartTime() <= totalDuration && totalDuration < s.media.getEndTime())
                return s;
        }
        // a time exactly at the end belongs to the last segment
        if (segments.get(segments.size() - 1).getMedia().getEndTime() == totalDuration) {

            return segments.get(segments.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * dstIndex counts after the removal, so moving 0 to 2 in [A,B,C] gives [B,C,A].
     */
    public void moveSegment(int srcIndex, int dstIndex) {
        if (srcIndex != dstIndex) {
            Segment src = segments.remove(srcIndex);
            segments.add(dstIndex, src);
        }
    }

    public void removeSegment(int selectedIndex) {
        Segment seg = segments.remove(selectedIndex);

    }

}
