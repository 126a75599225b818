/*
 * Tests the recorder screen opened from home, with shadows feeding it. The CameraRecordingTest
 * shadows replace the camera, preview texture, surface, muxer and frame timing, and RecordingGles
 * records the shader sources drawn. Copy encoders pass their input straight through, and a
 * microphone source gives two seconds of silence. setUp starts the content server, marks the coach
 * marks as seen, registers a back camera and resets the static lists the shadows fill.
 * openRecorder brings the screen up with its first frames consumed. The tests drive themes,
 * instant effects, pack downloads and recording through taps and frames with set timestamps.
 * tearDown has to close the camera before the next test opens one.
 */
package com.ixverio.maker.creators.tube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;

import com.globaldelight.multimedia.glrenderer.ShaderSource;
import com.globaldelight.multimedia.model.MediaItem;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.adapters.GridViewHolder;
import com.ixverio.maker.creators.tube.coachmark.CoachMarkKeys;
import com.ixverio.maker.creators.tube.decode.reverse.ReverseMedia;
import com.ixverio.maker.creators.tube.filters.ShaderManager;
import com.ixverio.maker.creators.tube.fragments.DZMusicGallery;
import com.ixverio.maker.creators.tube.render.CameraRecordingTest;
import com.ixverio.maker.creators.tube.render.RecordingGles;
import com.ixverio.maker.creators.tube.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

