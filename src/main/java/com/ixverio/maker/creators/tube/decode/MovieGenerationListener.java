/*
 * Callbacks through which MovieGenerator reports progress, failure with a fatal flag, and the
 * finished file.
 */
package com.ixverio.maker.creators.tube.decode;

import android.net.Uri;

public interface MovieGenerationListener {
    void onProgress(long timeMs);

    void onMovieGenerationFailed(String errorMessage, boolean isFatal);

    void onMovieGenerationComplete(String filePath, Uri thumbUri);
}
