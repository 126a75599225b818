/*
 * Maps timeline positions of a MediaSource to clips, segments and times inside each source file.
 * seekToTime and handleEndOfSegment only choose a pending currentClip and currentSegment and
 * compute outputTimeUs. advanceToNextClip and advanceSegment later make that choice active,
 * copying its bounds into the package fields that FrameSeeker and its callback read. previousClip
 * holds the clip that was last promoted and is the starting point for next-clip lookups.
 */
package com.ixverio.maker.creators.tube.decode;

import android.util.Log;

import com.globaldelight.multimedia.model.ClipSegment;
import com.globaldelight.multimedia.model.MediaClip;
import com.globaldelight.multimedia.model.MediaSource;

public class ClipSequencer {
    private static final String logTag = ClipSequencer.class.getSimpleName();
    private final MediaSource clipSource;
    /**
     * Trim bounds are in source-file time and clip bounds in timeline time, both for the active
     * segment.
     */
    long trimStartUs;
    long trimEndUs;
    long clipStartUs;
    long clipEndUs;
    private MediaClip previousClip;
    private MediaClip currentClip;
    private ClipSegment activeSegment;
    private ClipSegment currentSegment;
    private long outputTimeUs;

    public ClipSequencer(MediaSource configurationFile) {
        this.clipSource = configurationFile;
        this.currentClip = clipSource.getTrackAt(0L);
        previousClip = currentClip;
        Log.e("CLIP_CRASH", "TimeStampFlatter: " + currentClip.toString());
        currentSegment = currentClip.getSegmentAt(0L);
        activeSegment = currentSegment;
        updateSegment(true);
    }

    static void sleepBriefly() {
        try {
            Thread.sleep(3L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * With seek, the exact trim bounds are kept; otherwise each end is pulled in by 5000 us, so a
     * trim of 1,000,000 to 3,000,000 becomes 1,005,000 to 2,995,000.
     */
    private void updateSegment(boolean seek) {
        activeSegment = currentSegment;
        if (seek) {
            trimStartUs = activeSegment.getTrimStartUs();
            trimEndUs = activeSegment.getTrimEndUs();
        } else {
            trimStartUs = (activeSegment.getTrimStartUs() + 5000L);
            trimEndUs = (activeSegment.getTrimEndUs() - 5000L);
        }
        clipStartUs = activeSegment.getStartUs();
        clipEndUs = activeSegment.getEndUs();
    }

    static void waitBriefly() {
        try {
            Thread.sleep(3L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans forward from the clip after previousClip for the first valid clip. If none is left it
     * throws IndexOutOfBoundsException, which handleEndOfSegment treats as end of stream.
     */
    private MediaClip findNextValidClip() {
        MediaClip clip;
        int i = this.previousClip.getIndex() + 1;
        while (i < this.clipSource.getClipCount()) {
            clip = this.clipSource.getClip(i);
            if (clip.isValid())
                return clip;
            i++;
        }
        Log.w(logTag, "getNextValidClip: next clip is invalid, setting EOS");
        throw new IndexOutOfBoundsException("NoValidClipsFound");
    }

    // 1: inside the active segment, 2: another segment of the same clip, 3: another clip
    public synchronized int seekToTime(long timeUs) {
        // Inside the active segment, with its end excluded, the file time is timeUs - start +
        // trimStart: a start of 10,000,000, a trim start of 2,000,000 and a timeUs of 12,500,000
        // give 4,500,000. Outside it, the clip and segment are looked up; a failed lookup sets the
        // time to 0 and still returns 1.
        int operation = 1;
        if ((timeUs < this.activeSegment.getStartUs()) || (timeUs >= this.activeSegment.getEndUs())) {
            try {
                currentClip = clipSource.getTrackAt(timeUs);
                currentSegment = currentClip.getSegmentAt(timeUs);
                outputTimeUs = (timeUs - this.currentSegment.getStartUs() + this.currentSegment.getTrimStartUs());
                if (previousClip.getIndex() == currentClip.getIndex())
                    operation = 2;
                else
                    operation = 3;
            } catch (NullPointerException | IndexOutOfBoundsException exception) {
                exception.printStackTrace();
                Log.w(logTag, "seekTo: next clip is invalid, returning");
                outputTimeUs = 0;
            }
            return operation;
        } else {
            outputTimeUs = (timeUs - this.activeSegment.getStartUs() + this.activeSegment.getTrimStartUs());
            return operation;
        }
    }

    public long getDurationUs() {
        return this.clipSource.getDuration();
    }

    /**
     * Reads and clears the time, so a second call returns 0 until a seek or segment change sets it
     * again.
     */
    public long consumeOutputTime() {
        long time = outputTimeUs;
        outputTimeUs = 0L;
        return time;
    }

    public MediaClip advanceToNextClip() {
        previousClip = currentClip;
        advanceSegment();
        return currentClip;
    }

    ClipSegment advanceSegment() {
        updateSegment(false);
        return currentSegment;
    }

    // 2: next segment of the same clip, 3: next valid clip, 4: end of stream
    synchronized int handleEndOfSegment() {
        MediaClip previousClip;
        int direction = 4;
        try {
            previousClip = this.previousClip;
            if (previousClip.hasNextSegment(activeSegment)) {
                currentSegment = previousClip.getNextSegment(activeSegment);
                outputTimeUs = currentSegment.getTrimStartUs();
                direction = 2;
            } else if (clipSource.hasClipAfter(previousClip)) {
                this.currentClip = findNextValidClip();
                currentSegment = currentClip.getSegment(0);
                outputTimeUs = currentSegment.getTrimStartUs();
                direction = 3;
            }
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            Log.w(logTag, "handleEndOfSegment: next clip is invalid, setting EOS");
        }
        return direction;
    }
}
