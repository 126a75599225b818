/*
 * Previews one video file named by the launching intent and, on request, checks it before handing
 * it to the editor. The VideoView plays and pauses on tap, and a main-thread Handler refreshes the
 * seek bar and position text every 10 ms until callbacks are removed. Tapping edit runs
 * MovieValidation in the background: it loads the file as the only clip of the shared application
 * movie and fills three lists of clips needing conversion. loadMovies then either shows
 * MediaConverterFragment over the player, whose onCompletion callback finishes the flow, or goes
 * straight to the editor or back to the caller.
 */
package com.ixverio.maker.creators.tube.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import android.animation.TypeEvaluator;

import com.globaldelight.multimedia.model.MediaSource;
import com.globaldelight.multimedia.model.VideoClip;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.analytics.AnalyticsTracker;
import com.ixverio.maker.creators.tube.decode.EffectsPlayer;
import com.ixverio.maker.creators.tube.fragments.MediaConverterFragment;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.utils.DialogUtils;
import com.ixverio.maker.creators.tube.utils.SelectorDrawables;

import java.util.ArrayList;

/**
 * Activity acting as its own click, seek bar and converter-completion listener, so each of those
 * callbacks below runs on the UI thread.
 */
public class IntermediatePlayer extends AppCompatActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaConverterFragment.CompletionCallback {

    private static final String TAG = IntermediatePlayer.class.getSimpleName();
    VideoView video_player_view;

    AppCompatSeekBar mSeekBar;
    String mVideoPath = null;
    ProgressBar mProgressbar;
    View mValidationProgressLayout;

    /**
     * Bound to the main looper, so UpdateVideoTime can touch views directly. Every repost goes
     * through this handler, so removeCallbacks on it stops the refresh loop.
     */
    Handler myHandler = new Handler(Looper.getMainLooper());
    ImageButton mPlayPause;
    ImageView mThumbnailImageView;
    /**
     * True while the video is playing, as set by onPlayPauseToggle. The completion listener,
     * onResume and onConfigurationChanged reset it to false.
     */
    boolean mVideoPlayerStatus = false;
    TextView mCurrentDuration;
    private MediaConverterFragment mMediaConverterFragment;
    private TextView mDuration;
    private TextView mEdit;
    ImageButton mGalleryDone;
    private TextView mCameraButton;
    private Toolbar toolbar;
    private Context context;

    /**
     * Filled by MovieValidation and consumed by loadMovies. invalidClips holds paths to convert,
     * and the two flag lists are kept the same length by padding. loadMovies clears all three
     * after copying them, so a later validation starts empty.
     */
    ArrayList<String> invalidClips = new ArrayList<>();
    ArrayList<Boolean> invalidAudio = new ArrayList<>();
    ArrayList<Boolean> invalidVideo = new ArrayList<>();
    private Bitmap mBitmap;
    int falg = 0;
    /**
     * Formatted duration text shown in mDuration. It comes from the intent, or validateIntent
     * computes it from the file.
     */
    String mVidoDuration;
    boolean playerstatus;
    /**
     * int to store current position of the video view
     **/
    int mResumePosition = 0;
    /**
     * Last validation started from onClick. A new one is refused while this one has not reached
     * FINISHED, and onDestroy cancels it.
     */
    private MovieValidation mMovieValidation = null;
    AlertDialog alertDialog;
    AlertDialog.Builder alertDialogBuilder;

    /**
     * Get status bar height
     */
    private int getStatusBarHeight() {
        // The returned height does not use the measured frame: it is 25 dp in pixels, rounded up.
        // For example, density 2.75 gives ceil(68.75) = 69.
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        window.findViewById(Window.ID_ANDROID_CONTENT).getTop();

        return (int) Math.ceil(25 * getResources().getDisplayMetrics().density);
    }

