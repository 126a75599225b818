/*
 * Reverses a video by decoding it backwards in half-second chunks and re-encoding each chunk's
 * frames newest first. start() reads the size, rotation and bitrate, configures a MediaEncoder and
 * launches a worker thread. The worker's run() prepares a decoder that renders into a texture
 * view, then loops: seek back one chunk, capture its frames into a FrameQueue through the decoder
 * callbacks, and write them out with rising presentation times. The decoder's callbacks go to
 * whichever of three handlers frameHandler holds; the handlers share chunkStartTime, chunkEndTime
 * and currentSourceTime with the worker.
 */
package com.ixverio.maker.creators.tube_framework.player.reverse;

import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;

import com.ixverio.maker.creators.tube_framework.player.CodecOutput;
import com.ixverio.maker.creators.tube_framework.player.FrameDecoder;
import com.ixverio.maker.creators.tube_framework.render.GlException;
import com.ixverio.maker.creators.tube_framework.render.GlUtil;

import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;

public class VideoReverser implements com.globaldelight.multimedia.model.EncoderFileListener, CodecOutput, Runnable {
    final ReverseListener listener;
    private static final String TAG = VideoReverser.class.getSimpleName();

    private long reverseStartTime = -1;
    BitmapTextureView renderer;
    private FrameDecoder videoCodec;
    private com.globaldelight.multimedia.model.MediaEncoder fileWriter;

    private FrameQueue frameQueue;
    private EncoderSurface frameWriter;

    /**
     * Passthrough until the first frame, drain while seeking, and seek while a chunk decodes.
     */
    private CodecOutput frameHandler;
    private final CodecOutput passthroughHandler = new PassthroughFrameHandler(this);
    private final CodecOutput seekHandler = new SeekFrameHandler(this);
    private final CodecOutput drainHandler = new DrainFrameHandler(this);
    private final Thread worker;
    /**
     * Set by cancel, by decoder errors or by a caught exception; run() then reports onError
     * instead of onDone.
     */
    boolean failed;
    private com.globaldelight.multimedia.model.MediaSource sourceMedia;
    private String filePath;
    private long durationUs;
    long chunkStartTime;
    long chunkEndTime;
    /**
     * Written by decoder callbacks and polled by the worker's wait loops; -1 means no frame seen
     * yet.
     */
    volatile long currentSourceTime;
    volatile boolean running;
    /**
     * True while the chunk that reaches time 0 is processed; a frame at time 0 then ends the run.
     */
    private volatile boolean lastChunk;
    /**
     * Output time in µs; with the first delta of 50000, the first written frame lands at 0.
     */
    private long reverseCurrentTime = -50000;


    /**
     * Captures the frame just rendered into the texture as pixels tagged with its source time, for
     * processFrames to write later.
     */
    void queueFrame(long sourcePts) {
        FrameData data = frameQueue.obtain();
        renderer.updateTexImage();
        if (!renderer.hasNewFrame()) {

        }
        renderer.drawFrame();
        data.pixels = renderer.readPixels();
        data.timestampUs = sourcePts;
        frameQueue.push(data);
    }

    public VideoReverser(ReverseListener listener) {
        this.listener = listener;
        this.worker = new Thread(this);
    }

    /**
     * Returns defaultVal when the file has no video track or lacks the tag; for example, a missing
     * bitrate gives 8388608.
     */
    private long extractMetadataLong(int metaDataKey, long defaultVal) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(filePath);
        long rotate = defaultVal;
        if ("yes".equalsIgnoreCase(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
            String tag = mmr.extractMetadata(metaDataKey);
            if (tag != null) {
                rotate = Long.parseLong(tag);
            }
        }
        releaseRetriever(mmr);
        return rotate;
    }

    private static void releaseRetriever(MediaMetadataRetriever mmr) {
        try {
            mmr.release();
        } catch (Exception e) {
        }
    }

    private int retryCount = 0;

    // Stops the work after too many chunks that yielded no frames
    private void adjustRetry(int seekCount) {
        // Counts consecutive empty chunks: the 16th in a row stops the loop, and any chunk that
        // yields frames resets the count.
        if (seekCount == 0 || frameQueue.size() < 1) {
            retryCount++;
            if (retryCount > 15) {
                running = false;
            }
        } else {
            retryCount = 0;
        }
    }

