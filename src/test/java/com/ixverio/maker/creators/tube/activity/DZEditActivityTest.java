/*
 * Exercises the whole editor on movies whose audio samples are constant, so the loudest sample the
 * AudioTrack receives shows which sounds were mixed in and at what level. addClip and steady build
 * those tracks; edit installs the movie, collects every AudioTrack write into the caller's list
 * and calls the surface callbacks itself; tap finds a list item by the FILTER_ID or FLAVOUR_ID in
 * its tag. The player works on its own threads, so tests poll with waitFor, and field reads
 * private state by reflection. Themes, audio effects, text mode, downloads from a local content
 * server and a race inside AudioRenderer are covered.
 */
package com.ixverio.maker.creators.tube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.common.util.concurrent.Uninterruptibles;
import com.globaldelight.multimedia.model.EffectTimeline;
import com.globaldelight.multimedia.model.MediaClip;
import com.globaldelight.multimedia.model.MediaItem;
import com.globaldelight.multimedia.model.MediaSource;
import com.globaldelight.multimedia.model.MediaTrack;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.decode.TimedMediaExtractor;
import com.ixverio.maker.creators.tube.decode.reverse.ReverseMedia;
import com.ixverio.maker.creators.tube.fragments.DZTextFragment;
import com.ixverio.maker.creators.tube.render.AudioRenderer;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.utils.EffectParams;
import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.util.AppPrefs;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import contentserver.ContentServer;

