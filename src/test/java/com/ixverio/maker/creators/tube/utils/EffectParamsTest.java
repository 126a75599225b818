/*
 * Checks the effect tables in EffectParams under Robolectric. Each flavour id maps to a params map
 * whose default filter and effect lists resolve through getParams. The filter tile list and
 * flavour 400 hand back the very same map objects. The on-demand audio clips point into an
 * AudioClips folder, and the downloaded-track scan builds clips only for files found on disk. The
 * tests share static state, the active flavour in DZDazzleApplication and the app preferences, so
 * the test that sets the active flavour puts it back to null before it ends.
 */
package com.ixverio.maker.creators.tube.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.timeline.ClipInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class EffectParamsTest {

    @Test
    public void everyFlavourResolvesItsDefaultAndItsEffectsByKind() {
        // Flavour 0 and ids 401 to 408, each of which must report its own id back in FLAVOUR_ID.
        int[] themeIds = {0, 401, 402, 403, 404, 405, 406, 407, 408};
        for (int id : themeIds) {
            HashMap<String, Object> flavour = EffectParams.paramsForFlavour(id);
            assertEquals(id, flavour.get("FLAVOUR_ID"));
            assertNotNull(EffectParams.getParams((Integer) flavour.get("default_filter_id")));
            // Video effects of a flavour must resolve to FILTER_TYPE 1 and audio effects to 0, so
            // a fx id put in the wrong list fails here; a missing id would throw on get because
            // getParams returns null for it.
            for (int fx : (int[]) flavour.get("EDIT_FLAVOUR_VIDEO_FX")) {
                assertEquals(1, EffectParams.getParams(fx).get("FILTER_TYPE"));
            }
            for (int fx : (int[]) flavour.get("LIVE_FLAVOUR_AUDIO_FX")) {
                assertEquals(0, EffectParams.getParams(fx).get("FILTER_TYPE"));
            }
        }
        // Flavour 0 heads the flavour list, and AppUtils.getFlavourInfo returns it in this test
        // with a SEEK_VALUE of 50.
        assertEquals(0, EffectParams.getFlavours().get(0).get("FLAVOUR_ID"));
        assertEquals(0, AppUtils.getFlavourInfo().get("FLAVOUR_ID"));
        assertEquals(50, AppUtils.getFlavourInfo().get("SEEK_VALUE"));
        // An id with no table entry gives null rather than a default map.
        assertNull(EffectParams.getParams(103));
    }

    @Test
    public void filterTilesEndWithNoFilterAndFlavour400FollowsTheActiveTile() {
        ArrayList<HashMap<String, Object>> tiles = EffectParams.getFilterInfo();
        // The last tile has FILTER_VIDEO_EFFECT 500, and while no active flavour is set, flavour
        // 400 returns that same map object (assertSame, not equality).
        assertEquals(500, tiles.get(tiles.size() - 1).get("FILTER_VIDEO_EFFECT"));
        assertSame(tiles.get(tiles.size() - 1), EffectParams.paramsForFlavour(400));

        HashMap<String, Object> blockbuster = EffectParams.getFilterTile(510);
        // Once a tile is made the active flavour, flavour 400 returns that tile instead.
        DZDazzleApplication.setmActiveFlavourInfo(blockbuster);
        assertSame(blockbuster, EffectParams.paramsForFlavour(400));
        // Resets the shared static so other tests see flavour 400 fall back to the last tile.
        DZDazzleApplication.setmActiveFlavourInfo(null);
    }

    @Test
    public void audioClipsPlayFromTheUnzippedDownloads() {
        for (int clip : AppUtils.AUDIO_CLIP_EFFECTS) {
            HashMap<String, Object> params = EffectParams.getParams(clip);
            // Each audio clip effect is marked on demand, and its path must be an .mp3 whose name
            // is word characters, sitting directly in an AudioClips folder; the pattern rejects
            // another extension or a nested folder.
            assertEquals(true, params.get("RESOURCE_IS_ON_DEMAND"));
            assertTrue(((String) params.get("FLAVOUR_AUDIO_PATH")).matches(".*/AudioClips/\\w+\\.mp3"));
        }
        // Positions 0 to 19 must all give strings that Color.parseColor accepts; a malformed
        // colour makes it throw IllegalArgumentException and fails the test.
        for (int position = 0; position < 20; position++) {
            Color.parseColor(EffectParams.toColorString(position));
        }
    }

    @Test
    public void viztunesListsOnlyDownloadedTracks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String genre = EffectParams.getGenreNames()[0];
        // Two songs are stored for the first genre, but only id 7 gets a file at
        // Viztunes/Download/<genre>/7, so the scan must skip id 8.
        AppPreferences.getInstance(context).setGenreSongs(genre,
                "[{\"id\":7,\"title\":\"Seven\",\"duration\":65000,\"url\":\"http://x.example/7.mp3\"},"
                        + "{\"id\":8,\"title\":\"Eight\",\"duration\":1000,\"url\":\"http://x.example/8.mp3\"}]");
        File track = new File(context.getFilesDir(), "Viztunes/Download/" + genre + "/7");
        track.getParentFile().mkdirs();
        assertTrue(track.createNewFile());

        ArrayList<ClipInfo> tracks = EffectParams.loadViztuneTracks(context);
        // Only track 7 comes back, with its index taken from the JSON id, its source the
        // downloaded file and its duration 65000 from the stored entry.
        assertEquals(1, tracks.size());
        assertEquals(7, tracks.get(0).getIndex());
        assertEquals(track.getAbsolutePath(), tracks.get(0).getSource());
        assertEquals(65000, tracks.get(0).getDuration());
    }
}
