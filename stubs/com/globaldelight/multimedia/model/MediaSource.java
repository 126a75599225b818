// Stands in for com.globaldelight.multimedia's MediaSource (the app maker's library, not available;
// callers also name it through its model, media, movie, source and timeline packages and as a.e).
package com.globaldelight.multimedia.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The movie: clips laid one after another on a timeline, the cuts marked in their segments, and
 * the ranges of audio effects, video effects and text overlays recorded over it. Times are in the
 * unit the clip durations were given in (microseconds in tube, milliseconds in tube_framework).
 */
public class MediaSource implements Serializable {

    static final int NO_VIDEO_EFFECT = 0;
    static final int NO_AUDIO_EFFECT = 100;
    static final int NO_CUT = 300;
    static final int IN_CUT = 301;
    static final int NO_PREVIEW_WIDTH = 200;

    /** A recorded effect or text range; an open one still grows with playback. */
    static class Range implements Serializable {
        long start;
        long end;
        boolean open = true;
        int id;
        String colour;
        MediaClip clip;

        Range(long start, int id, String colour, MediaClip clip) {
            this.start = start;
            this.end = start;
            this.id = id;
            this.colour = colour;
            this.clip = clip;
        }

        boolean covers(long time) {
            return start <= time && (time < end || (open && time == end));
        }
    }

    public ArrayList<String> albumNames = new ArrayList<>();
    private final ArrayList<MediaClip> mClips = new ArrayList<>();
    final ArrayList<Range> mVideoEffects = new ArrayList<>();
    final ArrayList<Range> mAudioEffects = new ArrayList<>();
    final ArrayList<Range> mTexts = new ArrayList<>();
    private long mDuration;
    private int mFlavour;
    private int mOutputWidth;
    private int mOutputHeight;

    void layout() {
        long start = 0;
        for (int i = 0; i < mClips.size(); i++) {
            start = mClips.get(i).layout(i, start);
        }
        mDuration = start;
    }

    public void addClip(MediaClip clip, int index) {
        clip.mSource = this;
        mClips.add(index, clip);
        layout();
    }

    public void addSource(FileSource source, int index) {
        addClip(source, index);
    }

    public void addItem(MediaItem item, int index) {
        addClip(item instanceof MediaClip ? (MediaClip) item : new MediaClip(item.getPath(), item.duration), index);
    }

    public void removeClip(int index) {
        mClips.remove(index);
        layout();
    }

    /** Takes the clip out of from and puts it back at to, counted after the removal. */
    public void moveClip(int from, int to) {
        mClips.add(to, mClips.remove(from));
        layout();
    }

    /**
     * Clip mode edits whole clips: each clip gets back one segment over all of its file, and what
     * its segments left out is marked in it as cuts, which the clip editor shows and can remove.
     */
    public void prepareForClipMode() {
        for (MediaClip clip : mClips) {
            ClipSegment whole = new ClipSegment(clip, 0, clip.duration);
            long kept = 0;
            for (ClipSegment segment : clip.mSegments) {
                if (segment.mTrimStart > kept)
                    whole.mCuts.add(new CutSegment(whole, kept, segment.mTrimStart));
                for (CutSegment cut : segment.mCuts)
                    whole.mCuts.add(new CutSegment(whole, segment.mTrimStart + cut.mStart, segment.mTrimStart + cut.mEnd));
                kept = segment.mTrimEnd;
            }
            if (kept < clip.duration)
                whole.mCuts.add(new CutSegment(whole, kept, clip.duration));
            clip.mSegments.clear();
            clip.mSegments.add(whole);
        }
        layout();
    }

    /**
     * Leaves clip mode: the cuts marked in each clip become gaps between its segments, so the
     * movie plays without them; a cut still open is dropped.
     */
    public void applyCuts() {
        for (MediaClip clip : mClips) {
            ArrayList<ClipSegment> pieces = new ArrayList<>();
            for (ClipSegment segment : clip.mSegments) {
                ArrayList<CutSegment> cuts = new ArrayList<>(segment.mCuts);
                cuts.sort((a, b) -> Long.compare(a.mStart, b.mStart));
                long from = segment.mTrimStart;
                for (CutSegment cut : cuts) {
                    if (segment.mTrimStart + cut.mStart > from)
                        pieces.add(new ClipSegment(clip, from, segment.mTrimStart + cut.mStart));
                    from = Math.max(from, segment.mTrimStart + cut.mEnd);
                }
                if (segment.mTrimEnd > from)
                    pieces.add(new ClipSegment(clip, from, segment.mTrimEnd));
            }
            clip.mSegments.clear();
            clip.mSegments.addAll(pieces);
        }
        layout();
    }

