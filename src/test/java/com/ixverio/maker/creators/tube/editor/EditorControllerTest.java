/*
 * Runs the editor controller over a two-clip movie, using Robolectric's extractor and codec. It
 * loads into a paused state, plays, pauses, seeks into the second clip, plays to the end of stream
 * and closes. A dynamic proxy records each listener callback by name. A polling helper advances
 * the main looper until both the expected state class and the expected callback have appeared. The
 * GL view is swapped for one that runs queued work at once and ignores render requests.
 */
package com.ixverio.maker.creators.tube.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.globaldelight.multimedia.model.MediaItem;
import com.globaldelight.multimedia.model.MediaSource;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.decode.PlaybackListener;
import com.ixverio.maker.creators.tube_framework.util.MediaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The editor over the real player: MediaExtractor and MediaCodec are Robolectric's, fed with a
 * few samples per clip, so the movie decodes to its end in a moment.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorControllerTest {

    /**
     * Listener method names in call order. The list is synchronized because the test polls it
     * while callbacks are being added.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private static void addClip(String path) {
        // Each clip gets a video and an audio track of 64 * 40 = 2560 zero bytes, so a whole clip
        // decodes in a moment.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[64 * 40]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[64 * 40]);
    }

    /**
     * Makes up to 500 rounds, each advancing the main looper's clock by 25 ms and then sleeping 10
     * ms. It returns once the held state is an instance of the given class and, when event is not
     * null, that callback name has been recorded.
     */
    private void waitFor(EditorController editor, Class<?> state, String event) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (state.isInstance(editor.stateHolder.getState()) && (event == null || events.contains(event)))
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        // The failure message shows what was awaited next to the actual state and every recorded
        // callback.
        throw new AssertionError("no " + state.getSimpleName() + "/" + event + " in " + editor.stateHolder.getState() + " " + events);
    }

    @Test
    public void loadsPlaysPausesSeeksAndEndsATwoClipMovie() {
        // Pass-through decoders with 64-byte buffers: each output buffer receives a copy of its
        // input.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        addClip("/clips/a.mp4");
        addClip("/clips/b.mp4");
        MediaSource movie = new MediaSource();
        movie.addItem(new MediaItem("/clips/a.mp4", 2000000L), 0);
        movie.addItem(new MediaItem("/clips/b.mp4", 2000000L), 1);
        DZDazzleApplication.setMovie(movie);
        HashMap<String, Object> params = MediaUtils.defaultSettings();
        params.put("default_filter_id", 100);
        // Every call on the proxy only appends the method's name, whatever listener method is
        // called.
        PlaybackListener listener = (PlaybackListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PlaybackListener.class}, (proxy, method, args) -> events.add(method.getName()));

        EditorController editor = new EditorController(movie, params, listener);
        // no GL thread here: GL work runs on the calling thread, and nothing is drawn
        editor.attachView(new GLSurfaceView(RuntimeEnvironment.getApplication()) {
            @Override
            public void queueEvent(Runnable r) {
                r.run();
            }

            @Override
            public void requestRender() {
            }
        });
        // The renderer is set up on the calling thread before anything loads. The controller stays
        // in its initial state until reset.
        editor.getSession().initRenderer(240, 320, 0);
        assertTrue(editor.stateHolder.getState() instanceof InitialState);

        // A reset starts the load. Waiting for both PausedState and didPlayerLoad shows that a
        // finished load leaves the movie paused.
        editor.reset();
        waitFor(editor, PausedState.class, "didPlayerLoad");
        assertFalse(editor.isPlaying());

        editor.play();
        assertTrue(editor.isPlaying());
        editor.pause();
        waitFor(editor, PausedState.class, "onMediaPaused");

        // 3 s is 1 s into the second 2 s clip, so the current clip index becomes 1.
        editor.seekWithLog(3000000L);
        waitFor(editor, PausedState.class, "onMediaSeek");
        assertEquals(1, editor.getCurrentIndex());

        // Cleared so that the end-of-stream wait only matches callbacks from this play.
        events.clear();
        editor.play();
        // Playing from 3 s runs through the rest of the second clip. At end of stream the
        // controller returns to the paused state.
        waitFor(editor, PausedState.class, "onEosReached");
        assertFalse(editor.isPlaying());

        editor.close();
        assertTrue(editor.stateHolder.getState() instanceof ClosedState);
    }
}
