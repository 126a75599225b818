package com.ixverio.maker.creators.tube.decode;

import android.media.MediaExtractor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * Robolectric's extractor gives every sample the time 0 and does not seek; this one gives each
 * sample the time of its first byte, as 44.1 kHz stereo 16-bit PCM, and seeks every track to a
 * time's byte.
 */
@Implements(MediaExtractor.class)
public class TimedMediaExtractor extends ShadowMediaExtractor {

    @Implementation
    protected long getSampleTime() {
        int track = ReflectionHelpers.getField(this, "selectedTrackIndex");
        int[] positions = ReflectionHelpers.getField(this, "trackSampleReadPositions");
        return track < 0 ? -1 : positions[track] * 1000000L / (44100 * 4);
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        int[] positions = ReflectionHelpers.getField(this, "trackSampleReadPositions");
        Arrays.fill(positions, (int) (timeUs * 44100 / 1000000L) * 4);
    }
}
