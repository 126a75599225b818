package com.ixverio.maker.creators.tube.activity;

/**
 * The editor's timeline: the movie as the player mode shows it, or as the clip strip. It swaps
 * the clip mode in, and follows the player when it plays on.
 */
class TimelineController {
    final DZEditActivity activity;

    TimelineController(DZEditActivity activityParam) {
        activity = activityParam;
    }

    void enterClipMode() {
        activity.changeMode(EditMode.CLIP);
    }

    /**
     * The player plays on: the play button goes and the screen stays on, as with playPlayer.
     */
    void resume() {
        activity.mVideoPreview.setKeepScreenOn(true);
        activity.showClipPPButton(false);
    }
}
