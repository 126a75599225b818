/*
 * Runs VZTestEditActivity end to end under Robolectric with media shadows. testVideo registers an
 * empty file, its tracks, metadata and pass-through codecs at the external-storage path.
 * readyScreen then starts the screen and waits until the duration label reads 00:00:05. The tests
 * tap lists and buttons and check the player session, toasts and output files. Files and codecs
 * must be set up before the activity is built, since the screen opens the video as it starts, and
 * the no-tracks test relies on that for its error toast. The helpers read private engine fields by
 * reflection, so renaming those fields breaks these tests.
 */
package com.ixverio.maker.creators.tube_framework.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.globaldelight.multimedia.model.MediaSource;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.VZTestErrorActivity;
import com.ixverio.maker.creators.tube.decode.EncoderShadows;
import com.ixverio.maker.creators.tube.decode.TimedMediaExtractor;
import com.ixverio.maker.creators.tube.decode.reverse.ReverseMedia;
import com.ixverio.maker.creators.tube.editor.EditorController;
import com.ixverio.maker.creators.tube.utils.FileExtractor;
import com.ixverio.maker.creators.tube_framework.convert.CodeConverter;
import com.ixverio.maker.creators.tube_framework.model.AudioEffect;
import com.ixverio.maker.creators.tube_framework.model.Effect;
import com.ixverio.maker.creators.tube_framework.model.Theme;
import com.ixverio.maker.creators.tube_framework.recorder.VideoPlayerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The framework's test screen on a test video made for the run, at the path the screen reads:
 * its player fragment plays it with a theme and effects, exports it and reverses it.
 */
@RunWith(RobolectricTestRunner.class)
public class VZTestEditActivityTest {

    /**
     * Paths under external storage, where the screen reads test.mp4 and writes savedExport.mp4 and
     * reversed.mp4.
     */
    private static String sdcard(String name) {
        return Environment.getExternalStorageDirectory() + "/" + name;
    }

