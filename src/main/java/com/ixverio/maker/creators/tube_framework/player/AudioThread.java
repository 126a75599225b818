/*
 * Mixes the movie's own audio with an optional background file and an optional per-effect sound
 * clip, and queues the result to the encoder in step with the video. Three OutputSink listeners
 * store decoded chunks in mainBuffer, secondaryBuffer and tertiaryBuffer, and each one raises the
 * shared mainReady flag, which the run loop clears and then spins on before each wait. Each
 * iteration waits for a movie chunk, then for a background chunk if a file decoder exists, then
 * for a clip chunk if one is open. It then queues the chunks, paces against the owner's video time
 * and calls syncTrack to swap clips when the effect index changes. Both constructors call start()
 * as their last step.
 */
package com.ixverio.maker.creators.tube_framework.player;

import com.globaldelight.multimedia.model.MediaSource;
import com.globaldelight.multimedia.model.AudioProcessor;
import com.ixverio.maker.creators.tube_framework.convert.CodeConverter;
import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.playback.ClockWrapper;
import com.ixverio.maker.creators.tube_framework.util.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

class AudioThread extends Thread {
    private final MediaSource source;
    private final int volumePercent;
    private final OutputSink mainListener = new MainBufferListener(this);
    private final OutputSink secondaryListener = new SecondBufferListener(this);
    private final OutputSink tertiaryListener = new ThirdBufferListener(this);
    final MoviePlayer owner;
    AudioDecoder secondaryDecoder;
    /**
     * Written by listener callbacks on decoder threads and read by the run loop, so they are
     * volatile.
     */
    volatile byte[] mainBuffer;
    volatile byte[] secondaryBuffer;
    volatile byte[] tertiaryBuffer;
    /**
     * Shared by all three listeners, because any onData call sets it; each wait in run clears it
     * first and then spins until a listener sets it again.
     */
    volatile boolean mainReady;
    long presentationTime;
    /**
     * Starting value for the effect index, so the first syncTrack call treats any index other than
     * 100 as a change.
     */
    private int lastPosition = 100;
    boolean secondaryActive = false;


    private AudioDecoder fileDecoder;
    private volatile boolean running;
    private final AudioMixer sourceReader;
    private final MovieEncoder renderer;
    private final ClockWrapper clock;
    private final long startOffset;
    private volatile boolean paused;

    AudioThread(MediaSource source, MovieEncoder renderer, MoviePlayer owner, HashMap<String, Object> options) {
        // Unboxing the "SEEK_VALUE" option throws NullPointerException if it is missing. The value
        // splits the gain: the movie track is scaled by 100 minus it and the extra track by it, so
        // 30 gives 70 and 30.
        this.volumePercent = (int) options.get("SEEK_VALUE");
        this.source = source;
        this.startOffset = 0;
        this.owner = owner;
        this.renderer = renderer;
        this.sourceReader = new AudioMixer(source, this.mainListener);
        this.clock = new ClockWrapper();
        this.fileDecoder = null;
        this.running = true;
        this.paused = false;

        this.start();
    }

    AudioThread(MediaSource source, File file, MovieEncoder renderer, MoviePlayer owner, long offset, HashMap<String, Object> options) {
        this.volumePercent = (int) options.get("SEEK_VALUE");
        this.source = source;
        this.startOffset = offset;
        this.owner = owner;
        this.renderer = renderer;
        this.sourceReader = new AudioMixer(source, this.mainListener);
        // The background file decoder delivers its chunks to secondaryListener, which fills
        // secondaryBuffer.
        this.fileDecoder = new AudioDecoder(secondaryListener, 0);
        try {
            this.fileDecoder.open(file);
            // If open or seek fails, the decoder is closed and set to null, so the thread plays
            // the movie audio plus any effect clips, without background.
            fileDecoder.seekTo(this.startOffset);

        } catch (IOException e) {
            this.fileDecoder.close();
            this.fileDecoder = null;
        }

        this.clock = new ClockWrapper();
        this.running = true;

        this.start();
    }

