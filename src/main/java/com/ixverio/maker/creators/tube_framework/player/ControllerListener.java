/*
 * Receives decoder callbacks for an AudioMixer, maps sample timestamps onto the clip timeline,
 * forwards only in-range data to the mixer's output, and turns segment ends into the next track or
 * the end of playback.
 */
package com.ixverio.maker.creators.tube_framework.player;

import android.media.MediaFormat;

import com.ixverio.maker.creators.tube.decode.ExtractorListener;

class ControllerListener implements ExtractorListener {
    final AudioMixer controller;

    ControllerListener(AudioMixer controller) {
        this.controller = controller;
    }

    @Override
    public void onSampleData(byte[] buffer, int offset, int length, long presentationTimeUs, int flags) {
        controller.position = presentationTimeUs;
        // Example: clipStart 2,000,000, mediaStart 10,000,000 and pts 10,500,000 give 2,500,000;
        // data at or before clipStart is dropped, and past clipEnd it is dropped and position
        // becomes mediaEnd + clipStart, which isCompleted compares with mediaEnd.
        controller.adjustedPosition = controller.source.clipStart + presentationTimeUs - controller.source.mediaStart;
        if (controller.adjustedPosition > controller.source.clipEnd) {
            controller.position = controller.source.mediaEnd + controller.source.clipStart;
        } else if (controller.adjustedPosition > controller.source.clipStart) {
            controller.output.onSampleData(buffer, offset, length, controller.adjustedPosition, flags);
        }
    }

    @Override
    public void onProgress(int progress) {
        if (controller.seeking || controller.busy) {
            //Do nothing
        } else {
            controller.completed = false;
            controller.output.onProgress(progress);
        }
    }

    @Override
    public void onSegmentEnd() {
        if (controller.seeking || controller.busy) {
            //Do nothing
        } else {
            controller.position = -1;
            // Any state but 2 and 4, including 1, makes handleState reopen the file.
            int state = controller.source.tryAdvance();
            // 4: no more tracks to play
            if (state == 4) {
                controller.output.onSegmentEnd();
            } else {
                controller.handleState(state);
            }
        }
    }

    @Override
    public void onFlush() {
        controller.output.onFlush();
    }

    @Override
    public void onFormatChanged(MediaFormat format) {
        controller.output.onFormatChanged(format);
    }
}
