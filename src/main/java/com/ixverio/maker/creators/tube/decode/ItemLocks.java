package com.ixverio.maker.creators.tube.decode;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.util.ArrayList;

/**
 * What keeps a file from playing, in the item codes the screens read: 0 the file can't be read
 * or holds no tracks, 1 its audio needs conversion, 3 its video can't be played, 4 nothing more
 * to look at.
 */
public class ItemLocks {

    /**
     * unsupportedFeatures holds the codes the device can't do at all (see
     * DZDazzleApplication.setUnSupportedFeatures); a track of such a kind, or one whose format has
     * no decoder here, is locked.
     */
    public static ArrayList<Integer> lockedItems(String path, ArrayList<Integer> unsupportedFeatures) {
        ArrayList<Integer> items = new ArrayList<>();
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            if (extractor.getTrackCount() == 0)
                throw new IOException("no tracks in " + path);
        } catch (Exception e) {
            items.add(0);
            items.add(4);
            return items;
        }
        boolean hasVideo = false;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            boolean video = mime.startsWith("video/");
            hasVideo |= video;
            int code = video ? 3 : 1;
            if ((video || mime.startsWith("audio/")) && (unsupportedFeatures.contains(code) || !canDecode(mime)) && !items.contains(code))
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