    /**
     * Maps the effect index to a clock rate and buffer size: 49 gives rate 2 and 2048, 50 gives
     * rate 0 and 8192, and any other index gives 1 and 4096. In each block the clock call runs
     * before the decoder call, so a null decoder throws only after the rate is set, and the
     * exception is swallowed.
     */
    private void applyPreset(int setting) {
        try {
            switch (setting) {
                case 49:
                    this.clock.setRate(2);
                    this.secondaryDecoder.setBufferSize(2048);
                    break;
                case 50:
                    this.clock.setRate(0);
                    this.secondaryDecoder.setBufferSize(8192);
                    break;
                default:
                    this.clock.setRate(1);
                    this.secondaryDecoder.setBufferSize(4096);
            }
        } catch (Exception e) { }


        try {
            switch (setting) {
                case 49:
                    this.owner.errorReporter.setClockMode(2);
                    this.fileDecoder.setBufferSize(2048);
                    break;
                case 50:
                    this.owner.errorReporter.setClockMode(0);
                    this.fileDecoder.setBufferSize(8192);
                    break;
                default:
                    this.owner.errorReporter.setClockMode(1);
                    this.fileDecoder.setBufferSize(4096);
            }
        } catch (Exception e) { }


    }

    /**
     * Clears running, interrupts, and notifies on sourceReader so that a run loop waiting while
     * paused wakes up, sees running is false and leaves the loop. notify must be called while
     * holding that monitor.
     */
    void stopPlayback() {
        this.running = false;
        this.interrupt();
        synchronized (this.sourceReader) {
            this.sourceReader.notify();
        }

    }

    /**
     * presentationTime is in microseconds and is divided by 1000 for the effect lookup. On a
     * change, it tells the renderer, tears down the previous clip, opens a new one if the index is
     * listed, and applies the preset. It returns whether a clip is now active.
     */
    boolean syncTrack(long presentationTime) {
        int currentIndex = this.source.getEffectAt(presentationTime/1000);
        if (currentIndex != lastPosition) {
            lastPosition = currentIndex;
            this.renderer.selectFilterAsync(currentIndex);
            if (secondaryActive) {
                secondaryActive = false;
                if (this.secondaryDecoder != null) {
                    this.secondaryDecoder.stop();
                    this.secondaryDecoder.close();
                    this.secondaryDecoder = null;
                }
            }

            // Only effects listed in the sequence come with a sound clip
            boolean shouldPlayEffect = false;
            for ( int id : MediaUtils.sequence) {
                if (currentIndex == id) { shouldPlayEffect = true; break; }
            }

            if (shouldPlayEffect) {
                try {
                    // A missing clip file throws an IOException that is caught below, which leaves
                    // no clip active for this effect.
                    File fxFile = new File(FilePaths.resolveResourcePath(FilePaths.getAudioClipsDirectory(), CodeConverter.soundEffectFromCode(lastPosition)));
                    if (!fxFile.exists()) {
                        throw new IOException(fxFile.getAbsolutePath() + " not exists");
                    }

                    // The clip decoder feeds tertiaryListener, whose onEnd stops the decoder and
                    // clears this field.
                    this.secondaryDecoder = new AudioDecoder(tertiaryListener);
                    secondaryDecoder.open(fxFile);
                    secondaryActive = true;
                } catch (IOException e) {
                    if (this.secondaryDecoder != null) {
                        this.secondaryDecoder.close();
                        this.secondaryDecoder = null;
                    }
                }
            }
            // Runs on every index change, even when no clip was opened.
            this.applyPreset(currentIndex);
        }
        return secondaryActive;
    }


    /**
     * Only sets the flag. The run loop sees it at the top of its next iteration and waits on
     * sourceReader until wakeUp or stopPlayback notifies.
     */
    void pause() {
        this.paused = true;
    }

    void wakeUp() {
        synchronized (this.sourceReader) {
            this.sourceReader.notify();
        }

    }

