package com.ixverio.maker.creators.tube.utils;

import java.util.ArrayList;

/**
 * Told by EditVideoTask how the selected videos went into the movie. needsConversion is true when
 * some clips have to go through MediaConverterFragment first; the lists name them with their
 * video and audio flags. resId 2 is a video that can't be played, any other value a movie error.
 */
public interface MovieValidationListener {
    void onStarted();

    void onValidMovie(boolean needsConversion, ArrayList<String> invalidClips,
                      ArrayList<Boolean> videoInvalid, ArrayList<Boolean> audioInvalid);

    void onInvalidMovie(int resId);
}
