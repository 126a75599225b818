/*
 * Exercises SegmentList, TimelineEditor and CutObserver over a MediaSource holding three clips
 * laid end to end: a (0–1000 ms), b (1000–3000 ms) and c (3000–6000 ms). setUp builds the movie
 * and an observer whose conflict listener counts conflicts. The first test applies each edit to
 * both the movie and the list itself.
 */
package com.ixverio.maker.creators.tube.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.globaldelight.multimedia.model.CutSegment;
import com.globaldelight.multimedia.model.MediaItem;
import com.globaldelight.multimedia.model.MediaSource;
import com.ixverio.maker.creators.tube.editor.CutConflictListener;
import com.ixverio.maker.creators.tube.editor.CutObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimelineEditingTest {

    private MediaSource movie;
    private int conflicts;
    private CutObserver cuts;

    @Before
    public void setUp() {
        movie = new MediaSource();
        movie.addItem(new MediaItem("a.mp4", 1000), 0);
        movie.addItem(new MediaItem("b.mp4", 2000), 1);
        movie.addItem(new MediaItem("c.mp4", 3000), 2);
        cuts = new CutObserver(movie, new CutConflictListener() {
            @Override
            public void onCutConflict() {
                conflicts++;
            }
        });
    }

    private String pathAt(SegmentList list, long time) {
        return list.getSegmentAt(time).getMedia().getPath();
    }

    @Test
    public void movingAndDeletingClipsRelaysTheTimeline() {
        SegmentList list = new SegmentList(movie);
        assertEquals(3, list.getCount());
        assertEquals("b.mp4", pathAt(list, 1500));
        // Time 6000, the very end of the movie, still maps to c, while after the removal below a
        // time past the end gives null.
        assertEquals("c.mp4", pathAt(list, 6000));

        // The new order is b (0–2000), c (2000–5000), a (5000–6000), which is why a starts at
        // 5000.
        movie.moveClip(0, 2);
        list.moveSegment(0, 2);
        assertEquals("b.mp4", pathAt(list, 0));
        assertEquals("c.mp4", pathAt(list, 2000));
        assertEquals("a.mp4", pathAt(list, 5500));
        assertEquals(5000, list.getSegment(2).getMedia().getStartTime());

        // Removing c leaves b (0–2000) and a (2000–3000), so 2500 falls in a and 3500 lies past
        // the end.
        movie.removeClip(1);
        list.removeSegment(1);
        assertEquals(3000, movie.getDuration());
        assertEquals("a.mp4", pathAt(list, 2500));
        assertNull(list.getSegmentAt(3500));
    }

    @Test
    public void cutOpensWhileHeldAndClosesOnRelease() {
        TimelineEditor editor = new TimelineEditor(new SegmentList(movie));
        // Time 1200 lies in b, segment 1. The cut then runs from 1200 to 1700, so it is found at
        // 1500 but not at 1800.
        cuts.updateCut(1200, 301);
        assertTrue(editor.isOpenSegment(1));
        // an open cut is not a cut yet: the strip offers to end it, not to delete it
        assertNull(editor.getCutAt(1200));

        cuts.updateCut(1600, 301);
        cuts.updateCut(1700, 300);
        assertFalse(editor.isOpenSegment(1));
        CutSegment cut = editor.getCutAt(1500);
        assertEquals(1200, cut.getStartTime());
        assertEquals(1700, cut.getEndTime());
        assertNull(editor.getCutAt(1800));

        // the cut moves with its clip
        movie.moveClip(1, 0);
        assertEquals(200, cut.getStartTime());
        assertEquals(1, movie.getCuts().size());
    }

    @Test
    public void openCutIsClosedAtItsSegmentEndWhenPlaybackLeavesIt() {
        // The cut opens at 1500 in b, which ends at 3000. Reaching 3500, inside c, returns 300,
        // counts one conflict and closes the cut at 3000.
        cuts.updateCut(1500, 301);
        cuts.openCutAt(1500, 301);
        assertEquals(300, cuts.openCutAt(3500, 301));
        assertEquals(1, conflicts);
        CutSegment cut = movie.getCuts().get(0);
        assertEquals(1500, cut.getStartTime());
        assertEquals(3000, cut.getEndTime());
    }

    @Test
    public void openCutReachingACompletedCutMergesWithIt() {
        // A finished cut spans 1500–1800. The open cut from 1200, blocked at 1450, merges with it
        // into a single 1200–1800 cut; the state is 300 at 1100 and 301 at 1300.
        movie.addCut(1500, 1800);
        cuts.updateCut(1200, 301);
        cuts.blockSlider(1450);
        assertEquals(1, conflicts);
        assertEquals(1, movie.getCuts().size());
        assertEquals(1200, movie.getCuts().get(0).getStartTime());
        assertEquals(1800, movie.getCuts().get(0).getEndTime());
        assertEquals(300, movie.getCutStateAt(1100));
        assertEquals(301, movie.getCutStateAt(1300));
    }

    @Test
    public void movingBackBeforeTheOpenCutDropsIt() {
        // Blocking at 1400, before the open cut's start at 1500, removes it entirely.
        cuts.updateCut(1500, 301);
        cuts.blockSlider(1400);
        assertEquals(1, conflicts);
        assertTrue(movie.getCuts().isEmpty());
        assertEquals(300, movie.getCutStateAt(1600));
    }
}
