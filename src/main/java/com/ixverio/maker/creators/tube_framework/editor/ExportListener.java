package com.ixverio.maker.creators.tube_framework.editor;

/**
 * Events of a PlayerController's export. The exporter reports under onStarted, onCompleted and
 * onCancelled.
 */
public interface ExportListener {
    void onExportStart();

    void onExportFinished();

    void onExportCancelled();

    default void onStarted() {
        onExportStart();
    }

    default void onCompleted() {
        onExportFinished();
    }

    default void onCancelled() {
        onExportCancelled();
    }
}
