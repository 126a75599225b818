/*
 * Maps each audio clip and theme to two names: a zip path built on a base path, which serves as
 * the download URL, and a bare name, which is the key of a stored download flag. The create
 * methods need setBasePath to have run first. They fill an AssetDownloader with the zip path, the
 * flag key, a target folder under the app files directory and a numeric asset code, or return null
 * when an asset has no name mapped. The isDownloaded checks read the flag that DownloadTask writes
 * after a successful unzip, and they need no base path.
 */
package com.ixverio.maker.creators.tube_framework.download;

import com.ixverio.maker.creators.tube_framework.assets.AssetProvider;
import com.ixverio.maker.creators.tube_framework.convert.CodeConverter;
import com.ixverio.maker.creators.tube_framework.error.TubeException;
import com.ixverio.maker.creators.tube_framework.model.AudioClip;
import com.ixverio.maker.creators.tube_framework.model.Theme;
import com.ixverio.maker.creators.tube_framework.util.AppPrefs;

import java.io.File;

/**
 * Keeps track of downloadable files: maps audio clips and themes to the archives
 * under the base path and tells whether they have been downloaded.
 */
public class AssetLocator implements AssetProvider {

    /**
     * Stays null until setBasePath runs, and both create methods throw while it is null, so
     * setBasePath must be called before either create method.
     */
    private String basePath = null;

    /**
     * With asZippedArchive true the result is basePath plus the zip name, with no separator added,
     * so basePath must end with its own slash; with false it is the bare name used as the flag
     * key. Example: basePath "assets/" and Applause give "assets/Applause_AUDIO.zip" or
     * "Applause_AUDIO". An enum value with no case leaves the result null, and a null clip makes
     * the switch throw NullPointerException.
     */
    private String audioClipFileName(AudioClip audioClip, boolean asZippedArchive) {
        String fileName = null;

        switch (audioClip) {
            case VZApplauseAudioClip:
                fileName = asZippedArchive ? basePath + "Applause_AUDIO.zip" : "Applause_AUDIO";
                break;

            case VZBoingAudioClip:
                fileName = asZippedArchive ? basePath + "Boing_AUDIO.zip" : "Boing_AUDIO";
                break;

            case VZBooAudioClip:
                fileName = asZippedArchive ? basePath + "Boo_AUDIO.zip" : "Boo_AUDIO";
                break;

            case VZClapsAudioClip:
                fileName = asZippedArchive ? basePath + "Clap_AUDIO.zip" : "Clap_AUDIO";
                break;

            case VZFailAudioClip:
                fileName = asZippedArchive ? basePath + "Fail_AUDIO.zip" : "Fail_AUDIO";
                break;

            case VZGiggleAudioClip:
                fileName = asZippedArchive ? basePath + "Giggle_AUDIO.zip" : "Giggle_AUDIO";
                break;

            case VZLaughAudioClip:
                fileName = asZippedArchive ? basePath + "Laugh_AUDIO.zip" : "Laugh_AUDIO";
                break;

            case VZTwangAudioClip:
                fileName = asZippedArchive ? basePath + "Twang_AUDIO.zip" : "Twang_AUDIO";
                break;

            case VZKissAudioClip:
                fileName = asZippedArchive ? basePath + "Kiss_AUDIO.zip" : "Kiss_AUDIO";
                break;

            case VZLoveyouAudioClip:
                fileName = asZippedArchive ? basePath + "LoveYou_AUDIO.zip" : "LoveYou_AUDIO";
                break;

            case VZChristmasWishAudioClip:
                fileName = asZippedArchive ? basePath + "Xmas_AUDIO.zip" : "Xmas_AUDIO";
                break;

            case VZChristmasSantaAudioClip:
                fileName = asZippedArchive ? basePath + "" : "";
                break;
        }
        return fileName;
    }

