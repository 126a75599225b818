/*
 * The generator posts this Runnable to the main looper so the listener's completion callback runs
 * on the main thread with the output path and thumbnail URI.
 */
package com.ixverio.maker.creators.tube.decode;

import android.net.Uri;

class MovieCompleteTask implements Runnable {
    final MovieGenerator owner;
    final String path;
    final Uri uri;

    MovieCompleteTask(MovieGenerator generator, String filePath, Uri thumbUri) {
        owner = generator;
        path = filePath;
        uri = thumbUri;
    }

    @Override
    public void run() {
        owner.listener.onMovieGenerationComplete(path, uri);
    }
}
