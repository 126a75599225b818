/*
 * Builds mixed audio frames: the main clip is pulled through an AudioMixer whose output reaches
 * buffer via PrimaryListener, optional background music comes from decoder into leftBuffer, and an
 * optional extra clip from extraDecoder into rightBuffer. Each decodeNext waits on these in turn,
 * joins buffer pairs when bufferSize asks for it, converts bytes to shorts, scales them and passes
 * main and mixed-in samples to host.processAudio. All three listeners share the one ready flag, so
 * every wait loop clears it before spinning on its own decoder. Callers construct, prepare, set
 * bufferSize through applyOptions or setCurrentFrame, then call decodeNext repeatedly.
 */
package com.ixverio.maker.creators.tube_framework.player;

import com.ixverio.maker.creators.tube_framework.convert.CodeConverter;
import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube.render.AudioRenderer;
import com.ixverio.maker.creators.tube_framework.util.MediaUtils;

import com.ixverio.maker.creators.tube.decode.AudioSource;
import com.ixverio.maker.creators.tube.decode.EffectsPlayer;
import com.ixverio.maker.creators.tube.decode.ExtractionEvents;
import com.ixverio.maker.creators.tube.decode.ExtractorListener;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;

public class TrackPlayer {
    private static final String TAG = TrackPlayer.class.getSimpleName();
    final ExtractionEvents listener;
    final AudioRenderer host;
    byte[] buffer;
    byte[] leftBuffer;
    byte[] rightBuffer;
    private final ExtractorListener primaryListener;
    private final ExtractorListener secondaryListener;
    private final ExtractorListener tertiaryListener;
    private AudioMixer seekController;
    private AudioSource decoder;
    AudioSource extraDecoder;
    private int bufferSize;
    private long trackLength;
    volatile long timestamp;
    volatile boolean ready;
    /**
     * pcm keeps the first half of a join and pcm1 receives the pair, so each joined buffer must
     * fit in 4096 bytes.
     */
    private final byte pcm[] = new byte[4096];
    private final byte pcm1[] = new byte[8192];
    /**
     * Reused conversion targets, replaced only when the sample count changes, e.g. an 8192-byte
     * buffer needs 4096 shorts.
     */
    private short[] bufShorts = new short[2048];
    private short[] leftShorts = new short[2048];
    private boolean externalSource;
    /**
     * Gain split: mixed-in background gets seekValue, main samples get 100 - seekValue.
     */
    private int seekValue = 50;
    private final FrameSink frameSink;
    private long startOffset;
    private boolean toggle = false;
    /**
     * -1 until the first seekTo, so no frame is held back before then.
     */
    private long seekPosition;

    public TrackPlayer(ExtractionEvents listener, AudioRenderer host, FrameSink frameSink, HashMap<String, Object> preferences) {
        primaryListener = new PrimaryListener(this);
        secondaryListener = new SecondaryListener(this);
        tertiaryListener = new TertiaryListener(this);
        this.listener = listener;
        // SEEK_VALUE must be present as an Integer; here a missing key throws, whereas reload
        // falls back to 50.
        this.seekValue = (int) preferences.get("SEEK_VALUE");
        this.host = host;
        this.externalSource = false;
        this.frameSink = frameSink;
        this.seekPosition = -1;
        try {
            // A missing track_start_position gives 0; otherwise it is multiplied by 1000, e.g.
            // 2500 becomes 2,500,000.
            this.startOffset = ((int) preferences.get("track_start_position")) * 1000L;
        } catch (NullPointerException e) {
            this.startOffset = 0;
        }
    }

