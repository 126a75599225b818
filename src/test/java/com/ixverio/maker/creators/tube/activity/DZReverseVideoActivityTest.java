/*
 * Robolectric tests of the reverse screen: each builds a one-clip movie in the DZDazzleApplication
 * store, opens DZReverseVideoActivity, confirms its dialog and waits for the reversal to end.
 * ReverseMedia's static clip registry, the store's static movie and the reversed-video folder on
 * disk carry over between steps, so a clip must be registered in ReverseMedia before the movie
 * naming it is built. Results are read from the intent the screen starts back to DZEditActivity,
 * its REVERSED_MOVIE extra, the store's movie and the count of files in AppUtils.reversedVideoDir.
 */
package com.ixverio.maker.creators.tube.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.globaldelight.multimedia.model.MediaItem;
import com.globaldelight.multimedia.model.MediaSource;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.decode.reverse.ReverseMedia;
import com.ixverio.maker.creators.tube.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Reversing the movie from the editor's floating menu, over ReverseMedia's clips. Its own sandbox
 * (the instrumented package only sets it apart), since the store singleton keeps the first context.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "reverse", shadows = {ReverseMedia.Extractor.class, ReverseMedia.Codec.class,
        ReverseMedia.Gles.class, ReverseMedia.Textures.class, ReverseMedia.Times.class})
public class DZReverseVideoActivityTest {

    // Sets a fresh one-item movie, twelve frames long, into the store and returns that same
    // object, so callers can later check with assertSame whether the store still holds it.
    private static MediaSource oneClipMovie(String path) {
        AppUtils.initialize();
        MediaSource movie = new MediaSource();
        movie.addItem(new MediaItem(path, 12 * ReverseMedia.FRAME_US), 0);
        DZDazzleApplication.setMovie(movie);
        // With both storage permissions already granted, the screen shows its confirm dialog on
        // setup; the permission test leaves them out and gets request 14 instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        return movie;
    }

    /** The reverse screen, its confirm dialog answered with OK. */
    private static DZReverseVideoActivity confirmReverse(Intent intent) {
        // setup() runs the screen up to resume, so the dialog it shows is ShadowDialog's latest
        // one.
        DZReverseVideoActivity reverse = Robolectric.buildActivity(DZReverseVideoActivity.class, intent).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the OK click posted to the main looper before the progress layout's
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, reverse.findViewById(R.id.reverse_progress_layout).getVisibility());
        return reverse;
    }

    // File.list() returns null when the folder does not exist yet, which counts as zero files.
    private static int reversedFiles() {
        String[] files = new File(AppUtils.reversedVideoDir).list();
        return files == null ? 0 : files.length;
    }

    @Test
    public void reversesTheMovieFromTheEditorAndASecondTryCancelledWithBackLeavesItAsItWas() throws Exception {
        ReverseMedia.addClip("/clips/a.mp4", 12);
        oneClipMovie("/clips/a.mp4");
        DZEditActivity editor = Robolectric.buildActivity(DZEditActivity.class).setup().get();
        editor.findViewById(R.id.reverse_fab).performClick();
        // getNextStartedActivity consumes the intent, so the editor's next started activity is the
        // reverse screen alone.
        Intent start = shadowOf(editor).getNextStartedActivity();
        assertEquals(DZReverseVideoActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(editor.isFinishing());

        final DZReverseVideoActivity reverse = confirmReverse(start);
        // The reversal runs off the main thread; peek leaves the intent in place so the next line
        // can take it.
        ReverseMedia.waitFor(() -> shadowOf(reverse).peekNextStartedActivity() != null);
        Intent back = shadowOf(reverse).getNextStartedActivity();
        assertEquals(DZEditActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("REVERSED_MOVIE", false));
        // The store now holds a new movie whose one item is the reversed file, not the clip.
        MediaSource reversed = DZDazzleApplication.getMovie();
        assertEquals(1, reversed.size());
        assertTrue(new File(reversed.getItem(0).getPath()).exists());
        assertEquals(10, ReverseMedia.written.size());
        assertTrue(((TextView) reverse.findViewById(R.id.progressbar_percent)).getText().toString().matches("\\d+%"));
        // One file in the folder: the reversed movie of this first run.
        assertEquals(1, reversedFiles());

        // a second try: back while it works cancels it and removes its file
        MediaSource movie = oneClipMovie("/clips/a.mp4");
        // A fresh Intent stands in for the editor's, since this screen is opened directly.
        final DZReverseVideoActivity again = confirmReverse(new Intent(RuntimeEnvironment.getApplication(), DZReverseVideoActivity.class));
        again.onBackPressed();
        ReverseMedia.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        back = shadowOf(again).getNextStartedActivity();
        assertEquals(DZEditActivity.class.getName(), back.getComponent().getClassName());
        assertFalse(back.getBooleanExtra("REVERSED_MOVIE", false));
        // The cancelled run never replaced the store's movie, so it is still the object
        // oneClipMovie set.
        assertSame(movie, DZDazzleApplication.getMovie());
        assertEquals("/clips/a.mp4", movie.getItem(0).getPath());
        // Still one file: the first run's output stays and the cancelled run's file is gone.
        assertEquals(1, reversedFiles());
    }

    @Test
    public void theStoragePermissionGrantedOnTheFirstOpeningBringsTheConfirmDialog() throws Exception {
        ReverseMedia.addClip("/clips/a.mp4", 12);
        AppUtils.initialize();
        MediaSource movie = new MediaSource();
        movie.addItem(new MediaItem("/clips/a.mp4", 12 * ReverseMedia.FRAME_US), 0);
        DZDazzleApplication.setMovie(movie);
        // No grant here, so setup asks for storage with request code 14 and shows no dialog.
        DZReverseVideoActivity reverse = Robolectric.buildActivity(DZReverseVideoActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(14, shadowOf(reverse).getLastRequestedPermission().requestCode);
        // Drops any activity intents started so far, so the next one read is the return to the
        // editor.
        shadowOf(reverse).clearNextStartedActivities();

        // The shadow application is granted too, so its state matches the granted results passed
        // in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        reverse.onRequestPermissionsResult(14, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ReverseMedia.waitFor(() -> shadowOf(reverse).peekNextStartedActivity() != null);
        assertTrue(shadowOf(reverse).getNextStartedActivity().getBooleanExtra("REVERSED_MOVIE", false));
    }

    @Test
    public void aClipTheDecoderCannotOpenEndsTheScreenWithAnError() throws Exception {
        // Only metadata is registered for this path, so the clip has no frames and the decoder
        // cannot open it.
        ReverseMedia.addMetadata("/clips/broken.mp4", 12);
        MediaSource movie = oneClipMovie("/clips/broken.mp4");
        final DZReverseVideoActivity reverse = confirmReverse(new Intent(RuntimeEnvironment.getApplication(), DZReverseVideoActivity.class));
        // A failed run finishes the screen with a toast, starts no editor and leaves the store's
        // movie and the folder untouched.
        ReverseMedia.waitFor(reverse::isFinishing);
        assertEquals("Failed to create movie", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reverse).getNextStartedActivity());
        assertSame(movie, DZDazzleApplication.getMovie());
        assertEquals(0, reversedFiles());
    }
}
