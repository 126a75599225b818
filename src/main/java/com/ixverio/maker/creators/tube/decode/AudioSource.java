package com.ixverio.maker.creators.tube.decode;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes the audio track of a file to 16-bit PCM with MediaExtractor and MediaCodec. Each
 * decodeNext feeds one sample and hands the decoded PCM to the listener in chunks of the buffer
 * size; at the end of the track, and on each call after it, the listener gets onSegmentEnd and
 * decodeNext returns true. onProgress follows the release of the decoder.
 */
public class AudioSource {
    private static final long TIMEOUT_US = 10000L;
    private final ExtractorListener listener;
    private final int trackType;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private MediaExtractor extractor;
    private MediaCodec codec;
    private boolean inputDone;
    private boolean outputDone;
    private int bufferSize = 4096;

    public AudioSource(ExtractorListener listener) {
        this(listener, 0);
    }

    public AudioSource(ExtractorListener listener, int trackType) {
        this.listener = listener;
        this.trackType = trackType;
    }

    /** Selects the first track of this kind ("audio" or "video") and returns its format. */
    static MediaFormat selectTrack(MediaExtractor extractor, String kind, File file) throws IOException {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format.getString(MediaFormat.KEY_MIME).startsWith(kind + "/")) {
                extractor.selectTrack(i);
                return format;
            }
        }
        throw new IOException("No " + kind + " track in " + file);
    }

    /**
     * Queues the extractor's next sample (with its flags when sampleFlags is set), or the end of
     * stream when none is left. Returns true once the end is queued.
     */
    static boolean feedSample(MediaExtractor extractor, MediaCodec codec, boolean sampleFlags) {
        int in = codec.dequeueInputBuffer(TIMEOUT_US);
        if (in < 0)
            return false;
        int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
        if (size < 0) {
            codec.queueInputBuffer(in, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return true;
        }
        codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), sampleFlags ? extractor.getSampleFlags() : 0);
        extractor.advance();
        return false;
    }

    public void open(File file) throws IOException {
        extractor = new MediaExtractor();
        extractor.setDataSource(file.getAbsolutePath());
        MediaFormat format = selectTrack(extractor, "audio", file);
        codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
        codec.start();
        inputDone = outputDone = false;
        listener.onFlush();
        listener.onFormatChanged(format);
    }

    public void seekTo(long timeUs) {
        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        codec.flush();
        inputDone = outputDone = false;
    }

    public void setBufferSize(int size) {
        bufferSize = size;
    }

    public boolean isEnd() {
        return outputDone;
    }

    /**
     * Returns true at the end of the track.
     */
    public boolean decodeNext() {
        if (outputDone) {
            listener.onSegmentEnd();
            return true;
        }
        // The extraction thread is interrupted to end its waits; the codec's waits leave the
        // interrupt to them instead of failing on it.
        boolean interrupted = Thread.interrupted();
        if (!inputDone)
            inputDone = feedSample(extractor, codec, false);
        int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
        if (interrupted)
            Thread.currentThread().interrupt();
        if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            listener.onFormatChanged(codec.getOutputFormat());
        } else if (out >= 0) {
            ByteBuffer data = codec.getOutputBuffer(out);
            data.position(info.offset);
            int remaining = info.size;
            long ptsUs = info.presentationTimeUs;
            MediaFormat outFormat = codec.getOutputFormat();
            long bytesPerSecond = (long) outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                    * outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) * 2;
            while (remaining > 0) {
                byte[] chunk = new byte[Math.min(bufferSize, remaining)];
                data.get(chunk);
                listener.onSampleData(chunk, chunk.length, trackType, ptsUs, info.flags);
                remaining -= chunk.length;
                // 16-bit: 2 bytes a sample per channel, at the output sample rate
                ptsUs += chunk.length * 1000000L / bytesPerSecond;
            }
            codec.releaseOutputBuffer(out, false);
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                outputDone = true;
                listener.onSegmentEnd();
            }
        }
        return outputDone;
    }

    public void stop() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException ignored) {
            }
        }
        release();
    }

    public void release() {
        if (codec != null) {
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        listener.onProgress(0);
    }
}
