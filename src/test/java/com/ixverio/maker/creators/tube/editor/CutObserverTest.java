/*
 * Checks that a cut begun in the first clip and held while playback moves into the second clip is
 * closed at the first clip's end. The crossing is reported exactly once through the callback given
 * to the observer.
 */
package com.ixverio.maker.creators.tube.editor;

import static org.junit.Assert.assertEquals;

import com.globaldelight.multimedia.model.CutSegment;
import com.globaldelight.multimedia.model.MediaItem;
import com.globaldelight.multimedia.model.MediaSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CutObserverTest {
    /**
     * Counts calls to the observer's callback. JUnit makes a new instance for each test, so it
     * starts at zero.
     */
    private int conflicts;

    @Test
    public void aCutHeldIntoTheNextClipEndsWithItsSegment() {
        MediaSource movie = new MediaSource();
        movie.addItem(new MediaItem("a.mp4", 2000000L), 0);
        movie.addItem(new MediaItem("b.mp4", 2000000L), 1);
        CutObserver observer = new CutObserver(movie, () -> conflicts++);

        // the cut slider is held from 0.5 s while playback moves on
        observer.updateCut(500000L, 301);
        assertEquals(301, observer.openCutAt(1000000L, 301));
        assertEquals(0, conflicts);
        // 2.5 s is past the first clip's 2 s end, so this call returns 300 instead of 301 and runs
        // the callback once.
        assertEquals(300, observer.openCutAt(2500000L, 301));
        assertEquals(1, conflicts);

        // The cut keeps its 0.5 s start and is ended at 2 s, where the first clip ends.
        CutSegment cut = movie.getCuts().get(0);
        assertEquals(500000L, cut.getStartTime());
        assertEquals(2000000L, cut.getEndTime());
    }
}
