// Stands in for com.globaldelight.multimedia's TimelineListener / MediaCallback (the app maker's library, not available).
package com.globaldelight.multimedia.model;

/**
 * Told when a range being recorded runs into one already on the movie: 1 video, 0 audio, 3 text.
 */
public interface TimelineListener {
    void onEffectConflict(int type);
}
