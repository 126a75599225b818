/*
 * Reverses a video in half-second chunks on its own thread. startReverse opens the encoder and
 * starts run. run decodes forward to the first frame, then walks chunks from the end of the movie
 * toward its start. For each chunk it seeks under the null handler and decodes under the reverse
 * handler, which queues in-range frames through postRender. It then pops the queued frames in
 * reverse order into the encoder with growing timestamps. Decoder callbacks go to whichever
 * handler activeHandler names, and the handlers share the chunk bounds, current pts and the
 * running and failed flags with this class.
 */
package com.ixverio.maker.creators.tube.decode.reverse;

import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.ixverio.maker.creators.tube.decode.DecodeCallback;
import com.ixverio.maker.creators.tube.decode.FrameSeeker;
import com.ixverio.maker.creators.tube.opengl.GlException;
import com.ixverio.maker.creators.tube.opengl.GlUtils;

import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;

public class ReverseVideoWorker implements com.globaldelight.multimedia.model.EncoderFileListener, DecodeCallback, Runnable {

    static final String TAG = ReverseVideoWorker.class.getSimpleName();

    // Presentation time of the frames written to the encoder; it grows
    // as the reversed movie progresses.
    private long ptsOffsetUs = -1000 * 50;

    private long seekPositionUs = -1;

    private final Thread worker;

    private com.globaldelight.multimedia.model.MediaEncoder movieWriter;
    private String videoPath;
    private FrameSeeker encoder;
    private EncoderSink frameSink;
    private FrameQueue frameQueue;

    /**
     * Cleared by cancel, decoder errors, stall detection and the last chunk, and checked by every
     * loop. It is volatile so a clear made on another thread is seen by the worker thread.
     */
    volatile boolean running;
    final ReverseVideoListener listener;
    boolean failed;

    /** The source media. */
    private com.globaldelight.multimedia.model.MediaSource mediaSource;

    /** Receives the decoded frames. */
    SurfaceRenderer renderer;

    /**
     * Receives every decoder callback except resolution changes. It is the forward handler while
     * the first frame is found, the null handler while seeking, and the reverse handler while a
     * chunk is decoded.
     */
    private DecodeCallback activeHandler;
    private final DecodeCallback reverseHandler = new ReverseFrameHandler(this);
    private final DecodeCallback forwardHandler = new ForwardFrameHandler(this);
    private final DecodeCallback nullHandler = new NullFrameHandler(this);

    /**
     * Bounds of the chunk being decoded, in microseconds. Frames with start <= pts < end are
     * queued.
     */
    long chunkStartUs;
    long chunkEndUs;

    private long durationUs;

    volatile long currentPtsUs;
    private volatile boolean lastChunk;

    /**
     * previousPtsUs is -1 at the start of each chunk, but frameIntervalUs carries over. So a
     * chunk's first frame reuses the last interval of the previous chunk.
     */
    private long previousPtsUs = -1;
    private long frameIntervalUs = 1000 * 50;

    public ReverseVideoWorker(final ReverseVideoListener listener) {
        this.listener = listener;
        worker = new Thread(this);
    }

