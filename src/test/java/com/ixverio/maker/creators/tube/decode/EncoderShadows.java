/*
 * Shadows that record an export's output for assertions. eglPresentationTimeANDROID stores the
 * frame time. eglSwapBuffers turns each swap into a Frame plus a 16-byte input buffer for the
 * encoder whose input surface was made last. The codec shadow logs each non-empty buffer queued to
 * the audio encoder. Frames are recorded only between createInputSurface and
 * signalEndOfInputStream, which set and clear surfaceEncoder. All results sit in static lists,
 * which reset empties together with RecordingGles.
 */
package com.ixverio.maker.creators.tube.decode;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import com.ixverio.maker.creators.tube.render.RecordingGles;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the export hands to the GPU and the encoder, as a device would see it: the programs drawn
 * and the presentation time of each frame swapped into the encoder's input surface, which then
 * reaches the encoder as one input buffer, and the times and sizes of the sound queued into the
 * audio encoder. The media scanner answers with a content uri, and the extractor stamps each clip's
 * samples 50 ms apart.
 */
public class EncoderShadows {
    /** One frame: its presentation time (ns) and the shader sources drawn for it. */
    public static class Frame {
        public final long timeNs;
        public final List<String> programs;

        Frame(long timeNs, List<String> programs) {
            this.timeNs = timeNs;
            this.programs = programs;
        }
    }

    /**
     * Synchronized lists, so adds from whichever thread runs the shadows and reads on the test
     * thread don't race on the list itself.
     */
    public static final List<Frame> frames = Collections.synchronizedList(new ArrayList<Frame>());
    public static final List<Long> audioTimesUs = Collections.synchronizedList(new ArrayList<Long>());
    public static final List<Integer> audioBytes = Collections.synchronizedList(new ArrayList<Integer>());
    static volatile MediaCodec surfaceEncoder;
    /**
     * Set by eglPresentationTimeANDROID and read at the next swap, so each frame takes the time
     * set just before its swap.
     */
    static long presentationNs;

    /**
     * Call before each export: the lists are static and otherwise keep the frames and audio of
     * earlier runs.
     */
    public static void reset() {
        frames.clear();
        audioTimesUs.clear();
        audioBytes.clear();
        RecordingGles.reset();
        surfaceEncoder = null;
    }

    /** Counts a drawn array as RecordingGles counts drawn elements. */
    @Implements(GLES20.class)
    public static class Gles extends RecordingGles {
        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            // Null indices are passed only so RecordingGles records the draw; the vertex count is
            // counted as that many elements.
            glDrawElements(mode, count, GLES20.GL_UNSIGNED_SHORT, null);
        }
    }

    @Implements(EGL14.class)
    public static class Egl extends ShadowEGL14 {
        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            MediaCodec encoder = surfaceEncoder;
            if (encoder != null) {
                // The sources drawn since the last swap are copied and then cleared, so each Frame
                // holds only its own draws.
                frames.add(new Frame(presentationNs, new ArrayList<>(RecordingGles.drawnSources)));
                RecordingGles.drawnSources.clear();
                int index = encoder.dequeueInputBuffer(0);
                if (index >= 0) {
                    encoder.getInputBuffer(index).put(new byte[16]);
                    // The time goes in as microseconds, so 33,366,666 ns becomes 33,366 us. With
                    // no free input buffer the frame is still recorded, but nothing is queued.
                    encoder.queueInputBuffer(index, 0, 16, presentationNs / 1000, 0);
                }
            }
            return true;
        }
    }

    @Implements(EGLExt.class)
    public static class EglExt {
        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long time) {
            presentationNs = time;
            return true;
        }
    }

    @Implements(MediaCodec.class)
    public static class Codec extends ShadowMediaCodec {
        @RealObject
        MediaCodec codec;
        private boolean audioEncoder;

        @Implementation
        @Override
        protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
            // With nameIsType the name is a MIME type, so an encoder made for an audio/ type
            // counts as the audio encoder, while decoders and video encoders don't.
            audioEncoder = encoder && name.startsWith("audio/");
            super.__constructor__(name, nameIsType, encoder);
        }

        @Implementation
        @Override
        protected void native_queueInputBuffer(int index, int offset, int size, long timeUs, int flags) {
            // Empty buffers, such as an end-of-stream marker, are left out of the audio logs.
            if (audioEncoder && size > 0) {
                audioTimesUs.add(timeUs);
                audioBytes.add(size);
            }
            super.native_queueInputBuffer(index, offset, size, timeUs, flags);
        }

        @Implementation
        protected Surface createInputSurface() {
            surfaceEncoder = codec;
            return new Surface(new SurfaceTexture(0));
        }

        @Implementation
        protected void signalEndOfInputStream() {
            // Cleared first, so swaps after the end of input are no longer turned into encoder
            // buffers. The empty buffer then carries the end-of-stream flag, after waiting up to
            // 100 ms for a free slot.
            surfaceEncoder = null;
            int index = codec.dequeueInputBuffer(100000);
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    @Implements(MediaExtractor.class)
    public static class Extractor extends ShadowMediaExtractor {
        private long sample;

        @Implementation
        @Override
        protected boolean advance() {
            // Each extractor instance keeps its own count, which rises with every advance, so the
            // third sample (after two advances) reads 100,000 us.
            sample++;
            return super.advance();
        }

        @Implementation
        protected long getSampleTime() {
            return sample * 50000;
        }
    }

    @Implements(MediaScannerConnection.class)
    public static class Scanner extends ShadowMediaScannerConnection {
        @Implementation
        protected static void scanFile(android.content.Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
            for (String path : paths) {
                // Each scanned path is answered at once with the same content uri, after
                // Robolectric's own handling of the scan.
                callback.onScanCompleted(path, Uri.parse("content://media/external/video/media/42"));
            }
        }
    }
}
