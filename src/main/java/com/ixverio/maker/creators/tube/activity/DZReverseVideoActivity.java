/*
 * Reverses the movie held by DZDazzleApplication into a new output file, showing a progress
 * fragment while a ReverseVideoWorker runs. Once storage permission is held, an acknowledge dialog
 * either starts the job or returns to DZEditActivity. The worker reports back through onProgress,
 * onCompletion and onError. A normal completion opens the reversed file in the edit screen. A stop
 * from back, the progress fragment, low memory or destruction sets mIsForceExportStopped, so those
 * callbacks return to the edit screen instead. The movie's item paths are kept in the saved state
 * so the movie can be rebuilt after recreation.
 */
package com.ixverio.maker.creators.tube.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.globaldelight.multimedia.model.MediaItem;
import com.globaldelight.multimedia.model.MediaSource;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.analytics.AnalyticsTracker;
import com.ixverio.maker.creators.tube.decode.EffectsPlayer;
import com.ixverio.maker.creators.tube.decode.reverse.ReverseVideoListener;
import com.ixverio.maker.creators.tube.decode.reverse.ReverseVideoWorker;
import com.ixverio.maker.creators.tube.fragments.ProgressbarFragment;
import com.ixverio.maker.creators.tube.fragments.ProgressbarFragment.DZProgressbarCallback;
import com.ixverio.maker.creators.tube.utils.LowMemoryHandler;
import com.ixverio.maker.creators.tube.utils.MemoryAnalyser;
import com.ixverio.maker.creators.tube.utils.MemoryAnalyserCallback;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.utils.PermissionHelper;

import java.io.File;
import java.io.IOException;

public class DZReverseVideoActivity extends FragmentActivity implements View.OnClickListener, DZProgressbarCallback, ReverseVideoListener, MemoryAnalyserCallback {

    private static final String TAG = DZReverseVideoActivity.class.getSimpleName();
    private static final boolean VERBOSE = false;

    private FrameLayout mProgressbarLayout;
    private ProgressbarFragment mProgressFragment;
    /**
     * True only from a started reverse until a worker callback or a stop, so stopProcessing
     * cancels the worker at most once per job.
     */
    private boolean mIsProcessing = false;
    private ReverseVideoWorker mVideoReverser;
    private String mFilePath;
    private MemoryAnalyser mMemoryAnalyser;
    private String[] mStoragePermission;
    /**
     * Set when a running job is cancelled and read by the worker callbacks to choose between going
     * back to the edit screen and the normal outcome; startSavingVideo resets it for each new job.
     */
    private boolean mIsForceExportStopped;

