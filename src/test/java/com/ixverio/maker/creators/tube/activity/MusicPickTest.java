/*
 * Drives the music picker with Robolectric against a local content server and a fake MediaStore
 * audio table of two songs. setUp starts the server on a free port, publishes its address through
 * a system property, registers the provider and marks the coach-mark overlay as already seen.
 * tearDown undoes all of this and clears the picked music from the app-wide flavour info.
 * pickAndHear is the shared path for the two pick tests: the editor's music button starts the
 * picker for a result, the test's Pick lambda chooses a track, and Done returns it to the editor.
 * The editor's playback is then checked for the song in the mix. The two coach-mark tests instead
 * clear the overlay flag and build the picker on its own.
 */
package com.ixverio.maker.creators.tube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.globaldelight.multimedia.model.MediaItem;
import com.globaldelight.multimedia.model.MediaSource;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.coachmark.CoachMarkKeys;
import com.ixverio.maker.creators.tube.coachmark.CoachMarkView;
import com.ixverio.maker.creators.tube.decode.TimedMediaExtractor;
import com.ixverio.maker.creators.tube.fragments.DZMusicGallery;
import com.ixverio.maker.creators.tube.services.StartupService;
import com.ixverio.maker.creators.tube.utils.AppPreferences;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.utils.EffectParams;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import contentserver.ContentServer;