    /**
     * Follows the same scheme as the audio clip names: Haunted with basePath "assets/" gives
     * "assets/Haunted.zip" zipped and "Haunted" bare, and a theme with no case gives null.
     */
    private String themeFileName(Theme theme, boolean asZippedArchive) {
        String fileName = null;

        switch (theme) {
            case VZChaplinTheme:
                fileName = asZippedArchive ? basePath + "Chaplin.zip" : "Chaplin";
                break;

            case VZSciFiTheme:
                fileName = asZippedArchive ? basePath + "" : "";
                break;

            case VZ8MMTheme:
                fileName = asZippedArchive ? basePath + "EightMM.zip" : "EightMM";
                break;

            case VZHauntedTheme:
                fileName = asZippedArchive ? basePath + "Haunted.zip" : "Haunted";
                break;

            case VZLovestruckTheme:
                fileName = asZippedArchive ? basePath + "Lovestruck.zip" : "Lovestruck";
                break;

            case VZChristmasTheme:
                fileName = asZippedArchive ? basePath + "Christmas.zip" : "Christmas";
                break;

            case VZFunnyTalkTheme:
                fileName = asZippedArchive ? basePath + "FunnyTalks.zip" : "FunnyTalks";
                break;

            case VZHiphopTheme:
                fileName = asZippedArchive ? basePath + "" : "";
                break;
        }
        return fileName;
    }

    /* (non-Javadoc)
     * @see com.ixverio.maker.creators.tube_framework.api.AssetProvider#createAudioClipDownloader(com.ixverio.maker.creators.tube_framework.model.AudioClip)
     */
    @Override
    public Downloader createAudioClipDownloader(AudioClip audioClip) {
        // Checked before anything is built, so a missing base path fails with TubeException code 2
        // instead of producing a URL that starts with "null".
        if (null == basePath) {
            throw new TubeException(2);
        }
        AssetDownloader downloader = new AssetDownloader();
        // The zipped path doubles as the URL. Null means this clip has no mapping, and the method
        // then returns null instead of a downloader, so callers must check the result.
        String url = audioClipFileName(audioClip, true); // find url for this
        if (null == url) {
            downloader = null;
        } else {
            // The bare name becomes the flag key that the task sets on success. The files go under
            // the AudioClips folder of the app files directory, and the clip code is what failure
            // callbacks report as the resource id.
            downloader.configure(url, audioClipFileName(audioClip, false),
                    AppPrefs.getFilesDir() + File.separator + "AudioClips/", new CodeConverter().audioClipCode(audioClip));
        }
        return downloader;
    }

    /* (non-Javadoc)
     * @see com.ixverio.maker.creators.tube_framework.api.AssetProvider#createThemeDownloader(com.ixverio.maker.creators.tube_framework.model.Theme)
     */
    @Override
    public Downloader createThemeDownloader(Theme theme) {
        // Same precondition as the audio clip factory: setBasePath must have run.
        if (null == basePath) {
            throw new TubeException(2);
        }

        AssetDownloader downloader = new AssetDownloader();
        String url = themeFileName(theme, true); // find url for this
        if (null == url) {
            downloader = null;
        } else {
            // Themes are unpacked under a separate Themes folder, and the theme code is passed
            // along for failure reports.
            downloader.configure(url, themeFileName(theme, false),
                    AppPrefs.getFilesDir() + File.separator + "Themes/", new CodeConverter().themeCode(theme));
        }
        return downloader;
    }

    /* (non-Javadoc)
     * @see com.ixverio.maker.creators.tube_framework.api.AssetProvider#setBasePath(java.lang.String)
     */
    @Override
    public void setBasePath(String sBase) {
        // Stored as given and put in front of each zip name with no separator added.
        basePath = sBase;
    }

    /* (non-Javadoc)
     * @see com.ixverio.maker.creators.tube_framework.api.AssetProvider#isAudioClipDownloaded(com.ixverio.maker.creators.tube_framework.model.AudioClip)
     */
    @Override
    public boolean isAudioClipDownloaded(AudioClip audioClip) {
        String fileName = audioClipFileName(audioClip, false);
        // A clip with no mapped name counts as downloaded, so callers never try to fetch it;
        // otherwise the answer is the stored flag for the bare name.
        return (null != fileName) ? AppPrefs.getBoolean(fileName) : true;
    }

    /* (non-Javadoc)
     * @see com.ixverio.maker.creators.tube_framework.api.AssetProvider#isThemeDownloaded(com.ixverio.maker.creators.tube_framework.model.Theme)
     */
    @Override
    public boolean isThemeDownloaded(Theme theme) {
        String fileName = themeFileName(theme, false);
        // As with clips, a theme with no mapped name reports true, and a mapped one counts as
        // downloaded only once the flag under its bare name is set.
        return (null != fileName) ? AppPrefs.getBoolean(fileName) : true;
    }
}
