/*
 * Downloads a notification's banner image in the background, decodes it and saves it as a PNG in
 * the app cache, then on the main thread hands the notification data and banner path back to the
 * app by broadcast. doInBackground takes the banner URL as its first argument, opens it, and
 * starts a watchdog thread. After ten seconds the watchdog flags a timeout and resets the shared
 * stream, and a decode that finishes after the flag is set is thrown away. onPostExecute runs
 * invokeNotificationTransmitter whatever the result was.
 */
package com.ixverio.maker.creators.tube.notificationcentre;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ixverio.maker.creators.tube.utils.AppUtils;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class NotificationResourceDownloader extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = NotificationResourceDownloader.class.getSimpleName();
    private static final boolean VERBOSE = false;
    private static final String BANNER_FILE_NAME_PREFIX = "/banner";
    private static final String BANNER_FILE_NAME_SUFIX = ".png";
    /**
     * Shared with TimeOutHandler, which resets it from another thread.
     */
    InputStream mInputStream;
    /**
     * Set by the watchdog and checked once, right after decoding finishes.
     */
    boolean mIsTimeout;
    private Context mContext;
    private Bundle mExtras;
    private String mBannerFilePath;
    private int mNotificationId;

    public NotificationResourceDownloader(int notificationId, Context context, Bundle extras) {
        mExtras = extras;
        mContext = context;
        mNotificationId = notificationId;
        // For id 7 this gives the cache directory plus "/banner7.png", so a later download for the
        // same id overwrites that file.
        mBannerFilePath = mContext.getCacheDir() + BANNER_FILE_NAME_PREFIX + notificationId + BANNER_FILE_NAME_SUFIX;
    }

    /**
     * The path is sent whether or not the download succeeded. The file may be absent or left over
     * from an earlier download. The action and extra keys must match what the receiver reads; the
     * broadcast names the app's package, since a receiver in the manifest gets no implicit one.
     */
    private void invokeNotificationTransmitter() {
        Intent intent = new Intent();
        intent.setAction("com.ixverio.maker.creators.tube.notificationtransmitter");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("key_notification_data_bundle", mExtras);
        intent.putExtra("key_notification_banner", mBannerFilePath);
        intent.putExtra("key_notification_id", mNotificationId);
        mContext.sendBroadcast(intent);
    }

    /**
     * A null bitmap writes nothing. The nested try makes close run even when flush throws. If
     * opening the file failed, the stream is still null, and with assertions off the resulting
     * NullPointerException is caught.
     */
    private void writeBitmap(Bitmap bitmap, String path) {
        if (bitmap != null) {
            FileOutputStream fileStream = null;
            BufferedOutputStream outputStream = null;
            try {
                fileStream = new FileOutputStream(path);
                outputStream = new BufferedOutputStream(fileStream);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    assert outputStream != null;
                    try {
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected Boolean doInBackground(String... bannerUrl) {
        Bitmap bmp;
        try {
            // Only the first argument is used; a null URL gives false without touching the
            // network.
            if (bannerUrl[0] == null) return false;
            URL url = new URL(AppUtils.serverUrl(bannerUrl[0]));
            // The URL is passed through AppUtils.serverUrl first. A content object that is not a
            // stream throws ClassCastException, which lands in the generic catch and yields false.
            mInputStream = (InputStream) url.getContent();
            mIsTimeout = false;
            // Started after the connection opens, so only reading and decoding count toward the
            // ten seconds.
            new TimeOutHandler().start();
            // If the data cannot be decoded, bmp is null; the recycle call then throws
            // NullPointerException, which is caught, and the task returns false.
            bmp = BitmapFactory.decodeStream(mInputStream);
            if (mIsTimeout) {
                bmp.recycle();
                return false;
            }
            writeBitmap(bmp, mBannerFilePath);
            bmp.recycle();
            return true;
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including early returns, so the connection's stream is always
            // closed if it was opened.
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        invokeNotificationTransmitter();
    }

    /**
     * An interrupted sleep returns without flagging. The flag is set before reset, so it stays set
     * even when reset throws.
     */
    private class TimeOutHandler extends Thread {
        @Override
        public void run() {
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            try {
                mIsTimeout = true;
                mInputStream.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
