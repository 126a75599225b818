package com.ixverio.maker.creators.tube.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rules the player's two threads meet by: video against the audio clock, and pause, seek and
 * end reports made once for both threads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlaybackSyncTest {

    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final SyncCallback sync = new SyncCallback() {
        @Override
        public void onSyncStall(long timestamp) {
            events.add("stall");
        }

        @Override
        public void onSyncResume() {
            events.add("resume");
        }
    };

    private int count(String event) {
        return Collections.frequency(events, event);
    }

    @Test
    public void videoFramesAreDroppedWhenLateAndWaitWhenEarly() {
        AvSyncController clock = new AvSyncController(sync);
        clock.onFrame(1000000L);
        assertEquals(1000000L, clock.getLastPresentationTime());

        // 100 ms behind the audio: not shown, and the stall is told once
        assertFalse(clock.syncVideoFrame(900000L));
        assertFalse(clock.syncVideoFrame(920000L));
        assertEquals(1, count("stall"));
        // within 50 ms: shown at once
        assertTrue(clock.syncVideoFrame(1004000L));
        // 20 ms ahead: waits about 15 ms, then is shown and the stall ends
        long start = System.nanoTime();
        assertTrue(clock.syncVideoFrame(1020000L));
        assertTrue(System.nanoTime() - start >= 10000000L);
        assertEquals(1, count("resume"));
    }

    @Test
    public void underFastThePictureKeepsToTheSound() {
        AvSyncController clock = new AvSyncController(sync);
        clock.onFrame(0L);
        assertTrue(clock.syncVideoFrame(0L));
        // FF (mode 2): the sound plays 0.2 s of the movie in 0.1 s; the frame at its position is
        // shown, not dropped as 0.1 s behind it
        clock.setClockRate(2);
        for (long t = 20000L; t <= 200000L; t += 20000L) {
            clock.onFrame(t);
        }
        assertTrue(clock.syncVideoFrame(200000L));
        // so again after a pause and resume under FF
        clock.pause();
        clock.resetVideoSync();
        clock.onFrame(200000L);
        assertTrue(clock.syncVideoFrame(200000L));
        clock.onFrame(400000L);
        assertTrue(clock.syncVideoFrame(400000L));
    }

    @Test
    public void pauseSeekAndEndAreReportedOncePerPair() {
        PlaybackListener listener = (PlaybackListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PlaybackListener.class}, (proxy, method, args) -> events.add(method.getName()));
        PlaybackEventRouter router = new PlaybackEventRouter(listener, new AvSyncController(sync));
        router.setFlags(true);
        router.clearFlags(true);

        router.onPauseRequested();
        assertEquals(0, count("onMediaPaused"));
        router.onPaused();
        assertEquals(1, count("onMediaPaused"));
        router.onSeekCompleted();
        router.onSeekRequested();
        assertEquals(1, count("onMediaSeek"));

        // the end is told once until a seek completes
        router.onInputEnded();
        router.markEnded(true);
        router.onPlaybackEnded();
        assertEquals(1, count("onEosReached"));
        router.onSeekCompleted();
        router.onSeekRequested();
        router.onPlaybackEnded();
        assertEquals(2, count("onEosReached"));

        // a failed video decoder leaves the audio thread to pause alone
        router.onDecoderError("no video");
        assertEquals(1, count("onErrorFromDecoder"));
        router.onPauseRequested();
        assertEquals(2, count("onMediaPaused"));
    }
}
