package com.ixverio.maker.creators.tube.timeline;

/**
 * One entry of the server's recommended_list, read by Gson.
 */
public class RecommendedVideo {
    private String videoId;
    private String thumbnail;
    private String thumbnailUrl;
    private String duration;

    public RecommendedVideo() {
    }

    public String getVideoId() {
        return videoId;
    }

    /** The thumbnail's file name, used for the local cache. */
    public String getThumbnail() {
        return thumbnail;
    }

    /** The thumbnail's key on the server. */
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getDuration() {
        return duration;
    }
}
