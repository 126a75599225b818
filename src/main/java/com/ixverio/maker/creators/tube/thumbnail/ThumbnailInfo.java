package com.ixverio.maker.creators.tube.thumbnail;

/**
 * One thumbnail of the clip strip: a frame of a file at a time (µs). The key names its bitmap in
 * the ThumbnailCache, so the same frame is made once whatever row it lands in.
 */
public class ThumbnailInfo {

    private final String path;
    private final long timeUs;

    public ThumbnailInfo(String path, long timeUs) {
        this.path = path;
        this.timeUs = timeUs;
    }

    public String getPath() {
        return path;
    }

    public long getTimeUs() {
        return timeUs;
    }

    public String getKey() {
        return path + "@" + timeUs;
    }
}
