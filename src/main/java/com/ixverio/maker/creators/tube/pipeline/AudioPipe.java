/*
 * Connects encoder audio events to an audio source and an optional renderer. Encoded audio is
 * written into the source with its presentation time, and a stream stop rewinds the source. PCM
 * samples go to the renderer when one is set, and the renderer is flushed when the encoder
 * finishes. After release, samples are ignored.
 */
package com.ixverio.maker.creators.tube.pipeline;

import com.ixverio.maker.creators.tube.render.AudioCallback;
import com.ixverio.maker.creators.tube.render.AudioRenderer;
import com.ixverio.maker.creators.tube.render.AudioSource;
import com.ixverio.maker.creators.tube.encoding.EncoderEvents;

public class AudioPipe implements EncoderEvents, AudioCallback {

    private final AudioSource source;
    /**
     * Scratch sample buffer for onPcmAudio. It starts at 2048 shorts, the sample count of 4096
     * bytes.
     */
    private short buffer[] = new short[2048];
    private AudioRenderer renderer;

    public AudioPipe(AudioSource source) {
        this.source = source;
    }

    @Override
    public void onStreamStopped() { source.rewind(); }

    public void setRenderer(AudioRenderer renderer) { this.renderer = renderer; }

    @Override
    public void onAudioData(byte[] buf, long presentationTimeUs, long length) {
        source.write(buf, presentationTimeUs);
    }

    @Override
    public void onPcmAudio(short[] waveformPortion, long time, byte[] buff) {
        if (renderer != null) {
            // With no byte data, no scratch buffer is passed. Otherwise the buffer is reallocated
            // only when its size differs: 4096 bytes keep the 2048-sample buffer, while 1000 bytes
            // give a new 500-sample one.
            if (buff == null) renderer.render(waveformPortion, time, null);
            else {
                // the scratch buffer holds as many samples as the byte data
                if (buffer.length * 2 != buff.length) buffer = new short[buff.length / 2];
                renderer.render(waveformPortion, time, buffer);
            }
        }
    }

    @Override
    public void onPcmSamples(short[] waveformPortion, long time, short[] buf) {
        if (renderer != null) renderer.render(waveformPortion, time, buf);
    }


    /** Drops the renderer; later samples are dropped too. */
    public void release() { renderer = null; }

    public void onSourceEnd() {

    }

    @Override
    public void finishEncoder() {
        if (renderer != null) renderer.flush();
    }
}
