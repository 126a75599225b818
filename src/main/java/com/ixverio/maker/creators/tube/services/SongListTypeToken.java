/*
 * Subclasses TypeToken to keep ArrayList<RecommendedVideo> available as a runtime type for Gson
 * parsing in SongListLoader.
 */
package com.ixverio.maker.creators.tube.services;

import com.google.gson.reflect.TypeToken;
import com.ixverio.maker.creators.tube.timeline.RecommendedVideo;

import java.util.ArrayList;

class SongListTypeToken extends TypeToken<ArrayList<RecommendedVideo>> {
    final SongListLoader loader;

    SongListTypeToken(SongListLoader loader) {
        this.loader = loader;
    }

}
