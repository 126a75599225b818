// Stands in for com.globaldelight.multimedia's MediaClip (the app maker's library, not available).
package com.globaldelight.multimedia.model;

import java.util.UUID;

/**
 * A video clip of the movie, which callers also use as a text overlay (its size, place and
 * opacity on the frame).
 */
public class MediaClip extends MediaTrack {

    private final String mId = UUID.randomUUID().toString();
    private float mWidth;
    private float mHeight;
    private float mX;
    private float mOffsetY;
    private float mSurfaceHeight;
    private float mOpacity = 1f;
    private boolean mActive;
    private boolean mChanged;

    public MediaClip(String path, long duration) {
        super(path, duration);
    }

    public String getId() {
        return mId;
    }

    public boolean isValid() {
        return duration > 0;
    }

    /** Closes the cut left open in the segment at time. */
    public void endCut(long time) {
        ClipSegment segment = getSegmentAt(time);
        if (segment != null) {
            segment.closeCutAt(time);
        }
    }

    /** Removes the cut that covers time. */
    public void removeCut(long time) {
        ClipSegment segment = getSegmentAt(time);
        if (segment == null) {
            return;
        }
        CutSegment cut = segment.getCutAt(time);
        if (cut == segment.openCut) {
            segment.clearOpenCut();
        } else {
            segment.removeCut(cut);
        }
    }

    public String getPath(String directory) {
        return directory + "/" + getPath();
    }

    /** The renderer sizes an overlay to the surface it is drawn on, so its height is the surface's. */
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        mSurfaceHeight = height;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public float getX() {
        return mX;
    }

    public float getOffsetY() {
        return mOffsetY;
    }

    public float getSurfaceHeight() {
        return mSurfaceHeight;
    }

    public float getOpacity() {
        return mOpacity;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    /** True while the overlay has changed since the renderer last took it. */
    public boolean l() {
        return mChanged;
    }

    public void a(boolean changed) {
        mChanged = changed;
    }
}
