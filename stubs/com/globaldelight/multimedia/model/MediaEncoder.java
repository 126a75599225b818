// Stands in for com.globaldelight.multimedia's encoder.MediaEncoder / b.f (the app maker's library, not available).
package com.globaldelight.multimedia.model;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes an MP4 file: H.264 video drawn into an input Surface and, when asked for, AAC audio
 * from 16-bit stereo PCM at 44.1 kHz.
 */
public class MediaEncoder {

    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 2;
    private static final long TIMEOUT_US = 10000;

    private final File mFile;
    private final EncoderFileListener mListener;
    private final boolean mHasAudio;
    private final boolean mHasVideo;
    private MediaMuxer mMuxer;
    private MediaCodec mVideoCodec;
    private MediaCodec mAudioCodec;
    private Surface mInputSurface;
    private int mVideoTrack = -1;
    private int mAudioTrack = -1;
    private boolean mMuxerStarted;
    private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();

    public MediaEncoder(File file, EncoderFileListener listener) {
        this(file, listener, true, true);
    }

    public MediaEncoder(File file, EncoderFileListener listener, boolean hasAudio, boolean hasVideo) {
        mFile = file;
        mListener = listener;
        mHasAudio = hasAudio;
        mHasVideo = hasVideo;
    }

    public void prepare(int width, int height, int bitRate) {
        try {
            open(width, height, bitRate);
        } catch (IOException e) {
            mListener.onFilterFile(e.toString());
            throw new IllegalStateException(e);
        }
    }

    private void open(int width, int height, int bitRate) throws IOException {
        mMuxer = new MediaMuxer(mFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        if (mHasVideo) {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            mVideoCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mVideoCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mInputSurface = mVideoCodec.createInputSurface();
            mVideoCodec.start();
        }
        if (mHasAudio) {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, CHANNELS);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
            mAudioCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            mAudioCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mAudioCodec.start();
        }
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    // The audio, the video and the end of stream come from different threads, and they share the
    // buffer info and the muxer: one at a time, or one of them reads the other's output.
    /** The PCM goes into as many input buffers as it fills (each at its own time) while one is free. */
    public synchronized void writeAudio(byte[] pcm, long presentationTimeUs) {
        int offset = 0;
        int index;
        while (offset < pcm.length && (index = mAudioCodec.dequeueInputBuffer(TIMEOUT_US)) >= 0) {
            ByteBuffer buffer = mAudioCodec.getInputBuffer(index);
            buffer.clear();
            int size = Math.min(pcm.length - offset, buffer.remaining());
            buffer.put(pcm, offset, size);
            mAudioCodec.queueInputBuffer(index, 0, size, presentationTimeUs + offset / (2 * CHANNELS) * 1000000L / SAMPLE_RATE, 0);
            offset += size;
            if (offset < pcm.length) {
                drain(mAudioCodec, false);
            }
        }
        drain(mAudioCodec, false);
    }

    public synchronized void stopAudio() {
        // the end of stream waits for a free input buffer; writing out what is ready frees one.
        // The caller may be a decode thread that was interrupted to stop: the wait is not cut
        // short by that, and the interrupt is kept for the caller.
        boolean interrupted = Thread.interrupted();
        int index;
        while ((index = mAudioCodec.dequeueInputBuffer(TIMEOUT_US)) < 0) {
            drain(mAudioCodec, false);
        }
        mAudioCodec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        drain(mAudioCodec, true);
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /** Writes out what the video encoder has ready; true when something was written or the stream ended. */
    public synchronized boolean drainEncoder(boolean endOfStream) {
        if (endOfStream) {
            mVideoCodec.signalEndOfInputStream();
        }
        return drain(mVideoCodec, endOfStream);
    }

    private boolean drain(MediaCodec codec, boolean untilEnd) {
        boolean wrote = false;
        try {
            while (true) {
                int index = codec.dequeueOutputBuffer(mInfo, TIMEOUT_US);
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (!untilEnd) {
                        return wrote;
                    }
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    addTrack(codec);
                } else if (index >= 0) {
                    if (!mMuxerStarted && (mInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && mInfo.size > 0) {
                        // the other track's format is not known yet: the sample can't be written,
                        // and its buffer goes back, or the codec would run out of them
                        codec.releaseOutputBuffer(index, false);
                        return wrote;
                    }
                    if ((mInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && mInfo.size > 0) {
                        mMuxer.writeSampleData(codec == mVideoCodec ? mVideoTrack : mAudioTrack, codec.getOutputBuffer(index), mInfo);
                        wrote = true;
                    }
                    codec.releaseOutputBuffer(index, false);
                    if ((mInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return true;
                    }
                }
            }
        } catch (IllegalStateException e) {
            mListener.onFilterFile(e.toString());
            return false;
        }
    }

    private void addTrack(MediaCodec codec) {
        if (codec == mVideoCodec) {
            mVideoTrack = mMuxer.addTrack(codec.getOutputFormat());
        } else {
            mAudioTrack = mMuxer.addTrack(codec.getOutputFormat());
        }
        if ((!mHasVideo || mVideoTrack >= 0) && (!mHasAudio || mAudioTrack >= 0)) {
            mMuxer.start();
            mMuxerStarted = true;
        }
    }

    public void release() {
        if (mVideoCodec != null) {
            mVideoCodec.stop();
            mVideoCodec.release();
            mVideoCodec = null;
        }
        if (mAudioCodec != null) {
            mAudioCodec.stop();
            mAudioCodec.release();
            mAudioCodec = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        if (mMuxer != null) {
            if (mMuxerStarted) {
                mMuxer.stop();
            }
            mMuxer.release();
            mMuxer = null;
        }
    }
}
