/*
 * Measures pitch by counting zero crossings. crossings feeds one second of a 441 Hz tone through a
 * FilterChain built for a given filter id, then counts the sign changes in what the chain hands to
 * onAudioData. The test compares the counts of the two pitch effects with the count for filter
 * 100.
 */
package com.ixverio.maker.creators.tube_framework.filters;

import static org.junit.Assert.assertEquals;

import com.ixverio.maker.creators.tube.encoding.EncoderEvents;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * The pitch effects change a tone's frequency by their ratio and keep the sample count.
 */
public class FilterChainTest {

    private static int crossings(int filterId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("FILTER_ID", filterId);
        // out holds 44100 shorts, so the data passed to onAudioData must carry at least that many
        // little-endian samples, or get(out) throws BufferUnderflowException.
        final short[] out = new short[44100];
        FilterChain chain = new FilterChain(new EncoderEvents() {
            @Override
            public void onStreamStopped() {
            }

            @Override
            public void onAudioData(byte[] data, long presentationTimeUs, long length) {
                ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out);
            }
        }, params);
        short[] in = new short[44100];
        for (int i = 0; i < in.length; i++) {
            // An amplitude of 8000 stays inside the short range; at 441 Hz one second holds 441
            // cycles, about 882 crossings.
            in[i] = (short) (8000 * Math.sin(2 * Math.PI * 441 * i / 44100.0));
        }
        chain.processSamples(in, 0, null);
        int count = 0;
        // Counting starts at index 4097, leaving out the opening samples; every filter is counted
        // over the same span, so the ratios stay comparable.
        for (int i = 4097; i < out.length; i++) {
            if ((out[i - 1] < 0) != (out[i] < 0)) count++;
        }
        return count;
    }

    @Test
    public void chipmunkRaisesAndScaryLowersThePitch() {
        int plain = crossings(100);
        // Filter 100 is the reference; 101 must give about 1.5 times its crossings and 105 about
        // 0.7 times, each within 0.08.
        assertEquals(1.5, crossings(101) / (double) plain, 0.08);
        assertEquals(0.7, crossings(105) / (double) plain, 0.08);
    }
}
