/*
 * Implementations tell whether a theme or audio clip is already on disk and build a Downloader for
 * each. The default methods are alternative names that forward to the abstract ones, so an
 * implementer supplies only the five abstract methods.
 */
package com.ixverio.maker.creators.tube_framework.assets;

import com.ixverio.maker.creators.tube_framework.download.Downloader;
import com.ixverio.maker.creators.tube_framework.model.AudioClip;
import com.ixverio.maker.creators.tube_framework.model.Theme;

/**
 * Where theme and audio clip assets are, and their downloads (download/AssetLocator).
 */
public interface AssetProvider {
    Downloader createAudioClipDownloader(AudioClip audioClip);
    Downloader createThemeDownloader(Theme theme);
    void setBasePath(String base);
    boolean isAudioClipDownloaded(AudioClip audioClip);
    boolean isThemeDownloaded(Theme theme);

    /**
     * Only another name for setBasePath; the value is passed through unchanged.
     */
    default void setBaseUrl(String base) {
        setBasePath(base);
    }

    /**
     * isAvailable is overloaded by argument type, so a clip and a theme resolve at compile time to
     * different checks.
     */
    default boolean isAvailable(AudioClip audioClip) {
        return isAudioClipDownloaded(audioClip);
    }

    default boolean isAvailable(Theme theme) {
        return isThemeDownloaded(theme);
    }

    default Downloader createDownloader(Theme theme) {
        return createThemeDownloader(theme);
    }
}
