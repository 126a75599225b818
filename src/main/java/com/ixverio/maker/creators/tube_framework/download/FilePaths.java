/*
 * Builds storage paths for media assets and loads int, float, int-array and index values for them,
 * reading from raw resources when AppPrefs is enabled and from files under a caller-given base
 * otherwise. The static context is shared by every method. It must be set through setContext
 * before resolveResourcePath copies a resource or before any loader runs in resource mode, because
 * both pass it on or dereference it. Every loader turns a GlException into a sentinel result
 * instead of throwing.
 */
package com.ixverio.maker.creators.tube_framework.download;

import android.content.Context;

import com.ixverio.maker.creators.tube.opengl.GlException;
import com.ixverio.maker.creators.tube.opengl.GlUtils;
import com.ixverio.maker.creators.tube_framework.util.AppPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilePaths {

    /**
     * Held statically, so one context set here serves every caller until clearContext or another
     * setContext replaces it.
     */
    private static Context ctx;

    private static final String tag = FilePaths.class.getSimpleName();

    /**
     * After this call, resource-backed paths need setContext again before they can reach the
     * resources.
     */
    public static void clearContext() {
        ctx = null;
    }

    public static void setContext(Context ctx) {
        FilePaths.ctx = ctx;
    }

    /**
     * When AppPrefs is enabled and the asset has a raw resource (-1 marks none), the resource is
     * copied into the files directory under the asset's file name on every call. The local path
     * is returned whether or not the copy succeeded.
     */
    public static String resolveResourcePath(String path, MediaAsset resource) {
        if (AppPrefs.isEnabled() && AppPrefs.idOf(resource) != -1) {
            // For example, with a files directory "/data/files" and an asset file name "a.bin",
            // the path is "/data/files/a.bin".
            final String localPath = AppPrefs.getFilesDir() + File.separator + resource.getFileName();
            try {
                // FileOutputStream truncates an existing file, so each call rewrites the copy from
                // the resource.
                copyRawResource(new File(localPath), AppPrefs.idOf(resource));
            } catch (IOException e) {
            }
            return localPath;
        } else {
            // Without a resource id, AppPrefs derives the path from the caller's base path and the
            // asset.
            return AppPrefs.buildPath(path, resource);
        }
    }

    /**
     * Streams the resource in 2048-byte chunks, and try-with-resources closes both streams even
     * when a read or write throws.
     */
    private static void copyRawResource(File outFile, int rawId) throws IOException {
        try (InputStream inputStream = ctx.getResources().openRawResource(rawId);
             OutputStream outputStream = new FileOutputStream(outFile)) {
            byte[] buffer = new byte[2048];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                // Only length bytes are written because a read can return fewer than the buffer
                // holds; a 5000-byte resource goes out as 2048, 2048 and 904.
                outputStream.write(buffer, 0, length);
            }
        }
    }

    /**
     * Each directory getter ends in "/" so a file name can be appended directly.
     */
    public static String getTextDirectory() {
        return AppPrefs.getFilesDir() + File.separator + "Text/";
    }

    public static String getViztunesDirectory() {
        return AppPrefs.getFilesDir() + File.separator + "Viztunes/";
    }

    public static String getAudioClipsDirectory() {
        return AppPrefs.getFilesDir() + File.separator + "AudioClips/";
    }

    public static String getThemesDirectory() {
        return AppPrefs.getFilesDir() + File.separator + "Themes/";
    }

    public static String getDownloadDirectory() {
        // The download directory sits inside the Viztunes directory.
        return AppPrefs.getFilesDir() + File.separator + "Viztunes/Download/";
    }

    /**
     * The file path is a plain concatenation, so base must end with a separator. A failure returns
     * -1, which reads the same as a stored -1.
     */
    public static int loadIntValue(String base, MediaAsset asset) {
        try {
            // The listing result is not used.
            for (final File file : new File(AppPrefs.getFilesDir()).listFiles()) {
            }
            if (AppPrefs.isEnabled()) {
                return GlUtils.readIntFromResource(AppPrefs.idOf(asset), ctx);
            } else {
                return GlUtils.readIntFromFile(base + asset.getFileName());
            }
        } catch (GlException e) {
            return -1;
        }
    }

    /**
     * Same resource-or-file choice as loadIntValue; a failure comes back as -1.0f.
     */
    public static float loadFloatValue(String base, MediaAsset asset) {
        try {
            // The listing result is not used.
            for (final File file : new File(AppPrefs.getFilesDir()).listFiles()) {
            }
            if (AppPrefs.isEnabled()) {
                return GlUtils.readFloatFromResource(AppPrefs.idOf(asset), ctx);
            } else {
                return GlUtils.readFloatFromFile(base + asset.getFileName());
            }
        } catch (GlException e) {
            return -1;
        }
    }

    /**
     * On failure this returns null rather than an empty array, so callers must check for null.
     */
    public static int[] loadIntArray(String base, MediaAsset asset) {
        try {
            // The listing result is not used.
            for (final File file : new File(AppPrefs.getFilesDir()).listFiles()) {
            }
            if (AppPrefs.isEnabled()) {
                return GlUtils.readIntArrayFromResource(AppPrefs.idOf(asset), ctx);
            } else {
                return GlUtils.readIntArrayFromFile(base + asset.getFileName());
            }
        } catch (GlException e) {
            return null;
        }
    }

    /**
     * Follows the loadIntValue pattern, returning -1 when GlUtils throws.
     */
    public static int loadIndexValue(String base, MediaAsset asset) {
        try {
            // The listing result is not used.
            for (final File file : new File(AppPrefs.getFilesDir()).listFiles()) {
            }
            if (AppPrefs.isEnabled()) {
                return GlUtils.readIndexFromResource(AppPrefs.idOf(asset), ctx);
            } else {
                return GlUtils.readIndexFromFile(base + asset.getFileName());
            }
        } catch (GlException e) {
            return -1;
        }
    }
}
