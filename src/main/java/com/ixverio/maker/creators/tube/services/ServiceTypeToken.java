/*
 * Subclasses TypeToken to fix ArrayList<RecommendedVideo> as the Gson target type for parsing the
 * cached list in StartupService.getSongList.
 */
package com.ixverio.maker.creators.tube.services;

import com.google.gson.reflect.TypeToken;
import com.ixverio.maker.creators.tube.timeline.RecommendedVideo;

import java.util.ArrayList;

 class ServiceTypeToken extends TypeToken<ArrayList<RecommendedVideo>> {
    final
    StartupService service;
    ServiceTypeToken(StartupService service) {
        this.service = service;
    }

}
