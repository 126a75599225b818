/*
 * Mixes and feeds audio to MovieEncoder on its own thread, which either constructor starts. Each
 * pass of the run loop waits for one main-track buffer from the mixer. It then optionally pulls
 * one buffer from the background track or from an effect clip, scales the volumes, encodes the
 * result and sleeps through the generator's throttle to stay behind the video. The three listener
 * callbacks write this object's volatile buffers and the shared dataReady flag, so the loop clears
 * dataReady before each wait. MovieGenerator calls pause, wake and stop from other threads.
 */
package com.ixverio.maker.creators.tube.decode;

import android.util.Log;

import com.globaldelight.multimedia.model.AudioProcessor;
import com.globaldelight.multimedia.model.MediaSource;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube_framework.playback.ClockWrapper;
import com.ixverio.maker.creators.tube_framework.player.AudioMixer;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.utils.EffectParams;

import java.io.File;
import java.io.IOException;

class AudioThread extends Thread {
    final MovieGenerator generator;
    private final MovieEncoder encoder;
    private final MediaSource source;
    private volatile boolean running;
    private final ClockWrapper timeline;
    private final ExtractorListener bgListener = new BgTrackCallback(this);
    private final long startOffset;
    /**
     * Read once from the active flavour info and used as a percentage split: background or clip
     * audio is scaled by seekValue and the main track by 100 minus it, so 30 gives main 70 and
     * background 30. A missing key fails unboxing during construction.
     */
    private final int seekValue = (Integer) DZDazzleApplication.getmActiveFlavourInfo().get("SEEK_VALUE");
    boolean clipActive = false;
    long presentationTime;
    private AudioSource bgTrackDecoder;
    /**
     * Starts at 100, so the first updateClip call applies an effect unless the first segment id is
     * itself 100.
     */
    private int lastClipIndex = 100;
    private final ExtractorListener mainListener = new AudioDecoderCallback(this);
    private final ExtractorListener clipListener = new ClipTrackCallback(this);
    AudioSource clipDecoder;
    private volatile boolean paused;
    private final AudioMixer mixer;
    /**
     * Set by whichever listener delivers data, and by onSegmentEnd and requestStop, then cleared
     * by run before each wait; it is volatile so the spinning loop sees the write.
     */
    volatile boolean dataReady;
    volatile byte[] mainBuffer;
    volatile byte[] bgBuffer;
    volatile byte[] clipBuffer;

    AudioThread(MediaSource movie, MovieEncoder encoder, MovieGenerator generator) {
        source = movie;
        startOffset = 0;
        this.generator = generator;
        this.encoder = encoder;

        mixer = new AudioMixer(movie, mainListener);
        timeline = new ClockWrapper();
        bgTrackDecoder = null;

        running = true;
        paused = false;
        Log.i(MovieGenerator.TAG, "Starting audio thread without bg track, ");
        // The thread starts before the constructor returns, so every field it uses must be
        // assigned above this call; the second constructor keeps the same order.
        start();
    }

    AudioThread(MediaSource movie, File bgTrack, MovieEncoder encoder,
                MovieGenerator generator, long startOffset) {
        source = movie;
        this.startOffset = startOffset;
        this.generator = generator;
        this.encoder = encoder;

        mixer = new AudioMixer(movie, mainListener);

        bgTrackDecoder = new AudioSource(bgListener, 0);
        try {
            // If opening or seeking fails, the track is released and dropped, and generation
            // continues without background audio.
            bgTrackDecoder.open(bgTrack);
            bgTrackDecoder.seekTo(this.startOffset);
        } catch (IOException e) {
            e.printStackTrace();
            bgTrackDecoder.release();
            bgTrackDecoder = null;
        }
        timeline = new ClockWrapper();
        running = true;
        Log.i(MovieGenerator.TAG, "Starting audio thread with bg track, " + bgTrack);
        start();
    }

