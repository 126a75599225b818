package com.ixverio.maker.creators.tube.decode;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.util.ArrayList;

/**
 * What keeps a file from playing, in the item codes the screens read: 0 the file can't be read
 * or holds no tracks, 1 its audio needs conversion (to AAC), 3 it can't be played (its video, or
 * audio that can't be decoded), 4 nothing more to look at.
 */
public class ItemLocks {

    /**
     * unsupportedFeatures holds the codes the device can't do at all (see
     * DZDazzleApplication.setUnSupportedFeatures); a video track of such a kind, or a track whose
     * format has no decoder here, is locked.
     */
    public static ArrayList<Integer> lockedItems(String path, ArrayList<Integer> unsupportedFeatures) {
        ArrayList<Integer> items = new ArrayList<>();
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            if (extractor.getTrackCount() == 0)
                throw new IOException("no tracks in " + path);
        } catch (Exception e) {
            extractor.release();
            items.add(0);
            items.add(4);
            return items;
        }
        boolean hasVideo = false;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            boolean video = mime.startsWith("video/");
            hasVideo |= video;
            int code = -1;
            if (video) {
                if (unsupportedFeatures.contains(3) || !canDecode(mime))
                    code = 3;
            } else if (mime.startsWith("audio/")) {
                // the converter decodes the audio and encodes it to AAC: audio with no decoder here
                // can be neither played nor converted
                code = !canDecode(mime) ? 3 : MediaFormat.MIMETYPE_AUDIO_AAC.equals(mime) ? -1 : 1;
            }
            if (code >= 0 && !items.contains(code))
                items.add(code);
        }
        extractor.release();
        if (!hasVideo && !items.contains(3))
            items.add(3);
        return items;
    }

    public static boolean canDecode(String mime) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mime))
                        return true;
                }
            }
        }
        return false;
    }
}
