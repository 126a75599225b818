package com.ixverio.maker.creators.tube_framework.editor;

/**
 * Exports a PlayerView's video with its effects into a file. Callers use export and cancel.
 */
public interface PlayerController {
    void start(String outFilePath, ExportListener listener);

    void stop();

    default void export(String outFilePath, ExportListener listener) {
        start(outFilePath, listener);
    }

    default void cancel() {
        stop();
    }
}
