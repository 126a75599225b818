package com.ixverio.maker.creators.tube.decode;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * The media scanner has added the saved movie; the generator then reports it complete.
 */
class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    final MovieEncoder encoder;

    ScanCompletedListener(MovieEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        encoder.listener.onMovieGenerationComplete(path, uri);
    }
}
