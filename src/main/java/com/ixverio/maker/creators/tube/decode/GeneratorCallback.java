package com.ixverio.maker.creators.tube.decode;

import android.net.Uri;

/**
 * What MovieEncoder reports to its generator: the encoder is ready or could not be set up, the file
 * writer ran into trouble, and the movie is done (a null path when the export was stopped before
 * its end).
 */
interface GeneratorCallback {
    void onEncoderReady();

    void onErrorMessage(String message);

    boolean reportVideoState(String message);

    void onMovieGenerationComplete(String filePath, Uri thumbUri);
}