    public void clearClips() {
        mClips.clear();
        layout();
    }

    /** Drops the recorded effects and texts, the flavour and the output size; the clips stay. */
    public void reset() {
        mVideoEffects.clear();
        mAudioEffects.clear();
        mTexts.clear();
        mFlavour = 0;
        mOutputWidth = 0;
        mOutputHeight = 0;
    }

    public void clear() {
        clearClips();
        reset();
    }

    public boolean isValid() {
        if (mClips.isEmpty()) {
            return false;
        }
        for (MediaClip clip : mClips) {
            if (!clip.isValid()) {
                return false;
            }
        }
        return true;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setFlavour(int flavour) {
        mFlavour = flavour;
    }

    public int getFlavour() {
        return mFlavour;
    }

    public void setOutputSize(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    public boolean hasOutputSize() {
        return mOutputWidth > 0 && mOutputHeight > 0;
    }

    public int getOutputWidth() {
        return mOutputWidth;
    }

    public int getOutputHeight() {
        return mOutputHeight;
    }

    public int getClipCount() {
        return mClips.size();
    }

    public int size() {
        return mClips.size();
    }

    public int g() {
        return mClips.size();
    }

    public int getSourceCount() {
        return mClips.size();
    }

    public MediaClip getSource(int index) {
        return mClips.get(index);
    }

    public MediaClip getClip(int index) {
        return mClips.get(index);
    }

    public MediaClip getItem(int index) {
        return mClips.get(index);
    }

    public MediaClip getTrack(int index) {
        return mClips.get(index);
    }

    /** The clip playing at time; the movie's end belongs to the last clip. */
    public MediaClip getTrackAt(long time) {
        for (MediaClip clip : mClips) {
            if (clip.getSegmentAt(time) != null) {
                return clip;
            }
        }
        return null;
    }

    public MediaClip getSourceAt(long time) {
        return getTrackAt(time);
    }

    /** The text overlay shown at time, or null. */
    public MediaClip getClipAt(long time) {
        Range range = rangeAt(mTexts, time);
        return range == null ? null : range.clip;
    }

    public MediaClip getClipById(String id) {
        for (MediaClip clip : mClips) {
            if (clip.getId().equals(id)) {
                return clip;
            }
        }
        return null;
    }

    public int indexOf(MediaClip clip) {
        return mClips.indexOf(clip);
    }

    public boolean hasClipAfter(MediaClip clip) {
        return clip.getIndex() < mClips.size() - 1;
    }

    public boolean hasNextTrack(MediaTrack track) {
        return track.getIndex() < mClips.size() - 1;
    }

    public int getSegmentCount() {
        return getSegments().size();
    }

    public ClipSegment getSegment(int index) {
        return (ClipSegment) getSegments().get(index);
    }

    /** All segments in timeline order. */
    public ArrayList<TimelineSegment> getSegments() {
        ArrayList<TimelineSegment> segments = new ArrayList<>();
        for (MediaClip clip : mClips) {
            segments.addAll(clip.mSegments);
        }
        return segments;
    }

    public ClipSegment getSegmentAt(long time) {
        MediaClip clip = getTrackAt(time);
        return clip == null ? null : clip.getSegmentAt(time);
    }

    public ClipSegment findSegment(long time) {
        return getSegmentAt(time);
    }

    public void clearSegments() {
        for (MediaClip clip : mClips) {
            clip.mSegments.clear();
        }
        layout();
    }

    /** Marks a cut from start to end in the segment where it starts; end -1 leaves it open. */
    public void addCut(long start, long end) {
        ClipSegment segment = getSegmentAt(start);
        if (segment != null) {
            segment.addCut(start, end);
        }
    }

    /** Marks each cut again; false when one of them lies outside the movie. */
    public boolean addCuts(ArrayList<CutSegment> cuts) {
        boolean added = true;
        for (CutSegment cut : cuts) {
            ClipSegment segment = getSegmentAt(cut.getStartTime());
            if (segment == null) {
                added = false;
            } else {
                segment.addCut(cut.getStartTime(), cut.getEndTime());
            }
        }
        return added;
    }

    public void clearCuts() {
        for (TimelineSegment segment : getSegments()) {
            segment.mCuts.clear();
            segment.openCut = null;
        }
    }

    public ArrayList<CutSegment> getCuts() {
        ArrayList<CutSegment> cuts = new ArrayList<>();
        for (TimelineSegment segment : getSegments()) {
            cuts.addAll(segment.mCuts);
        }
        return cuts;
    }

    public void closeOpenCut(long time) {
        for (TimelineSegment segment : getSegments()) {
            if (segment.openCut != null) {
                segment.closeCutAt(time);
            }
        }
    }

    /** 301 inside a cut (open or completed), 300 elsewhere. */
    public int getCutStateAt(long time) {
        ClipSegment segment = getSegmentAt(time);
        return segment != null && (segment.isCutOpenAt(time) || segment.getCutAt(time) != null) ? IN_CUT : NO_CUT;
    }

    static Range rangeAt(ArrayList<Range> ranges, long time) {
        for (Range range : ranges) {
            if (range.covers(time)) {
                return range;
            }
        }
        return null;
    }

    static Range openRange(ArrayList<Range> ranges) {
        for (Range range : ranges) {
            if (range.open) {
                return range;
            }
        }
        return null;
    }

    /** The start of the first completed range after from and not after to, or -1. */
    static long nextBoundary(ArrayList<Range> ranges, long from, long to) {
        long next = -1;
        for (Range range : ranges) {
            if (!range.open && range.start > from && range.start <= to && (next < 0 || range.start < next)) {
                next = range.start;
            }
        }
        return next;
    }

    public int getVideoEffectId(long time) {
        Range range = rangeAt(mVideoEffects, time);
        return range == null ? NO_VIDEO_EFFECT : range.id;
    }

    /** The video effect being recorded at time, or null. */
    public Object getVideoEffectAt(long time) {
        Range range = rangeAt(mVideoEffects, time);
        return range != null && range.open ? range : null;
    }

    /** The speed mode at time: 49 fast, 50 slow, anything else normal. */
    public int getSpeedModeAt(long time) {
        return getVideoEffectId(time);
    }

    public int getEffectIdAt(long time) {
        return getAudioEffectId(time);
    }

    public int getAudioEffectId(long time) {
        Range range = rangeAt(mAudioEffects, time);
        return range == null ? NO_AUDIO_EFFECT : range.id;
    }

    /** The audio effect being recorded at time, or null. */
    public Object getAudioEffectAt(long time) {
        Range range = rangeAt(mAudioEffects, time);
        return range != null && range.open ? range : null;
    }

    public long nextVideoBoundary(long from, long to) {
        return nextBoundary(mVideoEffects, from, to);
    }

    public long nextAudioBoundary(long from, long to) {
        return nextBoundary(mAudioEffects, from, to);
    }

    public int getPreviewWidth(long time) {
        Range range = rangeAt(mTexts, time);
        return range == null ? NO_PREVIEW_WIDTH : range.id;
    }

    public int getClipIndexAt(long time) {
        return getPreviewWidth(time);
    }

    /** The text overlays placed on the movie. */
    public ArrayList<MediaClip> getClips() {
        ArrayList<MediaClip> clips = new ArrayList<>();
        for (Range range : mTexts) {
            clips.add(range.clip);
        }
        return clips;
    }

    /** Takes the text overlay at index (in the order they were placed) off the movie. */
    public void removeText(int index) {
        mTexts.remove(index);
    }

    /** Takes every text overlay off the movie. */
    public void clearTexts() {
        mTexts.clear();
    }

    /** Each text overlay as a track lying over its range of the movie. */
    public ArrayList<MediaTrack> getTextTracks() {
        ArrayList<MediaTrack> tracks = new ArrayList<>();
        for (Range range : mTexts) {
            MediaTrack track = new MediaTrack(range.clip.getPath(), range.end - range.start);
            track.layout(tracks.size(), range.start);
            tracks.add(track);
        }
        return tracks;
    }
}
