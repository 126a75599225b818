// Stands in for com.globaldelight.multimedia's VideoClip (the app maker's library, not available).
package com.globaldelight.multimedia.model;

/**
 * A clip made from a file path and its duration.
 */
public class VideoClip extends MediaClip {

    public VideoClip(String path, long duration) {
        super(path, duration);
    }
}
