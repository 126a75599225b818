/*
 * Runs MovieEncoder's commands, chosen by message code, on the Looper thread the handler was
 * created on. Code 0 starts a session, 14 draws a frame at a timestamp, and 5 ends the thread's
 * loop. Codes with no case are ignored.
 */
package com.ixverio.maker.creators.tube.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.globaldelight.multimedia.model.MediaClip;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Runs MovieEncoder's messages on its Looper thread. The encoder is held weakly; once it is gone,
 * messages are dropped.
 */
class EncoderHandler extends Handler {
    /**
     * Held weakly, so queued messages do not keep the encoder reachable; once it is collected, get
     * returns null.
     */
    private final WeakReference<MovieEncoder> encoderRef;

    EncoderHandler(MovieEncoder encoder) {
        encoderRef = new WeakReference<>(encoder);
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            MovieEncoder encoder = encoderRef.get();
            if (encoder == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // msg.obj must be a HashMap holding an EncoderConfig under "Config"; anything
                    // else throws ClassCastException, which the catch below prints.
                    encoder.startSession((EncoderConfig) ((HashMap) msg.obj).get("Config"));
                    break;
                case 1:
                    encoder.onVideoStopped();
                    break;
                case 5:
                    // Quitting discards messages still queued, so nothing sent after code 5 runs.
                    Looper.myLooper().quit();
                    break;
                case 6:
                    encoder.setEncoderFlag((Integer) msg.obj);
                    break;
                case 11:
                    encoder.updateTexture();
                    break;
                // For example, arg1 1 and arg2 -1 give 0x1FFFFFFFF; the mask stops a negative low
                // half from sign-extending over the high bits.
                case 14:
                    // arg1 and arg2 carry the high and low halves of the timestamp
                    encoder.drawFrame((long) msg.arg1 << 32 | msg.arg2 & 0xFFFFFFFFL);
                    break;
                case 15:
                    encoder.setEncoderMode((Integer) msg.obj);
                    break;
                case 16:
                    encoder.forwardAudioEvent((MediaClip) msg.obj);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Exceptions are printed and dropped, so one failing message does not end the looper
            // thread.
            e.printStackTrace();
        }
    }
}