    /**
     * If the movie audio cannot start, the background decoder is released and the owner stops both
     * threads through onStreamEnded.
     */
    public void run() {
        try {
            this.sourceReader.startPlayback();
        } catch (IOException e1) {
            if (this.fileDecoder != null) {
                this.fileDecoder.stop();
                this.fileDecoder.close();
            }
            owner.onStreamEnded();
            return;
        }


        secondaryActive = false;
        // Scratch array for converting the extra track's PCM bytes to shorts before applying gain.
        short[] tempBuffer = new short[4096];


        while (running) {
            if (paused) {
                final Object object = sourceReader;
                synchronized (object) {
                    try {
                        sourceReader.wait();
                    } catch (InterruptedException e) { }
                    // Cleared whatever woke the wait: a notify from wakeUp or stopPlayback, or an
                    // interrupt.
                    paused = false;
                }

                if (!running)
                    break;
            }

            try {
                this.mainReady = false;

                // When the reader has completed, the "eof" exception skips the rest of this
                // iteration, including queueing and pacing. The loop goes on until stopPlayback
                // clears running.
                while(!mainReady) {
                    if(sourceReader.isCompleted()) {
                        throw new IllegalStateException("eof");
                    }
                }


                if (this.fileDecoder != null) {
                    this.mainReady = false;
                    while (!mainReady) {
                        // Seeking back to startOffset at the end makes the background file loop
                        // for as long as the movie plays.
                        if (fileDecoder.isEnd()) {
                            fileDecoder.seekTo(this.startOffset);
                        }
                    }

                    if (this.secondaryDecoder != null) {
                        mainReady = false;
                        while (!mainReady) {
                            if (secondaryDecoder.isEnd()) {
                                break;
                            }
                        }
                        // While a clip is playing, its chunk takes the place of the background
                        // chunk in the mix for this step.
                        this.secondaryBuffer = this.tertiaryBuffer;
                    }
                    
                    if (tempBuffer.length != this.secondaryBuffer.length * 2) {
                        tempBuffer = new short[this.secondaryBuffer.length / 2];
                    }


                    // The movie chunk is scaled by 100 minus volumePercent and the extra track by
                    // volumePercent. Both go out with the movie chunk's presentation time.
                    renderer.queueAudioWithPcm(AudioProcessor.applyVolume(this.mainBuffer, 100 - volumePercent), this.presentationTime,
                            MediaUtils.applyGain(AudioProcessor.toShorts(this.secondaryBuffer, tempBuffer), volumePercent));
                } else if (this.secondaryDecoder != null) {
                    this.mainReady = false;
                    while (!mainReady) {
                        if (this.secondaryDecoder.isEnd()) {
                            break;
                        }
                    }
                    if (tempBuffer.length != this.tertiaryBuffer.length * 2) {
                        tempBuffer = new short[this.tertiaryBuffer.length / 2];
                    }
                    renderer.queueAudioWithPcm(AudioProcessor.applyVolume(this.mainBuffer, 100 - volumePercent), this.presentationTime,
                            MediaUtils.applyGain(AudioProcessor.toShorts(this.tertiaryBuffer, tempBuffer), volumePercent));
                } else {
                    // With no extra track, the movie chunk is queued unscaled.
                    renderer.queueAudio(this.mainBuffer, this.presentationTime);
                }

                long frameTime = clock.toMediaTime(this.presentationTime);

                // After onEndOfStream sets stopRequested, pacing switches from frame timing to a
                // fixed short delay.
                if(owner.stopRequested) {
                    owner.waitFrameDelay();
                } else {
                    owner.waitForFrameTime(frameTime);
                }

            } catch (IllegalStateException e) {

            }
            // Runs on every iteration, including those ended by the "eof" exception, so effect
            // changes are checked on each chunk.
            syncTrack(this.presentationTime);

        }

        // After the loop, this thread stops and closes whichever decoders are still open and stops
        // the movie audio reader.
        if(this.fileDecoder != null) {
            this.fileDecoder.stop();
            this.fileDecoder.close();
        }

        if(this.secondaryDecoder != null) {
            this.secondaryDecoder.stop();
            this.secondaryDecoder.close();
        }

        sourceReader.stopDecoder();
    }
}