    public void prepare(com.globaldelight.multimedia.model.MediaSource track, HashMap<String, Object> preferences) {
        // The mixer's output is primaryListener, so the main clip lands in buffer and timestamp.
        seekController = new AudioMixer(track, primaryListener);
        File sourceFile = resolveTrackFile(preferences);
        if (externalSource) {
            decoder = new AudioSource(secondaryListener, 1);
            try {
                // the decoder may throw IOException without declaring it
                if (false) {
                    throw (IOException) null;
                }
                decoder.open(sourceFile);
                // trackLength is the background span after the offset, which seekTo uses to wrap
                // positions.
                trackLength = EffectsPlayer.getFileDuration(sourceFile.getAbsolutePath()) - startOffset;
                decoder.seekTo(startOffset);
            } catch (IOException e) {
                // On failure the background is dropped and decodeNext runs without it.
                decoder.release();
                decoder = null;
                externalSource = false;
            } catch (InvalidParameterException e) {
                decoder.release();
                decoder = null;
                externalSource = false;
            }
        }
        try {
            // the decoder may throw IOException without declaring it
            if (false) {
                throw (IOException) null;
            }
            // If this throws, completed stays false, so isCompleted returns true if reached.
            seekController.startPlayback();
        } catch (IOException e) {

        }
    }

    private File resolveTrackFile(HashMap<String, Object> preferences) {
        return resolveExternalFile(preferences, host.getChainId());
    }

    private File resolveExternalFile(HashMap<String, Object> preferences, int filterId) {
        File candidate = null;
        // externalSource ends true exactly when a file is returned; EXTERNAL_MUSIC wins over the
        // id lookup.
        externalSource = false;
        if (preferences.get("EXTERNAL_MUSIC") != null) {
            externalSource = true;
            candidate = new File(preferences.get("EXTERNAL_MUSIC").toString());
        } else {
            String resolved = resolveFilePath(filterId, preferences);
            if (resolved != null) {
                candidate = new File(resolved);
                externalSource = true;
            }
        }
        return candidate;
    }

    public void openExtra(File extraSource) {
        // A previous extra decoder is stopped before being replaced; on failure extraDecoder is
        // null and decodeNext skips the extra clip.
        if (extraDecoder != null) {
            extraDecoder.stop();
        }
        extraDecoder = new AudioSource(tertiaryListener);
        try {
            // the decoder may throw IOException without declaring it
            if (false) {
                throw (IOException) null;
            }
            extraDecoder.open(extraSource);
        } catch (IOException e) {
            extraDecoder.release();
            extraDecoder = null;
        } catch (InvalidParameterException e) {
            extraDecoder.release();
            extraDecoder = null;
        }
    }

    public void applyOptions(HashMap<String, Object> preferences) {
        applyFilter(preferences);
        host.changeFilter(preferences);
    }

    public void reload(HashMap<String, Object> preferences) throws IOException {
        // Unlike the constructor, both keys fall back when missing, to offset 0 and seekValue 50.
        try {
            this.startOffset = ((int) preferences.get("track_start_position")) * 1000L;
        } catch (NullPointerException e) {
            this.startOffset = 0;
        }
        try {
            seekValue = (Integer) preferences.get("SEEK_VALUE");
        } catch (NullPointerException e) {
            seekValue = 50;
        }
        // Background and extra decoders are cleared; the main clip's AudioMixer is left untouched.
        if (extraDecoder != null) {
            extraDecoder.stop();
            extraDecoder = null;
        }
        if (decoder != null) {
            decoder.stop();
            decoder = null;
        }
        File target = resolveTrackFile(preferences);
        // A null target means externalSource is already false, so decodeNext skips the background.
        if (target != null) {
            decoder = new AudioSource(secondaryListener);
            try {
                // the decoder may throw IOException without declaring it
                if (false) {
                    throw (IOException) null;
                }
                decoder.open(target);
                trackLength = EffectsPlayer.getFileDuration(target.getAbsolutePath()) - startOffset;
                decoder.seekTo(startOffset);
            } catch (IOException e) {
                decoder.release();
                decoder = null;
                externalSource = false;
            } catch (InvalidParameterException e) {
                decoder.release();
                decoder = null;
                externalSource = false;
            }
        }
    }

