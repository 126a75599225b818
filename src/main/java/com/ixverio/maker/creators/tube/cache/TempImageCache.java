/*
 * Maps photo source strings to files in a TempImages directory under the app's internal files
 * directory, and the constructor creates that directory when it is absent.
 */
package com.ixverio.maker.creators.tube.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class TempImageCache {

    private File dir;

    public TempImageCache(Context context) {

        boolean externalStorageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        // Both branches pick the same directory, so the storage state does not change where files
        // go.
        if (externalStorageAvailable) {
            dir = new File(context.getFilesDir(), "TempImages");
        } else {
            dir = new File(context.getFilesDir(), "TempImages");
        }

        if (!dir.exists()) {
            dir.mkdirs();
        }

    }


    public File fileFor(String photoSource) {
        // The name is the source's hash code in decimal, so sources with equal hashes share one
        // file, and a null source throws.
        String name = String.valueOf(photoSource.hashCode());
        return new File(dir, name);
    }

}
