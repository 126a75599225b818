package com.ixverio.maker.creators.tube.render;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import com.ixverio.maker.creators.tube_framework.playback.MediaClock;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;

/**
 * The camera recording's encoder: H.264 from the frames drawn into its input surface and AAC from
 * the filtered microphone sound written to it, muxed into one MP4. The speed stages (49 fast
 * forward, 50 slow motion) scale the frame and sound times as MediaClock does. When stop has
 * finished the file, the listener gets its path.
 */
public class AudioSource {
    public static final int SAMPLE_RATE = 44100;
    private static final long TIMEOUT_US = 10000;
    /** Tries of an empty output queue after the end of the stream before giving up on it. */
    private static final int EOS_TRIES = 50;

    private final CameraFrameListener listener;
    private final MediaCodec.BufferInfo videoInfo = new MediaCodec.BufferInfo();
    private final MediaCodec.BufferInfo audioInfo = new MediaCodec.BufferInfo();
    private final MediaClock clock = new MediaClock(MediaClock.NORMAL);
    private final MediaClock audioClock = new MediaClock(MediaClock.NORMAL);
    private int speedMode = MediaClock.NORMAL;
    private File outputFile;
    private MediaMuxer muxer;
    private MediaCodec videoCodec;
    private MediaCodec audioCodec;
    private Surface inputSurface;
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean muxerStarted;
    private long firstFrameNs = -1;
    private long lastFrameUs;
    private int cameraIndex = 0;

    public AudioSource(CameraFrameListener listener) {
        this.listener = listener;
    }

    public void setOutputFile(File file) {
        outputFile = file;
    }

    public synchronized void prepare(int width, int height, int bitRate) {
        videoTrack = -1;
        audioTrack = -1;
        muxerStarted = false;
        firstFrameNs = -1;
        lastFrameUs = 0;
        try {
            muxer = new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            video.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            video.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            video.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            video.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            videoCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            videoCodec.configure(video, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = videoCodec.createInputSurface();
            videoCodec.start();
            MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
            audio.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            audio.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
            audioCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            audioCodec.configure(audio, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            audioCodec.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * A frame's time (ns, the camera's clock) as the recording's time: from the first frame on,
     * scaled by the speed stage. 0 (the first frame) keeps the frame out.
     */
    public long adjustTimestamp(long timeNs) {
        if (firstFrameNs < 0) {
            firstFrameNs = timeNs;
        }
        long timeUs = clock.getAdjustedTime((timeNs - firstFrameNs) / 1000);
        if (timeUs > 0) {
            lastFrameUs = timeUs;
        }
        return timeUs * 1000;
    }

    public void drain(boolean endOfStream) {
        if (videoCodec != null) {
            if (endOfStream) {
                videoCodec.signalEndOfInputStream();
            }
            drain(videoCodec, videoInfo, endOfStream);
        }
    }

    /**
     * Encodes 16-bit mono PCM (or takes it as it is, at its time in µs, scaled as the frames'
     * times); at a speed stage it keeps as many samples as its scaled span, as the frames do.
     */
    public synchronized void write(byte[] pcm, long presentationTimeUs) {
        if (audioCodec == null) {
            return;
        }
        pcm = atSpeed(pcm, 2, speedMode);
        int offset = 0;
        while (offset < pcm.length) {
            int index = audioCodec.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                break;
            }
            ByteBuffer buffer = audioCodec.getInputBuffer(index);
            buffer.clear();
            int size = Math.min(pcm.length - offset, buffer.remaining());
            buffer.put(pcm, offset, size);
            long timeUs = audioClock.getAdjustedTime(presentationTimeUs) + offset / 2 * 1000000L / SAMPLE_RATE;
            audioCodec.queueInputBuffer(index, 0, size, timeUs, 0);
            offset += size;
            drain(audioCodec, audioInfo, false);
        }
    }

    /**
     * 16-bit PCM (bytes or samples, a frame of `frame` entries) at a MediaClock mode's speed: fast
     * (2) keeps every other frame, slow (0) gives each twice, NORMAL keeps them as they are.
     */
    @SuppressWarnings("unchecked")
    static <T> T atSpeed(T pcm, int frame, int mode) {
        if (mode == MediaClock.NORMAL) {
            return pcm;
        }
        int frames = Array.getLength(pcm) / frame;
        T out = (T) Array.newInstance(pcm.getClass().getComponentType(), (mode == 2 ? frames / 2 : frames * 2) * frame);
        for (int i = 0; i < Array.getLength(out) / frame; i++) {
            System.arraycopy(pcm, (mode == 2 ? i * 2 : i / 2) * frame, out, i * frame, frame);
        }
        return out;
    }

    /** The audio starts over: its encoder forgets what it held. */
    public synchronized void rewind() {
        if (audioCodec != null) {
            audioCodec.flush();
        }
    }

    /** Ends both streams, finishes the file and tells the listener its path. */
    public synchronized void stop() {
        if (videoCodec == null) {
            return;
        }
        drain(true);
        int index = audioCodec.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            audioCodec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
        drain(audioCodec, audioInfo, true);
        videoCodec.stop();
        videoCodec.release();
        videoCodec = null;
        audioCodec.stop();
        audioCodec.release();
        audioCodec = null;
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (muxerStarted) {
            muxer.stop();
        }
        muxer.release();
        muxer = null;
        listener.onFileReady(outputFile.getAbsolutePath());
    }

    private synchronized void drain(MediaCodec codec, MediaCodec.BufferInfo info, boolean untilEnd) {
        int emptyTries = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!untilEnd || ++emptyTries >= EOS_TRIES) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (codec == videoCodec) {
                    videoTrack = muxer.addTrack(codec.getOutputFormat());
                } else {
                    audioTrack = muxer.addTrack(codec.getOutputFormat());
                }
                if (videoTrack >= 0 && audioTrack >= 0) {
                    muxer.start();
                    muxerStarted = true;
                }
            } else if (index >= 0) {
                // Samples before both tracks are known, and the codec's setup data, are not written.
                if (muxerStarted && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    muxer.writeSampleData(codec == videoCodec ? videoTrack : audioTrack, codec.getOutputBuffer(index), info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /** The recording's length so far in µs, as the last frame's time. */
    public long getRecordedTime() {
        return lastFrameUs;
    }

    /** The speed of the video filter: 49 fast forward halves the times, 50 slow motion doubles them. */
    public void setFilterId(int filterId) {
        setStage(filterId);
    }

    public void setStage(int stage) {
        speedMode = stage == 49 ? 2 : stage == 50 ? 0 : MediaClock.NORMAL;
        clock.setMode(speedMode);
        audioClock.setMode(speedMode);
    }

    /** The torch level a recorder starts with. */
    public int getCameraIndex() {
        return cameraIndex;
    }
}