/**
 * The editor's music button, the music screen and back: the device's songs from a fake media
 * store, and the tracks of a genre from the content server, each picked and heard with the movie
 * (the movie's sound every sample 4096, the song's 1024, mixed half and half).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "contentserver", shadows = TimedMediaExtractor.class)
public class MusicPickTest {

    /**
     * Created fresh in setUp on port 0, so the OS picks a free port for each test. It is stopped
     * in tearDown.
     */
    private HttpServer server;

    /** MediaStore's audio table: two songs. */
    public static class DeviceSongs extends LibraryActivityTest.DeviceVideos {
        /**
         * Builds each row in whatever column order the caller's projection asks for, so the
         * screen's query works with any column list. Any column other than the four named ones
         * gets 20000, the same number addSong gives the preview player.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The projection must not be null, because its length sizes every row below.
            MatrixCursor cursor = new MatrixCursor(projection);
            String[][] songs = {{"/music/alpha.mp3", "Alpha"}, {"/music/beta.mp3", "Beta"}};
            for (int i = 0; i < songs.length; i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String column = projection[c];
                    // _ID counts from 1, so Alpha is 1 and Beta is 2. ARTIST is the same for both
                    // rows.
                    row[c] = column.equals(MediaStore.Audio.Media._ID) ? i + 1
                            : column.equals(MediaStore.Audio.Media.DATA) ? songs[i][0]
                            : column.equals(MediaStore.Audio.Media.TITLE) ? songs[i][1]
                            : column.equals(MediaStore.Audio.Media.ARTIST) ? "Band" : 20000;
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    /**
     * The server must be started before its address is published, because the port is only known
     * after start. Setting the overlay flag to true means the coach mark counts as seen, except in
     * the tests that set it back to false.
     */
    @Before
    public void setUp() throws Exception {
        server = ContentServer.start(0, new File("stubs/contentserver/data"));
        // The bound port is read back from the server, because port 0 was requested.
        System.setProperty(AppUtils.CONTENT_SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        // Serves DeviceSongs for the MediaStore authority, so the picker's device tab reads the
        // two songs above.
        Robolectric.setupContentProvider(DeviceSongs.class, MediaStore.AUTHORITY);
        AppUtils.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(CoachMarkKeys.identifierCoachMarkOverlayKey, true).commit();
    }

    @After
    public void tearDown() {
        // the picked music stays in the shared flavour info otherwise
        DZDazzleApplication.getmActiveFlavourInfo().put("EXTERNAL_MUSIC", null);
        DZDazzleApplication.getmActiveFlavourInfo().remove("track_start_position");
        // The property is cleared before the server stops, undoing setUp in reverse order; stop(0)
        // waits no time for open exchanges.
        System.clearProperty(AppUtils.CONTENT_SERVER_PROPERTY);
        server.stop(0);
    }
    /** A song at path: the preview player knows it, the player's extractor reads it as steady 1024. */
    private static void addSong(String path) {
        // Registers the same path with two shadows. The media player learns a 20000 ms track with
        // no preparation delay, so the picker can preview it. The extractor learns a stereo 44100
        // Hz AAC track, so the editor can decode it. Both look data up by the exact path string,
        // so it must match what the screen passes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(20000, 0));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), DZEditActivityTest.steady(1024, 30));
    }

    /** The row of the list whose text view (by id) shows text, laid out. */
    private static View row(RecyclerView list, int textId, String text) {
        // Measures and lays out the list at 1000x4000 before searching it. A RecyclerView that was
        // never laid out has no children, and the tall height leaves room for rows further down.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = (TextView) list.getChildAt(i).findViewById(textId);
            // contentEquals compares the shown CharSequence, which need not be a String. The first
            // match wins, and a missing row fails the test at once with its text.
            if (label != null && text.contentEquals(label.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    private static void click(View view) {
        // The main looper is idled after the click, so whatever the click posted to the main
        // thread has run before the caller checks the result.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The step a test runs on the open picker. It may throw, so waits and checks can live inside
     * the lambda.
     */
    interface Pick {
        void on(DZMusicGallery gallery) throws Exception;
    }

    /**
     * The editor on a one-clip movie; its music button opens the music screen, where pick chooses
     * a track; Done gives it to the editor, which plays the movie: the song is heard with it.
     */
    private static void pickAndHear(Pick pick) throws Exception {
        // The clip path is registered with the shadows before the editor is built on a movie that
        // uses it.
        DZEditActivityTest.addClip("/clips/m.mp4", 30);
        MediaSource movie = new MediaSource();
        movie.addItem(new MediaItem("/clips/m.mp4", 30000000L), 0);
        // Passed to DZEditActivityTest.edit and later scanned by loudest, so the audio the editor
        // plays is read from this list.
        final List<byte[]> written = new ArrayList<>();
        ActivityController<DZEditActivity> controller = DZEditActivityTest.edit(movie, written);
        DZEditActivity editor = controller.get();

        click(editor.findViewById(R.id.music_fab));
        // The editor starts the picker for a result. The recorded intent is used twice: to build
        // the picker, and as the request that receiveResult matches the result against.
        ShadowActivity.IntentForResult opened = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(DZMusicGallery.class.getName(), opened.intent.getComponent().getClassName());
        // setup() runs create, start, resume and visible, so the picker's views exist before the
        // pick step uses them.
        ActivityController<DZMusicGallery> music = Robolectric.buildActivity(DZMusicGallery.class, opened.intent).setup();
        pick.on(music.get());
        // The chosen track must already be previewing in the picker before Done is pressed.
        assertTrue(music.get().isPlaying());
        click(music.get().findViewById(R.id.action_done));
        assertTrue(music.get().isFinishing());
        Intent result = shadowOf(music.get()).getResultIntent();
        // Delivers RESULT_OK with the picker's own result intent. The next assertion checks that
        // the editor copied EXTERNAL_MUSIC into the app-wide flavour info.
        shadowOf(editor).receiveResult(opened.intent, Activity.RESULT_OK, result);
        assertEquals(result.getStringExtra("EXTERNAL_MUSIC"), DZDazzleApplication.getmActiveFlavourInfo().get("EXTERNAL_MUSIC"));

        editor.togglePlayer();
        // Playback writes samples off the main thread, so the test waits for a sample louder than
        // the movie's share alone. With the movie at 4096 and the song at 1024 mixed half and
        // half, the loudest sample is 4096/2 + 1024/2 = 2048 + 512 = 2560. Anything above 2048
        // shows the song is in the mix.
        DZEditActivityTest.waitFor(() -> DZEditActivityTest.loudest(written) > 2048);
        assertEquals(2048 + 512, DZEditActivityTest.loudest(written));
        // The picker is destroyed first. The editor is then taken through pause, stop and destroy
        // in lifecycle order.
        music.destroy();
        controller.pause().stop().destroy();
    }

    @Test
    public void theFirstOpeningShowsTheCoachMarkEvenWithNoTrackDownloaded() throws Exception {
        // The overlay flag is cleared, so this opening counts as the first and the coach mark is
        // shown.
        AppUtils.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(CoachMarkKeys.identifierCoachMarkOverlayKey, false).commit();
        // The picker is built here directly, not from the editor, so flavour 0's params are set as
        // the active flavour info first.
        DZDazzleApplication.setmActiveFlavourInfo(EffectParams.paramsForFlavour(0));
        ActivityController<DZMusicGallery> controller = Robolectric.buildActivity(DZMusicGallery.class).setup();
        DZMusicGallery gallery = controller.get();
        View screen = gallery.getWindow().getDecorView();
        // The whole window is laid out at 1000x2000, so the views have sizes before the test waits
        // for the coach mark.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1000, 2000);
        ViewGroup base = (ViewGroup) gallery.findViewById(R.id.baselayout);
        // row 2 is a genre row here, not a track: the coach mark points at it all the same
        DZEditActivityTest.waitFor(() -> base.getChildAt(base.getChildCount() - 1) instanceof CoachMarkView);

        // two songs picked under the coach mark, then the screen left: neither pick's coach mark
        // to the Done button comes after that
        addSong("/music/alpha.mp3");
        addSong("/music/beta.mp3");
        click(gallery.findViewById(R.id.music_tab_device));
        RecyclerView list = (RecyclerView) gallery.findViewById(R.id.music_list);
        click(row(list, R.id.music_title, "Alpha").findViewById(R.id.card_view));
        click(row(list, R.id.music_title, "Beta").findViewById(R.id.card_view));
        // The screen is left while the coach-mark flow is still under way. runToEndOfTasks then
        // runs every queued and delayed main-thread task against the destroyed screen. With no
        // assertion after it, the test passes only if none of those tasks throws.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    @Test
    public void theFirstOpeningLeftAtOnceShowsNoCoachMarkAfter() throws Exception {
        AppUtils.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(CoachMarkKeys.identifierCoachMarkOverlayKey, false).commit();
        DZDazzleApplication.setmActiveFlavourInfo(EffectParams.paramsForFlavour(0));
        ActivityController<DZMusicGallery> controller = Robolectric.buildActivity(DZMusicGallery.class).setup();
        // The picker is destroyed straight after setup, before any coach mark appears. The delayed
        // tasks run afterwards must not fail on the destroyed screen.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    @Test
    public void aDeviceSongIsPickedAndHeardWithTheMovie() throws Exception {
        // Only Beta is registered with the shadows. Alpha is only checked to be listed, never
        // played.
        addSong("/music/beta.mp3");
        pickAndHear(gallery -> {
            click(gallery.findViewById(R.id.music_tab_device));
            RecyclerView list = (RecyclerView) gallery.findViewById(R.id.music_list);
            // the "no music" row, then the songs
            assertEquals(3, list.getAdapter().getItemCount());
            // row throws if Alpha is missing, so this call on its own asserts that Alpha is
            // listed.
            row(list, R.id.music_title, "Alpha");
            click(row(list, R.id.music_title, "Beta").findViewById(R.id.card_view));
        });
        // The stored path is the DATA value the fake provider gave Beta.
        assertEquals("/music/beta.mp3", DZDazzleApplication.getmActiveFlavourInfo().get("EXTERNAL_MUSIC"));
    }

    @Test
    public void aGenreTrackDownloadsBeforeItIsPickedAndALockedOneGoesToTheStore() throws Exception {
        // Genre tracks are stored under the app's files dir as Viztunes/Download/<genre>/<track
        // id>. Both paths are registered with the shadows in advance, so each file can play once
        // it is written.
        File downloads = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Viztunes/Download");
        addSong(new File(downloads, "Happy/1001").getAbsolutePath());
        addSong(new File(downloads, "Funky/1005").getAbsolutePath());
        pickAndHear(gallery -> {
            // the screen asks for the genre lists
            Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // Robolectric only records started services, so the test runs StartupService by hand.
            // The test then waits for the genre lists it stores in AppPreferences.
            Robolectric.buildIntentService(StartupService.class, update).create().handleIntent();
            // The genre rows and track lists clicked below need Funky's song list, so the test
            // waits until AppPreferences returns it.
            DZEditActivityTest.waitFor(() -> AppPreferences.getInstance(gallery).getGenreSongs("Funky") != null);
            RecyclerView tracks = (RecyclerView) gallery.findViewById(R.id.music_genre_list);

            // a locked track: downloaded, then the store offers it
            click(row((RecyclerView) gallery.findViewById(R.id.music_list), R.id.music_second_genre_name, "Funky").findViewById(R.id.music_second_genre_holder));
            click(row(tracks, R.id.music_genre_item_title, "MIGRD Funk Junk").findViewById(R.id.music_genre_item_card_view));
            // The first tap on a track that is not on the device starts its download. The test
            // waits for the file before tapping again.
            DZEditActivityTest.waitFor(() -> new File(downloads, "Funky/1005").exists());
            click(row(tracks, R.id.music_genre_item_title, "MIGRD Funk Junk").findViewById(R.id.music_genre_item_card_view));
            // The second tap, on the now-downloaded but locked track, shows the store holder
            // instead of playing the track.
            assertEquals(View.VISIBLE, gallery.findViewById(R.id.music_store_holder).getVisibility());
            // Two back presses are needed to get from the store back to the genre rows. After them
            // the track list is gone.
            gallery.onBackPressed();
            gallery.onBackPressed();
            assertEquals(View.GONE, tracks.getVisibility());

            // a free one: not playable until it is downloaded from the content server
            click(row((RecyclerView) gallery.findViewById(R.id.music_list), R.id.music_first_genre_name, "Happy").findViewById(R.id.music_first_genre_holder));
            click(row(tracks, R.id.music_genre_item_title, "Happy one").findViewById(R.id.music_genre_item_card_view));
            // The first tap only starts the download, so nothing previews yet.
            assertTrue(!gallery.isPlaying());
            DZEditActivityTest.waitFor(() -> new File(downloads, "Happy/1001").exists());
            // The saved file starts with the RIFF header, so the content server's bytes reached
            // the download path rather than an empty body.
            assertEquals("RIFF", new String(Files.readAllBytes(new File(downloads, "Happy/1001").toPath()), 0, 4));
            // The second tap, with the file present, starts the preview that pickAndHear requires
            // before Done.
            click(row(tracks, R.id.music_genre_item_title, "Happy one").findViewById(R.id.music_genre_item_card_view));
        });
        // The picked music is the downloaded file's absolute path, the same path addSong
        // registered.
        assertEquals(new File(downloads, "Happy/1001").getAbsolutePath(), DZDazzleApplication.getmActiveFlavourInfo().get("EXTERNAL_MUSIC"));
    }
}
