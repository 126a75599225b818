/*
 * Tests AppUtils static helpers: the folder layout after initialize, the thumbnail cache, duration
 * formatting and orientation from rotation. initialize runs first in the tests that use paths,
 * because those paths are static fields it sets.
 */
package com.ixverio.maker.creators.tube.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    @Test
    public void initializePutsTheFoldersInTheAppsStorage() {
        Context context = RuntimeEnvironment.getApplication();
        AppUtils.initialize();
        String files = context.getFilesDir().getAbsolutePath();
        String external = context.getExternalFilesDir(null).getAbsolutePath();
        // THUMBNAIL_DIR is exactly files/thumbnails, while thumbnailDir lies elsewhere under
        // files; videos go under the external files directory.
        assertEquals(files + "/thumbnails", AppUtils.THUMBNAIL_DIR);
        assertTrue(AppUtils.thumbnailDir.startsWith(files));
        assertNotEquals(AppUtils.THUMBNAIL_DIR, AppUtils.thumbnailDir);
        assertEquals(AppUtils.videoDirectory, AppUtils.getVideosPath());
        assertTrue(AppUtils.videoDirectory.startsWith(external));
        assertEquals(context.getResources().getDisplayMetrics().widthPixels, AppUtils.screenWidth);

        File out = AppUtils.createOutputFile();
        assertTrue(out.getParentFile().isDirectory());
        assertTrue(out.getName().endsWith(".mp4"));
        // The output file's parent directory exists, and it is not videoDirectory itself.
        assertFalse(out.getParent().equals(AppUtils.videoDirectory));
    }

    @Test
    public void cachedThumbnailIsReadWhereThumbnailTaskSavesIt() throws Exception {
        AppUtils.initialize();
        // The file name is the cache key. A 4 × 4 JPEG saved as "42" loads back, while "43", never
        // saved, gives null.
        File saved = new File(AppUtils.THUMBNAIL_DIR, "42");
        saved.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(saved);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        assertNotNull(AppUtils.loadCachedThumbnail("42"));
        assertNull(AppUtils.loadCachedThumbnail("43"));
    }

    @Test
    public void durationsAreMillisecondsShownAsMinutesAndSeconds() {
        // 65,000 ms is 65 s, or 1 min 5 s, giving "01:05". 3,725,000 ms is 1 h 2 min 5 s, and the
        // hour field appears only then. 999 ms rounds down to 0 s.
        assertEquals("01:05", AppUtils.formatDuration(65000));
        assertEquals("01:02:05", AppUtils.formatDuration(3725000));
        assertEquals("00:00", AppUtils.formatDuration(999));
        // The text form accepts a millisecond string and returns an already formatted "01:05"
        // unchanged.
        assertEquals("01:05", AppUtils.formatDurationText("65000"));
        assertEquals("01:05", AppUtils.formatDurationText("01:05"));
    }

    @Test
    public void oddQuarterTurnsAreLandscape() {
        // Rotations 0 to 3 count quarter turns, and the odd ones, 1 and 3, are landscape.
        assertFalse(AppUtils.isLandscape(0));
        assertTrue(AppUtils.isLandscape(1));
        assertFalse(AppUtils.isLandscape(2));
        assertTrue(AppUtils.isLandscape(3));
    }
}