    /**
     * Needs filePath, sourceMedia and the configured fileWriter from start(). The renderer is
     * built before the decoder because the decoder draws into the renderer's surface, and a
     * 1920x1080 clip tagged 90 becomes a 1080x1920 output.
     */
    private void prepare() throws IOException {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(filePath);
        int videoRotation = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        int videoWidth = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int videoHeight = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        mmr.release();
        if (videoRotation == 90 || videoRotation == 270) {
            int t = videoHeight;
            videoHeight = videoWidth;
            videoWidth = t;
        }
        renderer = new BitmapTextureView(videoWidth, videoHeight, 0.0f);
        videoCodec = new FrameDecoder(sourceMedia, renderer.getSurface(), this);
        frameWriter = new EncoderSurface(fileWriter.a(), videoWidth, videoHeight, 0);
        videoCodec.start();
        frameQueue = new FrameQueue(videoWidth,  videoHeight);
    }

    /**
     * Spins until PassthroughFrameHandler records a frame time or the decoder finishes; run()
     * switches to the seek handler only after this.
     */
    private void awaitFirstFrame() {
        currentSourceTime = -1;
        while (currentSourceTime < 0 && !videoCodec.isFinished()) {

        }
    }

    private void decodeUntilChunkEnd() {
        int seekCount = 0;
        // Spins until a decoded frame reaches chunkEndTime, the decoder finishes or the run stops;
        // seekCount stays 0 only if the loop exits at once.
        while (currentSourceTime < chunkEndTime && running) {
            if (videoCodec.isFinished()) {
                break;
            }
            seekCount++;
        }
        adjustRetry(seekCount);
    }

    /**
     * Source time of the frame written last in this chunk; -1 at each chunk's start.
     */
    private long lastTimeStamp = -1;
    /**
     * Gap between consecutive source frames, added to the output time; a chunk's first frame
     * reuses the previous chunk's last gap.
     */
    private long currentDelta = 50000;

    // Frames of a chunk come out newest first; each gets the next increasing output time
    private void processFrames() {

        FrameData frame;
        int frameTex;
        frameWriter.makeCurrent();
        while (running && (frame = frameQueue.pop()) != null) {
            if(lastTimeStamp!=-1){
                // For example, popping 1,466,000 after 1,500,000 gives a gap of 34,000 µs between
                // the two output frames.
                currentDelta = lastTimeStamp-frame.timestampUs;
            }
            // Frames come out newest first, so the last positive time left is the chunk's oldest
            // frame. The next chunk ends there, and SeekFrameHandler's strict upper bound keeps
            // that frame from being captured twice.
            if (frame.timestampUs > 0) {
                lastTimeStamp = frame.timestampUs;
                chunkStartTime = frame.timestampUs;
                chunkEndTime = frame.timestampUs;
            } else {
                // A frame at time 0 or below is written only in the last chunk, where it also ends
                // the run; in earlier chunks it is dropped.
                running = !lastChunk;
                if (running) {
                    frameQueue.recycle(frame);
                    continue;
                }
            }
            frameTex = GlUtil.createTexture(frame.pixels);
            reverseCurrentTime += currentDelta;
            frameQueue.recycle(frame);
            frameWriter.drawTexture(frameTex);
            GlUtil.deleteTexture(frameTex);
            // The output time is kept in microseconds and multiplied by 1000 for the encoder
            // surface.
            frameWriter.setPresentationTime(reverseCurrentTime * 1000);
            frameWriter.swapBuffers();
            pauseBriefly();
        }
        lastTimeStamp =-1;
    }

    /**
     * Polls fileWriter.a(false) until it returns true, at most 10 times 5 ms apart, so each frame
     * waits about 50 ms at most; interrupts are ignored.
     */
    private void pauseBriefly() {
        int attempt = 0;
        while (attempt < 10 && !fileWriter.a(false)) {
            attempt++;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {

            }
        }
    }

    private void reportProgress() {
        // Progress rises as the source time falls: a 10,000,000 µs clip at 7,500,000 reports 25.
        int p = (int) ((float) (durationUs - currentSourceTime) / durationUs * 100.0);
        listener.onProgress(p);
    }

    /**
     * The interrupt breaks the worker's chunk pause; run() then frees its resources and reports
     * onError because failed is set.
     */
    public void cancel() {
        failed = true;
        running = false;
        worker.interrupt();
    }

