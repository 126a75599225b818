package com.ixverio.maker.creators.tube.utils;

import java.io.File;

/**
 * Lays out the app's working folder under the files directory at start-up: root dir + SUB_DIR,
 * which the exporter and the welcome player write into.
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
    }

    public static String getRootDir() {
        return mRootDir;
    }

    public static String getAppDirectory() {
        return mRootDir + SUB_DIR;
    }
}
