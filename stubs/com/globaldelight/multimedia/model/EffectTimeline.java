// Stands in for com.globaldelight.multimedia's EffectTimeline / PlaybackSession (the app maker's library, not available).
package com.globaldelight.multimedia.model;

import java.util.ArrayList;

/**
 * Records effect and text ranges into the movie while they are applied live. Each track call
 * with the selected id grows the range being recorded, or starts one; reaching a range already
 * recorded ends it there and reports a conflict.
 */
public class EffectTimeline {

    static final int CONFLICT_AUDIO = 0;
    static final int CONFLICT_VIDEO = 1;
    static final int CONFLICT_TEXT = 3;

    private final MediaSource mMovie;
    private final TimelineListener mListener;

    public EffectTimeline(MediaSource movie, TimelineListener listener) {
        mMovie = movie;
        mListener = listener;
    }

    public void reset() {
        mMovie.mVideoEffects.clear();
        mMovie.mAudioEffects.clear();
    }

    public void updatePosition(long position) {
        grow(mMovie.mVideoEffects, position, CONFLICT_VIDEO);
        grow(mMovie.mAudioEffects, position, CONFLICT_AUDIO);
        grow(mMovie.mTexts, position, CONFLICT_TEXT);
    }

    public void trackVideoEffect(long position, int effectId, String colour) {
        track(mMovie.mVideoEffects, position, effectId, MediaSource.NO_VIDEO_EFFECT, colour, null, CONFLICT_VIDEO);
    }

    public void trackAudioEffect(long position, int effectId, String colour) {
        track(mMovie.mAudioEffects, position, effectId, MediaSource.NO_AUDIO_EFFECT, colour, null, CONFLICT_AUDIO);
    }

    public void trackClip(long position, int width, MediaClip clip) {
        if (clip == null) {
            endClip(position);
        } else {
            track(mMovie.mTexts, position, width, MediaSource.NO_PREVIEW_WIDTH, null, clip, CONFLICT_TEXT);
        }
    }

    public void endVideoEffect(long position) {
        end(mMovie.mVideoEffects, position);
    }

    public void endAudioEffect(long position) {
        end(mMovie.mAudioEffects, position);
    }

    public void endClip(long position) {
        end(mMovie.mTexts, position);
    }

    /** Gives the text range at position another overlay. */
    public void applyClip(long position, MediaClip clip) {
        MediaSource.Range range = MediaSource.rangeAt(mMovie.mTexts, position);
        if (range != null) {
            range.clip = clip;
        }
    }

    private void track(ArrayList<MediaSource.Range> ranges, long position, int id, int none, String colour, MediaClip clip, int type) {
        MediaSource.Range open = MediaSource.openRange(ranges);
        if (open != null && (id == none || open.id != id || open.clip != clip)) {
            end(ranges, position);
            open = null;
        }
        if (id == none) {
            return;
        }
        if (open != null) {
            grow(ranges, position, type);
        } else if (MediaSource.rangeAt(ranges, position) != null) {
            mListener.onEffectConflict(type);
        } else {
            ranges.add(new MediaSource.Range(position, id, colour, clip));
        }
    }

    private void grow(ArrayList<MediaSource.Range> ranges, long position, int type) {
        MediaSource.Range open = MediaSource.openRange(ranges);
        if (open == null || position <= open.end) {
            return;
        }
        long next = MediaSource.nextBoundary(ranges, open.start, position);
        if (next > -1) {
            open.end = next;
            open.open = false;
            mListener.onEffectConflict(type);
        } else {
            open.end = position;
        }
    }

    /** Ends the range being recorded at position; one that never grew is dropped. */
    private void end(ArrayList<MediaSource.Range> ranges, long position) {
        MediaSource.Range open = MediaSource.openRange(ranges);
        if (open == null) {
            return;
        }
        if (position > open.start) {
            open.end = position;
            open.open = false;
        } else {
            ranges.remove(open);
        }
    }
}
