// Stands in for com.globaldelight.multimedia's FileSource (the app maker's library, not available).
package com.globaldelight.multimedia.model;

/**
 * A clip made from a file path and its duration.
 */
public class FileSource extends MediaClip {

    public FileSource(String path, long duration) {
        super(path, duration);
    }
}
