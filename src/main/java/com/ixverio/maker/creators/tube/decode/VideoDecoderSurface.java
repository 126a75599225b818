/*
 * Drives one MediaCodec decoder over one file's video track, one step at a time, rendering
 * straight to the Surface. open must come first. decodeStep or decodeFrame then pull frames,
 * seekTo and flush restart from a new point, and release frees both objects.
 */
package com.ixverio.maker.creators.tube.decode;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.File;
import java.io.IOException;

/**
 * Decodes the video track of a file onto a Surface with MediaExtractor and MediaCodec. The
 * callback decides per output buffer whether it is rendered, and hears of the size, the end of
 * the track and the release.
 */
class VideoDecoderSurface {
    /**
     * Wait for an output buffer on each step, in microseconds: 10 ms.
     */
    private static final long TIMEOUT_US = 10000L;
    private final Surface surface;
    private final DecodeCallback callback;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private MediaExtractor extractor;
    private MediaCodec codec;
    private boolean inputDone;
    private boolean outputDone;
    private int rotation;

    VideoDecoderSurface(Surface surface, DecodeCallback callback) {
        this.surface = surface;
        this.callback = callback;
    }

    void open(File file) throws IOException {
        extractor = new MediaExtractor();
        extractor.setDataSource(file.getAbsolutePath());
        MediaFormat format = AudioSource.selectTrack(extractor, "video", file);
        // A track without a rotation key counts as unrotated. The value is kept so that later
        // format changes report the same rotation.
        rotation = format.containsKey(MediaFormat.KEY_ROTATION) ? format.getInteger(MediaFormat.KEY_ROTATION) : 0;
        callback.onVideoResolutionChanged(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT), rotation);
        codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, surface, null, 0);
        codec.start();
        inputDone = outputDone = false;
    }

    void seekTo(long timeUs) {
        // Lands on the sync sample at or before timeUs: with sync samples at 4 s and 6 s, seekTo(5
        // s) starts at 4 s. The frames in between still come out and go through acceptFrame.
        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        flush();
    }

    void flush() {
        // Drops buffers queued before this point and clears both done flags, so a track that has
        // ended can be decoded again.
        codec.flush();
        inputDone = outputDone = false;
    }

    /**
     * Feeds one sample and takes at most one output buffer. Returns true when a frame came out.
     */
    boolean decodeStep() {
        if (outputDone)
            return false;
        // The result of feedSample is taken as "input finished"; after that, steps only drain
        // output.
        if (!inputDone)
            inputDone = AudioSource.feedSample(extractor, codec, true);
        int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
        if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat format = codec.getOutputFormat();
            callback.onVideoResolutionChanged(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT), rotation);
        } else if (out >= 0) {
            // The end-of-stream buffer carries no picture. It is released unrendered, and every
            // later step returns false until a flush.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                codec.releaseOutputBuffer(out, false);
                outputDone = true;
                callback.onEndOfSegment();
                return false;
            }
            // Passing true sends the buffer to the Surface and false discards it. Only rendered
            // frames are reported as sync frames, but either way a frame came out, so the step
            // returns true.
            boolean render = callback.acceptFrame(info);
            codec.releaseOutputBuffer(out, render);
            if (render)
                callback.onSyncFrame(info);
            return true;
        }
        return false;
    }

    /**
     * Steps until one frame comes out or the track ends.
     */
    void decodeFrame() {
        while (codec != null && !outputDone && !decodeStep()) ;
    }

    void release() {
        if (codec != null) {
            try {
                // stop can throw when the codec is in a state that forbids it; release still
                // follows.
                codec.stop();
            } catch (IllegalStateException ignored) {
            }
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        // Reported on every call, even when nothing was open.
        callback.onDecoderReset();
    }
}
