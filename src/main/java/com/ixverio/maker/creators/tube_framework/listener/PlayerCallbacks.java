package com.ixverio.maker.creators.tube_framework.listener;

/**
 * A player that renders an input file into an output file, reporting to a PlayerListener2.
 * Callers start it under reverse.
 */
public interface PlayerCallbacks {
    void setListener(PlayerListener2 listener);

    void open(String inputFile, String outputFile);

    void cancel();

    default void reverse(String inputFile, String outputFile) {
        open(inputFile, outputFile);
    }
}
