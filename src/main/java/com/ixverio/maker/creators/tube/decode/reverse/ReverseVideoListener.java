package com.ixverio.maker.creators.tube.decode.reverse;

/**
 * Called from the worker's threads. A decoder error may send onError before run ends with its own
 * onError.
 */
public interface ReverseVideoListener {

    /**
     * Fired when reversing a video has completed successfully.
     */
    void onCompletion();

    /**
     * Reports errors occurred during reversing operation.
     */
    void onError(String error);

    /**
     * Reports the progress of reversing operation.
     */
    void onProgress(int progress);
}
