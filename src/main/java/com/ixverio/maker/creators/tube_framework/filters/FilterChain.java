package com.ixverio.maker.creators.tube_framework.filters;

import com.ixverio.maker.creators.tube.encoding.EncoderEvents;

import java.util.HashMap;

/**
 * The audio filter of the current filter entry (FILTER_ID) applied to 16-bit PCM. Echo (106)
 * mixes in the sound of 250 ms before; chipmunk (101), baby (102) and scary (105) shift the pitch
 * with two crossfaded taps sliding along a delay line, which keeps the sample count; other ids
 * pass the samples through. The samples of a second track (a theme's sound, music), when given,
 * are added to the result, which goes to the sink as bytes.
 */
public class FilterChain {
    private static final int ECHO = 106;
    private static final int ECHO_DELAY = 11025;
    private static final int PITCH_WINDOW = 2048;

    private final EncoderEvents sink;
    private int id;
    private short[] history;
    private int historyPos;
    private float tapDelay;

    public FilterChain(EncoderEvents sink, HashMap<String, Object> params) {
        this.sink = sink;
        updateParams(params);
    }

    public void updateParams(HashMap<String, Object> params) {
        Object filterId = params != null ? params.get("FILTER_ID") : null;
        id = filterId instanceof Integer ? (Integer) filterId : 100;
        history = null;
    }

    public int getId() {
        return id;
    }

    /** Clears the echo's memory. */
    public void prepare() {
        history = null;
        historyPos = 0;
    }

    public void processSamples(short[] in, long timeUs, short[] mix) {
        short[] result = new short[in.length];
        int n = in.length;
        if (id == ECHO) {
            if (history == null) {
                history = new short[ECHO_DELAY];
                historyPos = 0;
            }
            for (int i = 0; i < n; i++) {
                int mixed = in[i] + history[historyPos] / 2;
                short value = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mixed));
                history[historyPos] = value;
                historyPos = (historyPos + 1) % ECHO_DELAY;
                result[i] = value;
            }
        } else if (pitchRatio() != 1f) {
            if (history == null) {
                history = new short[PITCH_WINDOW + 2];
                historyPos = 0;
                tapDelay = 0;
            }
            for (int i = 0; i < n; i++) {
                history[historyPos] = in[i];
                float otherDelay = (tapDelay + PITCH_WINDOW / 2f) % PITCH_WINDOW;
                float value = crossfade(tapDelay) * delayed(tapDelay) + crossfade(otherDelay) * delayed(otherDelay);
                result[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(value)));
                tapDelay = ((tapDelay - (pitchRatio() - 1f)) % PITCH_WINDOW + PITCH_WINDOW) % PITCH_WINDOW;
                historyPos = (historyPos + 1) % history.length;
            }
        } else {
            System.arraycopy(in, 0, result, 0, n);
        }
        if (mix != null) {
            for (int i = 0; i < Math.min(n, mix.length); i++) {
                result[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, result[i] + mix[i]));
            }
        }
        if (sink != null) {
            byte[] bytes = new byte[n * 2];
            for (int i = 0; i < n; i++) {
                bytes[2 * i] = (byte) result[i];
                bytes[2 * i + 1] = (byte) (result[i] >> 8);
            }
            sink.onAudioData(bytes, timeUs, bytes.length);
        }
    }

    private float pitchRatio() {
        switch (id) {
            case 101:
                return 1.5f;
            case 102:
                return 1.25f;
            case 105:
                return 0.7f;
            default:
                return 1f;
        }
    }

    /** A tap's gain: silent at either end of the window, where it jumps, and full in the middle. */
    private static float crossfade(float delay) {
        return 1f - Math.abs(2f * delay / PITCH_WINDOW - 1f);
    }

    /** The input of delay samples ago, read between two stored samples. */
    private float delayed(float delay) {
        float pos = historyPos - delay;
        if (pos < 0) pos += history.length;
        int a = (int) pos;
        int b = (a + 1) % history.length;
        float frac = pos - a;
        return history[a] * (1f - frac) + history[b] * frac;
    }

    public void release() {
        history = null;
    }
}
