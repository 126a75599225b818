/*
 * Drives RecordingFragment inside a Robolectric activity, with shadows standing in for the camera,
 * the preview texture, the surface view, the muxer, EGL presentation times and GLES20. The test
 * acts as the camera: frame() queues a timestamp in FrameTexture.times and posts a frame-available
 * event to the texture the recorder gave FilmingCamera, and the recorder's updateTexImage then
 * takes that timestamp. The microphone source installed in setUp supplies the tone. Results are
 * read back from the shadows' static lists and from the callback names collected in events. Static
 * shadow state outlives a test, so setUp clears it, and tearDown stops the preview and removes the
 * codec and audio sources.
 */
package com.ixverio.maker.creators.tube.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixverio.maker.creators.tube.filters.ShaderManager;
import com.ixverio.maker.creators.tube_framework.api.RecorderCallbacks;
import com.ixverio.maker.creators.tube_framework.model.RecordingPreset;
import com.ixverio.maker.creators.tube_framework.model.Theme;
import com.ixverio.maker.creators.tube_framework.recorder.RecordingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.ShadowSurfaceTexture;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

/**
 * The recorder as a screen uses it: the test is the camera (frames with their times into the
 * preview texture) and the microphone (a 441 Hz tone); the shadows stand in for EGL, GL, the
 * codecs and the muxer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingGles.class, CameraRecordingTest.FilmingCamera.class, CameraRecordingTest.FrameTexture.class,
        CameraRecordingTest.ShownSurfaceView.class, CameraRecordingTest.FileMuxer.class, CameraRecordingTest.FrameTimes.class})
public class CameraRecordingTest {
    // Samples per second of the tone, and the base of the 3 * RATE = 132,300 samples after which
    // the microphone gives nothing more.
    private static final int RATE = 44100;

    /** The device camera: remembers the texture its preview goes to; can be made to fail. */
    @Implements(Camera.class)
    public static class FilmingCamera extends ShadowCamera {
        /**
         * Null until the recorder hands the camera a texture, which is why each test awaits a
         * non-null value before giving frames; a later setPreviewTexture call, as after a flip,
         * replaces it. It is volatile so that the test thread's polling in await sees a value
         * written on another thread.
         */
        public static volatile SurfaceTexture texture;
        /**
         * Set only by aCameraThatFailsToOpenReachesOnCameraError, before the recorder starts, and
         * cleared in setUp.
         */
        static volatile boolean fail;

        @Implementation
        protected static Camera open(int id) {
            if (fail) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            // Otherwise the Robolectric camera opens and records the id, which the switching test
            // reads through getLastOpenedCameraId.
            return ShadowCamera.open(id);
        }

        /** A camera with the three recording sizes and a torch. */
        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            ShadowCamera.ShadowParameters shadow = org.robolectric.shadow.api.Shadow.extract(parameters);
            // The torch mode serves as a marker that the extra modes and sizes are already
            // present, so a repeated call does not add the two sizes again.
            if (!parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                shadow.setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
                shadow.addSupportedPreviewSize(1920, 1080);
                shadow.addSupportedPreviewSize(1280, 720);
            }
            return parameters;
        }

        @Implementation
        protected void setPreviewTexture(SurfaceTexture surfaceTexture) {
            // The super implementation is not called; the texture is only kept so that frame() can
            // post frame-available events to it.
            texture = surfaceTexture;
        }
    }

    /** The frame times the camera gives, latched one a frame by updateTexImage. */
    @Implements(SurfaceTexture.class)
    public static class FrameTexture extends ShadowSurfaceTexture {
        /**
         * First in, first out: frame() adds on the test thread and updateTexImage polls on
         * whichever thread renders, hence the concurrent queue. An empty queue is how framesUntil
         * and the recording test know that every given frame has been taken.
         */
        public static final ConcurrentLinkedQueue<Long> times = new ConcurrentLinkedQueue<>();
        /**
         * Static, so it is shared by every SurfaceTexture instance. An updateTexImage call on an
         * empty queue leaves it unchanged, so that frame reports the previous time again.
         */
        static volatile long latched;

        @Implementation
        protected void updateTexImage() {
            Long next = times.poll();
            if (next != null) {
                latched = next;
            }
        }

        @Implementation
        protected long getTimestamp() {
            return latched;
        }
    }

    /** A surface view whose holder has a live surface, as a shown window has. */
    @Implements(SurfaceView.class)
    public static class ShownSurfaceView extends ShadowSurfaceView {
        /**
         * Code asking this holder for a surface gets a real, non-null Surface. The recording test
         * casts the holder back to FakeSurfaceHolder to emit surfaceChanged.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** Notes the tracks and the samples the muxer gets. */
    @Implements(android.media.MediaMuxer.class)
    public static class FileMuxer extends ShadowMediaMuxer {
        /**
         * The mime of each track at the index nativeAddTrack returned. The list also serves as the
         * lock for times and audio.
         */
        public static final List<String> tracks = new ArrayList<>();
        /**
         * Presentation times in microseconds, per track index, in the order the samples were
         * written.
         */
        public static final HashMap<Integer, List<Long>> times = new HashMap<>();
        /**
         * Raw audio-track bytes, concatenated. The audio encoder set up in setUp copies its input
         * to its output, so these are the PCM samples the recorder fed it; the test reads them
         * back as little-endian shorts.
         */
        public static final ByteArrayOutputStream audio = new ByteArrayOutputStream();

        @Implementation
        protected static int nativeAddTrack(long nativeObject, String[] keys, Object[] values) {
            int index = ShadowMediaMuxer.nativeAddTrack(nativeObject, keys, values);
            for (int i = 0; i < keys.length; i++) {
                if ("mime".equals(keys[i])) {
                    synchronized (tracks) {
                        // Inserting at the returned index requires that index to be no larger than
                        // the current size, which holds while tracks are numbered 0, 1, … in the
                        // order they are added.
                        tracks.add(index, (String) values[i]);
                    }
                }
            }
            return index;
        }

        @Implementation
        protected static void nativeWriteSampleData(long nativeObject, int track, ByteBuffer data, int offset, int size, long timeUs, int flags) {
            synchronized (tracks) {
                times.computeIfAbsent(track, t -> new ArrayList<>()).add(timeUs);
                // Every sample's time is recorded, but only tracks whose mime begins with "audio"
                // have their bytes kept.
                if (tracks.get(track).startsWith("audio")) {
                    for (int i = 0; i < size; i++) {
                        audio.write(data.get(offset + i));
                    }
                }
            }
            // The sample then goes on to the Robolectric muxer, whose output the recording test
            // checks is a non-empty file.
            ShadowMediaMuxer.nativeWriteSampleData(nativeObject, track, data, offset, size, timeUs, flags);
        }
    }

    /** The times the frames drawn into the encoder's surface are given. */
    @Implements(EGLExt.class)
    public static class FrameTimes {
        /**
         * One nanosecond time for each frame handed to the encoder surface, in call order. The
         * shadow always reports success.
         */
        public static final List<Long> times = new ArrayList<>();

        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long timeNs) {
            synchronized (times) {
                times.add(timeNs);
            }
            return true;
        }
    }

    // Callback names in arrival order; both writing and reading synchronize on the list because
    // callbacks may come from the recorder's threads.
    private final List<String> events = new ArrayList<>();
    // Samples handed out so far. It is advanced on the recording thread and polled by await on the
    // test thread, hence volatile.
    private volatile int micSamples;
    private RecordingFragment recorder;

    @Before
    public void setUp() {
        // Camera 0 faces back at 90° and camera 1 faces front at 270°; the switching test expects
        // a flip from id 0 to id 1.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // Both encoders use 8192-byte buffers and copy each input buffer unchanged to the output,
        // so the muxer receives what the recorder encoded.
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder("video/avc", copy);
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", copy);
        // The microphone: three seconds of a 441 Hz tone, then nothing more.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Once all 132,300 samples are out, the read returns 0 and yields, so a reader
                // that keeps polling lets other threads run.
                if (micSamples >= 3 * RATE) {
                    Thread.yield();
                    return 0;
                }
                // A read never goes past the three seconds: for example, size 4096 at micSamples
                // 131,072 gives n = 1,228.
                int n = Math.min(size, 3 * RATE - micSamples);
                for (int i = 0; i < n; i++) {
                    // The phase uses the absolute sample index, so the sine continues without a
                    // break across reads. At 441 Hz and 44,100 samples a second one period is 100
                    // samples with two sign changes, giving the 882 crossings a second the first
                    // test uses.
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 441 * (micSamples + i) / RATE));
                }
                micSamples += n;
                return n;
            }
        });
        // Static shadow state is cleared here so that the previous test's texture, frames and
        // samples cannot satisfy this test's waits.
        FilmingCamera.texture = null;
        FilmingCamera.fail = false;
        FrameTexture.times.clear();
        FileMuxer.tracks.clear();
        FileMuxer.times.clear();
        FileMuxer.audio.reset();
        FrameTimes.times.clear();
    }

    @After
    public void tearDown() {
        // The field is still null when a test fails before showRecorder runs.
        if (recorder != null) {
            recorder.stopPreview();
        }
        ShadowAudioRecord.clearSource();
        ShadowMediaCodec.clearCodecs();
    }

    /**
     * The camera gives frames, each taken before the next, until the preview shows one (a restart
     * of the camera may use a frame up).
     */
    public static void framesUntil(String what, BooleanSupplier shown) {
        // Frame times start at 1 s and step by 1 ms, with at most 60 frames, stopping early once
        // shown holds. Each frame is awaited until it has been taken, and the main looper is then
        // idled so that callbacks posted there run before the next check.
        for (long time = 1_000_000_000L; !shown.getAsBoolean() && time < 1_060_000_000L; time += 1_000_000L) {
            frame(time);
            await("the frame taken", FrameTexture.times::isEmpty);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("waited for " + what, shown.getAsBoolean());
    }

    // Each callback appends its own name to events, and the tests look names up with happened.
    private RecorderCallbacks callbacks() {
        return new RecorderCallbacks() {
            private void note(String event) {
                synchronized (events) {
                    events.add(event);
                }
            }

            @Override public void didStartRecording() { note("start"); }
            @Override public void didStopRecording() { note("stop"); }
            @Override public void onCameraOpened() { note("opened"); }
            @Override public void onCameraClosed() { note("closed"); }
            @Override public void onCameraError() { note("error"); }
            @Override public void onFirstFrameRendered() { note("first frame"); }
            @Override public void onCameraFlipped() { note("flipped"); }
            @Override public void onCameraFlashToggled() { note("flash"); }
            @Override public void onFirstFrameAfterFlip() { note("first frame after flip"); }
            @Override public void onCameraInitialized() { note("initialized"); }
            @Override public void onFocusFinished(boolean success) { note("focus"); }
            @Override public void didSwitchCameraToMode(RecordingPreset preset) { note("preset"); }
        };
    }

    private boolean happened(String event) {
        synchronized (events) {
            return events.contains(event);
        }
    }

    // Polls for up to 20 s. The main looper is idled on every round, because callbacks posted to
    // it run only then; the assert fails with the message once the time is up.
    private static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    /** The camera gives a frame taken at timeNs. */
    public static void frame(long timeNs) {
        // The time is queued before the event is posted, so the updateTexImage that the
        // frame-available listener triggers finds it. postEventFromNative is SurfaceTexture's
        // hidden static dispatcher, reached by reflection with a weak reference to the camera's
        // texture, which must therefore already be set.
        FrameTexture.times.add(timeNs);
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ReflectionHelpers.ClassParameter.from(WeakReference.class, new WeakReference<>(FilmingCamera.texture)));
    }

    private void showRecorder() {
        // setup() takes the activity through create, start and resume. The listener is bound
        // before the fragment is added so that no callback fired while it is attached is missed.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        recorder = new RecordingFragment();
        recorder.bindListener(callbacks());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, recorder).commitNow();
        recorder.startPreview();
    }

    // Counts sign changes between neighbouring samples from index from onward, with zero counting
    // as non-negative.
    private static int crossings(short[] samples, int from) {
        int count = 0;
        for (int i = from + 1; i < samples.length; i++) {
            if ((samples[i - 1] < 0) != (samples[i] < 0)) count++;
        }
        return count;
    }

    @Test
    public void recordsThreeSecondsThroughTheThemeIntoTheFileItNames() {
        showRecorder();
        await("the preview", () -> FilmingCamera.texture != null && happened("preset"));
        // A surfaceChanged of 1080 × 1920 gives the recorder a sized surface before any frame is
        // given.
        SurfaceHolder holder = ((SurfaceView) recorder.getView().findViewById(
                com.ixverio.maker.creators.tube.R.id.cameraSurfaceView)).getHolder();
        ((ShadowSurfaceView.FakeSurfaceHolder) holder).emitSurfaceChanged(PixelFormat.RGBA_8888, 1080, 1920);
        framesUntil("the first frame", () -> happened("first frame"));

        recorder.setTheme(Theme.VZFunnyTalkTheme);
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "take.mp4").getPath();
        // Recording starts on a frame, so one frame follows beginRecording. The GL record is then
        // cleared so that the draw check below sees only frames drawn while recording.
        recorder.beginRecording(path);
        frame(1_066_000_000L);
        await("the recording start", () -> happened("start"));
        RecordingGles.reset();
        // three seconds at 30 frames a second
        for (int i = 1; i <= 91; i++) {
            frame(1_066_000_000L + i * 33_333_334L);
        }
        // Both the last frame and the end of the tone must be reached before the recorded length
        // is read.
        await("the frames and the microphone", () -> FrameTexture.times.isEmpty() && micSamples >= 3 * RATE);
        assertEquals(3, recorder.getRecordedSeconds());
        recorder.finishRecording();
        frame(4_200_000_000L);
        await("the recording stop", () -> happened("stop"));

        assertEquals(path, recorder.getVideoPath());
        assertTrue(new File(path).length() > 0);
        // the frames went through the Funny Talks pass into the encoder's surface, in time order
        assertTrue(RecordingGles.drawnSources.contains(ShaderManager.getSourceForTexture(404, true)));
        // the first frame gives the time 0 and stays out
        assertEquals(90, FrameTimes.times.size());
        for (int i = 1; i < FrameTimes.times.size(); i++) {
            assertTrue(FrameTimes.times.get(i) > FrameTimes.times.get(i - 1));
        }
        // The 91 frames are 33,333,334 ns apart and span 90 intervals: 90 × 33,333,334 =
        // 3,000,000,060 ns, within the 1 ms allowed.
        assertEquals(3_000_000_000L, FrameTimes.times.get(89), 1_000_000L);
        // the file has a video and a sound track; the sound is the microphone's, rising in time
        assertTrue(FileMuxer.tracks.contains("video/avc"));
        int audioTrack = FileMuxer.tracks.indexOf("audio/mp4a-latm");
        List<Long> audioTimes = FileMuxer.times.get(audioTrack);
        for (int i = 1; i < audioTimes.size(); i++) {
            assertTrue(audioTimes.get(i) > audioTimes.get(i - 1));
        }
        // Two bytes per sample, so more than 2 × RATE shorts means over two seconds of sound
        // reached the muxer.
        short[] written = new short[FileMuxer.audio.size() / 2];
        ByteBuffer.wrap(FileMuxer.audio.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(written);
        assertTrue(written.length > 2 * RATE);
        // through the theme's chipmunk filter: the 441 Hz tone comes out half as high again
        double ratio = crossings(written, 4096) / (882.0 * (written.length - 4096) / RATE);
        assertEquals(1.5, ratio, 0.1);
    }

    @Test
    public void switchingCamerasAndTheFlashGoThroughTheCamera() {
        showRecorder();
        await("the preview", () -> FilmingCamera.texture != null && happened("preset"));
        assertEquals(0, recorder.getCameraId());
        assertFalse(recorder.isFlashOn());

        // stopCamera moves the recorder from camera 0 to camera 1, and the last opened id confirms
        // that it really opened camera 1.
        recorder.stopCamera();
        await("the flip", () -> happened("flipped"));
        assertEquals(1, recorder.getCameraId());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        framesUntil("the first frame after the flip", () -> happened("first frame after flip"));

        // The flash callback is checked without awaiting it, so it has to arrive before
        // setFlashLevel returns.
        recorder.setFlashLevel(1);
        assertTrue(happened("flash"));
        assertTrue(recorder.isFlashOn());
    }

    @Test
    public void aCameraThatFailsToOpenReachesOnCameraError() {
        // Set before showRecorder so that the very first open throws.
        FilmingCamera.fail = true;
        showRecorder();
        await("the error", () -> happened("error"));
        assertFalse(recorder.isCameraOpen());
    }
}