    /**
     * Called from MovieGenerator.onFrame when the speed mode changes; modes 49 and 50 pick buffer
     * sizes 2048 and 8192 with rates 2 and 0, and any other mode picks 4096 with rate 1. The two
     * try blocks are separate so that a null clip decoder, whose access throws, does not stop the
     * background buffer size from being set; the rate is set before the clip call for the same
     * reason.
     */
    void applySpeedMode(int mode) {
        try {
            switch (mode) {
                case 49:
                    timeline.setRate(2);
                    clipDecoder.setBufferSize(2048);
                    break;
                case 50:
                    timeline.setRate(0);
                    clipDecoder.setBufferSize(8192);
                    break;
                default:
                    timeline.setRate(1);
                    clipDecoder.setBufferSize(4096);
                    break;
            }
        } catch (Exception ignored) { }

        try {
            switch (mode) {
                case 49:
                    bgTrackDecoder.setBufferSize(2048);
                    break;
                case 50:
                    bgTrackDecoder.setBufferSize(8192);
                    break;
                default:
                    bgTrackDecoder.setBufferSize(4096);
                    break;
            }
        } catch (Exception ignored) { }
    }

    /**
     * Once onEndOfStream sets fastMode, audio is dropped; otherwise the main bytes and the
     * optional scaled secondary samples go to the encoder with the timestamp.
     */
    private void writeMixed(byte[] bgBuffer, short[] mixedBuffer, long pts) {
        if (!generator.fastMode) {
            encoder.encodeAudioSamples(bgBuffer, pts, mixedBuffer);
        }
    }

    /**
     * running is cleared first; setting dataReady, interrupting and notifying the mixer monitor
     * then release each place run can block: the dataReady spins, the throttle sleep and the pause
     * wait.
     */
    void requestStop() {
        running = false;
        dataReady = true;
        interrupt();
        synchronized (mixer) {
            mixer.notify();
        }
    }

