/*
 * Drives DZEditActivity's clip mode under Robolectric, with pass-through decoders and extractor
 * tracks registered for every clip, and checks the shared MediaSource after each user action.
 * openClipMode prepares the media, installs the movie, builds the editor, calls the surface
 * callbacks itself and waits until clip mode's fragment is ready. strip, row and tapKnob reach
 * into the clip RecyclerView by forcing a layout before each lookup. The first test checks
 * reordering, deleting and cutting against clip paths and durations, then plays the edited movie
 * through a ClipSequencer; the second checks the round trip to the gallery.
 */
package com.ixverio.maker.creators.tube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.globaldelight.multimedia.model.CutSegment;
import com.globaldelight.multimedia.model.MediaItem;
import com.globaldelight.multimedia.model.MediaSource;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.adapters.ClipTimelineAdapter;
import com.ixverio.maker.creators.tube.customui.player.PlayerController;
import com.ixverio.maker.creators.tube.decode.ClipSequencer;
import com.ixverio.maker.creators.tube.fragments.DZClipModeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The editor's clip mode over movies of 2 s clips (times in µs): the strip's rows are dragged,
 * deleted and cut, and the player plays the movie as edited; the gallery adds to it. Like
 * DZEditActivityTest it runs in a sandbox of its own (the instrumented package only sets it apart).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "clipmode")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipModeTest {

    /**
     * Set by openClipMode and read by tearDown, so each test opens the editor through
     * openClipMode.
     */
    private ActivityController<DZEditActivity> controller;

    /** The editor goes, and its player with it. */
    @After
    public void tearDown() {
        // Lifecycle steps go in the order Android requires: pause, then stop, then destroy.
        controller.pause().stop().destroy();
    }

    /**
     * Reads clip paths in movie order, so list equality checks both which clips remain and their
     * order.
     */
    private static ArrayList<String> paths(MediaSource movie) {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < movie.getClipCount(); i++)
            paths.add(movie.getClip(i).getPath());
        return paths;
    }

    /** The editor over the movie, in clip mode; its clips have enough samples to play on a while. */
    private DZEditActivity openClipMode(MediaSource movie) throws Exception {
        // Each decoder copies its input buffer to output unchanged, with 64-byte input and output
        // buffers, so playback runs without real codecs.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        for (int i = 0; i < movie.getClipCount(); i++) {
            DataSource source = DataSource.toDataSource(movie.getClip(i).getPath());
            // Every clip gets a video and an audio track of 64 * 4000 = 256000 bytes.
            ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[64 * 4000]);
            ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[64 * 4000]);
        }
        // Installed before the activity is built, so the editor starts on this movie.
        DZDazzleApplication.setMovie(movie);
        controller = Robolectric.buildActivity(DZEditActivity.class).setup();
        DZEditActivity editor = controller.get();
        // No GL thread runs here, so the surface callbacks are called directly with a null GL
        // object and a 320 by 240 size.
        editor.mPlayerFragment.onSurfaceCreated(null, null);
        editor.mPlayerFragment.onSurfaceChanged(null, 320, 240);
        // The player fragment's view appears asynchronously, so the test polls for it before
        // touching the UI.
        DZEditActivityTest.waitFor(() -> editor.playerFragment != null && editor.playerFragment.getView() != null);

        editor.findViewById(R.id.clip_fab).performClick();
        // Clip mode counts as ready only when its fragment is current and has a view and
        // block_touch is gone again, which marks the switch as finished.
        DZEditActivityTest.waitFor(() -> editor.mCurrentFragmentHelper instanceof DZClipModeFragment
                && ((DZClipModeFragment) editor.mCurrentFragmentHelper).getView() != null
                && editor.findViewById(R.id.block_touch).getVisibility() == View.GONE);
        return editor;
    }

    private static RecyclerView strip(DZEditActivity editor) {
        RecyclerView strip = editor.findViewById(R.id.clip_recycler);
        // Uses the strip's own width once it has one, else 1080; AT_MOST 4000 lets the height wrap
        // its rows, so rows up to that height get view holders.
        strip.measure(View.MeasureSpec.makeMeasureSpec(strip.getWidth() > 0 ? strip.getWidth() : 1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        strip.layout(0, 0, strip.getMeasuredWidth(), strip.getMeasuredHeight());
        return strip;
    }

    private static View row(DZEditActivity editor, int position, int id) {
        // Lays the strip out again before each lookup, so a holder exists at the position even
        // after edits changed the adapter.
        return strip(editor).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** A short touch on the cut knob: the cut button's tap. */
    private static void tapKnob(DZEditActivity editor, int position) {
        View knob = row(editor, position, R.id.cut_header);
        // Down and up at the same instant and spot make a tap, not a drag; the idle then runs what
        // the release posted.
        long now = SystemClock.uptimeMillis();
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clipsAreMovedDeletedAndCutAndThePlayerPlaysTheNewMovie() throws Exception {
        MediaSource movie = new MediaSource();
        for (String name : new String[]{"a", "b", "c", "d"})
            movie.addItem(new MediaItem("/clips/" + name + ".mp4", 2000000L), movie.getClipCount());
        DZEditActivity editor = openClipMode(movie);
        RecyclerView strip = strip(editor);
        ClipTimelineAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(strip.getAdapter(), ClipTimelineAdapter.class);
        // Four clips give five rows: the adapter holds one row past the clips, which the second
        // test uses as the gallery footer.
        assertEquals(5, adapter.getItemCount());

        // clip 3 dragged before clip 1
        adapter.onMoveItem(2, 0);
        // onMoveItem(2, 0) takes c out of index 2 and inserts it at 0, shifting a and b down by
        // one; the movie's clip list follows the adapter.
        assertEquals(Arrays.asList("/clips/c.mp4", "/clips/a.mp4", "/clips/b.mp4", "/clips/d.mp4"), paths(movie));

        // a swiped row's delete button takes "d" out
        row(editor, 3, R.id.delete_clip_left).performClick();
        // After the delete three 2 s clips remain: 3 × 2000000 = 6000000 µs, and four rows, the
        // three clips plus the footer.
        assertEquals(Arrays.asList("/clips/c.mp4", "/clips/a.mp4", "/clips/b.mp4"), paths(movie));
        assertEquals(4, adapter.getItemCount());
        assertEquals(6000000L, movie.getDuration());

        // "a" is picked; a cut opens half a second in, the knob is dragged 1 s on and tapped again
        row(editor, 1, R.id.parent_container).performClick();
        // a is now second in the movie, after c's 2 s, so picking it moves the player to 2000000
        // µs.
        DZEditActivityTest.waitFor(() -> editor.getCurrentTimestamp() == 2000000L);
        PlayerController knob = (PlayerController) editor.mCurrentFragmentHelper;
        // The first drag ends at 2.5 s, where the first tap opens the cut; the second drag to 3.5
        // s and the second tap close it.
        knob.onCutHeaderDragUp(2500000L);
        DZEditActivityTest.waitFor(() -> editor.getCurrentTimestamp() == 2500000L);
        tapKnob(editor, 1);
        knob.onCutHeaderDragUp(3500000L);
        DZEditActivityTest.waitFor(() -> editor.getCurrentTimestamp() == 3500000L);
        tapKnob(editor, 1);
        assertEquals(1, movie.getCuts().size());
        CutSegment cut = movie.getCuts().get(0);
        long start = cut.getStartTime(), end = cut.getEndTime();
        assertEquals(2500000L, start);
        // The end may fall up to 20000 µs either side of 3500000; the start must match exactly.
        assertEquals(3500000L, end, 20000L);
        AppStartTest.savePng(editor, "editor_clip_mode");

        // back in the player the movie plays without the cut: at 2.5 s "a" goes on from where the cut ended
        editor.onBackPressed();
        DZEditActivityTest.waitFor(() -> editor.mCurrentMode == EditMode.PLAYER && editor.isPlaying());
        // Removing the cut shortens the movie by the cut's length: about 6000000 - 1000000 =
        // 5000000 µs.
        assertEquals(6000000L - (end - start), movie.getDuration());
        // A fresh sequencer over the edited movie checks the skip apart from the editor's own
        // player.
        ClipSequencer playback = new ClipSequencer(movie);
        playback.seekToTime(start);
        // Seeking to the cut's start jumps over it: the output time is end - 2000000, about
        // 1500000, that is 1.5 s into a, since a begins 2 s into the movie.
        assertEquals(end - 2000000L, playback.consumeOutputTime());
    }

    @Test
    public void aClipPickedInTheGalleryIsAddedAfterTheMoviesClips() throws Exception {
        MediaSource movie = new MediaSource();
        movie.addItem(new MediaItem("/clips/a.mp4", 2000000L), 0);
        movie.addItem(new MediaItem("/clips/b.mp4", 2000000L), 1);
        DZEditActivity editor = openClipMode(movie);

        // the strip's footer opens the gallery to add to the movie
        row(editor, 2, R.id.item).performClick();
        // With two clips the footer sits at position 2; the intent it started is read back from
        // the shadow.
        ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(LibraryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        // Request code 14 comes back later: the preview finishes with result code 14 and the
        // editor receives the result with 14.
        assertEquals(14, gallery.requestCode);
        assertTrue(gallery.intent.getBooleanExtra("update_movie", false));

        // a clip that can't be played, previewed there and left, leaves the movie as it was
        Intent unplayable = new Intent(editor, IntermediatePlayer.class).putExtra("video_path", "/clips/x.mp4")
                .putExtra("video_duration", "2000").putExtra("update_movie", true);
        // x.mp4 has no tracks or duration registered; Edit shows a dialog, which is dismissed
        // before the preview is torn down.
        ActivityController<IntermediatePlayer> left = Robolectric.buildActivity(IntermediatePlayer.class, unplayable).setup();
        left.get().findViewById(R.id.edit).performClick();
        DZEditActivityTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        left.pause().stop().destroy();
        // A RESULT_CANCELED result must leave the movie's clips untouched; the footer is then
        // tapped again for a fresh gallery request.
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("/clips/a.mp4", "/clips/b.mp4"), paths(movie));
        row(editor, 2, R.id.item).performClick();
        gallery = shadowOf(editor).getNextStartedActivityForResult();

        // there the one-video preview's Edit takes "n" (and clears the shared movie first)
        MediaFormat avc = MediaFormat.createVideoFormat("video/avc", 320, 240);
        // Decoders for both of n.mp4's formats, plus its tracks and a 2000 ms duration, are
        // registered so the preview can take this clip.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2)).build()).build());
        DataSource added = DataSource.toDataSource("/clips/n.mp4");
        ShadowMediaExtractor.addTrack(added, avc, new byte[64 * 4000]);
        ShadowMediaExtractor.addTrack(added, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[64 * 4000]);
        ShadowMediaMetadataRetriever.addMetadata(added, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        Intent preview = new Intent(editor, IntermediatePlayer.class).putExtra("video_path", "/clips/n.mp4")
                .putExtra("video_duration", "2000").putExtra("update_movie", true);
        IntermediatePlayer player = Robolectric.buildActivity(IntermediatePlayer.class, preview).setup().get();
        player.findViewById(R.id.edit).performClick();
        // Edit finishes the preview with result code 14, the same number as the gallery's request
        // code.
        DZEditActivityTest.waitFor(player::isFinishing);
        assertEquals(14, shadowOf(player).getResultCode());

        // the gallery's result reaches the editor: the movie's clips, then the new one
        shadowOf(editor).receiveResult(gallery.intent, 14, null);
        assertEquals(Arrays.asList("/clips/a.mp4", "/clips/b.mp4", "/clips/n.mp4"), paths(movie));
        assertEquals(6000000L, movie.getDuration());
        assertEquals(4, strip(editor).getAdapter().getItemCount());
    }
}