    /** The device's decoders as the codec list names them: H.264 and AAC. */
    private static void decoders() {
        // Both codecs go into the shadow codec list so that a decoder lookup by MIME type finds
        // them; the video one advertises surface colour output.
        MediaFormat avc = MediaFormat.createVideoFormat("video/avc", 320, 240);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2)).build()).build());
    }

    /**
     * The test video: a file at the screen's path, 5 s long, with H.264 video and AAC sound samples.
     * A video that is to play on while the test looks has as many video samples as sound ones: the
     * end of its video ends the movie, which takes the effects off.
     */
    private static String testVideo(int videoBytes, int soundBytes) throws Exception {
        String path = sdcard("test.mp4");
        new File(path).getParentFile().mkdirs();
        // The file must exist on disk even though it is empty; the extractor and retriever shadows
        // supply the content.
        new File(path).createNewFile();
        decoders();
        byte[] data = new byte[soundBytes];
        // Both tracks are added under the same DataSource, so the extractor sees two tracks in
        // order, video first and then sound.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[videoBytes]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), data);
        DataSource source = DataSource.toDataSource(path);
        // The retriever answers with these values for the path: a video track, 320 by 240.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        // 5000 ms is what the screen shows as 00:00:05, the text readyScreen waits for.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        for (String mime : new String[]{"video/avc", "audio/mp4a-latm"}) {
            // Each decoder and encoder copies its input to its output with 64-byte buffers, so
            // samples pass through unchanged.
            ShadowMediaCodec.addDecoder(mime, new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
            ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        }
        return path;
    }

    /** The screen with its player ready: the test stands in for the GL thread, which has no surface here. */
    private static VZTestEditActivity readyScreen() throws Exception {
        final VZTestEditActivity screen = Robolectric.buildActivity(VZTestEditActivity.class).setup().get();
        ((VideoPlayerFragment) screen.player).onSurfaceCreated(null, null);
        final TextView duration = (TextView) screen.findViewById(R.id.duration);
        // Blocks until the label shows the 5000 ms duration from the metadata, which means the
        // video has been opened.
        ReverseMedia.waitFor(() -> "00:00:05".equals(duration.getText().toString()));
        return screen;
    }

    /** The speed mode of the player's video clock (MediaClock: 0 slow, 1 normal, 2 fast). */
    private static int clockMode(EditorController engine) {
        // Walks session.playbackController.engine.clock.videoClock.mode by reflection; if a field
        // is renamed, ReflectionHelpers throws instead of returning a wrong value.
        Object playback = ReflectionHelpers.getField(ReflectionHelpers.getField(engine.getSession(), "playbackController"), "engine");
        return ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(playback, "clock"), "videoClock"), "mode");
    }

    private static void tap(VZTestEditActivity screen, int list, int position) {
        RecyclerView view = (RecyclerView) screen.findViewById(list);
        // A RecyclerView lays out no children until it is measured, so it is sized 4000 by 200 to
        // lay out enough items for getChildAt(position).
        view.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 4000, 200);
        view.getChildAt(position).performClick();
        // Idling the main looper runs the work the click posted before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(shadows = TimedMediaExtractor.class)
    public void playsTheTestVideoWithAThemeAVisualEffectAndSpeeds() throws Exception {
        // 882000 bytes for each track, the same for video and sound.
        testVideo(44100 * 4 * 5, 44100 * 4 * 5);
        VZTestEditActivity screen = readyScreen();
        VideoPlayerFragment player = (VideoPlayerFragment) screen.player;
        EditorController engine = ReflectionHelpers.getField(player, "playerEngine");
        MediaSource movie = ReflectionHelpers.getField(player, "mediaSource");
        // CodeConverter turns the framework's theme, effect and audio-effect values into the codes
        // the session stores, so the assertions compare codes rather than enum values.
        CodeConverter codes = new CodeConverter();

        // Chaplin, second in the list, goes onto the video
        tap(screen, R.id.themes_list, 1);
        assertEquals(codes.themeCode(Theme.VZChaplinTheme), movie.getFlavour());

        // a visual instant effect reaches the player and plays; End V takes it off
        MotionEffectAdapter visual = (MotionEffectAdapter) ((RecyclerView) screen.findViewById(R.id.ia_visual_list)).getAdapter();
        tap(screen, R.id.ia_visual_list, 1);
        assertEquals(codes.playbackCode(visual.filters[1]), engine.getSession().getVideoFilterId());
        // Waits until the engine is playing, so End V is checked on a playing video.
        ReverseMedia.waitFor(engine::isPlaying);
        screen.findViewById(R.id.endV).performClick();
        // 0 means the session has no video filter.
        assertEquals(0, engine.getSession().getVideoFilterId());

        // an audio effect (Baby, the first) likewise; End A brings back no effect (100)
        tap(screen, R.id.ia_audio_list, 0);
        assertEquals(codes.audioEffectCode(AudioEffect.VZBabyAudioEffect), engine.getSession().getFilterId());
        screen.findViewById(R.id.endA).performClick();
        assertEquals(100, engine.getSession().getFilterId());

        // the speed buttons: down twice is slow motion (the player's clock slows), up once normal
        // speed (the speed is off the engine's video effect again)
        TextView speed = (TextView) screen.findViewById(R.id.current_speed);
        screen.findViewById(R.id.decrease).performClick();
        screen.findViewById(R.id.decrease).performClick();
        assertEquals("SM", speed.getText().toString());
        // The clock changes mode asynchronously, so the test polls for mode 0 rather than reading
        // it once.
        ReverseMedia.waitFor(() -> clockMode(engine) == 0);
        assertEquals(Effect.VZSlowMotion, player.getCurrentEffect());
        screen.findViewById(R.id.increase).performClick();
        assertEquals("Normal", speed.getText().toString());
        assertEquals(Effect.VZNormal, player.getCurrentEffect());
        assertEquals(0, engine.getSession().getVideoFilterId());
    }

    @Test
    @Config(shadows = {EncoderShadows.Gles.class, EncoderShadows.Egl.class, EncoderShadows.EglExt.class,
            EncoderShadows.Codec.class, EncoderShadows.Extractor.class, EncoderShadows.Scanner.class})
    public void savesTheVideoWithItsThemeIntoTheExportFile() throws Exception {
        // The encoder shadows hold static state, so it is cleared before this test.
        EncoderShadows.reset();
        // Unpacks the app's files into the files directory before the screen is started.
        FileExtractor.getInstance(RuntimeEnvironment.getApplication().getFilesDir().getPath()).extract();
        // Short tracks, 64*40 bytes of video and 64*100 of sound, keep the encode brief.
        testVideo(64 * 40, 64 * 100);
        VZTestEditActivity screen = readyScreen();
        // The theme at position 2 is applied before saving, so the export carries it.
        tap(screen, R.id.themes_list, 2);
        screen.findViewById(R.id.save).performClick();
        // Completion shows only as the Finished! toast; after it the file must be non-empty and
        // the encoder shadows must have received frames.
        ReverseMedia.waitFor(() -> "Finished!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(sdcard("savedExport.mp4")).length() > 0);
        assertTrue(!EncoderShadows.frames.isEmpty());

        // saved again once the video can no longer be read: the failure is told as a cancel
        ShadowMediaExtractor.reset();
        screen.findViewById(R.id.save).performClick();
        // Waits for a second toast of any text, then checks that it says Cancelled!.
        ReverseMedia.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Cancelled!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = {ReverseMedia.Extractor.class, ReverseMedia.Codec.class, ReverseMedia.Gles.class,
            ReverseMedia.Textures.class, ReverseMedia.Times.class})
    public void reversesTheTestVideoIntoTheReversedFile() throws Exception {
        String path = sdcard("test.mp4");
        new File(path).getParentFile().mkdirs();
        new File(path).createNewFile();
        decoders();
        // ReverseMedia's shadows supply a 12-frame clip at the path in place of testVideo.
        ReverseMedia.addClip(path, 12);
        VZTestEditActivity screen = Robolectric.buildActivity(VZTestEditActivity.class).setup().get();
        screen.findViewById(R.id.reverse).performClick();
        ReverseMedia.waitFor(() -> "Finished!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(sdcard("reversed.mp4")).exists());
        // Exactly 10 frames must be written from the 12 added.
        assertEquals(10, ReverseMedia.written.size());
    }

    @Test
    public void aFileWithNoTracksIsReportedUnsupported() throws Exception {
        String path = sdcard("test.mp4");
        new File(path).getParentFile().mkdirs();
        new File(path).createNewFile();
        // No tracks or metadata are registered for the file, so the screen's opening of the video
        // at start-up fails and shows the unsupported-file toast.
        Robolectric.buildActivity(VZTestEditActivity.class).setup();
        assertEquals("Error:VZUnsupportedFileError", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theErrorScreenShowsItsErrorExtra() {
        // The error text travels in the ERROR extra, and the screen must show it unchanged in
        // error_text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VZTestErrorActivity.class)
                .putExtra(VZTestErrorActivity.ERROR, "decoder failed");
        VZTestErrorActivity screen = Robolectric.buildActivity(VZTestErrorActivity.class, intent).setup().get();
        assertEquals("decoder failed", ((TextView) screen.findViewById(R.id.error_text)).getText().toString());
    }
}
