package com.ixverio.maker.creators.tube_framework.assets;

import com.ixverio.maker.creators.tube_framework.download.AssetLocator;

/**
 * The process-wide asset provider.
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
}
