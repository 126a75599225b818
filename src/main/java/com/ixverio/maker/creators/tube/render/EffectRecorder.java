package com.ixverio.maker.creators.tube.render;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ixverio.maker.creators.tube.pipeline.AudioPipe;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Records the microphone on its own thread while a recording runs and hands the samples to the
 * pipe, which sends them through the effect's audio filter to the encoder. The times count the
 * samples recorded, so a pause leaves no gap.
 */
public class EffectRecorder implements Runnable {
    private static final int SAMPLES = 1024;

    private final AudioPipe pipe;
    private volatile boolean running;
    private volatile boolean paused;
    private volatile int filterId;
    private Thread thread;

    public EffectRecorder(AudioPipe pipe, HashMap<String, Object> config) {
        this.pipe = pipe;
    }

    /** The effect the recording has on; 0 for none. */
    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public void start() {
        running = true;
        thread = new Thread(this, "EffectRecorder");
        thread.start();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** Stops recording and waits until the last samples have gone to the pipe. */
    public void release() {
        running = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }

    @Override
    public void run() {
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(AudioSource.SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), SAMPLES * 2);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioSource.SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            pipe.finishEncoder();
            return;
        }
        short[] buffer = new short[SAMPLES];
        long samplesDone = 0;
        record.startRecording();
        while (running) {
            int read = record.read(buffer, 0, buffer.length);
            if (read > 0 && !paused) {
                pipe.onPcmSamples(Arrays.copyOf(buffer, read), samplesDone * 1000000L / AudioSource.SAMPLE_RATE, null);
                samplesDone += read;
            }
        }
        record.stop();
        record.release();
        pipe.finishEncoder();
    }
}