    /**
     * Runs after every loop pass with the latest presentation time. Only when the effect id at
     * that time changes does it apply the effect to the encoder and drop any playing clip. If the
     * new id is listed in AppUtils.AUDIO_CLIP_EFFECTS, it then opens that effect's
     * FLAVOUR_AUDIO_PATH file as a new clip.
     */
    boolean updateClip(long pts) {
        int segment = source.getEffectIdAt(pts);
        if (segment != lastClipIndex) {
            lastClipIndex = segment;
            encoder.applyAudioEffect(lastClipIndex);

            if (clipActive) {
                clipActive = false;
                if (clipDecoder != null) {
                    clipDecoder.stop();
                    clipDecoder = null;
                }
                Log.i(MovieGenerator.TAG, "Audio clip removed");
            }

            boolean hasClip = false;
            for (int clip : AppUtils.AUDIO_CLIP_EFFECTS) {
                if (segment == clip) {
                    hasClip = true;
                    break;
                }
            }

            if (hasClip) {
                try {
                    File file = new File((String) EffectParams.getParams(segment)
                            .get("FLAVOUR_AUDIO_PATH"));
                    // A missing file becomes an IOException so it takes the same cleanup path as a
                    // failed open, leaving no clip.
                    if (file.exists()) {
                        clipDecoder = new AudioSource(clipListener);
                        clipDecoder.open(file);
                        clipActive = true;
                        Log.i(MovieGenerator.TAG, "Audio clip set");
                    } else {
                        throw new IOException(file.getAbsolutePath() + " not exists");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (clipDecoder != null) {
                        clipDecoder.release();
                        clipDecoder = null;
                    }
                }
            }
        }
        return clipActive;
    }

    void requestPause() {
        paused = true;
    }

    /**
     * paused is cleared inside the monitor before notify, so the loop condition of the waiting
     * thread is false when it wakes.
     */
    void wake() {
        synchronized (mixer) {
            paused = false;
            mixer.notify();
        }
    }

    @Override
    public void run() {
        try {
            // If the main mixer cannot start, the background track is freed and the whole
            // generation is aborted.
            mixer.startPlayback();
        } catch (IOException e) {
            e.printStackTrace();
            if (bgTrackDecoder != null) {
                bgTrackDecoder.stop();
                bgTrackDecoder.release();
            }
            generator.abort();
            return;
        }

        clipActive = false;
        // Holds the secondary samples as shorts; it is reallocated below to half the byte buffer's
        // length, so 4096 bytes give 2048 shorts.
        short[] stereoBuffer = new short[4096];
        while (true) {
            if (!running)
                break;
            if (paused) {
                synchronized (mixer) {
                    try {
                        while (paused && running) {
                            mixer.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Cleared again in case an interrupt ended the wait while paused was still
                    // set.
                    paused = false;
                }
                if (!running)
                    break;
            }

            try {
                dataReady = false;
                // Spins until AudioDecoderCallback delivers the next main buffer; once the mixer
                // reports completion, the eof exception skips mixing for this pass.
                while (!dataReady) {
                    if (mixer.isCompleted()) {
                        throw new IllegalStateException("eof");
                    }
                }

                if (!running)
                    break;

                if (bgTrackDecoder != null) {
                    dataReady = false;
                    while (!dataReady) {
                        // When decodeNext returns true the stream has ended; the background track
                        // is rewound to 0 so it loops under longer movies, and the spin continues
                        // until a sample arrives.
                        if (bgTrackDecoder.decodeNext()) {
                            Log.e(MovieGenerator.TAG, "Background track reached end of stream");
                            bgTrackDecoder.seekTo(0L);
                        }
                    }

                    if (!running)
                        break;

                    if (clipDecoder != null) {
                        dataReady = false;
                        while (!dataReady) {
                            // At the clip's end of stream the wait ends without a new sample, and
                            // clipBuffer keeps the last delivered buffer.
                            if (clipDecoder.decodeNext()) {
                                Log.e(MovieGenerator.TAG, "clip track reached end of stream");
                                break;
                            }
                        }

                        if (!running)
                            break;

                        // A playing clip replaces the background buffer for this pass instead of
                        // being added to it.
                        bgBuffer = clipBuffer;
                    }

                    if (stereoBuffer.length != bgBuffer.length * 2) {
                        stereoBuffer = new short[bgBuffer.length / 2];
                    }

                    byte[] volumedMain = AudioProcessor.applyVolume(mainBuffer, 100 - seekValue);
                    short[] shortVolume = AppUtils.applyVolume(
                            AudioProcessor.toShorts(bgBuffer, stereoBuffer), seekValue);
                    writeMixed(volumedMain, shortVolume, presentationTime);
                } else if (clipDecoder != null) {
                    dataReady = false;
                    while (!dataReady) {
                        if (clipDecoder.decodeNext()) {
                            Log.e(MovieGenerator.TAG, "clip track reached end of stream");
                            break;
                        }
                    }

                    if (!running)
                        break;

                    if (stereoBuffer.length != clipBuffer.length * 2) {
                        stereoBuffer = new short[clipBuffer.length / 2];
                    }

                    short[] shortVolume = AppUtils.applyVolume(
                            AudioProcessor.toShorts(clipBuffer, stereoBuffer), seekValue);
                    writeMixed(AudioProcessor.applyVolume(mainBuffer, 100 - seekValue), shortVolume, presentationTime);
                } else {
                    writeMixed(mainBuffer, null, presentationTime);
                }

                // Converts the main buffer's time through the rate set by applySpeedMode, then
                // sleeps until the video side catches up.
                long sleepTs = timeline.toMediaTime(presentationTime);
                generator.throttle(sleepTs);
            } catch (IllegalStateException ignored) {
                Log.v(MovieGenerator.TAG, "IllegalStateException: audioReachedEndOfStream ");
            }
            updateClip(presentationTime);
        }

        Log.w(MovieGenerator.TAG, "MovieGenerator::Releasing audio thread");

        if (bgTrackDecoder != null) {
            bgTrackDecoder.stop();
            bgTrackDecoder.release();
        }

        if (clipDecoder != null) {
            clipDecoder.stop();
            clipDecoder.release();
        }

        mixer.stopDecoder();
    }
}
