/*
 * Checks that the sequencer follows the timeline after a reorder. A 4 s clip and a 6 s clip are
 * swapped, so the timeline runs b.mp4 from 0 to 6 s and then a.mp4 from 6 to 10 s. Seeks, clip
 * advance and total duration are all read against that order.
 */
package com.ixverio.maker.creators.tube.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.globaldelight.multimedia.model.MediaItem;
import com.globaldelight.multimedia.model.MediaSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClipSequencerTest {

    @Test
    public void walksTheMovedClipsInTimelineOrder() {
        MediaSource movie = new MediaSource();
        movie.addItem(new MediaItem("a.mp4", 4000000L), 0);
        movie.addItem(new MediaItem("b.mp4", 6000000L), 1);
        movie.moveClip(1, 0);

        ClipSequencer sequencer = new ClipSequencer(movie);
        // 5 s falls inside b.mp4, which is now first, so the output time is 5 s into that clip.
        assertEquals(1, sequencer.seekToTime(5000000L));
        assertEquals(5000000L, sequencer.consumeOutputTime());

        // 7 s on the timeline is 1 s into a.mp4, which now comes second
        assertEquals(3, sequencer.seekToTime(7000000L));
        assertEquals(1000000L, sequencer.consumeOutputTime());
        assertSame(movie.getClip(1), sequencer.advanceToNextClip());
        assertEquals(6000000L, sequencer.clipStartUs);
        assertEquals(4, sequencer.handleEndOfSegment());
        assertEquals(10000000L, sequencer.getDurationUs());
    }
}
