package com.ixverio.maker.creators.tube.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.ixverio.maker.creators.tube.adapters.PreviewCallback;

/**
 * Loads the thumbnail of a local file in the background: the image itself, or a frame of a video.
 * The result, null when the file gives none, goes to the callback on the main thread.
 */
public class LocalThumbnailTask extends AsyncTask<String, Void, Bitmap> {

    private final PreviewCallback callback;
    private final String path;

    public LocalThumbnailTask(Context context, PreviewCallback callback, String path) {
        this.callback = callback;
        this.path = path;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        callback.onBitmapLoaded(bitmap, path);
    }
}
