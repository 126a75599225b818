/*
 * Background task that turns a key into a thumbnail bitmap. On the worker thread it reads a cached
 * file named by the key from the thumbnail folder. Failing that, it downloads the image from a URL
 * that AppUtils builds, decodes it, and writes a square, scaled JPEG copy into that file. Back on
 * the main thread, a non-null bitmap is posted to a ThumbnailDelivery and a null one to a
 * SeekRunnable, and the task then drops its context. ThumbnailDelivery reads callback and
 * currentKey from this task, so setCallback must run before the task finishes.
 */
package com.ixverio.maker.creators.tube.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.adapters.PreviewCallback;
import com.ixverio.maker.creators.tube.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServerThumbnailTask extends AsyncTask<String,Void, Bitmap>{

    private Context context;
    PreviewCallback callback;
    private boolean started = false;
    String currentKey ;

    public ServerThumbnailTask(Context context) {
        this.context = context;
    }

    private void scaleAndSave(Bitmap thumbnail, File file) {

        float w = context.getResources().getDimension(R.dimen.thumbnail_width_height);
        // Scales to a square whose side is the thumbnail dimension resource. Only the saved file
        // gets this copy; the caller keeps the full-size bitmap it decoded. A later load from the
        // cache file returns the smaller image.
        thumbnail = Bitmap.createScaledBitmap(thumbnail, (int)w, (int)w, false);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if(file.exists()) file.delete();
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // Quality 100 is the highest JPEG setting. A write failure is only printed, which
                // leaves at most a partial file.
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    protected Bitmap loadBitmap(String... params) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        File cachedImage = null;
        try {
            // Stored before any file work, so the delivery can report which key this result
            // belongs to.
            currentKey = params[0];
            Log.e("DZLoadServerImageTask", "doInBackground: "+params[0] );
            File tempPath = new File(AppUtils.thumbnailDir);
            if (!tempPath.exists()) {
                tempPath.mkdirs();
            }
            // The key is used directly as the file name inside the thumbnail folder.
            cachedImage = new File(tempPath.getPath()+File.separator+params[0]);
        } catch (Exception e) {
            Log.e("DZLoadServerImageTask", "doInBackground: exception" );
            e.printStackTrace();
            return null;
        }
        try {
            // A cached file wins over the network, and its decode result is returned as is.
            if (cachedImage.exists()) {
                bitmap = BitmapFactory.decodeFile(cachedImage.getPath());
            } else {
                InputStream stream = null;
                try {
                    String link = AppUtils.getThumbnailUrl(DZDazzleApplication.getAppContext(), params[0]);
                    URL url = new URL(link);
                    connection = (HttpURLConnection) url.openConnection();
                    // Connect and read each time out after 30 seconds. A timeout lands in the
                    // catch below and yields a null bitmap.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    connection.setInstanceFollowRedirects(true);
                    stream = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(stream);
                    // Any failure in download, decode or save gives a null result. The stream and
                    // connection are closed either way.
                    scaleAndSave(bitmap, cachedImage);
                } catch (Exception e) {
                    e.printStackTrace();
                    bitmap = null;
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

        } catch (Exception e) {
            return null;
        }
        return bitmap;
    }


    protected void deliverResult(Bitmap result) {
        Log.d("DZLoadServerImageTask", "onPostExecute() returned: " );
        // onPostExecute already runs on the main thread. Posting queues the delivery behind
        // pending main-thread work instead of running it inline.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (result != null) {
            Log.e("DZLoadServerImageTask", "onPostExecute: bitmap not null " );
            mainHandler.post(new ThumbnailDelivery(this,result));
        }else {
            Log.e("DZLoadServerImageTask", "onPostExecute: bitmap null" );
           mainHandler.post(new SeekRunnable(this));
        }
        // Drops the context once the result is handed off, so a second run of loadBitmap would
        // fail on the resource lookup.
        context = null;
    }

    public void setCallback(PreviewCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        deliverResult(result);

    }
}
