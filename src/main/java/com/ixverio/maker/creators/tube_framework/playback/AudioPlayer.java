/*
 * Streams 16-bit PCM to the music output through one AudioTrack, which the constructor creates and
 * play creates again after stop has released it. writeSamples pushes bytes into whatever track is
 * current, pause halts playback but keeps the track, and stop tears the track down and leaves the
 * field null. IllegalStateException and NullPointerException from the track are printed, not
 * thrown.
 */
package com.ixverio.maker.creators.tube_framework.playback;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlayer {
    private static final String tag = AudioPlayer.class.getSimpleName();
    private AudioTrack track = null;

    public AudioPlayer() {
        this.track = createTrack();
    }

    /**
     * 44100 Hz, stereo mask, 16-bit PCM, a 4096-byte buffer and streaming mode, so data arrives
     * only through write.
     */
    private static AudioTrack createTrack() {
        return new AudioTrack(AudioManager.STREAM_MUSIC,
                44100, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, 4096,
                AudioTrack.MODE_STREAM);
    }

    public void play() {
        try {
            if (track == null) {
                track = createTrack();
            }
            if (track != null) {
                track.play();
            }
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
        } catch(NullPointerException exception) {
            exception.printStackTrace();
        }
    }

    public void writeSamples(byte[] samples, int offset, int size) {
        // The local copy makes the null check and the write use the same object; after stop,
        // samples are dropped until play runs again.
        AudioTrack current = track;
        if (current != null) {
            current.write(samples, offset, size);
        }
    }

    public void pause() {
        try {
            if (track != null) {
                track.pause();
            }
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
        } catch(NullPointerException exception) {
            exception.printStackTrace();
        }
    }

    public void stop() {
        try {
            if(track != null) {
                track.pause();
                track.flush();
                track.stop();
                track.release();
                track = null;
            }
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }
    }
}