    public void decodeNext() {
        short[] processed = null;
        int gainPercent = seekValue;
        // An IllegalStateException or NullPointerException from any step below drops the frame
        // without delivery.
        try {
            // With bufferSize 8192 every second call returns here without waiting or delivering.
            if (!shouldSkipFrame()) {
                waitForBuffer();
                // Two consecutive seek buffers are joined into pcm1. pcm keeps the first copy
                // because the next callback replaces buffer. This assumes each buffer holds at
                // most 4096 bytes. Where no new buffer came (at the end), the last join is not
                // joined again.
                if (bufferSize == 2048 && buffer != pcm1) {
                    final int len = buffer.length;
                    System.arraycopy(buffer, 0, pcm, 0, len);
                    waitForBuffer();
                    System.arraycopy(pcm, 0, pcm1, 0, len);
                    System.arraycopy(buffer, 0, pcm1, len, buffer.length);
                    buffer = pcm1;
                }
                // The 2048 join above and the 8192 joins below never run in the same call, so they
                // share pcm and pcm1.
                if (externalSource) {
                    fillFromDecoder();
                    if (extraDecoder != null) {
                        drainExtra();
                        // The extra clip replaces the background in the mix at gain 50, though the
                        // background is still decoded and keeps advancing.
                        leftBuffer = rightBuffer;
                        gainPercent = 50;
                    }
                    // With bufferSize 8192, two consecutive mixed-in buffers are joined into pcm1
                    // through pcm, as the main pair is at 2048.
                    if (bufferSize == 8192) {
                        final int len = leftBuffer.length;
                        System.arraycopy(leftBuffer, 0, pcm, 0, len);
                        fillFromDecoder();
                        if (extraDecoder != null) {
                            drainExtra();
                            leftBuffer = rightBuffer;
                        }
                        System.arraycopy(pcm, 0, pcm1, 0, len);
                        System.arraycopy(leftBuffer, 0, pcm1, len, leftBuffer.length);
                        leftBuffer = pcm1;
                    }
                    if (leftShorts.length != leftBuffer.length / 2) {
                        leftShorts = new short[leftBuffer.length / 2];
                    }
                    short[] buf = MediaUtils.bytesToShorts(leftBuffer, leftShorts);
                    buf = MediaUtils.applyGain(buf, gainPercent);
                    processed = buf;
                } else if (extraDecoder != null) {
                    drainExtra();
                    if (bufferSize == 8192) {
                        final int len = rightBuffer.length;
                        System.arraycopy(rightBuffer, 0, pcm, 0, len);
                        drainExtra();
                        byte[] merged = new byte[len + rightBuffer.length];
                        System.arraycopy(pcm, 0, merged, 0, len);
                        System.arraycopy(rightBuffer, 0, merged, len, rightBuffer.length);
                        rightBuffer = merged;
                    }
                    if (leftShorts.length != rightBuffer.length / 2) {
                        leftShorts = new short[rightBuffer.length / 2];
                    }
                    short[] buf = MediaUtils.bytesToShorts(rightBuffer, leftShorts);
                    buf = MediaUtils.applyGain(buf, 50);
                    processed = buf;
                }
                // processed stays null when neither background nor extra clip is open.
                deliverSamples(processed);
            }
        } catch (IllegalStateException e) {

        } catch (NullPointerException e) {

        }
    }

    public void closeExtra() {
        if (extraDecoder != null) {
            extraDecoder.stop();
            extraDecoder = null;
        }
    }

    /**
     * The speed mode of the audio clock: 0 fast, 1 normal, 2 slow.
     */
    public void seekToFrame(int mode) {
        frameSink.setClockRate(mode);
    }

    /**
     * Frame sizes for the effect id, as applyFilter sets them for FILTER_ID.
     */
    public void setCurrentFrame(int filterId) {
        HashMap<String, Object> preferences = new HashMap<>();
        preferences.put("FILTER_ID", filterId);
        applyFilter(preferences);
    }

    private void applyFilter(HashMap<String, Object> preferences) {
        try {
            // The case labels are char constants, so FILTER_ID 49 ('1') gives 2048, 50 ('2') gives
            // 8192 and any other value, 1 and 2 included, gives 4096; a missing id leaves
            // bufferSize as it was, starting at 0, which means no joins or skips.
            switch ((int) preferences.get("FILTER_ID")) {
                case '1':
                    bufferSize = 2048;
                    break;
                case '2':
                    bufferSize = 8192;
                    break;
                default:
                    bufferSize = 4096;
                    break;
            }
        } catch (NullPointerException e) {
        }
    }