    @Override
    public void applyParams(int outputWidth, int outputHeight, int rotation) {
        // Goes straight to the renderer, whichever handler is current.
        renderer.applyParams(outputWidth, outputHeight, rotation);

    }

    /**
     * A Thread starts only once, so each instance runs one reversal. Missing metadata falls back
     * to 1920x1080, rotation 0 and 8388608; the sides swap for 90 and 270 degrees, as in
     * prepare().
     */
    public void start(com.globaldelight.multimedia.model.MediaSource inputFilePath, String outputFilePath) {
        sourceMedia = inputFilePath;
        filePath = inputFilePath.a(0).e();
        int videoWidth = (int) extractMetadataLong(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 1920);
        int videoHeight = (int) extractMetadataLong(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 1080);
        int videoRotation = (int) extractMetadataLong(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, 0);
        if (videoRotation == 90 || videoRotation == 270) {
            int t = videoHeight;
            videoHeight = videoWidth;
            videoWidth = t;
        }
        durationUs = inputFilePath.h();
        int videoBitRate = (int) extractMetadataLong(MediaMetadataRetriever.METADATA_KEY_BITRATE, 8388608);
        fileWriter = new com.globaldelight.multimedia.model.MediaEncoder(new File(outputFilePath), new NullFilterListener(this), false, true);
        fileWriter.a(videoWidth, videoHeight, videoBitRate);
        frameHandler = passthroughHandler;
        running = true;
        failed = false;
        worker.start();
    }

    @Override
    public void onError(String error) {
        // This and the CodecOutput callbacks below forward to whichever handler frameHandler
        // holds.
        frameHandler.onError(error);
    }

    @Override
    public boolean shouldKeepFrame(MediaCodec.BufferInfo info) {
        return frameHandler.shouldKeepFrame(info);
    }

    @Override
    public boolean onFilterFile(String message) {
        return false;
    }

    @Override
    public void onFrameRendered(MediaCodec.BufferInfo info) {
        frameHandler.onFrameRendered(info);
    }

    @Override
    public void onSeekComplete() {
        frameHandler.onSeekComplete();
    }

    @Override
    public void onFinish() {
        frameHandler.onFinish();
    }

    @Override
    public void run() {
        try {
            prepare();
        } catch (IOException e) {
            fileWriter.b();
            listener.onError(e.getMessage());
            return;
        }
        long startTime = System.currentTimeMillis();
        // Both bounds start at the end, so the first pass steps back to the last half second.
        chunkEndTime = durationUs;
        chunkStartTime = durationUs;
        awaitFirstFrame();
        frameHandler = seekHandler;

        try {
            lastChunk = false;
            while (running) {
                // Step back by one half-second chunk and decode it
                chunkEndTime = chunkStartTime;
                // A chunk is the last one when its end is within 500000 µs of 0; for example, a
                // 1,200,000 µs clip steps to about 700,000, then about 200,000, then clamps at 0
                // with lastChunk set.
                lastChunk = chunkStartTime <= 500000;
                chunkStartTime -= 500000;
                if (chunkStartTime <= 0) {
                    chunkStartTime = 0;
                    lastChunk = true;
                }
                // The drain handler is active during the seek, so frames decoded on the way to the
                // chunk start are not captured.
                frameHandler = drainHandler;
                videoCodec.seekTo(chunkStartTime);
                videoCodec.decodeFrom(chunkStartTime);
                frameHandler = seekHandler;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupt ends the loop only when cancel() has cleared running.
                    if (!running) {
                        break;
                    }
                }
                // Cleared so that decodeUntilChunkEnd waits for a frame of this chunk and not a
                // time left over from the seek.
                currentSourceTime = -1;
                reverseStartTime = -1;
                decodeUntilChunkEnd();
                processFrames();
                reportProgress();
            }
            Thread.sleep(20);
        } catch (InterruptedException | NoSuchElementException | GlException e) {
            failed = true;
        }
        // Reached both after a normal end and after a caught exception, so the resources are
        // released either way.
        videoCodec.release();
        fileWriter.a(true);
        fileWriter.b();
        frameQueue.release();
        long endTime = System.currentTimeMillis();
        if (!failed) {
            listener.onDone();
        } else {
            listener.onError("Couldn't reverse the video");
        }
    }
}
