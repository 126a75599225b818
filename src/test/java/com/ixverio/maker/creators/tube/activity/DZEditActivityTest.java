package com.ixverio.maker.creators.tube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.globaldelight.multimedia.model.MediaItem;
import com.globaldelight.multimedia.model.MediaSource;
import com.ixverio.maker.creators.tube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * The editor over a two-clip movie: MediaExtractor and MediaCodec are Robolectric's; the test
 * stands in for the GL thread, which has no surface here. It runs in a sandbox of its own (the
 * instrumented package only sets it apart), since the store singleton keeps the first context.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "contentserver")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DZEditActivityTest {

    /** Enough samples that the movie still plays when the test pauses it, however fast it decodes. */
    private static void addClip(String path) {
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[64 * 4000]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[64 * 4000]);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 200);
    }

    private static void tap(RecyclerView list, int filterOrFlavourId) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            View target = item.findViewById(R.id.grid_image) != null ? item.findViewById(R.id.grid_image) : item;
            HashMap<?, ?> tag = (HashMap<?, ?>) target.getTag();
            if (tag != null && Integer.valueOf(filterOrFlavourId).equals(tag.containsKey("FILTER_ID") ? tag.get("FILTER_ID") : tag.get("FLAVOUR_ID"))) {
                target.performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return;
            }
        }
        throw new AssertionError("no item " + filterOrFlavourId);
    }

    @Test
    public void playsTheMovieAppliesAnInstantEffectAndOffersALockedTheme() throws Exception {
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        addClip("/clips/a.mp4");
        addClip("/clips/b.mp4");
        MediaSource movie = new MediaSource();
        movie.addItem(new MediaItem("/clips/a.mp4", 2000000L), 0);
        movie.addItem(new MediaItem("/clips/b.mp4", 2000000L), 1);
        DZDazzleApplication.setMovie(movie);

        final DZEditActivity editor = Robolectric.buildActivity(DZEditActivity.class).setup().get();
        editor.mPlayerFragment.onSurfaceCreated(null, null);
        editor.mPlayerFragment.onSurfaceChanged(null, 320, 240);
        waitFor(() -> editor.playerFragment != null && editor.playerFragment.getView() != null);
        assertEquals(EditMode.PLAYER, editor.mCurrentMode);

        editor.togglePlayer();
        assertTrue(editor.isPlaying());
        editor.togglePlayer();
        waitFor(() -> !editor.isPlaying());

        // Invert (7) is free: it goes into the movie's effect timeline where the player is
        long at = editor.mPlayerFragment.getCurrentTimestamp();
        tap((RecyclerView) editor.playerFragment.getView().findViewById(R.id.ia_recycler), 7);
        waitFor(() -> movie.getVideoEffectId(at) == 7);
        assertEquals(7, DZDazzleApplication.getActiveVideoFilter().get("FILTER_ID"));

        // Hip-Hop (405) is for sale: the call to action shows, and the theme stays what it was
        editor.pausePlayer();
        int flavour = movie.getFlavour();
        tap((RecyclerView) editor.playerFragment.getView().findViewById(R.id.theme_recycler), 405);
        assertEquals(View.VISIBLE, editor.mPurchaseCTA.getVisibility());
        AppStartTest.savePng(editor, "editor_locked_theme");
        assertEquals(flavour, movie.getFlavour());
        assertNotEquals(405, DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID"));
        editor.mPurchaseCTA.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(editor.mStoreMenuFragment.getArguments());
        assertEquals(405, editor.mStoreMenuFragment.getArguments().getInt("PURCHASE_ID"));

        // a free theme is applied to the movie
        tap((RecyclerView) editor.playerFragment.getView().findViewById(R.id.theme_recycler), 406);
        assertEquals(406, movie.getFlavour());
        assertFalse(editor.isFinishing());
    }
}