    private void fillFromDecoder() {
        ready = false;
        // Cleared so only a buffer delivered during this wait is used.
        leftBuffer = null;
        while (!ready) {
            // When decodeNext returns true the background is sought back to startOffset and
            // repeats from there; the loop has no sleep and blocks until a buffer arrives.
            if (decoder.decodeNext()) {
                decoder.seekTo(startOffset);
            }
        }
    }

    private void drainExtra() {
        ready = false;
        while (!ready) {
            // The result is ignored; the end of the extra clip is handled in
            // TertiaryListener.onSegmentEnd.
            if (extraDecoder.decodeNext()) {

            }
        }
    }

    private void waitForBuffer() {
        ready = false;
        while (!ready) {
            try {
                // Each pass drives the mixer one step; completion or an IllegalStateException
                // reports playback end and exits with buffer unchanged.
                if (seekController.isCompleted()) {
                    listener.onPlaybackEnded();
                    break;
                }
            } catch (IllegalStateException e) {
                listener.onPlaybackEnded();
                break;
            }
        }
    }

    private void deliverSamples(short[] extra) {
        // Frames before the last seek target are dropped, e.g. after seekTo(5,000,000) a buffer
        // stamped 4,980,000 is not delivered.
        if (timestamp >= seekPosition) {
            if (bufShorts.length != buffer.length / 2) {
                bufShorts = new short[buffer.length / 2];
            }
            short[] buf = MediaUtils.bytesToShorts(buffer, bufShorts);
            // With seekValue 30, main samples are scaled by 70 while background alone got 30.
            buf = MediaUtils.applyGain(buf, 100 - seekValue);
            host.processAudio(buf, timestamp, extra);
            frameSink.onFrame(timestamp);
        }
    }

    private boolean shouldSkipFrame() {
        boolean skip = true;
        // The first 8192 call sets toggle and processes, the next clears it and skips, so every
        // other call is skipped; other sizes never skip.
        if (bufferSize == 8192) {
            if (toggle) {
                toggle = false;
                return skip;
            }
            toggle = true;
        }
        return false;
    }

    private String resolveFilePath(int filterId, HashMap<String, Object> preferences) {
        // Sound effect for the id first; if none, theme music for FLAVOUR_ID, which throws when
        // that key is missing; null when neither matches.
        MediaAsset asset = CodeConverter.soundEffectFromCode(filterId);
        String directory = FilePaths.getAudioClipsDirectory();
        if (asset == null) {
            asset = CodeConverter.themeMusicFromCode((int) preferences.get("FLAVOUR_ID"));
            directory = FilePaths.getThemesDirectory();
        }
        if (asset != null) {
            return FilePaths.resolveResourcePath(directory, asset);
        }
        return null;
    }

    public void seekTo(long seek) {
        // Main clip and background move together; seekPosition holds back frames decoded before
        // the target.
        seekPosition = seek;
        seekController.seekTo(seek);
        if (decoder != null) {
            try {
                // Background wraps: trackLength 30,000,000, startOffset 2,000,000 and seek
                // 65,000,000 give 5,000,000 + 2,000,000 = 7,000,000; trackLength 0 throws
                // ArithmeticException and the background stays put.
                long adjustedSeek = seek % trackLength;
                adjustedSeek += startOffset;
                decoder.seekTo(adjustedSeek);
            } catch (ArithmeticException e) {

            }
        }
    }

    public void pause() {
        frameSink.pause();
    }

    public void stopOutput() {
        host.prepare();
    }

    public void releaseAll() {
        // Each decoder is null-checked, so this works before prepare; seekController is stopped
        // but kept.
        if (seekController != null) {
            seekController.stopDecoder();
        }
        if (decoder != null) {
            decoder.stop();
            decoder = null;
        }
        if (extraDecoder != null) {
            extraDecoder.stop();
            extraDecoder = null;
        }
    }
}
