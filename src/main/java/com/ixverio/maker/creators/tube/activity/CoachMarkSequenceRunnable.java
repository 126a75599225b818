/*
 * Chains the coach-mark tour on the recording page. Given the key of the mark just shown, it shows
 * the next one in order: filter-flavour indicator, then music button, then start recording.
 */
package com.ixverio.maker.creators.tube.activity;

import com.ixverio.maker.creators.tube.coachmark.CoachMarkKeys;
import com.ixverio.maker.creators.tube.coachmark.CoachMarkManager;

class CoachMarkSequenceRunnable implements Runnable {
    final DZVideoEditingActivity activity;
    final String coachMarkStory;

    CoachMarkSequenceRunnable(DZVideoEditingActivity activity, String coachMarkStory) {
        this.activity = activity;
        this.coachMarkStory = coachMarkStory;
    }

    @Override
    public void run() {
        // Show the coach mark that follows the one just dismissed
        if (this.activity.currentPage == 1 && this.coachMarkStory != null && !this.activity.isRecording) {
            // Runs only when currentPage is 1, a key was given and nothing is recording. Any other
            // key, including the start-recording one, ends the chain.
            if (this.coachMarkStory.equals(CoachMarkKeys.identifierFilterFlavourIndicatorKey)) {
                CoachMarkManager.getInstance().showForIdentifier(CoachMarkKeys.identifierMusicButtonKey, this.activity);
            } else if (this.coachMarkStory.equals(CoachMarkKeys.identifierMusicButtonKey) && !this.activity.isRecording) {
                CoachMarkManager.getInstance().showForIdentifier(CoachMarkKeys.identifierStartRecordingKey, this.activity);
            }
        }
    }
}
