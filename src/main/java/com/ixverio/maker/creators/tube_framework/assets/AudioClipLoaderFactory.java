package com.ixverio.maker.creators.tube_framework.assets;

import com.ixverio.maker.creators.tube_framework.download.AssetLocator;
import com.ixverio.maker.creators.tube_framework.editor.PlayerView;
import com.ixverio.maker.creators.tube_framework.listener.PlayerCallbacks;
import com.ixverio.maker.creators.tube_framework.player2.FilePlayer;
import com.ixverio.maker.creators.tube_framework.recorder.VideoPlayerFragment;

/**
 * An asset provider for each caller (each sets its own base address), and the framework's player
 * and reverser.
 */
public class AudioClipLoaderFactory {
    public static AssetProvider getInstance() {
        return new AssetLocator();
    }

    public static AssetProvider getProvider() {
        return getInstance();
    }

    public static PlayerView createPlayer() {
        return new VideoPlayerFragment();
    }

    public static PlayerCallbacks createReverser() {
        return new FilePlayer();
    }
}
