package com.ixverio.maker.creators.tube.decode.reverse;

import android.graphics.Bitmap;

/**
 * One decoded frame held by FrameQueue: its picture and its time in the source, in microseconds.
 */
class VideoFrame {
    Bitmap image;
    long ptsUs;
}
