/*
 * Robolectric tests for the library gallery over a fake device library. setUp installs a
 * MediaStore provider, grants the video-read permission, marks the coach mark as seen, registers
 * codecs and extractor tracks for three paths and resets the application's shared movie. Each test
 * opens LibraryActivity with an intent, idles the main looper so the grid binds, taps cells by
 * adapter position, presses Done and polls until the activity finishes, then reads the clips the
 * shared movie holds. Polling is used because validation, conversion and download finish after the
 * click returns. Cases cover pick order, the first-run coach mark, converting a non-AAC clip,
 * appending to a movie, a failed conversion, a preview and a served video.
 */
package com.ixverio.maker.creators.tube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.globaldelight.multimedia.model.MediaSource;
import com.globaldelight.multimedia.model.VideoClip;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.coachmark.CoachMarkKeys;
import com.ixverio.maker.creators.tube.coachmark.CoachMarkView;
import com.ixverio.maker.creators.tube.utils.AppPreferences;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The gallery over a small device library: a MediaStore provider listing three videos, whose
 * tracks Robolectric's MediaExtractor serves; "c" has audio the device decodes but the app takes only
 * as AAC, so it is converted.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

    private static final String A = "/sdcard/DCIM/a.mp4";
    private static final String B = "/sdcard/DCIM/b.mp4";
    private static final String C = "/sdcard/DCIM/c.mp4";
    /**
     * The first track of every device clip; it is also the only format of the avc decoder
     * registered in setUp.
     */
    private final MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
    /**
     * AAC at 44100 Hz, two channels: the second track of a and b and the format of the aac
     * decoder; c gets the odd format instead.
     */
    private final MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);

    /** MediaStore's video table: a, b, c, newest first, split by the app's folder like the real one. */
    public static class DeviceVideos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns follow the caller's projection, so any projection the activity asks for gets
            // a matching row shape.
            MatrixCursor cursor = new MatrixCursor(projection);
            String[] paths = {A, B, C};
            for (int i = 0; i < paths.length; i++) {
                // the device library: none of these is in the app's own folder
                if (!selection.contains("NOT LIKE"))
                    continue;
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String column = projection[c];
                    // _ID is the index plus one (a = 1, b = 2, c = 3), DATA is the path, DURATION
                    // is "4000" like the metadata set in setUp, and any other column is null.
                    row[c] = column.equals(MediaStore.Video.Media._ID) ? i + 1
                            : column.equals(MediaStore.Video.Media.DATA) ? paths[i]
                            : column.equals(MediaStore.Video.Media.DURATION) ? "4000" : null;
                }
                cursor.addRow(row);
            }
            // Rows keep the order a, b, c whatever sortOrder asks, which is why the grid shows
            // them at positions 0, 1 and 2.
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Registered under MediaStore's authority, so the activity's MediaStore queries reach
        // DeviceVideos.
        Robolectric.setupContentProvider(DeviceVideos.class, MediaStore.AUTHORITY);
        // Granted ahead, so the activity can query the library without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        // True marks the coach mark as already shown, so taps reach the grid; the two first-run
        // tests set it back to false.
        AppUtils.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(CoachMarkKeys.identifierCoachMarkOverlayKey, true).commit();
        AppUtils.initialize();
        // A decoder exists for this audio type, so the device can play c's sound, but it is not
        // AAC, which makes c the clip that needs converting.
        MediaFormat odd = MediaFormat.createAudioFormat("audio/x-odd", 44100, 2);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(aac).build()).build());
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("odd.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(odd).build()).build());
        // Each path gets two 256-byte tracks, video first and audio second (odd for c, AAC
        // otherwise), plus a duration of "4000" matching the provider's column.
        for (String path : new String[]{A, B, C}) {
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), avc, new byte[64 * 4]);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), path.equals(C) ? odd : aac, new byte[64 * 4]);
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        }
        // The movie is static application state, so a fresh empty one keeps clips from an earlier
        // test out of moviePaths.
        DZDazzleApplication.setMovie(new MediaSource());
    }

    private static LibraryActivity open(boolean updateMovie) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryActivity.class)
                .putExtra("parent_context", "main_screen").putExtra("update_movie", updateMovie);
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class, intent).setup();
        // Runs work posted during setup, such as binding the grid, before the test looks up cells.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The grid cell of the device video at position (a = 0, b = 1, c = 2). */
    private static View cell(Activity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.library_grid);
        // findViewHolderForAdapterPosition gives null for a cell that isn't laid out, so the
        // position must already be bound.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(Activity activity, int position) {
        cell(activity, position).performClick();
        // Runs what the click posted, so the select count and selection lists are updated before
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 300 times with a 10 ms sleep, about 3 seconds, idling the main looper each round
     * so results posted from background threads get delivered; it fails if the condition never
     * holds.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Reads the shared movie's clip paths in clip order, the order the assertions compare against.
     */
    private static ArrayList<String> moviePaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < DZDazzleApplication.getMovie().getClipCount(); i++)
            paths.add(DZDazzleApplication.getMovie().getClip(i).getPath());
        return paths;
    }

    @Test
    public void twoPickedVideosMakeTheMovieInTheirOrderAndOpenTheEditor() throws Exception {
        LibraryActivity activity = open(false);
        // b is tapped before a, so b's cell shows 1 and a's shows 2: the count is the pick order,
        // not the grid order.
        tap(activity, 1);
        tap(activity, 0);
        assertEquals("1", ((TextView) cell(activity, 1).findViewById(R.id.select_count)).getText().toString());
        assertEquals("2", ((TextView) cell(activity, 0).findViewById(R.id.select_count)).getText().toString());

        activity.findViewById(R.id.library_done).performClick();
        waitUntil(() -> activity.isFinishing());
        // The movie follows the pick order, B then A, and the editor is the next activity started.
        assertEquals(Arrays.asList(B, A), moviePaths());
        assertEquals(DZEditActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onAFirstRunTheCoachMarkOverTheFirstVideoIsSkippedBeforeAnyOtherIsPicked() throws Exception {
        // False means a first run, so the coach mark is shown over the grid.
        AppUtils.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(CoachMarkKeys.identifierCoachMarkOverlayKey, false).commit();
        LibraryActivity activity = open(false);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The coach mark is expected as the topmost child of the activity's content view.
        View coachMark = content.getChildAt(content.getChildCount() - 1);
        assertTrue(coachMark instanceof CoachMarkView);
        tap(activity, 1);
        // While it shows, a tap on another video selects nothing.
        assertTrue(DZDazzleApplication.getSelectedVideos().isEmpty());

        // its Skip button is the last child
        ((ViewGroup) coachMark).getChildAt(((ViewGroup) coachMark).getChildCount() - 1).performClick();
        // Skip must detach the coach mark from the view tree before picking works again.
        assertEquals(null, coachMark.getParent());
        tap(activity, 1);
        assertEquals("1", ((TextView) cell(activity, 1).findViewById(R.id.select_count)).getText().toString());
    }

    @Test
    public void onAFirstRunOpenedOnTheRecommendedTabTheVideosCanStillBePicked() throws Exception {
        AppUtils.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(CoachMarkKeys.identifierCoachMarkOverlayKey, false).commit();
        // Tab id 2 opens the recommended tab; the test then switches to the videos tab and checks
        // that a pick still counts on a first run.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryActivity.class)
                .putExtra("parent_context", "main_screen").putExtra("key_library_tab_id", 2);
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.library_tab_videos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity, 1);
        assertEquals("1", ((TextView) cell(activity, 1).findViewById(R.id.select_count)).getText().toString());
    }

    @Test
    public void aClipThatFailsValidationIsConvertedBeforeTheEditorOpens() throws Exception {
        // the converter's own codecs: the odd audio decodes, AAC encodes (bytes passed through)
        ShadowMediaCodec.addDecoder("audio/x-odd", new ShadowMediaCodec.CodecConfig(256, 256, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(256, 256, (in, out) -> out.put(in)));
        LibraryActivity activity = open(false);
        tap(activity, 2);
        activity.findViewById(R.id.library_done).performClick();
        waitUntil(() -> activity.isFinishing());

        // The single clip's path must now point into the Converted folder under the app's files
        // directory, and that file must hold data.
        assertEquals(1, DZDazzleApplication.getMovie().getClipCount());
        File converted = new File(moviePaths().get(0));
        assertEquals(new File(activity.getFilesDir(), "Converted"), converted.getParentFile());
        assertTrue(converted.length() > 0);
        assertEquals(DZEditActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aClipToConvertWhoseValidationEndsInTheBackgroundIsStillConverted() throws Exception {
        ShadowMediaCodec.addDecoder("audio/x-odd", new ShadowMediaCodec.CodecConfig(256, 256, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(256, 256, (in, out) -> out.put(in)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryActivity.class)
                .putExtra("parent_context", "main_screen").putExtra("update_movie", false);
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class, intent).setup();
        LibraryActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity, 2);
        activity.findViewById(R.id.library_done).performClick();
        // the app goes to the background before the validation reports
        controller.pause().saveInstanceState(new Bundle()).stop();
        waitUntil(() -> activity.isFinishing());

        assertEquals(new File(activity.getFilesDir(), "Converted"), new File(moviePaths().get(0)).getParentFile());
        assertEquals(DZEditActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aConversionWhoseSoundDecodesToMoreThanTheEncoderTakesAtOnceEnds() throws Exception {
        // each decoded piece fills more of the encoder's input buffers than it has at once
        ShadowMediaCodec.addDecoder("audio/x-odd", new ShadowMediaCodec.CodecConfig(256, 256, (in, out) -> out.put(in)));
        // The decoder hands out 256-byte pieces while the encoder takes 16 bytes at a time, so
        // each piece must be split over 16 encoder inputs; the test passes only if the conversion
        // ends.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(16, 16, (in, out) -> out.put(in)));
        LibraryActivity activity = open(false);
        tap(activity, 2);
        activity.findViewById(R.id.library_done).performClick();
        waitUntil(() -> activity.isFinishing());
        assertEquals(new File(activity.getFilesDir(), "Converted"), new File(moviePaths().get(0)).getParentFile());
    }

    @Test
    public void withUpdateMovieThePicksAreAddedToTheMovieAndTheResultGoesBack() throws Exception {
        // With update_movie true, this clip already in the movie must stay first and the pick is
        // appended after it.
        DZDazzleApplication.getMovie().addClip(new VideoClip("/sdcard/DCIM/first.mp4", 1000000L), 0);
        LibraryActivity activity = open(true);
        tap(activity, 0);
        activity.findViewById(R.id.library_done).performClick();
        waitUntil(() -> activity.isFinishing());
        assertEquals(Arrays.asList("/sdcard/DCIM/first.mp4", A), moviePaths());
        // The activity must end with result code 14, the result sent back to whoever opened it
        // with update_movie.
        assertEquals(14, shadowOf(activity).getResultCode());
    }

    @Test
    public void aFailedConversionLeavesTheMovieAsItWas() throws Exception {
        DZDazzleApplication.getMovie().addClip(new VideoClip("/sdcard/DCIM/first.mp4", 1000000L), 0);
        // the converter's output folder can't be made: a file stands in its place
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Converted").createNewFile());
        LibraryActivity activity = open(true);
        tap(activity, 2);
        activity.findViewById(R.id.library_done).performClick();
        // The failure is awaited as a dialog, since the activity is not expected to finish.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The movie keeps only its original clip and the converter's progress layout is hidden
        // again.
        assertEquals(Arrays.asList("/sdcard/DCIM/first.mp4"), moviePaths());
        assertEquals(View.GONE, activity.findViewById(R.id.converter_progress_layout).getVisibility());
    }

    @Test
    public void aLongPressPreviewsOneVideoAndItsEditOpensTheEditor() throws Exception {
        LibraryActivity library = open(false);
        // A long press on a cell's thumbnail starts a preview that carries the video's path in
        // video_path.
        cell(library, 1).findViewById(R.id.thumbnail_img).performLongClick();
        Intent preview = shadowOf(library).getNextStartedActivity();
        assertEquals(B, preview.getStringExtra("video_path"));

        // The preview intent is built into the player itself; its edit button must make a movie of
        // only that clip and open the editor.
        IntermediatePlayer player = Robolectric.buildActivity(IntermediatePlayer.class, preview).setup().get();
        player.findViewById(R.id.edit).performClick();
        waitUntil(() -> player.isFinishing());
        assertEquals(Arrays.asList(B), moviePaths());
        assertEquals(DZEditActivity.class.getName(),
                shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecommendedVideoIsDownloadedFromTheServerThenEdited() throws Exception {
        // The data folder is relative to the working directory; port 0 lets the server choose a
        // free port, read back from its address.
        File data = new File("stubs/contentserver/data");
        HttpServer server = ContentServer.start(0, data);
        System.setProperty(AppUtils.CONTENT_SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            // The recommended list comes from the server's own data folder, so the tab lists what
            // the server can serve.
            AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setRecommendedList(
                    new String(Files.readAllBytes(new File(data, "api/recommended_list.json").toPath()), "UTF-8"));
            // The extractor track is registered for the download target ahead of time, so the
            // saved file has a video track once it is on disk.
            File saved = new File(AppUtils.videoDirectory, "sample1.mp4");
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(saved.getPath()), avc, new byte[64]);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryActivity.class)
                    .putExtra("parent_context", "main_screen").putExtra("key_library_tab_id", 2);
            LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class, intent).setup().get();
            RecyclerView grid = activity.findViewById(R.id.recommended_grid);
            // The recommended grid fills asynchronously, so the test waits for its first cell
            // before clicking it.
            waitUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
            grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_base).performClick();
            activity.findViewById(R.id.library_done).performClick();

            waitUntil(() -> activity.isFinishing());
            // The saved file must match the served file's length, and the movie must hold only
            // that saved path.
            assertEquals(new File(data, "android/videos/sample1.mp4").length(), saved.length());
            assertEquals(Arrays.asList(saved.getPath()), moviePaths());
        } finally {
            // Runs even when an assertion fails, so the property doesn't leak into other tests and
            // the server's port is released.
            System.clearProperty(AppUtils.CONTENT_SERVER_PROPERTY);
            server.stop(0);
        }
    }
}
