/*
 * Sets up a fake device and media store and checks the codes the app derives from them. The codec
 * list gets an AVC decoder with surface output and an MP3 decoder, but nothing for AAC. The
 * extractor is given tracks for three paths. DZDazzleApplication turns the codec list into a list
 * of unsupported features. ItemLocks.lockedItems then turns a path's tracks plus that list into
 * the codes for that item.
 */
package com.ixverio.maker.creators.tube.decode;

import static org.junit.Assert.assertEquals;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ItemLocksTest {

    @Test
    public void itemCodesFollowTheDeviceDecoders() {
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        // The AVC decoder declares only the surface color format, matching video that is decoded
        // straight to a surface.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        // Two addTrack calls on the same data source make one file with two tracks, here AVC video
        // and AAC audio.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/v/clip.mp4"), avc, new byte[16]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/v/clip.mp4"), aac, new byte[16]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/v/song.m4a"), aac, new byte[16]);
        MediaFormat mp3 = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44100, 2);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("mp3.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(mp3).build()).build());
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/v/mp3.mp4"), avc, new byte[16]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/v/mp3.mp4"), mp3, new byte[16]);

        // this device plays AVC and decodes MP3 but has no AAC decoder
        DZDazzleApplication.setUnSupportedFeatures();
        // The decoder list alone yields the single code 1, and that list is passed to every
        // lockedItems call below.
        ArrayList<Integer> unsupported = DZDazzleApplication.getUnSupportedFeatures();
        assertEquals(Arrays.asList(1), unsupported);

        // audio it decodes is converted to AAC; audio it can't decode can't be converted: unplayable
        assertEquals(Arrays.asList(1), ItemLocks.lockedItems("/v/mp3.mp4", unsupported));
        // Both paths whose audio is AAC, with or without video, get the code 3, while the MP3 file
        // above gets only the feature code 1.
        assertEquals(Arrays.asList(3), ItemLocks.lockedItems("/v/clip.mp4", unsupported));
        assertEquals(Arrays.asList(3), ItemLocks.lockedItems("/v/song.m4a", unsupported));
        // A path with no tracks registered gets two codes, 0 and 4.
        assertEquals(Arrays.asList(0, 4), ItemLocks.lockedItems("/v/missing.mp4", unsupported));
    }
}
