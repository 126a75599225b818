// Stands in for com.globaldelight.multimedia's audioprocessing.AudioProcessor (the app maker's library, not available).
package com.globaldelight.multimedia.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 16-bit little-endian PCM helpers.
 */
public class AudioProcessor {

    /** A copy of pcm with every sample scaled to percent of its level, clipped to 16 bits. */
    public static byte[] applyVolume(byte[] pcm, int percent) {
        byte[] out = new byte[pcm.length];
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)) * percent / 100;
            sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
            out[i] = (byte) sample;
            out[i + 1] = (byte) (sample >> 8);
        }
        return out;
    }

    public static short[] toShorts(byte[] pcm, short[] samples) {
        ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples, 0, Math.min(samples.length, pcm.length / 2));
        return samples;
    }
}