    /**
     * Returns defaultValue when the file has no video track, meaning the has-video value is not
     * "yes" in any case. Otherwise it parses the requested key. The retriever is released on every
     * path.
     */
    private long readLongMetadata(int tagId, long defaultValue) {
        long result = defaultValue;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String readable = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            boolean hasVideo = "yes".equalsIgnoreCase(readable);
            if (hasVideo) {
                String metaVal = retriever.extractMetadata(tagId);
                result = Long.parseLong(metaVal);
            }
        } finally {
            releaseRetriever(retriever);
        }
        return result;
    }

    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ex) {
            Log.w(TAG, "releaseRetriever: " + ex);
        }
    }

    private int stallCount = 0;

    /**
     * framesRead is the loop count from awaitChunkFrames. Six chunks in a row with zero iterations
     * or an empty queue clear running, and any productive chunk resets the count.
     */
    private void checkForStall(int framesRead) {
        if (framesRead == 0 || frameQueue.size() < 1) {
            stallCount++;
            if (stallCount > 5) {
                Log.w(TAG, "checkForInfiniteLoop: breaking infinite loop");
                running = false;
            }
        } else {

            stallCount = 0;
        }
    }

    // Copies the decoded frame into a queued frame for the reversed output.
    void postRender(long ptsUs) {
        // Takes a frame from the queue's pool, has the renderer draw the decoder output, and
        // captures it as the frame's image tagged with ptsUs. A failed wait is only logged, and
        // the capture still happens.
        VideoFrame frame = frameQueue.obtain();
        renderer.prepareFrame();
        boolean result = renderer.awaitNewFrame();
        if (!result) {
            Log.w(TAG, "postRender: awaitNewFrame failed");
        }
        renderer.drawFrame();
        frame.image = renderer.captureFrame();
        frame.ptsUs = ptsUs;
        frameQueue.push(frame);
    }

    private void prepareDecoder() throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        int rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        int movieWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int movieHeight =
            Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        releaseRetriever(retriever);

        // For rotation 90 or 270, width and height are swapped so the renderer, sink and queue all
        // use the displayed size, e.g. 1920x1080 becomes 1080x1920.
        if (rotation == 90 || rotation == 270) {
            int temp = movieHeight;
            //noinspection SuspiciousNameCombination
            movieHeight = movieWidth;
            movieWidth = temp;
        }

        renderer = new SurfaceRenderer(movieWidth, movieHeight, 0.0F);
        // The decoder draws into the renderer's surface and calls back into this worker, which
        // forwards each callback to activeHandler.
        encoder = new FrameSeeker(mediaSource, renderer.getSurface(), this);
        frameSink = new EncoderSink(movieWriter.getInputSurface(), movieWidth, movieHeight, 0);
        encoder.prepare();
        frameQueue = new FrameQueue(movieWidth, movieHeight);
    }

    private void waitForFirstFrame() {
        // Decode until the first frame arrives.
        currentPtsUs = -1;
        // Stops as soon as the forward handler records a pts, or when extractSingleFrame returns
        // true.
        while (currentPtsUs < 0) {
            if (encoder.extractSingleFrame()) {
                break;
            }
        }
    }

    // Decodes the current chunk; the rendered frames are queued by postRender.
    private void awaitChunkFrames() {
        int readLoopIndex = 0; // for loop detection
        // The reverse handler moves currentPtsUs, and at a segment end it pulls chunkEndUs down to
        // it, which ends this loop. More than 500 iterations throw, and run treats that as a
        // failure.
        while (currentPtsUs < chunkEndUs) {
            if (!running) break;
            if (encoder.extractSingleFrame()) break;
            readLoopIndex++;
            if (readLoopIndex > 500) {
                // the decoder never reached the end of the chunk
                throw new IndexOutOfBoundsException("readLoopIndex");
            }
        }
        checkForStall(readLoopIndex);
    }

    // Takes the queued frames in reverse order and sends them
    // to the encoder.
    private void renderChunkReversed() {
        EncoderSink sink = frameSink;
        FrameQueue queue = frameQueue;
        sink.makeCurrent();

        while (running) {
            VideoFrame frame = queue.pop();
            if (frame == null) break;

            // Frames pop newest first, so the difference is positive: popping 1200000 and then
            // 1166667 gives an interval of 33333.
            if (previousPtsUs != -1) {
                // calculate the frame interval for
                // all but the first frame
                frameIntervalUs = previousPtsUs - frame.ptsUs;
            }

            // A valid pts indicates we have another frame to show.
            if (frame.ptsUs > 0) {
                previousPtsUs = frame.ptsUs;
                // After the loop, chunkStartUs holds the last positive pts popped, and run turns
                // that into the end of the next chunk.
                chunkStartUs = frame.ptsUs;
                chunkEndUs = frame.ptsUs;
            } else {
                // Without a valid pts the work ends only on the last chunk.
                running = !lastChunk;
                // On an earlier chunk, a frame with a non-positive pts is recycled without being
                // drawn. On the last chunk running goes false, this frame is still drawn, and the
                // loop then ends.
                if (running) {
                    queue.recycle(frame);
                    continue;
                }
            }
            int frameTexture = GlUtils.createTexture(frame.image);
            ptsOffsetUs += frameIntervalUs;
            queue.recycle(frame);
            sink.drawTexture(frameTexture);
            GlUtils.deleteTexture(frameTexture);
            // Converts microseconds to nanoseconds, e.g. 33333 becomes 33333000.
            sink.setPresentationTime(ptsOffsetUs * 1000);
            sink.swapBuffers();
            feedEncoder();
        }
        // Resets so that the next chunk's first frame keeps the carried-over interval.
        previousPtsUs = -1;
    }

    private void feedEncoder() {
        // Tries at most 10 drains with a 5 ms sleep after each miss, about 50 ms in all, and
        // returns on the first success.
        for (int i = 0; i < 10; i++) {
            //noinspection SimplifiableIfStatement
            if (movieWriter.drainEncoder(false)) {
                return;
            } else {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException ex) {
                    Log.w(TAG, "feedEncoder: thread interrupted");
                }
            }
        }
    }

    private void reportProgress() {
        if (currentPtsUs >= 0) {
            // Chunks run from the end of the movie, so progress is the share already passed from
            // the end. A duration of 10000000 with pts 7500000 gives 25.
            float progress = (float) (durationUs - currentPtsUs) / (float) durationUs;
            int progressPercent = (int) (progress * 100.0);
            listener.onProgress(progressPercent);
        }
    }

    /**
     * Marks the run failed, stops the loops and interrupts the thread. run then releases
     * everything and reports an error instead of completion.
     */
    public void cancel() {
        failed = true;
        running = false;
        worker.interrupt();
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int rotation) {
        // Resolution changes go straight to the renderer, whichever handler is active.
        renderer.setFrameSize(width, height, rotation);
    }

    public void startReverse(com.globaldelight.multimedia.model.MediaSource mediaSource, String destPath) {

        Log.d(TAG, "start reverse: " + destPath);

        this.mediaSource = mediaSource;
        videoPath = mediaSource.getClip(0).getPath();
        // Without a video track these fall back to 1920x1080 and rotation 0.
        long width = readLongMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 1920);
        long height = readLongMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 1080);
        long rotation = readLongMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, 0);

        if (rotation == 90 || rotation == 270) {
            long temp = width;
            width = height;
            height = temp;
        }

        durationUs = mediaSource.getDuration();

        // The bitrate falls back to 8 * 1024 * 1024 = 8388608 when there is no video track.
        long rate = readLongMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE, 8 * 1024 * 1024L);

        movieWriter = new com.globaldelight.multimedia.model.MediaEncoder(new File(destPath), new ErrorLogListener(this), false, true);

        movieWriter.prepare((int) width, (int) height, (int) rate);

        // The forward handler is set before the thread starts, so frames decoded while finding the
        // first frame are only tracked and never queued.
        activeHandler = forwardHandler;
        running = true;
        failed = false;

        worker.start();
    }

    @Override
    public void onDecoderError(String error) {
        activeHandler.onDecoderError(error);
    }

    @Override
    public boolean acceptFrame(MediaCodec.BufferInfo info) {
        return activeHandler.acceptFrame(info);
    }

    @Override
    public boolean onFilterFile(String error) {
        return false;
    }

    @Override
    public void onSyncFrame(MediaCodec.BufferInfo info) {
        activeHandler.onSyncFrame(info);
    }

    @Override
    public void onEndOfSegment() {
        activeHandler.onEndOfSegment();
    }

    @Override
    public void onDecoderReset() {
        activeHandler.onDecoderReset();
    }

    // ----- Runnable ----------------------------------------------

    @Override
    public void run() {
        try {
            // If preparation fails, the writer, renderer and sink are released and the exception
            // message goes to the listener. No completion is sent.
            prepareDecoder();
        } catch (IOException ex) {
            ex.printStackTrace();
            movieWriter.release();
            renderer.release();
            frameSink.release();
            listener.onError(ex.getMessage());
            return;
        }

        Log.d(TAG, "init done for movie length " + durationUs);

        // Both bounds start at the duration, so the first chunk ends at the end of the movie.
        chunkEndUs = chunkStartUs = durationUs;

        waitForFirstFrame();

        activeHandler = reverseHandler;
        lastChunk = false;

        try {
            while (running) {
                chunkEndUs = chunkStartUs;

                // The chunk that reaches the start of the movie is the last one.
                lastChunk = chunkStartUs <= 1000 * 500;

                chunkStartUs -= 500000L;

                if (chunkStartUs <= 0) {
                    chunkStartUs = 0;
                    lastChunk = true;
                }

                // Frames decoded during the seek go to the null handler, so they are neither
                // tracked nor queued.
                activeHandler = nullHandler;
                encoder.seekTo(chunkStartUs);
                activeHandler = reverseHandler;

                // Clearing the pts makes awaitChunkFrames wait for a frame of the new chunk.
                // reportProgress also skips a chunk in which no frame arrived.
                currentPtsUs = -1;
                seekPositionUs = -1;
                awaitChunkFrames();
                renderChunkReversed();
                reportProgress();
            }

            Thread.sleep(20);
        } catch (InterruptedException | NoSuchElementException | GlException | IndexOutOfBoundsException ex) {
            failed = true;
            ex.printStackTrace();
        }

        Log.d(TAG, "run: out of loop");

        // Cleanup runs on success, cancel and error alike. The encoder gets a final drain with
        // true before it is released.
        encoder.release();
        movieWriter.drainEncoder(true);
        movieWriter.release();
        frameQueue.release();
        renderer.release();
        frameSink.release();

        if (!failed) {
            listener.onCompletion();
        } else {
            listener.onError("Couldn't reverse the video");
        }
    }
}
