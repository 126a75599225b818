/*
 * Sits between VideoDecoderSurface and FrameSeeker's listener. It maps each frame's file time to
 * timeline time, filters frames to the active segment and the seek target, and turns end of
 * segment into a segment or clip switch.
 */
package com.ixverio.maker.creators.tube.decode;

import android.media.MediaCodec;

class FrameSeekerCallback implements DecodeCallback {
    final FrameSeeker seeker;

    FrameSeekerCallback(FrameSeeker seeker) {
        this.seeker = seeker;
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int rotation) {
        seeker.listener.onVideoResolutionChanged(width, height, rotation);
    }

    @Override
    public void onDecoderError(String message) {
        seeker.listener.onDecoderError(message);
    }

    @Override
    public boolean acceptFrame(MediaCodec.BufferInfo bufferInfo) {
        boolean commitFrame = false;
        seeker.lastPresentationUs = bufferInfo.presentationTimeUs;
        bufferInfo.presentationTimeUs += seeker.clipSequence.clipStartUs;
        bufferInfo.presentationTimeUs -= seeker.clipSequence.trimStartUs;
        seeker.extractedTimeUs = bufferInfo.presentationTimeUs;
        if (bufferInfo.presentationTimeUs >= seeker.clipSequence.clipStartUs) {
            if (bufferInfo.presentationTimeUs > seeker.clipSequence.clipEndUs)
                seeker.lastPresentationUs = (seeker.clipSequence.trimEndUs + seeker.clipSequence.clipStartUs);
            else if (seeker.extractedTimeUs >= seeker.seekTargetUs)
                commitFrame = seeker.listener.acceptFrame(bufferInfo);
        }
        return commitFrame;
    }

    @Override
    public void onSyncFrame(MediaCodec.BufferInfo bufferInfo) {
        seeker.listener.onSyncFrame(bufferInfo);
    }

    @Override
    public void onEndOfSegment() {
        // Ignored while seeking or switching. At end of stream, a single-frame extraction gets
        // extractedTimeUs set to the duration, which ends its loop; otherwise the listener is
        // told.
        if (seeker.seeking || seeker.switching)
            return;
        seeker.lastPresentationUs = -1L;
        int diff = seeker.clipSequence.handleEndOfSegment();
        if (diff == 4) {
            if (seeker.extractingSingleFrame)
                seeker.extractedTimeUs = seeker.clipSequence.getDurationUs();
            else
                seeker.listener.onEndOfSegment();
        } else
            seeker.performSwitch(diff);
    }

    @Override
    public void onDecoderReset() {
        if (!seeker.switching) {
            seeker.failed = false;
            seeker.listener.onDecoderReset();
        }
    }
}
