/*
 * Holds thumbnail bitmaps in memory by key, dropping the least recently used once their kilobyte
 * total passes maxKb.
 */
package com.ixverio.maker.creators.tube.thumbnail;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Thumbnail memory cache sized in kilobytes.
 */
public class ThumbnailCache extends LruCache<String, Bitmap> {

    public ThumbnailCache(Object owner, int maxKb) {
        super(maxKb);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Rounds down to whole kilobytes but counts at least one, so a 500-byte bitmap still uses
        // budget.
        return Math.max(1, bitmap.getByteCount() / 1024);
    }

    public Bitmap getBitmap(String key) {
        return key == null ? null : get(key);
    }
}
