/*
 * Converts clips on a background thread so that each named clip can be swapped in the movie for a
 * file whose first audio track is re-encoded to AAC while every other track is copied sample by
 * sample. onCreate starts the worker. convertAll runs convert for each clip, then replaceClip,
 * then posts progress. convert re-encodes audio in memory through encodeAudio, takeOutput and copy
 * before it starts the muxer. The worker reads the shared mStopped flag through checkStopped, and
 * every result reaches the host on the main thread through finish.
 */
package com.ixverio.maker.creators.tube.fragments;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.globaldelight.multimedia.model.MediaSource;
import com.globaldelight.multimedia.model.VideoClip;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.decode.EffectsPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Progress overlay that converts the clips named in INVALID_CLIPS (the first audio track
 * re-encoded to AAC through MediaCodec, the video copied) and swaps the converted files into the
 * movie.
 * The host hears onCompletion: 0 done, -1 failed or stopped, -2 not enough space.
 */
public class MediaConverterFragment extends Fragment {

    /**
     * Wait for each codec dequeue call, in microseconds (10 ms), so the loop keeps coming back to
     * checkStopped.
     */
    private static final long TIMEOUT_US = 10000;

    private CompletionCallback mCallback;
    private int mBackgroundColor;
    private ProgressBar mProgressBar;
    /**
     * Volatile because stop() writes it on the caller's thread while the conversion thread reads
     * it.
     */
    private volatile boolean mStopped;
    /**
     * Bound to the main looper, so progress updates and the completion callback run on the UI
     * thread rather than on the worker.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface CompletionCallback {
        void onCompletion(int code);
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public void setOnCompletionCallback(CompletionCallback callback) {
        mCallback = callback;
    }

    public void stop() {
        mStopped = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments() must hold "message" here and "INVALID_CLIPS" in onCreate, or these calls
        // throw.
        View view = inflater.inflate(R.layout.fragment_media_converter, container, false);
        view.setBackgroundColor(mBackgroundColor);
        ((TextView) view.findViewById(R.id.converter_message)).setText(getArguments().getString("message"));
        mProgressBar = (ProgressBar) view.findViewById(R.id.converter_progress);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] clips = getArguments().getStringArray("INVALID_CLIPS");
        // Converted files go under the app's private files directory, in "Converted".
        final File dir = new File(getContext().getFilesDir(), "Converted");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Whatever convertAll returns (0, -1 or -2) is handed to finish, so the host hears
                // exactly one code per run.
                finish(convertAll(clips, dir));
            }
        }).start();
    }

    private int convertAll(String[] clips, File dir) {
        dir.mkdirs();
        for (int i = 0; i < clips.length; i++) {
            File source = new File(clips[i]);
            // The millisecond timestamp prefix keeps a new output from reusing an earlier output's
            // name for the same source file name.
            File target = new File(dir, "conv_" + System.currentTimeMillis() + "_" + source.getName());
            // A rough check before any work: if the free space is smaller than the source file, it
            // stops with -2 and leaves the remaining clips unconverted.
            if (dir.getUsableSpace() < source.length())
                return -2;
            try {
                convert(clips[i], target.getPath());
            } catch (Exception e) {
                target.delete();
                // A failure message containing ENOSPC maps to -2, and any other failure to -1,
                // including a stop, whose message is "conversion stopped". The partial target is
                // deleted first.
                return e.getMessage() != null && e.getMessage().contains("ENOSPC") ? -2 : -1;
            }
            replaceClip(clips[i], target.getPath());
            // Integer percent of clips done: with 3 clips the bar reads 33, 66 and then 100.
            final int progress = (i + 1) * 100 / clips.length;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mProgressBar != null)
                        mProgressBar.setProgress(progress);
                }
            });
        }
        return 0;
    }

    private void finish(final int code) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null)
                    mCallback.onCompletion(code);
            }
        });
    }

    private static void replaceClip(String path, String converted) {
        MediaSource movie = DZDazzleApplication.getMovie();
        for (int i = 0; i < movie.getClipCount(); i++) {
            // Every clip with this path is replaced at its own index, so a source used twice in
            // the movie is swapped twice.
            if (path.equals(movie.getClip(i).getPath())) {
                movie.removeClip(i);
                movie.addClip(new VideoClip(converted, EffectsPlayer.getFileDuration(converted)), i);
            }
        }
    }

    private void convert(String source, String target) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(source);
        MediaMuxer muxer = new MediaMuxer(target, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        try {
            int count = extractor.getTrackCount();
            int[] tracks = new int[count];
            int audioTrack = -1;
            ArrayList<ByteBuffer> audio = new ArrayList<>();
            ArrayList<MediaCodec.BufferInfo> audioInfo = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                tracks[i] = -1;
                // Only the first audio track is re-encoded. A later audio track skips addTrack,
                // keeps tracks[i] at -1, and is left out of the copy loop below.
                if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    if (audioTrack >= 0)
                        continue;
                    audioTrack = i;
                    extractor.selectTrack(i);
                    // The whole audio track is encoded before muxer.start(), because MediaMuxer
                    // needs every track added first, and the AAC track's format is only final once
                    // the encoder reports it.
                    format = encodeAudio(extractor, format, audio, audioInfo);
                    extractor.unselectTrack(i);
                }
                tracks[i] = muxer.addTrack(format);
            }
            muxer.start();
            for (int j = 0; j < audio.size(); j++)
                muxer.writeSampleData(tracks[audioTrack], audio.get(j), audioInfo.get(j));
            ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (int i = 0; i < count; i++) {
                if (i == audioTrack || tracks[i] < 0)
                    continue;
                extractor.selectTrack(i);
                // The seek rewinds the extractor, which the audio pass has already moved along.
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                int size;
                while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                    checkStopped();
                    info.set(0, size, extractor.getSampleTime(),
                            (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                    muxer.writeSampleData(tracks[i], buffer, info);
                    extractor.advance();
                }
                extractor.unselectTrack(i);
            }
            muxer.stop();
        } finally {
            muxer.release();
            extractor.release();
        }
    }

    /**
     * Decodes the selected audio track to PCM and encodes it to AAC; returns the encoder's output
     * format for the muxer.
     */
    private MediaFormat encodeAudio(MediaExtractor extractor, MediaFormat input, ArrayList<ByteBuffer> data,
                                    ArrayList<MediaCodec.BufferInfo> infos) throws IOException {
        // The AAC target keeps the source's sample rate and channel count, at 128 kb/s with the LC
        // profile.
        MediaFormat output = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                input.getInteger(MediaFormat.KEY_SAMPLE_RATE), input.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        output.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        output.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        MediaCodec decoder = MediaCodec.createDecoderByType(input.getString(MediaFormat.KEY_MIME));
        MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        try {
            decoder.configure(input, null, null, 0);
            encoder.configure(output, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            decoder.start();
            encoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean decodeDone = false;
            while (true) {
                checkStopped();
                // Each turn of the loop feeds at most one compressed sample to the decoder, drains
                // at most one decoded buffer into the encoder, and takes at most one encoder
                // output.
                if (!inputDone) {
                    int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(index), 0);
                        if (size < 0) {
                            // A negative size means the track has no more samples, so an empty
                            // end-of-stream buffer is queued and the decoder is fed no more.
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                if (!decodeDone) {
                    int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                    if (index >= 0) {
                        decodeDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        ByteBuffer pcm = decoder.getOutputBuffer(index);
                        pcm.position(info.offset);
                        pcm.limit(info.offset + info.size);
                        long time = info.presentationTimeUs;
                        boolean queued = false;
                        // The PCM is cut into as many encoder buffers as it needs. `!queued` makes
                        // even an empty buffer go through once, so an empty end-of-stream buffer
                        // from the decoder still passes its flag to the encoder.
                        while (!queued || pcm.hasRemaining()) {
                            int in = encoder.dequeueInputBuffer(TIMEOUT_US);
                            if (in < 0) {
                                checkStopped();
                                // With no encoder input free, encoder output is drained without
                                // waiting, so the encoder can free input buffers. Otherwise this
                                // inner loop could keep waiting.
                                if (takeOutput(encoder, info, 0, data, infos) == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                    output = encoder.getOutputFormat();
                                }
                                continue;
                            }
                            ByteBuffer buffer = encoder.getInputBuffer(in);
                            int size = Math.min(pcm.remaining(), buffer.remaining());
                            // The duplicate, limited to the bytes that fit, is copied so that
                            // pcm's own position can move forward by exactly that amount.
                            ByteBuffer part = pcm.duplicate();
                            part.limit(pcm.position() + size);
                            buffer.put(part);
                            pcm.position(pcm.position() + size);
                            encoder.queueInputBuffer(in, 0, size, time,
                                    decodeDone && !pcm.hasRemaining() ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                            queued = true;
                        }
                        decoder.releaseOutputBuffer(index, false);
                    }
                }
                int index = takeOutput(encoder, info, TIMEOUT_US, data, infos);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    output = encoder.getOutputFormat();
                } else if (index >= 0 && (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // The loop ends only when the encoder emits its end-of-stream buffer. It
                    // returns the latest format the encoder reported, which the muxer then uses.
                    return output;
                }
            }
        } finally {
            decoder.release();
            encoder.release();
        }
    }

    /** One piece of the encoder's output, if one comes in time: its bytes and times are kept. */
    private static int takeOutput(MediaCodec encoder, MediaCodec.BufferInfo info, long timeoutUs,
                                  ArrayList<ByteBuffer> data, ArrayList<MediaCodec.BufferInfo> infos) {
        // A negative index is an info code such as INFO_OUTPUT_FORMAT_CHANGED. It is returned
        // unchanged so that callers can react to it.
        int index = encoder.dequeueOutputBuffer(info, timeoutUs);
        if (index >= 0) {
            // Codec-config buffers and empty buffers are not kept, since the muxer takes the codec
            // setup from the track format.
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                MediaCodec.BufferInfo copy = new MediaCodec.BufferInfo();
                // The copied data starts at 0, so the saved info has offset 0. The bytes are
                // copied because releasing the buffer gives it back to the encoder.
                copy.set(0, info.size, info.presentationTimeUs, info.flags);
                data.add(copy(encoder.getOutputBuffer(index), info.offset, info.size));
                infos.add(copy);
            }
            encoder.releaseOutputBuffer(index, false);
        }
        return index;
    }

    private static ByteBuffer copy(ByteBuffer source, int offset, int size) {
        // The duplicate leaves the source buffer's position and limit untouched, and flip() leaves
        // the copy ready to read from 0.
        ByteBuffer part = source.duplicate();
        part.position(offset);
        part.limit(offset + size);
        ByteBuffer copy = ByteBuffer.allocate(size);
        copy.put(part);
        copy.flip();
        return copy;
    }

    private void checkStopped() throws IOException {
        if (mStopped)
            throw new IOException("conversion stopped");
    }
}
