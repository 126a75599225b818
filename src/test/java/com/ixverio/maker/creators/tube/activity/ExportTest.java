package com.ixverio.maker.creators.tube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.globaldelight.multimedia.glrenderer.ShaderSource;
import com.globaldelight.multimedia.model.EffectTimeline;
import com.globaldelight.multimedia.model.MediaItem;
import com.globaldelight.multimedia.model.MediaSource;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.decode.EncoderShadows;
import com.ixverio.maker.creators.tube.decode.reverse.ReverseMedia;
import com.ixverio.maker.creators.tube.fragments.DZVideoPreviewFragment;
import com.ixverio.maker.creators.tube.filters.ShaderManager;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.utils.EffectParams;
import com.ixverio.maker.creators.tube.utils.FileExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Exporting a two-clip movie from the editor: MediaExtractor, MediaCodec, MediaMuxer, EGL and GL
 * are Robolectric's, with EncoderShadows following what reaches the encoder. Own sandbox, as for
 * DZEditActivityTest (the store singleton keeps the first context).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "contentserver", shadows = {EncoderShadows.Gles.class, EncoderShadows.Egl.class,
        EncoderShadows.EglExt.class, EncoderShadows.Codec.class, EncoderShadows.Extractor.class, EncoderShadows.Scanner.class})
public class ExportTest {

    private MediaSource movie;

