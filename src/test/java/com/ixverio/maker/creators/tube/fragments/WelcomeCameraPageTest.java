/*
 * Starts the welcome screen under Robolectric in two setups. With a front camera and the camera
 * permission, the first page shows the live camera. Theme buttons switch the recorder's camera
 * effect and play a theme sound, and paging on closes the camera and leads to a start button that
 * opens the main activity. With the permission refused, the page plays a local welcome video
 * through the player's engine. Two tests follow its theme tracks, looping, highlighting and
 * stopping, and what a theme left on does after leaving and returning. The helpers wait by
 * advancing the main looper and read private player state by reflection.
 */
package com.ixverio.maker.creators.tube.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.SurfaceView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZMainActivity;
import com.ixverio.maker.creators.tube.activity.WelcomeScreen;
import com.ixverio.maker.creators.tube.decode.TimedMediaExtractor;
import com.ixverio.maker.creators.tube.editor.EditorController;
import com.ixverio.maker.creators.tube.render.CameraRecordingTest;
import com.ixverio.maker.creators.tube.render.RecordingGles;
import com.ixverio.maker.creators.tube.utils.FileExtractor;
import com.ixverio.maker.creators.tube_framework.convert.CodeConverter;
import com.ixverio.maker.creators.tube_framework.model.Theme;
import com.ixverio.maker.creators.tube_framework.recorder.RecordingFragment;
import com.ixverio.maker.creators.tube_framework.recorder.VideoPlayerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * The welcome screen's camera page on a first start: with the camera it puts the themes on the
 * live camera, without it on the welcome video, and paging on leads to the start button.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeCameraPageTest {

    @Before
    public void setUp() {
        // the start-up lays out the app's folder; the theme sounds last longer than any wait here
        FileExtractor.getInstance(RuntimeEnvironment.getApplication().getFilesDir().getPath()).extract();
        // Every media player reports a 600,000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    /**
     * Polls for at most 20 s of wall time. Between tries it advances the main looper by 10 ms and
     * yields so that background threads can move on. On timeout it fails, naming what was awaited.
     */
    private static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.yield();
        }
    }

    /**
     * Fetches the page fragment through the pager adapter's getItem, which assumes the adapter is
     * a FragmentPagerAdapter.
     */
    private static Fragment page(WelcomeScreen screen, int index) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.welcome_pager);
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    @Test
    @Config(shadows = {RecordingGles.class, CameraRecordingTest.FilmingCamera.class, CameraRecordingTest.FrameTexture.class,
            CameraRecordingTest.ShownSurfaceView.class})
    public void themesGoOnTheLiveCameraThenPagingOnLeadsToTheStart() {
        // A front-facing camera at id 0 plus the granted CAMERA permission let the page open the
        // camera.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // The static texture is cleared so that the wait below only sees the one set for this
        // test's camera.
        CameraRecordingTest.FilmingCamera.texture = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        ActivityController<WelcomeScreen> controller = Robolectric.buildActivity(WelcomeScreen.class).setup();
        WelcomeScreen screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.welcome_pager);
        assertEquals(0, pager.getCurrentItem());
        WelcomeScreenCameraFragment cameraPage = (WelcomeScreenCameraFragment) page(screen, 0);
        RecordingFragment recorder = (RecordingFragment) cameraPage.vzCamera;

        // Once the camera has a texture, the surface is faked as changed to 720x1280. Frames are
        // then produced until the page is initialised and the recorder reports the camera ready.
        await("the camera", () -> CameraRecordingTest.FilmingCamera.texture != null);
        SurfaceView view = (SurfaceView) recorder.getView().findViewById(R.id.cameraSurfaceView);
        ((ShadowSurfaceView.FakeSurfaceHolder) view.getHolder()).emitSurfaceChanged(PixelFormat.RGBA_8888, 720, 1280);
        CameraRecordingTest.framesUntil("the first frame", () -> cameraPage.mIsInitialized && recorder.isCameraReady());

        // Each theme button is expected to set the recorder's camera count to that theme's code
        // from CodeConverter.
        CodeConverter codes = new CodeConverter();
        screen.findViewById(R.id.chaplinButton).performClick();
        await("Chaplin", () -> recorder.getCameraCount() == codes.themeCode(Theme.VZChaplinTheme));
        screen.findViewById(R.id.ScifiButton).performClick();
        await("Sci-Fi", () -> recorder.getCameraCount() == codes.themeCode(Theme.VZSciFiTheme));
        // The theme's sound plays through the page's own media player while the camera runs.
        assertTrue(cameraPage.mediaPlayer.isPlaying());

        // Moving to the second page closes the camera. The start button there starts the main
        // activity.
        pager.setCurrentItem(1);
        await("the camera closed", () -> !recorder.isCameraActive());
        screen.findViewById(R.id.lets_start).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DZMainActivity.class.getName(), next.getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    /**
     * The page with the camera refused, its video (silent) playing; heard tells of a theme's track.
     */
    private static ActivityController<WelcomeScreen> refusedPage(AtomicBoolean heard) {
        // The welcome video is read from the app folder's Temp directory. Both of its tracks hold
        // 44100 * 4 * 5 = 882000 zero bytes: at 44100 frames of 2 channels by 2 bytes, that is
        // 176400 bytes a second, so five seconds, matching the 5000 ms duration below.
        String video = FileExtractor.getAppDirectory() + "/Temp/temp2.mp4";
        DataSource source = DataSource.toDataSource(video);
        MediaFormat sound = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[44100 * 4 * 5]);
        ShadowMediaExtractor.addTrack(source, sound, new byte[44100 * 4 * 5]);
        // the themes' bundled tracks, which the player reads where the app copies them out
        byte[] track = new byte[44100 * 4 * 5];
        // The theme tracks are filled with 16, so any non-zero byte that reaches the audio output
        // comes from a theme and not from the silent video.
        Arrays.fill(track, (byte) 16);
        for (String name : new String[]{"charlie_chaplin_filter.mp3", "dazzle_haunted_track.mp3"}) {
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication().getFilesDir() + "/" + name), sound, track);
        }
        // compareAndSet(false, b != 0) turns heard true on the first non-zero byte and then leaves
        // it set. Tests reset it with set(false).
        ShadowAudioTrack.addAudioDataListener((audioTrack, data, format) -> {
            for (byte b : data) {
                heard.compareAndSet(false, b != 0);
            }
        });
        // The metadata gives the same 320x240 size and 5000 ms length as the tracks.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        // The codec list offers an AVC decoder with surface output and an AAC decoder, so the
        // player finds a decoder for each track. The decoders registered after it copy input to
        // output.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 320, 240))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2)).build()).build());
        for (String mime : new String[]{"video/avc", "audio/mp4a-latm"}) {
            ShadowMediaCodec.addDecoder(mime, new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        }

        ActivityController<WelcomeScreen> controller = Robolectric.buildActivity(WelcomeScreen.class).setup();
        WelcomeScreen screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // At start the screen asks for the camera. The denial is then delivered straight to the
        // screen's result callback.
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        screen.onRequestPermissionsResult(12, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        WelcomeScreenCameraFragment cameraPage = (WelcomeScreenCameraFragment) page(screen, 0);
        VideoPlayerFragment player = (VideoPlayerFragment) cameraPage.vzMoviePlayer;
        // By now the page has written the welcome video to its temp path.
        assertTrue(new File(video).length() > 0);
        // the test stands in for the GL thread, which has no surface here
        player.onSurfaceCreated(null, null);
        // The engine is read from the player's private field, and the helper returns only once it
        // is playing.
        EditorController engine = ReflectionHelpers.getField(player, "playerEngine");
        await("the video playing", engine::isPlaying);
        return controller;
    }

    /**
     * Compares the simple class name of the state held in the engine's private state holder. Tests
     * use it to wait until a pause has fully settled.
     */
    private static boolean pausing(EditorController engine) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "stateHolder"), "state")
                .getClass().getSimpleName().equals("PausingState");
    }

    private static VideoPlayerFragment player(WelcomeScreen screen) {
        return (VideoPlayerFragment) ((WelcomeScreenCameraFragment) page(screen, 0)).vzMoviePlayer;
    }

    @Test
    @Config(shadows = TimedMediaExtractor.class)
    public void withTheCameraRefusedTheWelcomeVideoPlays() {
        AtomicBoolean heard = new AtomicBoolean();
        ActivityController<WelcomeScreen> controller = refusedPage(heard);
        WelcomeScreen screen = controller.get();
        VideoPlayerFragment player = player(screen);
        EditorController engine = ReflectionHelpers.getField(player, "playerEngine");
        // no pack is on disk at first start: Chaplin plays on the video with its bundled track
        screen.findViewById(R.id.chaplinButton).performClick();
        // Positions are in milliseconds: 1000 means a second of the 5000 ms video has played under
        // the theme, with a non-zero byte heard.
        await("the video playing on under Chaplin, with its sound", () -> player.getCurrentPosition() >= 1000 && engine.isPlaying() && heard.get());
        // after its end the video starts again
        await("the end of the video", () -> player.getCurrentPosition() >= 4000);
        await("the video again", () -> engine.isPlaying() && player.getCurrentPosition() < 1000);
        screen.findViewById(R.id.hauntedButton).performClick();
        // The Haunted tap sets the player's media source flavour to that theme's code.
        assertEquals(new CodeConverter().themeCode(Theme.VZHauntedTheme),
                (int) ReflectionHelpers.<com.globaldelight.multimedia.model.MediaSource>getField(player, "mediaSource").getFlavour());
        // the theme refreshes the video from 0, which plays on under it, highlighted
        await("the video playing on", engine::isPlaying);
        // The Haunted label's background turns to the app's accent pink.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.app_accent_pink),
                ((android.graphics.drawable.ColorDrawable) screen.findViewById(R.id.welcome_haunted_text).getBackground()).getColor());
        // a second tap on it takes the theme off and stops the video: after the pause for the
        // theme's refresh it stays stopped
        screen.findViewById(R.id.hauntedButton).performClick();
        await("the pause", () -> !pausing(engine));
        // Once the pausing state is over the engine stays stopped.
        assertFalse(engine.isPlaying());
        // leaving the screen stops the video
        controller.pause();
        // Pausing the activity also stops the engine.
        await("the video stopped", () -> !engine.isPlaying());
        controller.stop().destroy();
    }

    @Test
    @Config(shadows = TimedMediaExtractor.class)
    public void aThemeOnWhenLeavingTakesOneTapAfterTheReturn() {
        AtomicBoolean heard = new AtomicBoolean();
        ActivityController<WelcomeScreen> controller = refusedPage(heard);
        WelcomeScreen screen = controller.get();
        VideoPlayerFragment player = player(screen);
        EditorController engine = ReflectionHelpers.getField(player, "playerEngine");
        screen.findViewById(R.id.chaplinButton).performClick();
        // The first Chaplin tap both plays the video and sends a non-zero track byte to the audio
        // output.
        await("Chaplin's track", () -> engine.isPlaying() && heard.get());
        // leaving takes the theme off while the player still pauses
        controller.pause();
        // The wait needs both: the engine has stopped and it is no longer in its pausing state.
        await("the pause", () -> !engine.isPlaying() && !pausing(engine));
        controller.resume();
        await("the video again", engine::isPlaying);
        // heard is reset on return. A full second of play must then pass with no non-zero byte,
        // showing the theme track did not come back on its own.
        heard.set(false);
        long back = player.getCurrentPosition();
        await("a second after the return", () -> player.getCurrentPosition() >= back + 1000);
        assertFalse("the old track after the return", heard.get());
        // A single tap turns Chaplin on again, with its track heard.
        screen.findViewById(R.id.chaplinButton).performClick();
        await("Chaplin again, with its track", () -> player.getCurrentPosition() >= 1000 && engine.isPlaying() && heard.get());
        controller.pause().stop().destroy();
    }
}
