/*
 * Entry point that prepares cloud access for content refresh by configuring CloudConfig with the
 * given context.
 */
package com.ixverio.maker.creators.tube.l;

import android.content.Context;

import com.ixverio.maker.creators.tube.download.CloudConfig;

public class UploadManager {

    private static final String logTag = UploadManager.class.getSimpleName();

    public void refreshContent(Context context, String description, String token, final UploadCallback callback) {

        // Only the context is used here; description, token and callback are not passed on.
        CloudConfig.configure(context, true);
    }

}