/**
 * The recorder screen from home: the test is the camera (frames into the preview texture) and a
 * silent microphone, Robolectric's codecs and muxer write the file; the content server has the
 * theme packs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "contentserver", shadows = {RecordingGles.class,
        CameraRecordingTest.FilmingCamera.class, CameraRecordingTest.FrameTexture.class, CameraRecordingTest.ShownSurfaceView.class,
        CameraRecordingTest.FileMuxer.class, CameraRecordingTest.FrameTimes.class})
public class RecorderTest {
    private com.sun.net.httpserver.HttpServer server;
    // Counts the samples the microphone source has given out. It is volatile because the thread
    // reading the microphone writes it, while the test's wait conditions read it.
    private volatile int micSamples;
    // Static so that tearDown can reach the screen opened by openRecorder. The tests' local
    // variables of the same name hide it.
    private static DZVideoEditingActivity recorder;

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start(0, new File("stubs/contentserver/data"));
        System.setProperty(AppUtils.CONTENT_SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        // Both coach-mark flags are set true, so these coach marks count as already seen for every
        // test.
        AppUtils.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("CoachMarkThemeAnimation", true).putBoolean(CoachMarkKeys.identifierCoachMarkOverlayKey, true).commit();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is a back camera with sensor orientation 90.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // Gives 8192-byte input and output buffers and a codec that copies input to output
        // unchanged. It is used for both video and audio, so the muxer receives exactly what the
        // app fed each encoder.
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder("video/avc", copy);
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", copy);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // two seconds of silence, then nothing more
                if (micSamples >= 2 * 44100) {
                    // Yields before returning 0, so a reader polling in a loop lets other threads
                    // run.
                    Thread.yield();
                    return 0;
                }
                // Caps each read at what is left of the 88200 samples (2 × 44100). For example, a
                // request for 4096 after 86016 samples returns min(4096, 2184) = 2184, and every
                // later read returns 0.
                int n = Math.min(size, 2 * 44100 - micSamples);
                java.util.Arrays.fill(data, offset, offset + n, (short) 0);
                micSamples += n;
                return n;
            }
        });
        // The shadows keep their data in static fields that outlive each test, so all of them are
        // cleared before the recorder opens.
        CameraRecordingTest.FilmingCamera.texture = null;
        CameraRecordingTest.FrameTexture.times.clear();
        CameraRecordingTest.FileMuxer.tracks.clear();
        CameraRecordingTest.FileMuxer.times.clear();
        CameraRecordingTest.FileMuxer.audio.reset();
        CameraRecordingTest.FrameTimes.times.clear();
    }

    @After
    public void tearDown() throws Exception {
        // the camera's threads end with the screen, before the next test's camera opens
        if (recorder != null && !recorder.isFinishing()) {
            recorder.mLiveVideoCaptureFragment.prepareForExit();
            waitFor(() -> !recorder.mLiveVideoCaptureFragment.isCameraOpen());
        }
        // Cleared so that a test failing before openRecorder does not hand tearDown the previous
        // test's screen.
        recorder = null;
        ShadowAudioRecord.clearSource();
        ShadowMediaCodec.clearCodecs();
        System.clearProperty(AppUtils.CONTENT_SERVER_PROPERTY);
        server.stop(0);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls the condition through ReverseMedia.waitFor with the limit 800.
        ReverseMedia.waitFor(condition, 800);
    }

    /** Home's record control opens the recorder; its camera gives a first frame. */
    private static DZVideoEditingActivity openRecorder() throws Exception {
        DZMainActivity home = Robolectric.buildActivity(DZMainActivity.class).setup().get();
        home.findViewById(R.id.record_home_button).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(DZVideoEditingActivity.class.getName(), opened.getComponent().getClassName());
        // Built from the exact intent home started, so its extras reach the recorder.
        ActivityController<DZVideoEditingActivity> controller = Robolectric.buildActivity(DZVideoEditingActivity.class, opened).setup();
        recorder = controller.get();
        // Waits until the camera shadow holds the preview texture and the fragment reports the
        // camera open, before the surface and frames are sent.
        waitFor(() -> CameraRecordingTest.FilmingCamera.texture != null && recorder.mLiveVideoCaptureFragment.isCameraOpen());
        SurfaceView preview = (SurfaceView) recorder.mLiveVideoCaptureFragment.getView().findViewById(R.id.cameraSurfaceView);
        ((ShadowSurfaceView.FakeSurfaceHolder) preview.getHolder()).emitSurfaceChanged(PixelFormat.RGBA_8888, 1080, 1920);
        // After the 1080x1920 surface change, two frames are stamped 33 ms apart, at 1.000 s and
        // 1.033 s. The wait then lasts until the texture shadow's queue of stamps is empty.
        CameraRecordingTest.frame(1_000_000_000L);
        CameraRecordingTest.frame(1_033_000_000L);
        waitFor(() -> CameraRecordingTest.FrameTexture.times.isEmpty());
        return recorder;
    }

    private static void fling(View view, float fromY, float toY) {
        // A down, a move halfway and an up, 20 ms apart at x=300. With 900 to 300 this is a
        // 600-pixel upward swipe.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 300, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 300, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordsAClipWithThePickedMusicThroughAThemeAndASwipedInInstantEffectIntoTheEditor() throws Exception {
        DZVideoEditingActivity recorder = openRecorder();
        // the music screen opens before any theme is chosen; its pick goes with the recording
        recorder.findViewById(R.id.music_button).performClick();
        // The music intent is used both to build the picker and as the request that the result is
        // matched against.
        Intent music = shadowOf(recorder).getNextStartedActivity();
        Robolectric.buildActivity(DZMusicGallery.class, music).setup();
        // track_start_position is put as an int, and the last assertion compares it with the boxed
        // 3.
        shadowOf(recorder).receiveResult(music, Activity.RESULT_OK,
                new Intent().putExtra("EXTERNAL_MUSIC", "/sdcard/song.mp3").putExtra("track_start_position", 3));

        // Sci-Fi (406) is free: a tap puts it on the camera
        tap(themeCell(recorder, "FLAVOUR_ID", 406));
        // The wait ends when getCameraCount returns 406, the chosen flavour id.
        waitFor(() -> recorder.mLiveVideoCaptureFragment.getCameraCount() == 406);
        assertEquals(View.GONE, recorder.mPurchaseCTA.getVisibility());

        // a swipe up on the preview brings the instant effects; Invert (7) goes onto the camera
        recorder.findViewById(R.id.theme).performClick();
        fling(recorder.findViewById(R.id.live_capture_touch), 900, 300);
        assertTrue(recorder.mInstantActionOpen);
        effect(recorder, 7).performClick();

        // Drawn sources are reset just before recording, so the shader checks below start from
        // this point.
        RecordingGles.reset();
        recorder.findViewById(R.id.record_button).performClick();
        for (int i = 1; i <= 30; i++) {
            // Thirty frames, 33,333,334 ns apart, after 1.066 s. The last one is at 1.066 s + 30 ×
            // 33,333,334 ns ≈ 2.066 s, about one second of picture at 30 fps.
            CameraRecordingTest.frame(1_066_000_000L + i * 33_333_334L);
        }
        waitFor(() -> CameraRecordingTest.FrameTexture.times.isEmpty() && recorder.mLiveVideoCaptureFragment.getRecordingTime() > 900);
        // The theme's source is looked up with ShaderManager.getSourceForTexture for 406 with true
        // and must be among the drawn sources.
        assertTrue(RecordingGles.drawnSources.contains(ShaderManager.getSourceForTexture(406, true)));
        // Invert draws through its own program (shader 5)
        assertTrue(RecordingGles.drawnSources.contains(ShaderSource.a(5)));
        // The toolbar timer begins with 00:00:0, so it reads under ten seconds.
        assertTrue(recorder.mToolbarText.getText().toString().startsWith("00:00:0"));

        // the stop hands the file to the editor
        recorder.findViewById(R.id.record_button).performClick();
        CameraRecordingTest.frame(2_200_000_000L);
        waitFor(() -> recorder.isFinishing());
        Intent editor = shadowOf(recorder).getNextStartedActivity();
        assertEquals(DZEditActivity.class.getName(), editor.getComponent().getClassName());
        // The recording became item 0 of the app-wide movie and is not empty. The picked music and
        // its start position reached the shared flavour info.
        MediaItem clip = (MediaItem) DZDazzleApplication.getMovie().getItem(0);
        assertTrue(new File(clip.getPath()).length() > 0);
        assertEquals("/sdcard/song.mp3", DZDazzleApplication.getmActiveFlavourInfo().get("EXTERNAL_MUSIC"));
        assertEquals(3, DZDazzleApplication.getmActiveFlavourInfo().get("track_start_position"));
    }

    @Test
    public void underChaplinTheRecordingsSoundEndsWithItsPicture() throws Exception {
        DZVideoEditingActivity recorder = openRecorder();
        // Chaplin (401) runs fast (filter 49); its pack downloads with the first tap
        tap(themeCell(recorder, "FLAVOUR_ID", 401));
        // The first tap only downloads the pack. The wait covers both the download flag clearing
        // and a file from the pack appearing in files/Themes.
        waitFor(() -> !recorder.isDownloading(401) && new File(RuntimeEnvironment.getApplication().getFilesDir(), "Themes/metal_chaplin_tmap.png").exists());
        // A second tap, with the pack present, applies the theme to the camera.
        tap(themeCell(recorder, "FLAVOUR_ID", 401));
        waitFor(() -> recorder.mLiveVideoCaptureFragment.getCameraCount() == 401);
        recorder.findViewById(R.id.record_button).performClick();
        // two seconds of picture and of sound
        for (int i = 1; i <= 62; i++) {
            // Sixty-two frames after 1.066 s: 62 × 33,333,334 ns ≈ 2.067 s, so the last frame
            // falls near 3.133 s.
            CameraRecordingTest.frame(1_066_000_000L + i * 33_333_334L);
        }
        // Waits until every frame is consumed and the microphone has given its full 88200 samples.
        waitFor(() -> CameraRecordingTest.FrameTexture.times.isEmpty() && micSamples >= 2 * 44100);
        recorder.findViewById(R.id.record_button).performClick();
        CameraRecordingTest.frame(3_200_000_000L);
        waitFor(() -> recorder.isFinishing());
        // the sound runs fast with the picture: the file's last sound is at its last frame's time
        List<Long> picture = CameraRecordingTest.FrameTimes.times;
        // The audio track's timestamps are picked by the index of its mime type in the muxer
        // shadow's track list.
        List<Long> sound = CameraRecordingTest.FileMuxer.times.get(CameraRecordingTest.FileMuxer.tracks.indexOf("audio/mp4a-latm"));
        // Frame times are in nanoseconds and muxer times in microseconds, hence the division by
        // 1000. The tolerance of 33,334 µs is about one frame at 30 fps. In the next check, audio
        // bytes divided by 2 bytes per sample, times 1,000,000 and divided by 44100, gives
        // microseconds; for example, 44100 samples give 1,000,000 µs.
        assertEquals(picture.get(picture.size() - 1) / 1000, sound.get(sound.size() - 1), 33_334);
        // and holds as much sound as that span (1 s), not the microphone's 2 s at its stamps
        assertEquals(picture.get(picture.size() - 1) / 1000, CameraRecordingTest.FileMuxer.audio.size() / 2 * 1_000_000L / 44100, 33_334);
    }

    /** The instant effect with this FILTER_ID in the swiped-up list, laid out. */
    private static View effect(DZVideoEditingActivity recorder, int id) {
        // Laid out at 4000x200, because a list that was never laid out has no children to search.
        RecyclerView effects = (RecyclerView) recorder.findViewById(R.id.recorder_ia_list);
        effects.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        effects.layout(0, 0, 4000, 200);
        for (int i = 0; i < effects.getChildCount(); i++) {
            // The tag may sit on an inner grid_image view or on the row itself, so whichever
            // exists is checked.
            View target = effects.getChildAt(i).findViewById(R.id.grid_image) != null ? effects.getChildAt(i).findViewById(R.id.grid_image) : effects.getChildAt(i);
            // Integer.valueOf(id).equals(...) lets a tag without FILTER_ID fail the match instead
            // of throwing on unboxing.
            if (target.getTag() instanceof HashMap && Integer.valueOf(id).equals(((HashMap<?, ?>) target.getTag()).get("FILTER_ID"))) {
                return target;
            }
        }
        throw new AssertionError("no instant effect " + id);
    }

    /** The theme page's cell whose item has the key's value, laid out. */
    private static GridViewHolder themeCell(DZVideoEditingActivity recorder, String key, int value) {
        // The theme button is clicked only when the page is not already in, so themeCell can be
        // called again for the same cell, as the download test does.
        if (!recorder.mRootView.isThemePageIn()) {
            recorder.findViewById(R.id.theme).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        GridView grid = (GridView) recorder.mLivePreviewFragment.getView().findViewById(R.id.live_preview_grid_view);
        // Laid out at 1080x8000, tall enough for the grid to bind cells further down.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 8000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            GridViewHolder holder = (GridViewHolder) grid.getChildAt(i).getTag();
            // The first cell whose data holds the value under the key is returned. A missing key
            // or a value of another type just doesn't match.
            if (Integer.valueOf(value).equals(holder.data.get(key))) {
                return holder;
            }
        }
        throw new AssertionError("no cell " + key + " " + value);
    }

    private static void tap(GridViewHolder cell) {
        ((View) cell.container.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLockedItemShowsItsCallToActionAndTheStoreMenuOrTheFacebookShare() throws Exception {
        // the Facebook SDK starts from its provider, as on a device
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class, "com.ixverio.maker.creators.tube.FacebookInitProvider");
        // The Facebook SDK checks for the INTERNET permission, so it is granted here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        DZVideoEditingActivity recorder = openRecorder();
        // Blockbuster (filter 510) is for sale
        tap(themeCell(recorder, "FILTER_VIDEO_EFFECT", 510));
        // Tapping a cell that is for sale shows the purchase call to action.
        assertEquals(View.VISIBLE, recorder.mPurchaseCTA.getVisibility());
        recorder.mPurchaseCTA.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, recorder.mStoreHolder.getVisibility());
        assertTrue(recorder.mStoreMenuFragment.isAdded());
        // The store menu receives the item to sell as its PURCHASE_ID argument, the same 510 as
        // the filter.
        assertEquals(510, recorder.mStoreMenuFragment.getArguments().getInt("PURCHASE_ID"));
        // back closes the store menu, the recorder stays
        recorder.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!recorder.mStoreMenuFragment.isAdded() && !recorder.isFinishing());

        // Hip-Hop (405) is unlocked by sharing it: its call to action opens Facebook's share dialog
        tap(themeCell(recorder, "FLAVOUR_ID", 405));
        recorder.mPurchaseCTA.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Facebook's share dialog is started as FacebookActivity, checked here by class name.
        assertEquals("com.facebook.FacebookActivity", shadowOf(recorder).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aThemePackNotOnTheDeviceDownloadsWhenItsCellIsTapped() throws Exception {
        DZVideoEditingActivity recorder = openRecorder();
        File themes = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Themes");
        // Chaplin (401) is free, but its pack is on the content server only: its cell shows the download badge
        GridViewHolder chaplin = themeCell(recorder, "FLAVOUR_ID", 401);
        // The visible rootView is the download badge on a cell whose pack is not on the device.
        assertEquals(View.VISIBLE, chaplin.rootView.getVisibility());
        tap(chaplin);
        waitFor(() -> new File(themes, "metal_chaplin_tmap.png").exists() && !recorder.isDownloading(401));
        // The pack's sound file arrives in files/Themes together with its image.
        assertTrue(new File(themes, "charlie_chaplin_filter.mp3").exists());
        // the cell is usable now: no badge, and a tap puts the theme on the camera
        chaplin = themeCell(recorder, "FLAVOUR_ID", 401);
        assertEquals(View.GONE, chaplin.rootView.getVisibility());
        tap(chaplin);
        // The second tap applies the theme without starting another download.
        assertFalse(recorder.isDownloading(401));
        assertEquals(401, DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID"));
        assertEquals(View.GONE, recorder.mPurchaseCTA.getVisibility());
    }

    @Test
    public void aSoundEffectPackDownloadsFromTheSoundPacksFolderWhenItsEffectIsTapped() throws Exception {
        DZVideoEditingActivity recorder = openRecorder();
        // the sound effects (the list's audio mode); the theme page's lists set the theme packs'
        // address after this list set the sound packs' one
        recorder.changeMode(1);
        // Tapping effect 107 starts its pack download. The wait ends when applause.mp3 is in
        // files/AudioClips and the download flag has cleared.
        effect(recorder, 107).performClick();
        File clips = new File(RuntimeEnvironment.getApplication().getFilesDir(), "AudioClips");
        waitFor(() -> new File(clips, "applause.mp3").exists() && !recorder.isDownloading(107));
    }
}
