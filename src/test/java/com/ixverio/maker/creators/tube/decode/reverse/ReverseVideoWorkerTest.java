package com.ixverio.maker.creators.tube.decode.reverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.globaldelight.multimedia.model.MediaItem;
import com.globaldelight.multimedia.model.MediaSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The worker over Robolectric's media and GL, with ReverseMedia's clip: the frames are followed
 * from the decoder through the queue into the encoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReverseMedia.Extractor.class, ReverseMedia.Codec.class, ReverseMedia.Gles.class,
        ReverseMedia.Textures.class, ReverseMedia.Times.class, ReverseMedia.Contexts.class})
public class ReverseVideoWorkerTest {

    @Test
    public void writesTheDecodedFramesNewestFirstWithRisingTimes() throws Exception {
        ReverseMedia.addClip("/clips/a.mp4", 12);
        MediaSource movie = new MediaSource();
        movie.addItem(new MediaItem("/clips/a.mp4", 12 * ReverseMedia.FRAME_US), 0);
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        ReverseVideoWorker worker = new ReverseVideoWorker(new ReverseVideoListener() {
            @Override
            public void onCompletion() {
                events.add("done");
            }

            @Override
            public void onError(String error) {
                events.add(error);
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        worker.startReverse(movie, File.createTempFile("reversed", ".mp4").getPath());
        ReverseMedia.waitFor(() -> !events.isEmpty());

        assertEquals("[done]", events.toString());
        // newest first; frames 0 and 1 are the ones decoded while seeking to the start
        assertEquals(Arrays.asList(11, 10, 9, 8, 7, 6, 5, 4, 3, 2), ReverseMedia.written);
        assertEquals(ReverseMedia.written.size(), ReverseMedia.times.size());
        for (int i = 1; i < ReverseMedia.times.size(); i++) {
            assertTrue(ReverseMedia.times.get(i) > ReverseMedia.times.get(i - 1));
        }
        // the decoder's surface and both GL contexts are released once it is done
        assertFalse(worker.renderer.getSurface().isValid());
        assertEquals(0, ReverseMedia.Contexts.live.get());
    }
}
