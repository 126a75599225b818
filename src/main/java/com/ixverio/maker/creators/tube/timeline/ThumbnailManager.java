/*
 * Keeps one LRU bitmap cache shared by every manager and starts a background task for any
 * thumbnail it lacks. Each request method builds a key and returns the cached bitmap or null. On a
 * miss it adds the key to pendingIds before starting a task, so a repeat request for a pending key
 * starts nothing. Finished loads come back through onBitmapLoaded, which keys by path hash, or
 * onThumbnailReceived, which keys by the string given. Each caches a non-null bitmap, clears its
 * pending key and forwards the result to this manager's receiver.
 */
package com.ixverio.maker.creators.tube.timeline;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.adapters.PreviewCallback;
import com.ixverio.maker.creators.tube.download.LocalThumbnailTask;
import com.ixverio.maker.creators.tube.thumbnail.ThumbnailCache;

import java.util.ArrayList;

/**
 * Caches video thumbnails and loads missing ones in the background.
 */
public class ThumbnailManager implements PreviewCallback, ThumbnailListener{

	private static final String TAG = ThumbnailManager.class.getSimpleName();
	/**
	 * These are static, so the cache and both key lists are shared by all managers, and release on
	 * any one manager clears them for all.
	 */
	private static LruCache<String, Bitmap> cache=null;
	private static ArrayList<String> pendingIds;
	private boolean highResolution = false;
	private static ArrayList<String> cachedKeys;
	
	private ThumbnailListener receiver;

	/** @param callback Once a requestedThumbnail comes back, it is delivered to this callback */
	public ThumbnailManager(ThumbnailListener callback) {
		receiver = callback;
        // Get max. memory:
        final int maxMemory = (int)(Runtime.getRuntime().maxMemory()/1024);

        // Max. cache size:
        final int cacheSize = maxMemory / 8;
        Log.e(TAG, "DZGalaryThumbnailManager: " + cacheSize);
        // The cache is shared and created only once.
        if (cache == null) {
            // Only the first manager is passed to ThumbnailCache; later managers reuse the cache
            // built with it.
            cache = new ThumbnailCache(this, cacheSize);
            pendingIds = new ArrayList<>();
            cachedKeys = new ArrayList<>();
        }
	}

	/** Returns the cached thumbnail, or starts loading it and returns null.
     * Loaded thumbs are delivered through the callback.
     */
    public Bitmap requestThumbnail(String videoPath) {
        // The key is the decimal string of the path's hashCode, so two paths with equal hashes
        // share one entry. Results arrive in onBitmapLoaded, which derives the same key.
        String key = String.valueOf(videoPath.hashCode());
        Bitmap thumbnail = cache.get(key);

        if (thumbnail == null) {
            if (!pendingIds.contains(key)) {
                pendingIds.add(key);
                LocalThumbnailTask loader = new LocalThumbnailTask(
                        DZDazzleApplication.getAppContext(), this, videoPath);
                loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoPath);
            }
        }

    	return thumbnail;
    }

    public Bitmap requestThumbnailWithSize(String videoPath,int galleryActivity) {
        // This method keys by the raw path, matching onThumbnailReceived, which caches under the
        // path string it is given.
        Bitmap thumbnail = cache.get(videoPath);
        if (thumbnail == null) {
            if (!pendingIds.contains(videoPath)) {
                pendingIds.add(videoPath);

                    ThumbnailTask loader = new ThumbnailTask(this, galleryActivity);
                loader.setExternal(highResolution);
                loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoPath);
            }
        }
        return thumbnail;
    }

    /**
     * Drops the receiver and empties the shared cache and key lists for every manager. A load
     * still running when this is called is delivered with no receiver, and only its bitmap is
     * cached.
     */
    public void release() {
        receiver = null;
        for (String single:cachedKeys){
            if (cache.get(single)!=null){
                cache.remove(single);
            }
        }
        cachedKeys.clear();
        cache.evictAll();
        pendingIds.clear();

    }
	@Override
	public void onIndexChanged(int currentPosition) {
	}

	@Override
	public void onBitmapLoaded(
			Bitmap loadedVideoImage, String pathToVideo) {    
		String key = String.valueOf(pathToVideo.hashCode());
		// A null image leaves the key in pendingIds, so later requests for that key return null
		// without starting a new load.
		if (loadedVideoImage != null) {
            cache.put(key, loadedVideoImage);
            pendingIds.remove(key);
        }
		if (receiver != null) {
            receiver.onThumbnailReceived(loadedVideoImage, pathToVideo);
            // Keys are recorded only while a receiver is set, including keys of null results, and
            // duplicates may collect until release clears them.
            cachedKeys.add(key);
        }
	}

    public void setHighResolution(boolean highResolution) {
        this.highResolution = highResolution;
    }

    public Bitmap requestThumbnailById(int videoId) {
        // The decimal id is both the cache key and the argument passed to the task.
        String key = String.valueOf(videoId);
        Bitmap thumbnail = cache.get(key);

        if (thumbnail == null) {
            if (!pendingIds.contains(key)) {
                pendingIds.add(key);
                ThumbnailTask loader = new ThumbnailTask(this, videoId, true);
                loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, key);
            }
        }
        return thumbnail;
    }

    public Bitmap requestRecommendedThumbnail(String url) {
        // Uses the same hash key as onBitmapLoaded, which receives this result through
        // ServerThumbnailTask's callback.
        String key = String.valueOf(url.hashCode());
        Bitmap thumbnail = cache.get(key);
        if (thumbnail == null) {
            Log.d(TAG, "getRecommnededVideoImage: thumbnail is null fetch it again ");
            if (!pendingIds.contains(key)) {
                pendingIds.add(key);
                ServerThumbnailTask loader = new ServerThumbnailTask(DZDazzleApplication.getAppContext());
                loader.setCallback(this);
                loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            }
        }else {
            Log.e(TAG, "getRecommnededVideoImage: loading from chache ");
        }
        return thumbnail;
    }

    @Override
    public void onThumbnailReceived(Bitmap bitmap, String pathToVideo) {
        if (bitmap != null) {
            cache.put(pathToVideo, bitmap);
            pendingIds.remove(pathToVideo);
        }
        if (receiver != null) {
            receiver.onThumbnailReceived(bitmap, pathToVideo);
            cachedKeys.add(pathToVideo);
        }
    }
}
