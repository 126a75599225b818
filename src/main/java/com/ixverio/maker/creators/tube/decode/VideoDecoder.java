package com.ixverio.maker.creators.tube.decode;

import android.view.Surface;

import com.globaldelight.multimedia.model.MediaSource;

import java.io.IOException;

/**
 * Decodes the whole movie, clip after clip, onto a Surface through a FrameSeeker.
 */
class VideoDecoder {
    private final FrameSeeker seeker;

    VideoDecoder(Object owner, MediaSource movie, Surface surface, DecodeCallback callback) {
        seeker = new FrameSeeker(movie, surface, callback);
    }

    void prepare() throws IOException {
        seeker.prepare();
    }

    void decodeNextFrame() {
        seeker.extractSingleFrame();
    }

    void release() {
        seeker.release();
    }
}
