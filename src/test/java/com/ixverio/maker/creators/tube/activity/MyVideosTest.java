/*
 * Tests the My Videos screen, with Robolectric shadows taking the place of real media. makeVideo
 * writes two small files into the app's videos folder and registers metadata and an AVC track for
 * each. An AVC decoder is also added to the codec list. The main test opens the screen from home
 * and checks that both videos are listed. It then plays one in the preview fragment, shares it,
 * deletes it, and sends the other to the editor as the only clip of the movie. The second test
 * checks that a finished conversion goes straight on to the editor.
 */
package com.ixverio.maker.creators.tube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.VideoView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.fragments.DZVideoPreviewFragment;
import com.ixverio.maker.creators.tube.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * My Videos from the home screen with two made videos: both are listed, one plays and is deleted,
 * and the other goes back to the editor as the movie.
 */
@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {

    @Test
    public void listPlayDeleteAndEditAgain() throws Exception {
        // AppUtils is initialized before makeVideo calls getVideosPath.
        AppUtils.initialize();
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        // Registers a decoder for the 320x240 AVC format with surface output, so a decoder can be
        // found for the format makeVideo gives each video.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        makeVideo("first.mp4", avc);
        makeVideo("second.mp4", avc);

        Activity home = Robolectric.buildActivity(DZMainActivity.class).setup().get();
        home.findViewById(R.id.my_videos_button).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DZMyVideosActivity.class.getName(), next.getComponent().getClassName());
        // The home button passes the xvalue and yvalue extras that this screen is opened with. The
        // second test supplies them by hand.
        assertTrue(next.hasExtra("xvalue") && next.hasExtra("yvalue"));
        DZMyVideosActivity myVideos = Robolectric.buildActivity(DZMyVideosActivity.class, next).setup().get();
        // Half a second of main-looper time lets the list load and bind before it is counted.
        idle();
        assertEquals(2, list(myVideos).getAdapter().getItemCount());

        // A share target is installed before the preview opens, so its share list has an app to
        // tap.
        ExportTest.installChatApp();
        DZVideoPreviewFragment preview = open(myVideos, 0);
        String played = preview.getArguments().getString("video_path");
        VideoView player = (VideoView) preview.getView().findViewById(R.id.my_vid_video_preview);
        // The video view plays the same path the fragment was given in its video_path argument.
        assertEquals(played, shadowOf(player).getVideoURIString());
        // shared to an app: the intent passes Android's own check on one that leaves the app
        ExportTest.tapFirstApp((RecyclerView) preview.getView().findViewById(R.id.preview_share_list));
        ExportTest.leaveTheApp(shadowOf(myVideos).getNextStartedActivity(), myVideos);
        preview.getView().findViewById(R.id.gallery_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(played).exists());
        assertEquals(1, list(myVideos).getAdapter().getItemCount());

        // Position 0 now holds the other video, because the first one was removed.
        preview = open(myVideos, 0);
        String kept = preview.getArguments().getString("video_path");
        assertTrue(!kept.equals(played) && new File(kept).exists());
        preview.getView().findViewById(R.id.gallery_edit).performClick();
        // The editor is started only after work that does not finish at once. The test polls up to
        // 500 times, 10 ms apart, idling the looper each time. After about five seconds without a
        // started activity, the assertion below fails.
        for (int i = 0; i < 500 && shadowOf(myVideos).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(DZEditActivity.class.getName(),
                shadowOf(myVideos).getNextStartedActivity().getComponent().getClassName());
        // The app-wide movie now holds exactly one clip, the kept file.
        assertEquals(1, DZDazzleApplication.getMovie().getClipCount());
        assertEquals(kept, DZDazzleApplication.getMovie().getClip(0).getPath());
    }

    @Test
    public void finishedConversionGoesOnToTheEditor() {
        Intent intent = new Intent().putExtra("xvalue", 10f).putExtra("yvalue", 10f);
        DZMyVideosActivity myVideos = Robolectric.buildActivity(DZMyVideosActivity.class, intent).setup().get();
        idle();
        // Calling onCompletion(0) directly takes the screen on to the editor, with no video set up
        // at all.
        myVideos.onCompletion(0);
        assertEquals(DZEditActivity.class.getName(),
                shadowOf(myVideos).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Writes 16 zero bytes so the file exists on disk. The same path is then registered with the
     * metadata retriever (has video, 5000 ms duration) and with the extractor (one track of the
     * given format), because those shadows look data up by path rather than by reading the file.
     */
    private static void makeVideo(String name, MediaFormat format) throws IOException {
        File file = new File(AppUtils.getVideosPath(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        DataSource source = DataSource.toDataSource(file.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaExtractor.addTrack(source, format, new byte[16]);
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.my_videos_list);
    }

    /**
     * Taps the item view at the position. That position must already be bound, or
     * findViewHolderForAdapterPosition returns null. After idling, the fragment in the main
     * container is returned, and the cast fails if any other fragment is shown.
     */
    private static DZVideoPreviewFragment open(DZMyVideosActivity activity, int position) {
        list(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.my_videos_main_container);
        return (DZVideoPreviewFragment) shown;
    }

    private static void idle() {
        // Moves the main looper clock forward 500 ms, running queued tasks and any delayed tasks
        // that fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
