package com.ixverio.maker.creators.tube.decode.reverse;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Looper;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Video clips for the reverse tests, under Robolectric's media and GL shadows plus these: an
 * extractor whose samples are frames 100 ms apart (each one's bytes hold its frame number), a
 * decoder that draws each frame on its output surface, an encoder that ends its stream, and GL
 * that reads back the frame number last decoded, so the frames can be followed into the encoder.
 */
public class ReverseMedia {
    public static final long FRAME_US = 100000L;
    private static final int SAMPLE_SIZE = 64;
    private static final HashMap<String, Integer> clips = new HashMap<>();
    /** Frame numbers in the order they were drawn into the encoder, and their times in ns. */
    public static final List<Integer> written = Collections.synchronizedList(new ArrayList<>());
    public static final List<Long> times = Collections.synchronizedList(new ArrayList<>());
    static volatile int decoded = -1;

    /** A clip of frames 16x16 video frames; a path that has only metadata can't be read. */
    public static void addClip(String path, int frames) {
        clips.put(path, frames);
        addMetadata(path, frames);
    }

    public static void addMetadata(String path, int frames) {
        written.clear();
        times.clear();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "16");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "16");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "100000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(frames * FRAME_US / 1000));
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(SAMPLE_SIZE, SAMPLE_SIZE, new DrawingDecoder()));
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(SAMPLE_SIZE, SAMPLE_SIZE, (in, out) -> out.put(in)));
    }

    /** Polls the condition, running the main looper between tries, for at least 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 2000);
    }

    /** Polls the condition up to tries times, running the main looper for 25 ms before each. */
    public static void waitFor(Callable<Boolean> condition, int tries) throws Exception {
        for (int i = 0; i < tries; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Remembers the frame it decodes and draws on the output surface, as a real decoder would. */
    static class DrawingDecoder implements ShadowMediaCodec.CodecConfig.Codec {
        private Surface surface;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            this.surface = surface;
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            if (in.hasRemaining()) {
                decoded = in.get(in.position());
                Canvas canvas = surface.lockCanvas(null);
                surface.unlockCanvasAndPost(canvas);
            }
            out.put(in);
        }
    }

    @Implements(MediaExtractor.class)
    public static class Extractor {
        private int frames;
        private int position;

        @Implementation
        protected void setDataSource(String path) throws IOException {
            if (!clips.containsKey(path)) throw new IOException("Failed to instantiate extractor.");
            frames = clips.get(path);
        }

        @Implementation
        protected int getTrackCount() {
            return 1;
        }

        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            return MediaFormat.createVideoFormat("video/avc", 16, 16);
        }

        @Implementation
        protected void selectTrack(int index) {
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            if (position >= frames) return -1;
            for (int i = 0; i < SAMPLE_SIZE; i++) buffer.put(offset + i, (byte) position);
            return SAMPLE_SIZE;
        }

        @Implementation
        protected boolean advance() {
            return ++position < frames;
        }

        @Implementation
        protected long getSampleTime() {
            return position < frames ? position * FRAME_US : -1;
        }

        @Implementation
        protected int getSampleFlags() {
            return MediaExtractor.SAMPLE_FLAG_SYNC;
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            position = (int) Math.min(frames, timeUs / FRAME_US);
        }
    }

    /**
     * Surface input has no buffers here: the end of stream is queued as an empty buffer. A real
     * codec does not answer the thread's interrupt (the worker's cancel); the shadow's queues would,
     * and keep it set, so a cancelled worker would spin in its decoder.
     */
    @Implements(MediaCodec.class)
    public static class Codec extends ShadowMediaCodec {
        @Implementation
        @Override
        protected int native_dequeueInputBuffer(long timeoutUs) {
            Thread.interrupted();
            return super.native_dequeueInputBuffer(timeoutUs);
        }

        @Implementation
        @Override
        protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            Thread.interrupted();
            return super.native_dequeueOutputBuffer(info, timeoutUs);
        }

        @Implementation
        protected void signalEndOfInputStream() {
            native_queueInputBuffer(native_dequeueInputBuffer(0), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    @Implements(GLES20.class)
    public static class Gles extends ShadowGLES20 {
        @Implementation
        protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
            ByteBuffer bytes = (ByteBuffer) pixels;
            while (bytes.hasRemaining()) bytes.put((byte) decoded);
        }
    }

    @Implements(GLUtils.class)
    public static class Textures {
        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            written.add(bitmap.getPixel(0, 0) & 0xff);
        }
    }

    /** EGL contexts made and not yet destroyed. */
    @Implements(EGL14.class)
    public static class Contexts extends ShadowEGL14 {
        public static final AtomicInteger live = new AtomicInteger();

        @Implementation
        protected static EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attributes, int offset) {
            live.incrementAndGet();
            return ShadowEGL14.eglCreateContext(display, config, share, attributes, offset);
        }

        @Implementation
        protected static boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
            live.decrementAndGet();
            return true;
        }
    }

    @Implements(EGLExt.class)
    public static class Times {
        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long nsecs) {
            times.add(nsecs);
            return true;
        }
    }
}
