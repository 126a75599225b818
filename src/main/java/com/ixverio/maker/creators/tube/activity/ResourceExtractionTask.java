/*
 * Extracts files into the directory given as the first execute argument and then initializes
 * AppUtils, both on a background thread, and reports true once both calls return.
 */
package com.ixverio.maker.creators.tube.activity;

import android.os.AsyncTask;

import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.utils.FileExtractor;

class ResourceExtractionTask extends AsyncTask<String, Void, Boolean> {
    private Runnable mHomeScreenLauncher;

    @Override

    protected Boolean doInBackground(String... params) {
        // At least one argument is required, because calling execute() with none makes params[0]
        // throw here.
        FileExtractor.getInstance(params[0]).extract();
        AppUtils.initialize();
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
    }

    ResourceExtractionTask(Runnable homeScreenLauncher) {
        mHomeScreenLauncher = homeScreenLauncher;
    }
}