    /**
     * Looks up the MediaStore row whose DATA column equals the given path and returns its _ID. It
     * returns 0 when the cursor is null or no row matches.
     */
    public static int getVideoIdFromMediaStore(String file, Context mContext) {
        int id = 0;
        ContentResolver cr = mContext.getContentResolver();
        Uri selectedVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String selection = MediaStore.Video.VideoColumns.DATA + "=?";
        String[] selectionArgs = new String[]{file};
        String sortOrder = MediaStore.Video.VideoColumns.TITLE + " ASC";
        Cursor cur = cr.query(selectedVideoUri, new String[]{MediaStore.Video.VideoColumns._ID}, selection, selectionArgs,
                sortOrder);

        if (cur != null) {
            // When several rows match, each overwrites id, so the last row in ascending title
            // order wins.
            while (cur.moveToNext()) {
                id = Integer.parseInt(cur.getString(cur.getColumnIndex(MediaStore.Video.VideoColumns._ID)));
            }
            cur.close();
        }
        return id;
    }

    /**
     * Starts conversion of invalid clips, or opens the editor when none need converting.
     */
    final void loadMovies() {
        // A non-empty invalidClips means at least one clip needs conversion, so the converter
        // overlay is shown. Otherwise the flow continues at once.
        if (invalidClips.size() > 0) {
            mMediaConverterFragment = new MediaConverterFragment();
            mMediaConverterFragment.setBackgroundColor(AppUtils.getColor(IntermediatePlayer.this, R.color.converter_overlay_color));
            mMediaConverterFragment.setOnCompletionCallback(IntermediatePlayer.this);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            String message = "Loading your videos";
            bundle.putString("message", message);
            bundle.putStringArray("INVALID_CLIPS", invalidClips.toArray(new String[invalidClips.size()]));
            // Bundle only stores primitive boolean arrays, so each Boolean list is unboxed into a
            // boolean[] in the same order as invalidClips.
            boolean[] tempStrings = new boolean[invalidAudio.size()];
            for (int i = 0; i < invalidAudio.size(); i++) {
                tempStrings[i] = invalidAudio.get(i);
            }
            bundle.putBooleanArray("INVALID_AUDIO", tempStrings);
            tempStrings = new boolean[invalidVideo.size()];
            for (int i = 0; i < invalidVideo.size(); i++) {
                tempStrings[i] = invalidVideo.get(i);
            }
            bundle.putBooleanArray("INVALID_VIDEO", tempStrings);
            mMediaConverterFragment.setArguments(bundle);
            // The lists are cleared only after their contents are copied into the bundle, which
            // the fragment reads from its arguments.
            if (invalidVideo != null) {
                invalidVideo.clear();
            }

            if (invalidAudio != null) {
                invalidAudio.clear();
            }

            if (invalidClips != null) {
                invalidClips.clear();
            }
            fragmentTransaction.replace(R.id.converter_progress_layout, mMediaConverterFragment);
            // Allows committing even if the activity state is already saved, for example when
            // validation ends while the activity is in the background. The transaction may then be
            // lost on restore.
            fragmentTransaction.commitAllowingStateLoss();

            View view = findViewById(R.id.converter_progress_layout);
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // The overlay is padded down by the status-bar height only when the window is not
            // fullscreen, so it starts below the status bar.
            boolean fullScreen = (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            if (!fullScreen) {
                view.setPadding(0, getStatusBarHeight(), 0, 0);
            }
            view.setVisibility(View.VISIBLE);
            if (mValidationProgressLayout != null)
                mValidationProgressLayout.setVisibility(View.GONE);
        } else {
            if (invalidVideo != null) {
                invalidVideo.clear();
            }

            if (invalidAudio != null) {
                invalidAudio.clear();
            }

            if (invalidClips != null) {
                invalidClips.clear();
            }
            // Requires the intent to carry extras. With update_movie set, this returns result code
            // 14 with the same intent to the caller. Without it, the editor activity is started.
            if (getIntent().getExtras().getBoolean("update_movie")) {
                setResult(14, getIntent());
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                DZDazzleApplication.setmActiveFlavourInfo(AppUtils.getFlavourInfo());
                startActivity(new Intent(IntermediatePlayer.this, DZEditActivity.class));
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    /**
     * implemented class for asynchronous activity, to pre-validate the selected video
     */
    class MovieValidation extends AsyncTask<String, Void, Boolean> {
        /**
         * Set when code 3 is reported. onPostExecute then shows error_load_video instead of
         * error_load_movie.
         */
        boolean mInvalidVideo = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean valid = true;
            try {
                // Clearing and resetting the shared movie leaves this file as its only clip, at
                // index 0, which the removeClip(0) below relies on.
                MediaSource movie = DZDazzleApplication.getMovie();
                movie.clearClips();
                movie.reset();
                try {
                    long duration;
                    valid = true;
                    String filePath = mVideoPath;
                    duration = EffectsPlayer.getFileDuration(filePath);
                    Log.d("invalid", "Validation: " + filePath);
                    VideoClip nativeVideo = new VideoClip(filePath, duration);
                    boolean conversionNeeded = false;
                    movie.albumNames = new ArrayList<String>();
                    movie.albumNames.add("My Videos");
                    movie.addClip(nativeVideo, 0);

                    ArrayList<Integer> arrayList = EffectsPlayer.getLockedItems(filePath, DZDazzleApplication.getUnSupportedFeatures());
                    // Each code changes the result as follows: 0 and 3 mark the file invalid, and
                    // 3 also sets mInvalidVideo. 1 queues a video conversion. 4 marks it invalid
                    // and stops the scan. Any other value is ignored.
                    for (int item : arrayList) {

                        if (item == 0) {
                            valid = false;
                        } else if (item == 1) {
                            Log.d("invalid", "Validation:conversion" + filePath);
                            invalidVideo.add(true);
                            conversionNeeded = true;
                        } else if (item == 3) {
                            valid = false;
                            mInvalidVideo = true;
                        } else if (item == 4) {
                            valid = false;
                            break;
                        }
                    }

                    // An invalid file is taken back out of the movie, and the library count is
                    // lowered by one to match.
                    if (valid == false) {
                        Log.d("invalid", "validateMovie: " + filePath);
                        movie.removeClip(0);
                        DZDazzleApplication.setLibraryCount(DZDazzleApplication.getLibraryCount() - 1);
                    }
                    // Pads the shorter flag list with one false so both stay index-aligned with
                    // invalidClips. For example, code 1 gives invalidVideo [true] and invalidAudio
                    // [], so invalidAudio becomes [false].
                    if (invalidAudio.size() > invalidVideo.size()) {
                        invalidVideo.add(false);
                    } else if (invalidAudio.size() < invalidVideo.size()) {
                        invalidAudio.add(false);
                    }
                    if (conversionNeeded) {
                        invalidClips.add(filePath);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // A movie with no positive duration is rejected. The toast is posted through
                // runOnUiThread because this code runs on the background thread.
                if (movie.getDuration() <= 0) {
                    valid = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(IntermediatePlayer.this, "Can't play this file", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                valid = false;
            }
            return valid;

        }


        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute already runs on the UI thread, so runOnUiThread below executes its
            // Runnable immediately. On failure, the library count is reset to 0 before the error
            // is shown.
            if (result) {
                loadMovies();
            } else {
                DZDazzleApplication.setLibraryCount(0);
                runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      if (mInvalidVideo) {
                                          DialogUtils.showError(IntermediatePlayer.this, R.string.error_load_video);
                                      } else {
                                          DialogUtils.showError(IntermediatePlayer.this, R.string.error_load_movie);
                                      }

                                  }
                              }
                );
            }
        }
    }

    /**
     * Each run converts the playback position to a 0–100 value for the seek bar and formats the
     * position text. It then reposts itself, so it loops every 10 ms until removed from myHandler.
     */
    private Runnable UpdateVideoTime = new Runnable() {
        @Override
        public void run() {
            long totalDuration = video_player_view.getDuration();
            long currentDuration = video_player_view.getCurrentPosition();
            // Updating progress bar
            int progress = getProgressPercentage(currentDuration, totalDuration);
            mSeekBar.setProgress(progress);
            mSeekBar.setProgress(progress);

            mCurrentDuration.setText(AppUtils.formatDuration(currentDuration));
            // Running this thread after 10 milliseconds
            myHandler.postDelayed(this, 10);
        }
    };

    // Custom evaluator which interpolates between two
    // numbers.
    class TestEvaluator implements TypeEvaluator<Number> {


        @Override
        public Number evaluate(float fraction, Number startValue, Number endValue) {
            float start = startValue.floatValue();

            return start + (fraction * (endValue.floatValue() - start));
        }

    }

    /**
     * Binds the player controls and starts the progress updates.
     */
    private void setupViews() {
        // Expects video_player_view and mThumbnailImageView to be assigned already, as onCreate
        // does before calling this.
        mCameraButton = (TextView) findViewById(R.id.camera);
        mCameraButton.setTypeface(DZDazzleApplication.getAppTypeface());
        mEdit = (TextView) findViewById(R.id.edit);
        mCameraButton.setOnClickListener(this);
        mEdit.setOnClickListener(this);
        mEdit.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mPlayPause = (ImageButton) findViewById(R.id.play_pause);
        mDuration = (TextView) findViewById(R.id.duration_text);
        mCurrentDuration = (TextView) findViewById(R.id.current_duration_text);
        mDuration.setTypeface(DZDazzleApplication.getAppTypeface());
        mCurrentDuration.setTypeface(DZDazzleApplication.getAppTypeface());
        mDuration.setText(mVidoDuration);
        mPlayPause.setImageDrawable(SelectorDrawables.create(this, R.drawable.pause_button, R.drawable.pause_button, R.drawable.play_button));
        // In this class, a selected play/pause button means playback is paused. It starts selected
        // because the video has not started yet.
        mPlayPause.setSelected(true);
        mPlayPause.setVisibility(View.VISIBLE);


        mSeekBar = (AppCompatSeekBar) findViewById(R.id.seekBar);
        mSeekBar.setVisibility(View.VISIBLE);
        mSeekBar.setPadding(0, 0, 0, 0);
        // Max 100 makes progress a percentage, matching getProgressPercentage and progressToTimer.
        mSeekBar.setMax(100);
        mSeekBar.setProgress(0);
        mSeekBar.setOnSeekBarChangeListener(this);
        myHandler.postDelayed(UpdateVideoTime, 10);
        // At the end of playback, the video rewinds to 0 and the paused state and thumbnail
        // return, so the next tap plays from the start.
        video_player_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mVideoPlayerStatus = false;
                video_player_view.seekTo(0);
                mPlayPause.setSelected(true);
                mPlayPause.setVisibility(View.VISIBLE);
                mThumbnailImageView.setVisibility(View.VISIBLE);
                video_player_view.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayPauseToggle();
            }
        });
        // onPlayPauseToggle runs for every touch event delivered here. Returning false leaves the
        // event unconsumed.
        video_player_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onPlayPauseToggle();
                return false;
            }
        });
    }

    private void validateIntent() {
        // Without extras, mVideoPath stays null and the Uri.parse call in onCreate fails, so the
        // intent must carry video_path.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mVideoPath = bundle.getString("video_path");
            mVidoDuration = bundle.getString("video_duration");

            if (mVidoDuration == null) {
                // The file duration is divided by 1000 before formatting.
                long duration = EffectsPlayer.getFileDuration(mVideoPath) / 1000;
                mVidoDuration = AppUtils.formatDuration(duration);
            }
            // The thumbnail is shown until playback starts. It may be null, which onCreate checks.
            mBitmap = ThumbnailUtils.createVideoThumbnail(mVideoPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
        }
    }

    @Override
    public void onBackPressed() {
        // While the converter fragment is attached, back stops the conversion instead of leaving
        // the screen.
        if (mMediaConverterFragment != null && mMediaConverterFragment.isAdded()) {
            mMediaConverterFragment.stop();
        } else {
            backToHome();
        }
    }

    /**
     * back to the movie activity
     */
    public void backToHome() {
        // The refresh loop is stopped before finishing, so it does not keep touching views. The
        // thumbnail replaces the video during the exit transition.
        myHandler.removeCallbacks(UpdateVideoTime);
        mThumbnailImageView.setVisibility(View.VISIBLE);
        video_player_view.setVisibility(View.INVISIBLE);
        supportFinishAfterTransition();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    /**
     * Function to get Progress percentage
     *
     * @param currentDuration
     * @param totalDuration
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;

        // Both values are cut to int and widened back, then divided as doubles. For example, 15000
        // of 60000 ms gives 25. A zero total gives NaN for a zero position, which intValue turns
        // into 0.
        long currentSeconds = (int) (currentDuration);
        long totalSeconds = (int) (totalDuration);

        // calculating percentage
        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        // return percentage
        return percentage.intValue();
    }

    public void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.preview_toolbar);
        setSupportActionBar(toolbar);
        // The toolbar is used as the action bar with its title hidden. onCreate and
        // onConfigurationChanged show or hide it by layout.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera:
                backToHome();
                break;
            case R.id.edit:
                // Taps on edit are ignored while a validation is still pending or running.
                // Playback is stopped before a new one starts.
                if (mMovieValidation != null && mMovieValidation.getStatus() != AsyncTask.Status.FINISHED) {
                    break;
                }
                AnalyticsTracker.getInstance(IntermediatePlayer.this).logEditClicked();
                video_player_view.stopPlayback();
                mMovieValidation = new MovieValidation();
                mMovieValidation.execute();
                break;
        }
    }

    /**
     * Called when the converter fragment ends. It always removes the fragment and hides the
     * overlay. The overlay hiding is posted to the view, so it runs on a later UI pass.
     */
    @Override
    public void onCompletion(int error) {

        if (mMediaConverterFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mMediaConverterFragment).commit();
            mMediaConverterFragment = null;
        }
        final View view = findViewById(R.id.converter_progress_layout);
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        });

        // On 0, the flow matches the direct path in loadMovies and also sets the library status.
        // On -1 or -2, an error is shown and the video URI is set again, since onClick stopped
        // playback. Other values only remove the overlay.
        if (error == 0) {
            DZDazzleApplication.getMovie();
            if (getIntent().getExtras().getBoolean("update_movie")) {
                setResult(14, getIntent());
                finish();
            } else {
                DZDazzleApplication.setLibraryStatus(true);
                DZDazzleApplication.setmActiveFlavourInfo(AppUtils.getFlavourInfo());
                startActivity(new Intent(IntermediatePlayer.this, DZEditActivity.class));
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

        } else if (error == -1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showError(IntermediatePlayer.this, R.string.error_converter);
                    Log.d("restart", "run: ");
                    Uri video = Uri.parse(mVideoPath);
                    video_player_view.setVideoURI(video);

                }
            });
        } else if (error == -2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showError(IntermediatePlayer.this, R.string.disk_full_error_msg);
                    Log.d("restart", "run: ");
                    Uri video = Uri.parse(mVideoPath);
                    video_player_view.setVideoURI(video);

                }
            });
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any orientation change pauses playback. The isPortLayout resource then decides whether
        // the action bar shows and whether the window stays fullscreen.
        video_player_view.setVisibility(View.VISIBLE);
        video_player_view.setBackgroundColor(AppUtils.getColor(this, R.color.transparent));
        super.onConfigurationChanged(newConfig);

        boolean isPortLayout = getResources().getBoolean(R.bool.isPortLayout);
        video_player_view.pause();
        mVideoPlayerStatus = false;
        mPlayPause.setSelected(true);
        mPlayPause.setVisibility(View.VISIBLE);


        if (isPortLayout && getSupportActionBar() != null) {
            getSupportActionBar().show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (getSupportActionBar() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().hide();
        }

    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // The position is reset so a fresh activity starts from the beginning. onPause saves a new
        // value later.
        mResumePosition = 0;
        super.onCreate(savedInstanceState);
        boolean isPortLayout = getResources().getBoolean(R.bool.isPortLayout);
        // Fullscreen is set before setContentView, and validateIntent runs first so mBitmap and
        // mVidoDuration exist when the views are bound.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        validateIntent();
        setContentView(R.layout.intermediate_player);
        mThumbnailImageView = (ImageView) findViewById(R.id.dummy_img);
        if (mBitmap != null)
            mThumbnailImageView.setImageBitmap(mBitmap);
        video_player_view = (VideoView) findViewById(R.id.video_player_view);
        mProgressbar = (ProgressBar) findViewById(R.id.save_progress_bar);
        Uri video = Uri.parse(mVideoPath);
        video_player_view.setVideoURI(video);
        video_player_view.setOnPreparedListener(
                new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // Set once the player is prepared.
                        falg = 1;
                        video_player_view.setBackgroundColor(AppUtils.getColor(IntermediatePlayer.this, R.color.transparent));
                    }
                }
        );
        video_player_view.setBackgroundColor(Color.TRANSPARENT);
        context = this;
        initToolBar();
        if (!isPortLayout && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setupViews();
    }

    @Override
    public void onDestroy() {
        // Removing the handler callbacks comes before nulling the handler and the Runnable, so no
        // queued update runs against cleared views.
        alertDialogBuilder = null;
        alertDialog = null;
        myHandler.removeCallbacks(UpdateVideoTime);
        myHandler.removeCallbacksAndMessages(null);
        if (mMovieValidation != null) {
            mMovieValidation.cancel(true);
            mMovieValidation = null;
        }
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(null);
            mSeekBar = null;
        }
        if (video_player_view != null) {
            video_player_view.setBackgroundResource(0);
            video_player_view = null;
        }
        if (mVideoPath != null) {
            mVideoPath = null;
        }
        if (myHandler != null) {
            myHandler = null;
        }
        if (context != null) {
            context = null;
        }
        if (toolbar != null) {
            toolbar = null;
        }

        if (mPlayPause != null) {
            mPlayPause.setImageResource(android.R.color.transparent);
            mPlayPause = null;
        }
        if (mDuration != null) {
            mDuration = null;
        }
        if (mCurrentDuration != null) {
            mCurrentDuration = null;
        }
        if (mThumbnailImageView != null) {
            // The image view is cleared before the bitmap is recycled, so it never draws a
            // recycled bitmap.
            mThumbnailImageView.setImageResource(android.R.color.transparent);
            mThumbnailImageView = null;
        }
        if (mBitmap != null) {
            if (!mBitmap.isRecycled()) mBitmap.recycle();
            mBitmap = null;
        }
        if (UpdateVideoTime != null) {
            UpdateVideoTime = null;
        }
        Log.i(TAG, "on destroy");
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        // Pauses the video before the application moves to background
        video_player_view.pause();
        /**
         * Saves the current position of the video
         */
        mResumePosition = video_player_view.getCurrentPosition();
        super.onPause();
    }

    /**
     * Function to play video when play button is clicked
     */

    public void onPlayPauseToggle() {

        // The thumbnail is hidden on every call. Toggling only pauses when the player is running
        // and the button is not selected. The button then pops in from scale 0 to 1 over 300 ms.
        mThumbnailImageView.setVisibility(View.INVISIBLE);
        video_player_view.setVisibility(View.VISIBLE);
        video_player_view.setBackgroundColor(Color.TRANSPARENT);
        if (mVideoPlayerStatus) {

            if (!mPlayPause.isSelected()) {
                mPlayPause.setSelected(true);
                video_player_view.pause();
                mVideoPlayerStatus = false;
                mPlayPause.setVisibility(View.VISIBLE);

                mPlayPause.setAlpha(0.5f);
                mPlayPause.setScaleX(0);
                mPlayPause.setScaleY(0);
                mPlayPause.animate().alpha(1.0f).setInterpolator(new AccelerateDecelerateInterpolator())
                        .scaleX(1).scaleY(1).setDuration(300).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                    }
                }).start();
            }
        } else {
            // Starting playback fades the button out while growing it to 1.5×. The end action
            // hides it and restores alpha and scale, so the next pop-in starts from a normal
            // state.
            mProgressbar.setVisibility(View.VISIBLE);
            mThumbnailImageView.setVisibility(View.INVISIBLE);
            mThumbnailImageView.setVisibility(View.INVISIBLE);
            mProgressbar.setVisibility(View.INVISIBLE);
            video_player_view.start();

            video_player_view.setBackgroundColor(Color.TRANSPARENT);
            video_player_view.setVisibility(View.VISIBLE);
            mVideoPlayerStatus = true;
            mPlayPause.setSelected(false);
            mPlayPause.setVisibility(View.VISIBLE);

            mPlayPause.setAlpha(1.0f);
            mPlayPause.setScaleX(1);
            mPlayPause.setScaleY(1);
            mPlayPause.animate().alpha(0.0f).setInterpolator(new AccelerateDecelerateInterpolator())
                    .scaleX(1.5f).scaleY(1.5f).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    mPlayPause.setVisibility(View.GONE);
                    mPlayPause.setAlpha(1.0f);
                    mPlayPause.setScaleX(1.0f);
                    mPlayPause.setScaleY(1.0f);
                }
            }).start();
        }
    }

    /**
     * Restores the saved video position and shows the player paused.
     */
    @Override
    protected void onResume() {
        if (mValidationProgressLayout != null)
            mValidationProgressLayout.setVisibility(View.GONE);

        super.onResume();

        // resume reopens the player released by stopPlayback in onStop. Seeking to the saved
        // position and pausing leaves the screen paused where the user left it.
        video_player_view.resume();
        video_player_view.seekTo(mResumePosition);
        if (mPlayPause != null) {
            mPlayPause.setSelected(true);
            video_player_view.pause();
            mVideoPlayerStatus = false;
            mPlayPause.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart: ");
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Releases the player while the activity is not visible. onResume reopens it.
        video_player_view.stopPlayback();
        super.onStop();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        // The refresh loop is stopped during a drag so it does not overwrite the thumb position.
        myHandler.removeCallbacks(UpdateVideoTime);


    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The callback is removed again before updateProgressBar reposts it, so only one refresh
        // loop ever runs.
        myHandler.removeCallbacks(UpdateVideoTime);
        int totalDuration = video_player_view.getDuration();
        int currentDuration = progressToTimer(seekBar.getProgress(), totalDuration);
        // forward or backward to certain seconds
        video_player_view.seekTo(currentDuration);
        // update timer progress again
        updateProgressBar();
    }

    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        // The duration is truncated to whole seconds before scaling, so the result is always a
        // multiple of 1000 ms. For example, 25% of 61500 ms gives 61 s → 15.25 → 15 → 15000 ms,
        // and any duration under 1000 ms gives 0.
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        // Restarts the 10 ms refresh loop. Callers remove any pending run first.
        myHandler.postDelayed(UpdateVideoTime, 10);
    }


}
