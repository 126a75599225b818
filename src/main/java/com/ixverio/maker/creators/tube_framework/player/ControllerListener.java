package com.ixverio.maker.creators.tube_framework.player;

import android.media.MediaFormat;

/**
 * Decoder events that arrive during a seek or reopen are ignored.
 */
class ControllerListener implements OutputSink {
    final PlaybackController2 controller;

    ControllerListener(PlaybackController2 controller) {
        this.controller = controller;
    }

    @Override
    public void onData(byte[] buffer, int offset, int length, long presentationTimeUs, int flags) {
        controller.position = presentationTimeUs;
        // Example: clipStart 2,000,000, mediaStart 5,000,000 and pts 6,000,000 give 3,000,000.
        // Data at or before clipStart is dropped. Past clipEnd, position jumps to at least
        // mediaEnd when clipStart is non-negative, so isCompleted ends the clip.
        controller.adjustedPosition = controller.source.clipStart + presentationTimeUs - controller.source.mediaStart;
        if (controller.adjustedPosition > controller.source.clipEnd) {
            controller.position = controller.source.mediaEnd + controller.source.clipStart;
        } else if (controller.adjustedPosition > controller.source.clipStart) {
            controller.output.onData(buffer, offset, length, controller.adjustedPosition, flags);
        }
    }

    @Override
    public void onSeek(int progress) {
        if (controller.seeking || controller.busy) {
            //Do nothing
        } else {
            controller.completed = false;
            controller.output.onSeek(progress);
        }
    }

    @Override
    public void onEnd() {
        if (controller.seeking || controller.busy) {
            //Do nothing
        } else {
            controller.position = -1;
            int state = controller.source.tryAdvance();
            // 4: no more tracks to play
            if (state == 4) {
                controller.output.onEnd();
            } else {
                // Other states re-seek the decoder or reopen it on the next clip.
                controller.handleState(state);
            }
        }
    }

    @Override
    public void onStart() {
        controller.output.onStart();
    }

    @Override
    public void onFormat(MediaFormat format) {
        controller.output.onFormat(format);
    }
}
