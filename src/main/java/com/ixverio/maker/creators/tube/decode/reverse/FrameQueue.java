package com.ixverio.maker.creators.tube.decode.reverse;

import java.util.ArrayDeque;

/**
 * The frames of one chunk, handed out last in, first out: pop returns the newest pushed frame, so
 * a chunk decoded forward comes out in reverse. Popped frames go back through recycle, which
 * frees their picture and keeps the frame for obtain. The frames are width x height.
 */
class FrameQueue {
    private final ArrayDeque<VideoFrame> frames = new ArrayDeque<>();
    private final ArrayDeque<VideoFrame> spare = new ArrayDeque<>();

    FrameQueue(int width, int height) {
    }

    VideoFrame obtain() {
        VideoFrame frame = spare.poll();
        return frame != null ? frame : new VideoFrame();
    }

    void push(VideoFrame frame) {
        frames.push(frame);
    }

    /** The newest frame, or null when the queue is empty. */
    VideoFrame pop() {
        return frames.poll();
    }

    void recycle(VideoFrame frame) {
        if (frame.image != null) {
            frame.image.recycle();
            frame.image = null;
        }
        spare.push(frame);
    }

    int size() {
        return frames.size();
    }

    void release() {
        while (!frames.isEmpty()) {
            recycle(frames.pop());
        }
        spare.clear();
    }
}
