/*
 * Forwards the encoder's per-file filter query to the owning MovieEncoder's listener and returns
 * its answer.
 */
package com.ixverio.maker.creators.tube.decode;

import com.globaldelight.multimedia.model.EncoderFileListener;

class EncoderCallbackAdapter implements EncoderFileListener {
    final MovieEncoder encoder;

    EncoderCallbackAdapter(MovieEncoder movieEncoder) {
        this.encoder = movieEncoder;
    }

    @Override
    public boolean onFilterFile(String filename) {
        return encoder.listener.reportVideoState(filename);
    }
}