    /**
     * Returns to the edit screen without the REVERSED_MOVIE extra and finishes this screen; the
     * fade is applied after finish so it covers the closing transition.
     */
    final void cancelReverse() {
        mProgressbarLayout.setKeepScreenOn(false);
        Intent intent = new Intent(DZReverseVideoActivity.this, DZEditActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * mFilePath is stored before the existence check, so the callbacks and openReversedMovie use
     * this path even if the file already existed. Returns true when the file exists or was
     * created. On false, showErrorMessage has already finished the screen. An IOException from
     * createNewFile reaches startSavingVideo.
     */
    private boolean getOutputFile() throws IOException {
        File file = AppUtils.createOutputFile();
        mFilePath = file.getAbsolutePath();
        boolean status = true;
        if (!file.exists()) {
            status = file.createNewFile();
            if (!status) {
                showErrorMessage("Couldn't create file");
            }
        }
        return status;
    }

    /**
     * Clears the application movie, then adds the reversed file to the source getMovie returns, at
     * index 0, with its duration read by EffectsPlayer. The edit screen is started with
     * REVERSED_MOVIE set to true.
     */
    final void openReversedMovie() {
        DZDazzleApplication.setmActiveFlavourInfo(AppUtils.getFlavourInfo());
        DZDazzleApplication.setMovie(null);
        MediaSource movieSrc = DZDazzleApplication.getMovie();
        long fileDuration = EffectsPlayer.getFileDuration(mFilePath);
        MediaItem mediaItem = new MediaItem(mFilePath, fileDuration);
        movieSrc.addItem(mediaItem, 0);
        mProgressbarLayout.setKeepScreenOn(false);
        Intent intent = new Intent(this, DZEditActivity.class);
        intent.putExtra("REVERSED_MOVIE", true);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void setupViews() {
        mProgressbarLayout = (FrameLayout) findViewById(R.id.reverse_progress_layout);
        // Stays hidden until startSavingVideo has an output file to write.
        mProgressbarLayout.setVisibility(View.GONE);
        mProgressFragment = new ProgressbarFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle arguments = new Bundle();
        String msg = getResources().getString(R.string.reverse_tag);
        // The progress fragment reads its label from the "message" argument, so the argument must
        // be set before the fragment is committed.
        arguments.putString("message", msg);
        mProgressFragment.setArguments(arguments);
        fragmentTransaction.replace(mProgressbarLayout.getId(),
                mProgressFragment);
        fragmentTransaction.commit();
    }

    /**
     * Both the negative button and a cancel (such as the back key while the dialog is up) go back
     * to the edit screen. Only the positive button starts the job, and it also records the
     * analytics event.
     */
    private void showAcknowledgeDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.ReverseDialogTheme)
                .setMessage(R.string.reverse_ack_dialogue_msg)
                .setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int which) {
                        cancelReverse();
                    }
                })
                .setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int which) {
                        startSavingVideo();
                        AnalyticsTracker.getInstance(getBaseContext()).trackReverseSaved();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(@SuppressWarnings("unused") final DialogInterface dialogInterface) {
                        cancelReverse();
                    }
                })
                .create();
        // A touch outside the dialog would otherwise cancel it and leave the screen through
        // cancelReverse.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Finishes the screen after the toast, so callers must not go on to start work.
     */
    private void showErrorMessage(@SuppressWarnings("SameParameterValue") String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * A new worker is built for each job. The memory analyser is started before the output file is
     * checked. mIsProcessing is set only after startReverse has been called, and the screen is
     * kept on until one of the navigation methods turns it off.
     */
    final void startSavingVideo() {
        mVideoReverser = new ReverseVideoWorker(this);
        mMemoryAnalyser.start(new Handler(), this);
        try {
            if (getOutputFile()) {
                mProgressbarLayout.setVisibility(View.VISIBLE);
                mVideoReverser.startReverse(DZDazzleApplication.getMovie(), mFilePath);
                mIsProcessing = true;
                mIsForceExportStopped = false;
                mProgressbarLayout.setKeepScreenOn(true);
            }
        }catch (IOException e){
            e.printStackTrace();
            showErrorMessage("Couldn't reverse movie");
        }
    }

    @Override
    public void onMemoryError() {
        // Stops first so the worker is cancelled and the stop flag is set before the low-memory
        // handling runs.
        stopProcessing();
        LowMemoryHandler.handleLowMemory(this);
    }

    @Override
    public void onCompletion() {
        mIsProcessing = false;
        if(mIsForceExportStopped){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelReverse();
                }
            });
        }
        else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openReversedMovie();
                }
            });
        }
    }

    @Override
    public void onError(String message) {
        mIsProcessing = false;
        final File file = new File(mFilePath);
        // The partial output is removed on failure; the result of delete is ignored.
        file.delete();
        if(mIsForceExportStopped){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelReverse();
                }
            });
        }else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DZReverseVideoActivity.this, "Failed to create movie", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    }

    @Override
    public void onProgress(int progress) {
        // Progress is passed straight to the fragment, without switching threads here.
        mProgressFragment.setProgressDirect(progress);
    }

    /**
     * The analyser is stopped on every call. The worker is cancelled only while a job runs, and
     * the stop flag then makes its later onCompletion or onError call cancelReverse.
     */
    private void stopProcessing() {
        mMemoryAnalyser.stop();
        if (mIsProcessing) {
            mIsProcessing = false;
            mIsForceExportStopped = true;
            mVideoReverser.cancel();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * super is not called, so back does not finish the screen by itself. If a job is running, the
     * worker's callback does that; otherwise back returns to the edit screen here.
     */
    @Override
    public void onBackPressed() {
        // Read before stopProcessing clears mIsProcessing. With a job running, wasProcessing is
        // true, so this method does not navigate and the worker's callback does. Before any job,
        // both flags are false and cancelReverse runs. A second back press after a stop finds
        // mIsForceExportStopped true and does nothing.
        boolean wasProcessing = mIsProcessing;
        stopProcessing();
        if (!wasProcessing && !mIsForceExportStopped) {
            cancelReverse();
        }
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onFragmentClosed() {
        // Closing the progress fragment cancels the job the same way back does.
        stopProcessing();
    }

    ///////Activity life cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if(savedInstanceState != null) {
            // Restores the serialized movie so the application has a movie again after the screen
            // is recreated.
            DZDazzleApplication.setMovie((MediaSource) savedInstanceState.getSerializable("movie"));
        }
        setContentView(R.layout.activity_video_reverse);

        mStoragePermission = new String[] { READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE };
        mMemoryAnalyser = new MemoryAnalyser();
        // Copies the saved path list into the intent, where onRequestPermissionsResult looks for
        // it.
        if (savedInstanceState != null) getIntent().putExtra("SAVE_MOVIE", savedInstanceState.getStringArray("SAVE_MOVIE"));

        setupViews();

        // Without permission the dialog waits for onRequestPermissionsResult, which shows it once
        // the permission is granted, after rebuilding the movie from saved paths if there are any.
        if (PermissionHelper.hasPermissions(this, mStoragePermission)) {
            showAcknowledgeDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for storage permission on each resume with request code 14, which
        // onRequestPermissionsResult matches.
        PermissionHelper.requestPermissions(this, mStoragePermission, 14);
    }

    @Override
    protected void onDestroy() {
        // Stopping here sets the stop flag for a running job, so a late worker callback goes back
        // to the edit screen.
        stopProcessing();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        MediaSource movieSrc = DZDazzleApplication.getMovie();
        if (movieSrc != null) {
            // Saves each item's path in order; onRequestPermissionsResult rebuilds the movie from
            // this list.
            String saveFilesInfo[] = new String[movieSrc.size()];
            for(int i = 0; i < movieSrc.size(); i++) {
                saveFilesInfo[i] = movieSrc.getItem(i).getPath();
            }
            outState.putStringArray("SAVE_MOVIE", saveFilesInfo);
        }
        // The serialized movie is also saved and restored in onCreate.
        outState.putSerializable("movie", DZDazzleApplication.getMovie());
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        switch (requestCode) {
            case 14:
                // Only the first result is checked. If it is denied, no dialog appears.
                if (grantResults.length > 0 &&  grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String storageDirPath[] = getIntent().getStringArrayExtra("SAVE_MOVIE");
                    if (storageDirPath != null) {
                        // The movie is rebuilt from the saved paths and replaces the one restored
                        // in onCreate.
                        DZDazzleApplication.setMovie(null);
                        MediaSource movieSrc = DZDazzleApplication.getMovie();
                        movieSrc.clear();
                        for(String mFilePath : storageDirPath) {
                            long fileDuration = EffectsPlayer.getFileDuration(mFilePath);
                            MediaItem mediaItem = new MediaItem(mFilePath, fileDuration);
                            // Appending at size keeps the saved order; for example, paths a and b
                            // go to index 0 and index 1.
                            movieSrc.addItem(mediaItem, movieSrc.size());
                        }
                    }
                    showAcknowledgeDialog();
                }
                break;
        }
    }
}
