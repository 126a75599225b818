/*
 * Runs an export of the media source given at construction. start() suspends the attached view,
 * builds a new MovieGenerator with a ControllerCallback bound to this controller, hands the stored
 * options to DZDazzleApplication, starts generation and then reports onStarted. The view, listener
 * and stopping flag are package fields that the callback reads when generation ends, so setView
 * must come before start. stop() acts only after a start: it sets stopping so that the finish is
 * reported as a cancel.
 */
package com.ixverio.maker.creators.tube_framework.controller;

import com.ixverio.maker.creators.tube_framework.editor.ExportListener;
import com.ixverio.maker.creators.tube_framework.editor.PlayerController;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.decode.MovieGenerator;
import com.ixverio.maker.creators.tube_framework.recorder.VideoPlayerFragment;

import java.util.HashMap;

/**
 * Runs an export through a MovieGenerator built on the media source given at construction.
 */
public class PlaybackController implements PlayerController {
    private static final String TAG = PlaybackController.class.getSimpleName();
    private com.globaldelight.multimedia.model.MediaSource mediaSource;
    VideoPlayerFragment view;
    private String filePath;
    private MovieGenerator engine;
    ExportListener player;
    private boolean prepared = false;
    private HashMap<String, Object> options;
    /**
     * Read by ControllerCallback, where true makes either finish report onCancelled; start()
     * clears it for each new export.
     */
    boolean stopping = false;

    public PlaybackController(com.globaldelight.multimedia.model.MediaSource source) {
        this.mediaSource = source;
    }

    @Override
    public void stop() {
        if (prepared) {
            stopping = true;
            engine.finishGeneration();
        }
    }

    public void setView(VideoPlayerFragment view) {
        this.view = view;
    }

    @Override
    public void start(String outFilePath, ExportListener listener) {
        view.suspend();
        filePath = outFilePath;
        player = listener;
        // Stays true after the first start, so a later stop() targets the engine built most
        // recently.
        prepared = true;
        stopping = false;
        engine = new MovieGenerator(mediaSource, new ControllerCallback(this));
        // Options take effect only if setOptions ran before this call; a null map is passed on as
        // it is.
        DZDazzleApplication.setmActiveFlavourInfo(options);
        engine.startGeneration(filePath, true);
        if (player != null ) {
            player.onStarted();
        }
    }

    public void setOptions(HashMap<String, Object> options) {
        this.options = options;
    }
}
