/*
 * Loads a video thumbnail on an AsyncTask worker and hands it to a ThumbnailListener once done.
 * With fromResource set, mediaId is used as a drawable resource id. Otherwise a JPEG cached under
 * mediaId in the internal or external thumbnail directory is decoded, or a new thumbnail is made
 * from MediaStore or the file path and then cached. setExternal picks the directory and source,
 * and must be called before execute.
 */
package com.ixverio.maker.creators.tube.timeline;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;

public class ThumbnailTask extends AsyncTask<String,Void,Bitmap> {

    private static final String tag = ThumbnailTask.class.getSimpleName();

    private ThumbnailListener listener;
    private int mediaId;
    private String path;
    private boolean fromResource = false;
    private boolean external = false;

    ThumbnailTask(ThumbnailListener listener, int mediaId) {
        setup(listener,mediaId);
        this.fromResource = false;
    }

    ThumbnailTask(ThumbnailListener listener, int mediaId, boolean fromResource) {
        setup(listener,mediaId);
        this.fromResource = fromResource;
    }

    /**
     * Replaces any earlier file of the same name with a quality-100 JPEG; I/O errors are printed
     * and swallowed, leaving the thumbnail uncached.
     */
    private void saveBitmap(Bitmap bm, String name) {
        File dir = null;
        if(external) {
            dir = new File(AppUtils.EXTERNAL_THUMBNAIL_DIR);
        } else {
            dir = new File(AppUtils.THUMBNAIL_DIR);
        }
        if (!dir.exists())
            dir.mkdirs();
        File file = new File(dir, name);
        if (file.exists())
            file.delete();
        try {
            FileOutputStream fout = new FileOutputStream(file);
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.flush();
            } finally {
                fout.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setup(ThumbnailListener listener, int mediaId) {
        this.listener = listener;
        this.mediaId = mediaId;
    }

    @Override
    protected Bitmap doInBackground(String... filePath) {
        return createThumbnail(filePath);
    }

    protected Bitmap createThumbnail(String... filePath) {
        Bitmap thumb = null;
        // execute needs at least one path even for resource thumbnails, because filePath[0] is
        // read here, outside the try.
        path = filePath[0];
        if (!fromResource) {
            try {
                // A mediaId of -1 skips the cache and MediaStore entirely. For example, mediaId 42
                // first looks for THUMBNAIL_DIR/42; after a MediaStore hit it writes that file, so
                // the next task for 42 just decodes it.
                if (this.mediaId != -1) {
                    File file;
                    if(external) {
                        file = new File(AppUtils.EXTERNAL_THUMBNAIL_DIR, (String.valueOf(mediaId)));
                    } else {
                        file = new File(AppUtils.THUMBNAIL_DIR, (String.valueOf(mediaId)));
                    }
                    if (file.exists()) {
                        thumb = BitmapFactory.decodeFile(file.getPath());

                    } else {
                        if(external) {
                            thumb = ThumbnailUtils.createVideoThumbnail(filePath[0], MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                        } else {
                            thumb = MediaStore.Video.Thumbnails.getThumbnail(DZDazzleApplication.getAppContext().getContentResolver(), mediaId, MediaStore.Video.Thumbnails.MINI_KIND, null);
                        }
                        if (thumb != null)
                            saveBitmap(thumb, String.valueOf(mediaId));
                    }
                }
                // Fallback for internal media only: a small thumbnail is built straight from the
                // file path. External tasks that reach this point return null.
                if (thumb == null) {
                    if(!external) {
                        thumb = ThumbnailUtils.createVideoThumbnail(filePath[0], MediaStore.Video.Thumbnails.MINI_KIND);
                    }
                    if (this.mediaId != -1)
                        saveBitmap(thumb, String.valueOf(mediaId));

                }
            } catch (Exception exp) {
                thumb = null;
            }
        } else {
            thumb = BitmapFactory.decodeResource(DZDazzleApplication.getAppContext().getResources(), mediaId);
            // For resource thumbnails the reported path is the resource id as text.
            path = String.valueOf(mediaId);

        }

        return thumb;
    }

    @Override
    protected void onPostExecute(Bitmap thumb) {
        deliverResult(thumb);
    }

    protected void deliverResult(Bitmap thumb) {
        this.listener.onThumbnailReceived(thumb, path);
        // The listener is called once and then dropped, so the finished task no longer references
        // it.
        this.listener = null;
    }

    void setExternal(boolean external) {
        this.external = external;
    }
}
