/*
 * Callback through which SongListLoader hands over its parsed recommended-video list, which can be
 * null.
 */
package com.ixverio.maker.creators.tube.services;

import com.ixverio.maker.creators.tube.timeline.RecommendedVideo;

import java.util.ArrayList;

public interface CompletionListener {
    void onCompletion(ArrayList<RecommendedVideo> data);
}
