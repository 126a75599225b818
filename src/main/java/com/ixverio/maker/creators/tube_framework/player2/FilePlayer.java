package com.ixverio.maker.creators.tube_framework.player2;

import com.globaldelight.multimedia.model.FileSource;
import com.globaldelight.multimedia.model.MediaSource;
import com.ixverio.maker.creators.tube.decode.reverse.ReverseVideoListener;
import com.ixverio.maker.creators.tube.decode.reverse.ReverseVideoWorker;
import com.ixverio.maker.creators.tube_framework.format.FormatSupport;
import com.ixverio.maker.creators.tube_framework.model.PlayerError;
import com.ixverio.maker.creators.tube_framework.error.TubeException;
import com.ixverio.maker.creators.tube_framework.listener.PlayerCallbacks;
import com.ixverio.maker.creators.tube_framework.listener.PlayerListener2;
import com.ixverio.maker.creators.tube_framework.player.FileValidator;
import com.ixverio.maker.creators.tube_framework.util.MediaUtils;

import java.io.File;

/**
 * Renders an input file to an output path and reports progress and status to a listener.
 */
public class FilePlayer implements ReverseVideoListener, PlayerCallbacks {
    /**
     * Each player renders at most one file: the renderer is built only in the constructor and is
     * cleared by onCompletion and by an unsupported input.
     */
    private static final String TAG = FilePlayer.class.getSimpleName();

    private PlayerListener2 listener;

    private MediaSource player;
    private ReverseVideoWorker renderer;
    /**
     * Set when open rejects the input and never cleared here; while set, setListener replays the
     * unsupported status and cancel throws.
     */
    private boolean unsupported = false;
    private boolean cancelled = false;
    private String outputPath;

    public FilePlayer() {
        this.renderer = new ReverseVideoWorker(this);
    }

    @Override
    public void onCompletion() {
        // With renderer cleared, a later cancel reports the cancelled status straight to the
        // listener instead of calling the finished renderer.
        player = null;
        outputPath = null;
        renderer = null;
        if (listener != null) {
            listener.onStatus(PlayerError.VZNoError);
        }
    }

    @Override
    public void onProgress(int progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    /**
     * Set the listener to receive player's events.
     *
     * @param l The listener to be set.
     */
    @Override
    public void setListener(PlayerListener2 l) {
        this.listener = l;
        // Replays the unsupported status for a listener attached after open already rejected the
        // file.
        if (unsupported && this.listener != null) {
            this.listener.onStatus(PlayerError.VZUnsupportedFileError);
        }
    }

    @Override
    public void onError(String message) {
        if (listener != null) {
            // cancel sets this flag before stopping the renderer, so an error raised by stopping
            // is reported as a cancellation rather than an unknown error.
            if (cancelled) {
                listener.onStatus(PlayerError.VZCancelledOperation);
            } else {
                listener.onStatus(PlayerError.VZUnknownError);
            }
        }
    }

    /**
     * Open the input file and start rendering it to the output file.
     *
     * @param inputFile The file to be played
     * @param outputFile The file to render into
     */
    @Override
    public void open(String inputFile, String outputFile) {
        File f = new File(inputFile);
        // A missing input file throws before any listener callback and leaves all fields as they
        // were.
        if (!f.exists()) {
            throw new TubeException(3);
        }

        if (!FileValidator.validate(inputFile, null, FormatSupport.formatsFor(null))) {
            unsupported = true;
            if (listener != null) {
                listener.onStatus(PlayerError.VZUnsupportedFileError);
            }

            player = null;
            outputPath = null;
            renderer = null;
        } else {
            player = new MediaSource();
            long duration = MediaUtils.getDurationUs(inputFile);
            FileSource source = new FileSource(inputFile, duration);
            player.addSource(source, 0);
            outputPath = outputFile;
            renderer.startReverse(player, outputPath);
        }
    }

    /**
     * Stop the rendering process
     */
    @Override
    public void cancel() {
        if (unsupported) throw new TubeException(0);
        // Must be set before renderer.cancel so that onError sees it.
        cancelled = true;
        if (renderer == null) {
            if (listener != null) {
                listener.onStatus(PlayerError.VZCancelledOperation);
            }
        } else {
            renderer.cancel();
        }
    }
}
