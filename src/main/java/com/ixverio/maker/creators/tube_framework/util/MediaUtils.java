/*
 * Static helpers that read a media file's duration, build default effect settings, and convert and
 * scale interleaved 16-bit PCM.
 */
package com.ixverio.maker.creators.tube_framework.util;

import android.media.MediaMetadataRetriever;

import com.ixverio.maker.creators.tube.utils.EffectParams;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.HashMap;

public class MediaUtils {
    public static final String tag = MediaUtils.class.getSimpleName();

    /**
     * Any failure while reading metadata, including a missing or non-numeric duration, yields 0
     * rather than an exception. The movie model's clips count in this unit.
     */
    public static long getDurationUs(String videoFile) {
        long duration = 0;
        try {
            MediaMetadataRetriever meta = new MediaMetadataRetriever();
            String durationString;
            try {
                meta.setDataSource(videoFile);
                durationString = meta.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                meta.release();
            }
            // The duration metadata is in milliseconds, so "2500" becomes 2,500,000 µs. The
            // retriever is released in finally, even when setDataSource throws.
            duration = Long.parseLong(durationString) * 1000;
        } catch (NumberFormatException ex) {
            //Just return 0;
        } catch (Exception ex) {
            //Just return 0;
        }
        return duration;
    }

    public static HashMap<String, Object> defaultSettings() {
        // The cast does not copy, so the two keys are written into whatever map getFlavours
        // supplies at index 0.
        HashMap<String, Object> settings = (HashMap<String, Object>) EffectParams.getFlavours().get(0);
        settings.put("EXTERNAL_MUSIC", null);
        settings.put("SEEK_VALUE", 50);
        return settings;
    }

    public static short[] bytesToShorts(byte[] bytes, short shorts[]) {
        if(bytes != null) {
            // Bytes are read as little-endian pairs, so {0x34, 0x12} gives 0x1234. shorts must not
            // be longer than bytes.length / 2, or get throws BufferUnderflowException. Null bytes
            // return null.
            ShortBuffer sb = ByteBuffer.wrap(bytes).order(
                    ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            sb.get(shorts);
        }
        else {
            shorts = null;
        }
        return shorts;
    }

    public static short[] applyGain(short[] shorts, int volume) {
        // volume is a percentage: 50 gives 0.5, so a sample of 1000 becomes 500. Scaling is done
        // in place. The length must be even, since each step writes i and i + 1, and results past
        // the short range wrap in the cast.
        float volumef = (float) volume/(float)100;
        int length = shorts.length;
        for(int i = 0 ; i < length ; i=i+2) {
            shorts[i] = (short)(shorts[i]*volumef);
            shorts[i+1] = (short)(shorts[i+1]*volumef);
        }
        return shorts;
    }

    /**
     * 1200 cents, an octave, doubles the ratio: 1200 gives 2.0, -1200 gives 0.5, 100 (a
     * semitone) about 1.0595, 0 gives 1.0.
     */
    public static float centsToRatio(int cents) {
        return (float) Math.pow(2.0, cents / 1200.0f);
    }

    public static int[] sequence = {107, 108, 111, 118, 117,
            110, 109, 112, 115, 116, 113, 114};
}