    private static void addClip(String path, boolean readable) {
        if (readable) {
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[64 * 40]);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[64 * 40]);
        }
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        ReverseMedia.waitFor(condition, 4000);
    }

    private static File[] savedVideos() {
        File[] files = new File(AppUtils.getVideosPath()).listFiles();
        return files == null ? new File[0] : files;
    }

    /** The export preview, its player's surface up and the export panel shown. */
    private static PreviewExportActivity exportPreview(Intent intent) throws Exception {
        final PreviewExportActivity preview = Robolectric.buildActivity(PreviewExportActivity.class, intent).setup().get();
        preview.mPlayerFragment.onSurfaceCreated(null, null);
        preview.mPlayerFragment.onSurfaceChanged(null, 320, 240);
        waitFor(() -> preview.findViewById(R.id.export_share_list) != null);
        return preview;
    }

    @Before
    public void twoClipMovie() {
        AppUtils.initialize();
        FileExtractor.getInstance(RuntimeEnvironment.getApplication().getFilesDir().getPath()).extract();
        EncoderShadows.reset();
        for (String mime : new String[]{"video/avc", "audio/mp4a-latm"}) {
            ShadowMediaCodec.addDecoder(mime, new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
            ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addClip("/clips/a.mp4", true);
        addClip("/clips/b.mp4", true);
        movie = new MediaSource();
        movie.addItem(new MediaItem("/clips/a.mp4", 2000000L), 0);
        movie.addItem(new MediaItem("/clips/b.mp4", 2000000L), 1);
        DZDazzleApplication.setMovie(movie);
        // a free theme, and instant effect 7 (shader 5) from 1 s to 3 s: across the cut between the clips
        DZDazzleApplication.setmActiveFlavourInfo(EffectParams.paramsForFlavour(406));
        movie.setFlavour(406);
        EffectTimeline effects = new EffectTimeline(movie, null);
        effects.trackVideoEffect(1000000L, 7, "#ffffff");
        effects.updatePosition(3000000L);
        effects.endVideoEffect(3000000L);
    }

    /** A chat app on the device that takes a shared video. */
    static void installChatApp() {
        installApp("com.example.chat", "Chat");
    }

    /** An app on the device that takes a shared video. */
    private static void installApp(String packageName, String label) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".ShareActivity";
        app.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/*"), app);
    }

    /** Taps the first app of a share list, laid out. */
    static void tapFirstApp(RecyclerView apps) {
        apps.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        apps.layout(0, 0, 1000, 200);
        apps.getChildAt(0).performClick();
    }

    /**
     * Android's own check on an intent that leaves the app, as for every app targeting 24 or
     * later: a file uri in it stops the app.
     */
    static void leaveTheApp(Intent intent, Context context) {
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        ReflectionHelpers.callInstanceMethod(intent, "prepareToLeaveProcess", ClassParameter.from(Context.class, context));
    }

    @Test
    public void exportsFromTheEditorWithThemeEffectAndWatermarkIntoMyVideosAndSharesIt() throws Exception {
        // the share list leaves out other video makers and editors, here the first two apps
        installApp("com.example.maker", "Video Maker");
        installApp("com.example.clips", "Clip Editor");
        installChatApp();

        // the editor's Export opens the preview once its player has let go
        DZEditActivity editor = Robolectric.buildActivity(DZEditActivity.class).setup().get();
        editor.findViewById(R.id.edit_export).performClick();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(PreviewExportActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(editor.isFinishing());

        PreviewExportActivity preview = exportPreview(next);
        tapFirstApp((RecyclerView) preview.findViewById(R.id.export_share_list));
        next = shadowOf(preview).getNextStartedActivity();
        assertEquals(DZSavingVideoActivity.class.getName(), next.getComponent().getClassName());

        final DZSavingVideoActivity saving = Robolectric.buildActivity(DZSavingVideoActivity.class, next).setup().get();
        long[] progress = new long[1];
        waitFor(() -> {
            progress[0] = Math.max(progress[0], saving.mProgressBar.getProgress());
            return saving.isFinishing();
        });
        assertTrue(progress[0] > 0);

        // My videos opens on the saved movie, and the movie goes to the chosen app
        Intent share = shadowOf(saving).getNextStartedActivity();
        Intent myVideos = shadowOf(saving).getNextStartedActivity();
        assertEquals(DZMyVideosActivity.class.getName(), myVideos.getComponent().getClassName());
        String path = myVideos.getStringExtra("key_video_path");
        assertEquals(new File(AppUtils.getVideosPath()).getAbsolutePath(), new File(path).getParent());
        assertTrue(new File(path).length() > 0);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.example.chat.ShareActivity", share.getComponent().getClassName());
        // a uri the app may read: the saved movie, and it passes Android's own check on an intent
        // that leaves the app
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(new File(path).length(), saving.getContentResolver().openFileDescriptor(stream, "r").getStatSize());
        leaveTheApp(share, saving);

        // frames of both clips, in order, each with the theme's pass and the watermark on top;
        // those from 1 s to 3 s through effect 7's program
        String theme = ShaderManager.getSourceForTexture(406, true);
        String invert = ShaderSource.a(5);
        long last = -1;
        boolean inverted = false;
        for (EncoderShadows.Frame frame : EncoderShadows.frames) {
            assertTrue(frame.timeNs >= last);
            last = frame.timeNs;
            assertTrue(frame.programs.contains(theme));
            // the watermark: a plain copy of its picture, drawn last
            assertTrue(frame.programs.get(frame.programs.size() - 1).contains("texture2D(sTexture, vTextureCoord)"));
            inverted |= frame.programs.contains(invert);
        }
        assertTrue(inverted);
        assertTrue(last >= 3000000000L);
        // the sound's times (us) run within the movie, as the frames' do
        assertTrue(EncoderShadows.audioTimesUs.size() > 10);
        for (long timeUs : EncoderShadows.audioTimesUs) {
            assertTrue(timeUs < movie.getDuration());
        }

        DataSource saved = DataSource.toDataSource(path);
        ShadowMediaMetadataRetriever.addMetadata(saved, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(saved, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        final DZMyVideosActivity list = Robolectric.buildActivity(DZMyVideosActivity.class, myVideos).setup().get();
        waitFor(() -> list.getSupportFragmentManager().findFragmentById(R.id.my_videos_main_container) instanceof DZVideoPreviewFragment);
        Fragment shown = list.getSupportFragmentManager().findFragmentById(R.id.my_videos_main_container);
        assertEquals(path, shown.getArguments().getString("video_path"));
    }

    @Test
    public void aFastRangesSoundTakesHalfItsLengthAndEndsWithThePicture() throws Exception {
        // Fast (49) from 0.2 s to 0.9 s: 14 of the movie's sound buffers (64 bytes, 50 ms apart)
        EffectTimeline effects = new EffectTimeline(movie, null);
        effects.trackVideoEffect(200000L, 49, "#ffffff");
        effects.updatePosition(900000L);
        effects.endVideoEffect(900000L);
        DZSavingVideoActivity saving = Robolectric.buildActivity(DZSavingVideoActivity.class).setup().get();
        waitFor(saving::isFinishing);

        // the range's sound takes half its length, 7 buffers' worth (give or take a half at either
        // end), and both tracks end together
        long bytes = 0;
        long lastUs = 0;
        for (int i = 0; i < EncoderShadows.audioBytes.size(); i++) {
            bytes += EncoderShadows.audioBytes.get(i);
            lastUs = Math.max(lastUs, EncoderShadows.audioTimesUs.get(i));
        }
        assertEquals(64 * (EncoderShadows.audioBytes.size() - 7), bytes, 128);
        assertEquals(EncoderShadows.frames.get(EncoderShadows.frames.size() - 1).timeNs / 1000, lastUs, 100000);
    }

    @Test
    public void aSoundClipWhoseFileCannotBeOpenedIsLeftOutAndTheExportFinishes() throws Exception {
        // Applause (107) from 0.5 s to 1.5 s; its file is there but holds no sound (a broken download)
        File clips = new File(RuntimeEnvironment.getApplication().getFilesDir(), "AudioClips");
        clips.mkdirs();
        new File(clips, "applause.mp3").createNewFile();
        EffectTimeline effects = new EffectTimeline(movie, null);
        effects.trackAudioEffect(500000L, 107, "#ffffff");
        effects.updatePosition(1500000L);
        effects.endAudioEffect(1500000L);
        final DZSavingVideoActivity saving = Robolectric.buildActivity(DZSavingVideoActivity.class).setup().get();
        waitFor(saving::isFinishing);

        // saved, with the movie's sound past the clip's range
        assertEquals(1, savedVideos().length);
        long lastUs = 0;
        for (long timeUs : EncoderShadows.audioTimesUs) {
            lastUs = Math.max(lastUs, timeUs);
        }
        assertTrue(lastUs > 1500000L);
    }

    @Test
    public void theExportPreviewTakesTouchesAndBackClosesTheStoreThenReturnsToTheEditor() throws Exception {
        PreviewExportActivity preview = exportPreview(null);
        assertTrue(preview.findViewById(R.id.video_preview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        // not bought: the watermark stays, and its removal is offered through the store
        View removeWaterMark = preview.findViewById(R.id.export_remove_watermark);
        assertEquals(View.VISIBLE, removeWaterMark.getVisibility());
        removeWaterMark.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, preview.mStoreMenuFragment.getArguments().getInt("PURCHASE_ID"));
        preview.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(preview.mStoreMenuFragment.isAdded());

        preview.onBackPressed();
        assertTrue(preview.isFinishing());
        assertEquals(DZEditActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelLeavesNoFileAndAFailedExportReportsToTheSavingScreen() throws Exception {
        final DZSavingVideoActivity saving = Robolectric.buildActivity(DZSavingVideoActivity.class).setup().get();
        waitFor(() -> !EncoderShadows.frames.isEmpty());
        saving.findViewById(R.id.saving_cancel).performClick();
        waitFor(saving::isFinishing);
        assertEquals(0, savedVideos().length);
        assertNull(shadowOf(saving).getNextStartedActivity());

        // a clip the extractor can't read
        addClip("/clips/broken.mp4", false);
        MediaSource broken = new MediaSource();
        broken.addItem(new MediaItem("/clips/broken.mp4", 2000000L), 0);
        DZDazzleApplication.setMovie(broken);
        final DZSavingVideoActivity failing = Robolectric.buildActivity(DZSavingVideoActivity.class).setup().get();
        waitFor(failing::isFinishing);
        assertEquals(failing.getString(R.string.saving_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(failing).getNextStartedActivity());
        assertEquals(0, savedVideos().length);
    }

    @Test
    public void anExportWhoseFileCannotBeMadeReportsTheFailure() throws Exception {
        // a file stands where the videos folder goes: the encoder can't open the movie's file
        File videos = new File(AppUtils.getVideosPath());
        videos.getParentFile().mkdirs();
        assertTrue(videos.createNewFile());
        final DZSavingVideoActivity failing = Robolectric.buildActivity(DZSavingVideoActivity.class).setup().get();
        waitFor(failing::isFinishing);
        assertEquals(failing.getString(R.string.saving_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(failing).getNextStartedActivity());
    }
}
