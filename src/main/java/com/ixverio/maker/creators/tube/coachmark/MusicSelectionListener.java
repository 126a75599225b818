/*
 * Callback for a music selection and for a request to refresh a seek bar.
 */
package com.ixverio.maker.creators.tube.coachmark;

public interface MusicSelectionListener {
    void onMusicSelected();
    void updateSeekBar();
}
