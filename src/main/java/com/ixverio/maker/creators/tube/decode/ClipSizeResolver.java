/*
 * Chooses the output video size for a movie and records it on the MediaSource. When no size is set
 * yet, it reads every source clip's metadata and groups the clips by orientation. The group with
 * the larger total duration supplies its largest clip, whose dimensions are rounded up to
 * multiples of 16. The result lands in the width and height fields, which callers read after
 * measure.
 */
package com.ixverio.maker.creators.tube.decode;

import android.media.MediaMetadataRetriever;

import com.globaldelight.multimedia.model.MediaSource;

class ClipSizeResolver {

    private static final String TAG = ClipSizeResolver.class.getSimpleName();
    int height;
    int width;

    /**
     * Rounds each dimension up to the next multiple of 16 and stores it in the fields; 1080 has
     * remainder 8, so it becomes 1088, while 1920 stays.
     */
    private ClipInfo alignTo16(ClipInfo clip) {
        if (clip.width % 16 != 0) {
            clip.width += 16 - (clip.width % 16);
        }
        if (clip.height % 16 != 0) {
            clip.height += 16 - (clip.height % 16);
        }
        height = clip.height;
        width = clip.width;
        return clip;
    }

    private ClipInfo readMetadata(String filePath) {
        ClipInfo clip = new ClipInfo();
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // A failing setDataSource releases the retriever before rethrowing. An
                // IllegalArgumentException is then caught below and yields a ClipInfo of zeros,
                // while other runtime exceptions reach the caller.
                retriever.setDataSource(filePath);
            } catch (RuntimeException e) {
                retriever.release();
                throw e;
            }
            clip.duration = parseLongValue(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int videoH = parseIntValue(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int videoW = parseIntValue(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int rotation = parseIntValue(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

            // Rotation 90 or 270 swaps the stored height and width so they describe the displayed
            // frame, and sets the flag to 1.
            if (rotation != 90 && rotation != 270) {
                clip.height = videoH;
                clip.width = videoW;
                clip.rotation = 0;
            } else {
                clip.height = videoW;
                clip.width = videoH;
                clip.rotation = 1;
            }

            // Any clip whose displayed width is below its height is also flagged 1, so the flag
            // groups clips by displayed shape rather than by stored rotation.
            if (clip.width < clip.height) {
                clip.rotation = 1;
            }

            retriever.release();
        } catch (IllegalArgumentException | java.io.IOException e) {
            e.printStackTrace();
        }
        return clip;
    }

    /**
     * A missing key comes back as null, and Integer.parseInt(null) throws NumberFormatException,
     * so absent or non-numeric values read as 0.
     */
    private int parseIntValue(String value) {
        int result;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    /**
     * A clip replaces its group's best only when both its width and height are at least as large,
     * so 2000x1000 does not replace 1920x1080. Ties in total duration go to the flag-1 group, as
     * does a movie with no sources, whose result is all zeros.
     */
    private ClipInfo pickMainClip(MediaSource movie) {
        long landscapeSum = 0;
        int count = movie.getSourceCount();
        ClipInfo landscape = new ClipInfo();
        ClipInfo portrait = new ClipInfo();
        long portraitSum = 0;

        for (int i = 0; i < count; i++) {
            try {
                ClipInfo clip = readMetadata(movie.getSource(i).getPath());
                if (clip.rotation == 0) {
                    landscapeSum += clip.duration;
                    if (clip.width >= landscape.width && clip.height >= landscape.height) {
                        landscape = clip;
                    }
                } else {
                    portraitSum += clip.duration;
                    if (clip.width >= portrait.width && clip.height >= portrait.height) {
                        portrait = clip;
                    }
                }
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                e.printStackTrace();
            }
        }

        return landscapeSum > portraitSum ? landscape : portrait;
    }

    private long parseLongValue(String value) {
        long result;
        try {
            result = Long.parseLong(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            result = 0L;
        }
        return result;
    }

    /**
     * An existing output size is reused as is; otherwise the computed size is stored on the movie
     * so later calls reuse it.
     */
    void measure(MediaSource movie) {
        if (movie.hasOutputSize()) {
            width = movie.getOutputWidth();
            height = movie.getOutputHeight();
        } else {
            alignTo16(pickMainClip(movie));
            movie.setOutputSize(width, height);
        }
    }

}
