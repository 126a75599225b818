package com.ixverio.maker.creators.tube_framework.assets;

import com.ixverio.maker.creators.tube_framework.download.AssetLocator;
import com.ixverio.maker.creators.tube_framework.editor.PlayerView;
import com.ixverio.maker.creators.tube_framework.listener.PlayerCallbacks;
import com.ixverio.maker.creators.tube_framework.player2.FilePlayer;
import com.ixverio.maker.creators.tube_framework.recorder.VideoPlayerFragment;

/**
 * The process-wide asset provider, and the framework's player and reverser.
 */
public class AudioClipLoaderFactory {
    private static AssetProvider sProvider;

    public static synchronized AssetProvider getInstance() {
        if (sProvider == null) {
            sProvider = new AssetLocator();
        }
        return sProvider;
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
