package com.ixverio.maker.creators.tube.decode;

import android.net.Uri;

/**
 * What MovieEncoder reports to its generator: the encoder is ready, the file writer ran into
 * trouble, and the movie is done (a null path when the export was stopped before its end).
 */
interface GeneratorCallback {
    void onEncoderReady();

    boolean reportVideoState(String message);

    void onMovieGenerationComplete(String filePath, Uri thumbUri);
}
