package com.ixverio.maker.creators.tube.utils;

import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;

import java.io.File;
import java.io.IOException;

/**
 * Lays out the app's working folder under the files directory at start-up: root dir + SUB_DIR,
 * which the exporter and the welcome player write into, and copies out Sci-Fi's bundled track.
 */
public class FileExtractor {

    public static final String SUB_DIR = File.separator + "media";

    private static FileExtractor mInstance;

    private static String mRootDir;

    private FileExtractor(String rootDir) {
        mRootDir = rootDir;
    }

    public static synchronized FileExtractor getInstance(String rootDir) {
        if (mInstance == null || !rootDir.equals(mRootDir)) {
            mInstance = new FileExtractor(rootDir);
        }
        return mInstance;
    }

    public void extract() {
        File appDirectory = new File(getAppDirectory());
        if (!appDirectory.exists()) {
            appDirectory.mkdirs();
        }
        // Sci-Fi has no pack: its bundled track goes where the player reads a theme's track
        try {
            AppUtils.copyResourceToFile(new File(FilePaths.getThemesDirectory(), MediaAsset.SCIFI_AUDIO.getFileName()), MediaAsset.SCIFI_AUDIO.getResourceId());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getRootDir() {
        return mRootDir;
    }

    public static String getAppDirectory() {
        return mRootDir + SUB_DIR;
    }
}
