/*
 * Runs one export per screen: onCreate picks a timestamped .mp4 path and starts MovieGenerator,
 * and the generator then reports back through the MovieGenerationListener callbacks. onProgress
 * and onMovieGenerationFailed post their view work with runOnUiThread, so they can be called from
 * any thread. Cancelling by the button or by back, and a destroy without finishing, each call
 * finishGeneration; the completion callback then tells a cancel (null path) apart from a finished
 * file. mOutputFile is shared by onCreate and both ending callbacks, which delete it when no movie
 * results.
 */
package com.ixverio.maker.creators.tube.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixverio.maker.creators.tube.InApp.store.GateKeepClass;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.adapters.TipsPagerAdapter;
import com.ixverio.maker.creators.tube.decode.MovieGenerationListener;
import com.ixverio.maker.creators.tube.decode.MovieGenerator;
import com.ixverio.maker.creators.tube.utils.AppUtils;

import java.io.File;

/**
 * The saving screen: exports DZDazzleApplication's movie into the app's videos folder with
 * MovieGenerator, shows its progress over the tips pager, and cancels on request. A saved movie is
 * shared to the app PreviewExportActivity was given (packageName/activityName), else shown in My
 * videos; with addToBackStack, My videos also stands behind the shared app.
 */
public class DZSavingVideoActivity extends AppCompatActivity implements MovieGenerationListener, View.OnClickListener {

    MovieGenerator mGenerator;
    File mOutputFile;
    ProgressBar mProgressBar;
    private long mDurationSeconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saving_video);
        ((ViewPager) findViewById(R.id.saving_tips_pager)).setAdapter(new TipsPagerAdapter(this));
        mProgressBar = (ProgressBar) findViewById(R.id.saving_progress);
        findViewById(R.id.saving_cancel).setOnClickListener(this);

        File folder = new File(AppUtils.getVideosPath());
        folder.mkdirs();
        mOutputFile = new File(folder, "VID_" + System.currentTimeMillis() + ".mp4");
        // getDuration() is divided by 1,000,000 to give whole seconds, with a floor of 1 so
        // onProgress never divides by zero; for example, 2,500,000 gives 2 and 400,000 gives 1.
        mDurationSeconds = Math.max(1, DZDazzleApplication.getMovie().getDuration() / 1000000);
        mGenerator = new MovieGenerator(DZDazzleApplication.getMovie(), this);
        // the watermark goes on unless its removal is bought
        mGenerator.startGeneration(mOutputFile.getAbsolutePath(),
                !GateKeepClass.getInstance(this).isWaterMarkRemoved());
    }

    @Override
    protected void onDestroy() {
        // When the screen is destroyed without finishing, as on a configuration change, the export
        // is stopped so it does not keep running behind a screen that is gone.
        if (!isFinishing()) {
            mGenerator.finishGeneration();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        cancel();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    private void cancel() {
        // The button is disabled so a second tap cannot call finishGeneration again; back can
        // still call it.
        findViewById(R.id.saving_cancel).setEnabled(false);
        mGenerator.finishGeneration();
    }

    @Override
    public void onProgress(final long seconds) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Percent done, capped at 100; for example, 30 seconds of a 60-second movie gives
                // 50, and 70 seconds gives 100 rather than 116.
                mProgressBar.setProgress((int) Math.min(100, seconds * 100 / mDurationSeconds));
            }
        });
    }

    @Override
    public void onMovieGenerationFailed(String errorMessage, boolean isFatal) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The partial file is deleted before the toast and finish, so a failed export's
                // file is removed from the videos folder.
                mOutputFile.delete();
                Toast.makeText(DZSavingVideoActivity.this, R.string.saving_failed, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /** A null path: the export was cancelled, and its unfinished file goes. */
    @Override
    public void onMovieGenerationComplete(String filePath, Uri thumbUri) {
        if (isFinishing()) {
            // the failure has been told already
            return;
        }
        if (filePath == null) {
            mOutputFile.delete();
            finish();
            return;
        }
        Intent myVideos = new Intent(this, DZMyVideosActivity.class);
        myVideos.putExtra("key_video_path", filePath);
        // The last segment of the thumbnail URI is sent as the video id, or "-1" when there is no
        // thumbnail.
        myVideos.putExtra("key_video_id", thumbUri != null ? thumbUri.getLastPathSegment() : "-1");
        String packageName = getIntent().getStringExtra("packageName");
        if (packageName == null) {
            startActivity(myVideos);
        } else {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("video/*");
            // The target is the exact app and activity named in the extras, not a chooser, so
            // activityName must arrive together with packageName.
            share.setClassName(packageName, getIntent().getStringExtra("activityName"));
            share.putExtra(Intent.EXTRA_STREAM, AppUtils.getShareUri(this, filePath));
            if (getIntent().getBooleanExtra("addToBackStack", false)) {
                startActivities(new Intent[]{myVideos, share});
            } else {
                startActivity(share);
            }
        }
        finish();
    }
}
