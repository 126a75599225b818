package com.ixverio.maker.creators.tube_framework.filters;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;

/**
 * The pitch effects change a tone's frequency by their ratio and keep the sample count.
 */
public class FilterChainTest {

    private static int crossings(int filterId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("FILTER_ID", filterId);
        FilterChain chain = new FilterChain(null, params);
        short[] in = new short[44100];
        for (int i = 0; i < in.length; i++) {
            in[i] = (short) (8000 * Math.sin(2 * Math.PI * 441 * i / 44100.0));
        }
        short[] out = new short[in.length];
        chain.processSamples(in, 0, out);
        int count = 0;
        for (int i = 4097; i < out.length; i++) {
            if ((out[i - 1] < 0) != (out[i] < 0)) count++;
        }
        return count;
    }

    @Test
    public void chipmunkRaisesAndScaryLowersThePitch() {
        int plain = crossings(100);
        assertEquals(1.5, crossings(101) / (double) plain, 0.08);
        assertEquals(0.7, crossings(105) / (double) plain, 0.08);
    }
}