/**
 * The editor over a movie of steady sounds: MediaExtractor (with sample times) and MediaCodec are
 * Robolectric's; the test stands in for the GL thread, which has no surface here. It runs in a
 * sandbox of its own (the instrumented package only sets it apart), since the store singleton
 * keeps the first context.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "contentserver", shadows = TimedMediaExtractor.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DZEditActivityTest {

    /** A clip of the given seconds whose sound is steady, every sample 4096. */
    static void addClip(String path, int seconds) {
        // steady writes 16-bit stereo at 44100 Hz, 4 bytes a frame, so 5 s is 882000 bytes; the
        // video track gets as many zero bytes.
        byte[] sound = steady(4096, seconds);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[sound.length]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), sound);
    }

    /** A steady sound of the given seconds, every sample at level. */
    static byte[] steady(int level, int seconds) {
        // 44100 frames a second × 4 bytes a frame (two 16-bit channels) × seconds.
        byte[] sound = new byte[44100 * 4 * seconds];
        for (int i = 0; i < sound.length; i += 2) {
            // Each sample is stored little-endian, low byte first: 4096 becomes 0x00 then 0x10.
            sound[i] = (byte) level;
            sound[i + 1] = (byte) (level >> 8);
        }
        return sound;
    }

    /** The editor on the movie, its player's surface made; what the AudioTrack gets goes into written. */
    static ActivityController<DZEditActivity> edit(MediaSource movie, List<byte[]> written) throws Exception {
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        DZDazzleApplication.setMovie(movie);
        // The listener is called from whichever thread writes to the AudioTrack, so each buffer is
        // copied and added under the list's lock, the same lock loudest takes.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (written) {
                written.add(data.clone());
            }
        });
        ActivityController<DZEditActivity> controller = Robolectric.buildActivity(DZEditActivity.class).setup();
        final DZEditActivity editor = controller.get();
        editor.mPlayerFragment.onSurfaceCreated(null, null);
        editor.mPlayerFragment.onSurfaceChanged(null, 320, 240);
        waitFor(() -> editor.playerFragment != null && editor.playerFragment.getView() != null);
        return controller;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        ReverseMedia.waitFor(condition, 500);
    }

    private static void layout(RecyclerView list) {
        // A fixed, wide layout lets the list create holders for its items, so tap can search its
        // children.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 200);
    }

    private static void tap(RecyclerView list, int filterOrFlavourId) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            // Grid items carry their tag on the grid_image child, other items on the view itself.
            View target = item.findViewById(R.id.grid_image) != null ? item.findViewById(R.id.grid_image) : item;
            HashMap<?, ?> tag = (HashMap<?, ?>) target.getTag();
            // Effects are tagged with FILTER_ID, themes with FLAVOUR_ID; boxing the id with
            // Integer.valueOf lets equals compare it with the map's value, and a null tag is
            // skipped.
            if (tag != null && Integer.valueOf(filterOrFlavourId).equals(tag.containsKey("FILTER_ID") ? tag.get("FILTER_ID") : tag.get("FLAVOUR_ID"))) {
                target.performClick();
                // A 20 ms idle runs what the click posted before the caller checks.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return;
            }
        }
        // No laid-out child carries the id, so the test fails instead of tapping nothing.
        throw new AssertionError("no item " + filterOrFlavourId);
    }

    @Test
    public void playsTheMovieAppliesAnInstantEffectAndOffersALockedTheme() throws Exception {
        addClip("/clips/a.mp4", 5);
        addClip("/clips/b.mp4", 5);
        MediaSource movie = new MediaSource();
        movie.addItem(new MediaItem("/clips/a.mp4", 5000000L), 0);
        movie.addItem(new MediaItem("/clips/b.mp4", 5000000L), 1);
        ActivityController<DZEditActivity> controller = edit(movie, new ArrayList<>());
        final DZEditActivity editor = controller.get();
        assertEquals(EditMode.PLAYER, editor.mCurrentMode);

        // The first toggle starts playback at once; the pause after the second completes
        // asynchronously, hence the wait.
        editor.togglePlayer();
        assertTrue(editor.isPlaying());
        editor.togglePlayer();
        waitFor(() -> !editor.isPlaying());

        // Invert (7) is free: it goes into the movie's effect timeline where the player is
        tap((RecyclerView) editor.playerFragment.getView().findViewById(R.id.ia_recycler), 7);
        waitFor(() -> movie.getVideoEffectId(editor.mPlayerFragment.getCurrentTimestamp()) == 7);
        // Besides the timeline, the application-wide active video filter now carries id 7.
        assertEquals(7, DZDazzleApplication.getActiveVideoFilter().get("FILTER_ID"));

        // Hip-Hop (405) is for sale: the call to action shows, and the theme stays what it was
        editor.pausePlayer();
        // The flavour before the tap is kept to show that a locked theme leaves it unchanged.
        int flavour = movie.getFlavour();
        tap((RecyclerView) editor.playerFragment.getView().findViewById(R.id.theme_recycler), 405);
        assertEquals(View.VISIBLE, editor.mPurchaseCTA.getVisibility());
        AppStartTest.savePng(editor, "editor_locked_theme");
        assertEquals(flavour, movie.getFlavour());
        assertNotEquals(405, DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID"));
        // The call to action opens the store menu with 405 as its PURCHASE_ID, the argument
        // BillingStoreTest gives the menu directly.
        editor.mPurchaseCTA.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(editor.mStoreMenuFragment.getArguments());
        assertEquals(405, editor.mStoreMenuFragment.getArguments().getInt("PURCHASE_ID"));

        // a free theme is applied to the movie
        tap((RecyclerView) editor.playerFragment.getView().findViewById(R.id.theme_recycler), 406);
        assertEquals(406, movie.getFlavour());
        assertFalse(editor.isFinishing());
        // The class has no @After, so each test tears its controller down itself.
        controller.pause().stop().destroy();
    }

    /** The loudest sample the AudioTrack was given. */
    static int loudest(List<byte[]> written) {
        // Samples are read as signed 16-bit little-endian pairs: the low byte is masked to 0..255
        // while the high byte keeps its sign, so 0x00, 0x10 gives 4096.
        int max = 0;
        synchronized (written) {
            for (byte[] data : written) {
                for (int i = 0; i + 1 < data.length; i += 2) max = Math.max(max, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
            }
        }
        return max;
    }

    /** The editor on a movie of one clip, long enough not to end while a test runs. */
    private static ActivityController<DZEditActivity> editOneClip(MediaSource movie, List<byte[]> written) throws Exception {
        // 30 s of stereo at 44100 Hz is 5292000 bytes a track, matching the MediaItem's 30000000
        // µs.
        addClip("/clips/c.mp4", 30);
        movie.addItem(new MediaItem("/clips/c.mp4", 30000000L), 0);
        return edit(movie, written);
    }

    @Test
    public void echoDuringPlaybackChangesTheSoundAndPlayingGoesOn() throws Exception {
        MediaSource movie = new MediaSource();
        final List<byte[]> written = new ArrayList<>();
        ActivityController<DZEditActivity> controller = editOneClip(movie, written);
        final DZEditActivity editor = controller.get();
        editor.togglePlayer();
        // The first nonzero loudest sample is the baseline that the echo must exceed.
        waitFor(() -> loudest(written) > 0);
        int plain = loudest(written);

        editor.playerFragment.getView().findViewById(R.id.ia_audio_tab).performClick();
        long at = editor.mPlayerFragment.getCurrentTimestamp();
        tap((RecyclerView) editor.playerFragment.getView().findViewById(R.id.ia_recycler), 106);
        // the echo adds the sound of a moment before: louder than the plain sound
        waitFor(() -> loudest(written) > plain);
        // and its range opens on the movie where the player was
        long from = -1;
        // Scans the movie in 10 ms steps for the first time carrying effect 106; from stays -1 if
        // none does, which fails the check below.
        for (long t = 0; t < 30000000L && from < 0; t += 10000) if (movie.getAudioEffectId(t) == 106) from = t;
        assertTrue(from >= at);

        editor.togglePlayer();
        // a tap while the player is still pausing is not taken: the next one waits for the pause
        waitFor(() -> !editor.isPlaying() && !(Boolean) field(editor, "mStatePausing"));
        editor.togglePlayer();
        assertTrue(editor.isPlaying());
        controller.pause().stop().destroy();
    }

    @Test
    public void echoIsStillHeardAfterTheMoviePassedAnInvertRange() throws Exception {
        MediaSource movie = new MediaSource();
        final List<byte[]> written = new ArrayList<>();
        ActivityController<DZEditActivity> controller = editOneClip(movie, written);
        final DZEditActivity editor = controller.get();
        // Invert on the movie at 2.0-2.8 s, after the Echo tap
        EffectTimeline invert = new EffectTimeline(movie, null);
        invert.trackVideoEffect(2000000L, 7, null);
        invert.endVideoEffect(2800000L);
        editor.playerFragment.getView().findViewById(R.id.ia_audio_tab).performClick();
        RecyclerView effects = (RecyclerView) editor.playerFragment.getView().findViewById(R.id.ia_recycler);
        // Laid out before playback, so the Echo row is ready to tap as soon as the baseline is
        // known.
        layout(effects);
        editor.togglePlayer();
        waitFor(() -> loudest(written) > 0);
        int plain = loudest(written);
        tap(effects, 106);
        waitFor(() -> loudest(written) > plain);
        // the GL thread draws the frames while the movie plays through the range and past it
        waitFor(() -> {
            // Nothing else calls onDrawFrame here, so each poll draws one frame itself.
            editor.mPlayerFragment.onDrawFrame(null);
            return editor.getCurrentTimestamp() > 3000000L;
        });
        // Clearing under the lock means loudest below sees only sound played after the Invert
        // range, which ended at 2.8 s.
        synchronized (written) {
            written.clear();
        }
        waitFor(() -> editor.getCurrentTimestamp() > 3500000L && loudest(written) > 0);
        assertTrue(loudest(written) > plain);
        controller.pause().stop().destroy();
    }

    @Test
    public void aSecondEditorsFirstEchoTapAppliesIt() throws Exception {
        // The first editor applies Echo and is destroyed; the second starts on new views but with
        // whatever static state the first left, and its first tap must still set filter 106.
        ActivityController<DZEditActivity> first = editOneClip(new MediaSource(), new ArrayList<>());
        first.get().playerFragment.getView().findViewById(R.id.ia_audio_tab).performClick();
        tap((RecyclerView) first.get().playerFragment.getView().findViewById(R.id.ia_recycler), 106);
        assertEquals(106, first.get().mPlayerFragment.getEditor().getSession().getFilterId());
        first.pause().stop().destroy();

        ActivityController<DZEditActivity> controller = editOneClip(new MediaSource(), new ArrayList<>());
        final DZEditActivity editor = controller.get();
        editor.playerFragment.getView().findViewById(R.id.ia_audio_tab).performClick();
        tap((RecyclerView) editor.playerFragment.getView().findViewById(R.id.ia_recycler), 106);
        assertEquals(106, editor.mPlayerFragment.getEditor().getSession().getFilterId());
        controller.pause().stop().destroy();
    }

    @Test
    public void aSoundPackTappedInTheEditorDownloadsAndUnzips() throws Exception {
        // Port 0 lets the system pick a free port, and the property points the app's content URLs
        // at it.
        HttpServer server = ContentServer.start(0, new File("stubs/contentserver/data"));
        System.setProperty(AppUtils.CONTENT_SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            ActivityController<DZEditActivity> controller = editOneClip(new MediaSource(), new ArrayList<>());
            final DZEditActivity editor = controller.get();
            editor.playerFragment.getView().findViewById(R.id.ia_audio_tab).performClick();
            // Applause (107) is on the content server only
            tap((RecyclerView) editor.playerFragment.getView().findViewById(R.id.ia_recycler), 107);
            File clips = new File(RuntimeEnvironment.getApplication().getFilesDir(), "AudioClips");
            // Done only when applause.mp3 exists in the files dir's AudioClips folder and the
            // fragment no longer lists 107 as downloading.
            waitFor(() -> new File(clips, "applause.mp3").exists() && !editor.playerFragment.isDownloading(107));
            controller.pause().stop().destroy();
        } finally {
            // Cleared and stopped in finally, so a failed test leaves no server or property behind
            // for later ones.
            System.clearProperty(AppUtils.CONTENT_SERVER_PROPERTY);
            server.stop(0);
        }
    }

    @Test
    public void echoSetWhileTheAudioThreadRebuildsTheReleasedChainIsKept() throws Exception {
        // the player releases the chain before each audio effect; the audio thread, finding it
        // released, rebuilds it from the old id, held up in the catalogue while Echo is set
        final AudioRenderer renderer = new AudioRenderer(0, null, 0);
        renderer.setPlaying(true);
        renderer.stop();
        final CountDownLatch echoSet = new CountDownLatch(1);
        // processAudio runs on this thread, so the catalogue entry below can tell its calls apart.
        final Thread audio = new Thread(() -> renderer.processAudio(new short[2048], 0, null));
        // A catalogue entry whose get blocks only on the audio thread, until Echo is set or 500 ms
        // pass; gets from the test thread return at once.
        HashMap<String, Object> slow = new HashMap<String, Object>() {
            @Override
            public Object get(Object key) {
                if (Thread.currentThread() == audio) {
                    try {
                        echoSet.await(500, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException ignored) {
                    }
                }
                return super.get(key);
            }
        };
        slow.put("FILTER_ID", -1);
        // Added to the static catalogue and removed again in finally, so later tests see it
        // unchanged.
        EffectParams.getFilters().add(slow);
        try {
            audio.start();
            // TIMED_WAITING shows the audio thread is parked in await inside get, partway through
            // the rebuild, before Echo is set.
            waitFor(() -> audio.getState() == Thread.State.TIMED_WAITING);
            renderer.changeFilter(EffectParams.getParams(106));
            // Releasing the latch lets the rebuild finish; the chain must still report 106, not
            // the old id it began with.
            echoSet.countDown();
            audio.join();
        } finally {
            EffectParams.getFilters().remove(slow);
        }
        assertEquals(106, renderer.getChainId());
    }

    /** A new movie, as the gallery's Done opens it: Original, none selected (the catalogue is static). */
    private static void originalTheme() {
        DZDazzleApplication.setmActiveFlavourInfo(AppUtils.getFlavourInfo());
    }

    /** The 8MM pack is in place: its sound, every sample 1024. The movie's theme is Original. */
    private static void eightMmPack() throws Exception {
        originalTheme();
        File track = new File(FilePaths.getThemesDirectory(), "eight_mm.mp3");
        track.getParentFile().mkdirs();
        // An empty file is enough on disk; the decoded samples come from the extractor track
        // registered for its path.
        track.createNewFile();
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(track.getAbsolutePath()), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), steady(1024, 30));
        AppPrefs.setBoolean("EightMM", true);
    }

    @Test
    public void aThemesSoundIsHeardWithTheMovieAtItsOwnMixAfterAnEarlierEditorsFastRangeUnderIt() throws Exception {
        eightMmPack();
        ActivityController<DZEditActivity> first = editOneClip(new MediaSource(), new ArrayList<>());
        tap((RecyclerView) first.get().playerFragment.getView().findViewById(R.id.theme_recycler), 403);
        first.get().togglePlayer();
        // Fast (49) under 8MM: playing its range, the player writes the speed into the theme's mix
        RecyclerView effects = (RecyclerView) first.get().playerFragment.getView().findViewById(R.id.ia_recycler);
        tap(effects, 49);
        // Each poll lays out the list and draws a frame until 8MM's SEEK_VALUE is no longer 50,
        // showing the first editor's Fast range changed the shared theme params.
        waitFor(() -> {
            layout(effects);
            first.get().mPlayerFragment.onDrawFrame(null);
            return !Integer.valueOf(50).equals(EffectParams.paramsForFlavour(403).get("SEEK_VALUE"));
        });
        first.pause().stop().destroy();

        // a new movie: the first tap on 8MM applies it
        originalTheme();
        MediaSource movie = new MediaSource();
        final List<byte[]> written = new ArrayList<>();
        ActivityController<DZEditActivity> controller = editOneClip(movie, written);
        final DZEditActivity editor = controller.get();
        tap((RecyclerView) editor.playerFragment.getView().findViewById(R.id.theme_recycler), 403);
        assertEquals(403, movie.getFlavour());
        editor.togglePlayer();
        // half of each, as the mix factor (SEEK_VALUE 50) says: 2048 + 512
        waitFor(() -> loudest(written) > 2048);
        // Exactly 2560 shows the new movie mixes 8MM at factor 50 again, not at the value the
        // first editor's Fast range left.
        assertEquals(2560, loudest(written));
        controller.pause().stop().destroy();
    }

    @Test
    public void originalTappedWhileThePlayerPausesLeavesTheNextPlayWithoutTheThemesTrack() throws Exception {
        eightMmPack();
        final List<byte[]> written = new ArrayList<>();
        ActivityController<DZEditActivity> controller = editOneClip(new MediaSource(), written);
        final DZEditActivity editor = controller.get();
        RecyclerView themes = (RecyclerView) editor.playerFragment.getView().findViewById(R.id.theme_recycler);
        tap(themes, 403);
        editor.togglePlayer();
        waitFor(() -> loudest(written) > 2048);
        // the sound's thread is held in a write, so the pause waits for it while Original is tapped
        final CountDownLatch held = new CountDownLatch(1);
        final CountDownLatch tapped = new CountDownLatch(1);
        // This listener holds the writing thread in its next write until the latch opens or 2 s
        // pass; counting down held signals it is inside.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            held.countDown();
            Uninterruptibles.awaitUninterruptibly(tapped, 2, TimeUnit.SECONDS);
        });
        held.await(2, TimeUnit.SECONDS);
        editor.togglePlayer();
        tap(themes, 0);
        // Opened only after the Original tap (flavour 0), so that tap lands while the pause is
        // still waiting on the held write.
        tapped.countDown();
        waitFor(() -> !editor.isPlaying() && !(Boolean) field(editor, "mStatePausing"));
        // Writes from before and during the pause are dropped, so loudest sees only the next play.
        synchronized (written) {
            written.clear();
        }
        // from is where the next play starts; waiting for half a second past it gives enough
        // written sound to judge the mix.
        long from = editor.getCurrentTimestamp();
        editor.togglePlayer();
        // the movie's sound alone, at half (the mix factor): 2048
        waitFor(() -> editor.getCurrentTimestamp() > from + 500000L && loudest(written) > 0);
        assertEquals(2048, loudest(written));
        controller.pause().stop().destroy();
    }

    @Test
    public void sciFiPlaysOnWithItsBundledTrackAfterAFreshStart() throws Exception {
        // a start with no Themes/ folder (Sci-Fi has no pack): the splash's extraction runs
        File track = new File(FilePaths.getThemesDirectory(), "scifi.mp3");
        assertFalse(track.getParentFile().exists());
        // The task's background step is called directly on this thread with the files dir path.
        new ResourceExtractionTask(null).doInBackground(RuntimeEnvironment.getApplication().getFilesDir().getPath());
        // its bundled track is copied out where the player reads it; decoded, every sample 1024
        assertTrue(track.isFile());
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(track.getAbsolutePath()), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), steady(1024, 30));
        originalTheme();
        MediaSource movie = new MediaSource();
        final List<byte[]> written = new ArrayList<>();
        ActivityController<DZEditActivity> controller = editOneClip(movie, written);
        final DZEditActivity editor = controller.get();
        tap((RecyclerView) editor.playerFragment.getView().findViewById(R.id.theme_recycler), 406);
        editor.togglePlayer();
        // 2048 from the movie's 4096 at half plus 512 from the track's 1024 at half gives 2560,
        // checked while play is past half a second.
        waitFor(() -> loudest(written) > 2048 && editor.getCurrentTimestamp() > 500000L);
        assertEquals(2560, loudest(written));
        assertTrue(editor.isPlaying());
        controller.pause().stop().destroy();
    }

    /**
     * Walks up from the object's class through its superclasses until one declares the field; a
     * name no class declares ends in a NullPointerException once the walk passes Object.
     */
    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException declaredHigherUp) {
            }
        }
    }

    /** The text the renderer overlays on the frame it draws at time (the GL calls are no-ops here). */
    private static Object textDrawnAt(DZEditActivity editor, long time) throws Exception {
        // Seeks, waits for that exact time, then draws one frame itself so the renderer picks the
        // text for that time.
        editor.seekTo(time);
        waitFor(() -> editor.getCurrentTimestamp() == time);
        editor.mPlayerFragment.onDrawFrame(null);
        // Reads the session's videoRenderer, then its engine, then currentInput by reflection;
        // null means no text at that time.
        return field(field(field(editor.mPlayerFragment.getEditor().getSession(), "videoRenderer"), "engine"), "currentInput");
    }

    private static void touch(View view, int action) {
        // The idle after each event runs what the touch handling posted before the test reads the
        // movie.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the text's button from time from while the movie is moved on to until. */
    private static MediaClip addText(DZEditActivity editor, DZTextFragment text, String words, long from, long until) throws Exception {
        editor.seekTo(from);
        waitFor(() -> editor.getCurrentTimestamp() == from);
        ((EditText) text.getView().findViewById(R.id.text_input)).setText(words);
        View button = text.getView().findViewById(R.id.text_effect);
        assertEquals(View.VISIBLE, button.getVisibility());
        // Pressing starts the text at from; getTextData is read while the button is held, before
        // the release at until ends the clip.
        touch(button, MotionEvent.ACTION_DOWN);
        MediaClip clip = text.getTextData();
        editor.seekTo(until);
        waitFor(() -> editor.getCurrentTimestamp() == until);
        touch(button, MotionEvent.ACTION_UP);
        return clip;
    }

    @Test
    public void textModePutsTwoTextsOnTheMovieDrawsEachInItsRangeAndRemovesTheLast() throws Exception {
        addClip("/clips/a.mp4", 2);
        addClip("/clips/b.mp4", 2);
        MediaSource movie = new MediaSource();
        movie.addItem(new MediaItem("/clips/a.mp4", 2000000L), 0);
        movie.addItem(new MediaItem("/clips/b.mp4", 2000000L), 1);
        ActivityController<DZEditActivity> controller = edit(movie, new ArrayList<>());
        final DZEditActivity editor = controller.get();
        // the editor opens paused, its play button there to play the movie
        assertEquals(View.VISIBLE, editor.mPlayPauseButton.getVisibility());

        editor.findViewById(R.id.text_fab).performClick();
        waitFor(() -> editor.mCurrentFragmentHelper instanceof DZTextFragment && ((DZTextFragment) editor.mCurrentFragmentHelper).getView() != null);
        assertEquals(EditMode.TEXT, editor.mCurrentMode);
        DZTextFragment text = (DZTextFragment) editor.mCurrentFragmentHelper;
        // no text typed: no button to add one
        assertEquals(View.GONE, text.getView().findViewById(R.id.text_effect).getVisibility());

        // Hello spans 0 to 500000 µs in a; World begins at 2500000, half a second into b, and also
        // lasts 500000.
        MediaClip hello = addText(editor, text, "Hello", 0L, 500000L);
        MediaClip world = addText(editor, text, "World", 2500000L, 3000000L);
        ArrayList<MediaTrack> tracks = movie.getTextTracks();
        assertEquals(2, tracks.size());
        assertEquals(0L, tracks.get(0).getStartTime());
        assertEquals(500000L, tracks.get(0).duration);
        assertEquals(2500000L, tracks.get(1).getStartTime());
        assertEquals(500000L, tracks.get(1).duration);

        // Times inside, between and after the ranges: 250000 shows Hello, 1500000 nothing, 2750000
        // World, 3500000 nothing.
        assertSame(hello, textDrawnAt(editor, 250000L));
        assertNull(textDrawnAt(editor, 1500000L));
        assertSame(world, textDrawnAt(editor, 2750000L));
        assertNull(textDrawnAt(editor, 3500000L));

        // Remove last drops World and leaves Hello as the movie's first clip; remove all then
        // clears every text track.
        text.getView().findViewById(R.id.text_remove_last).performClick();
        assertEquals(1, movie.getTextTracks().size());
        assertSame(hello, movie.getClips().get(0));
        assertNull(textDrawnAt(editor, 2750000L));
        assertSame(hello, textDrawnAt(editor, 250000L));
        text.getView().findViewById(R.id.text_remove_all).performClick();
        assertTrue(movie.getTextTracks().isEmpty());
        assertNull(textDrawnAt(editor, 250000L));

        // held while the movie plays, a text goes on from where it was held for as long as it was
        ((EditText) text.getView().findViewById(R.id.text_input)).setText("Played");
        // The play button starts the movie; the hold begins past 0.5 s and ends past 1 s, so the
        // new track's duration is positive.
        editor.mPlayPauseButton.performClick();
        waitFor(() -> editor.getCurrentTimestamp() > 500000L);
        touch(text.getView().findViewById(R.id.text_effect), MotionEvent.ACTION_DOWN);
        waitFor(() -> editor.getCurrentTimestamp() > 1000000L);
        touch(text.getView().findViewById(R.id.text_effect), MotionEvent.ACTION_UP);
        assertEquals(1, movie.getTextTracks().size());
        assertTrue(movie.getTextTracks().get(0).duration > 0);
        ((EditText) text.getView().findViewById(R.id.text_input)).setText("Placed");
        // A touch on the preview at 60,120 with the new text places it there before the screen is
        // saved.
        text.onTouchPreview(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60, 120, 0));
        AppStartTest.savePng(editor, "editor_text_mode");
        // Done takes the editor back to player mode.
        text.getView().findViewById(R.id.text_done).performClick();
        assertEquals(EditMode.PLAYER, editor.mCurrentMode);
        controller.pause().stop().destroy();
    }
}
