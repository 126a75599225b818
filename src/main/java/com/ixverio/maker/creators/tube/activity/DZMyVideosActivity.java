/*
 * Runs the "my videos" screen: a list fragment in the main container, opened by a circular reveal
 * centred on the "xvalue"/"yvalue" extras on Lollipop and later, and closed by the reverse reveal
 * before the activity finishes. Each fragment is wired up as it attaches, and the list and preview
 * fragments share one validation callback that resets the application's movie state and starts
 * EditVideoTask. The activity's validation callbacks then show a progress overlay and either start
 * the edit screen or show a converter fragment, whose completion removes it and may start editing.
 * Missing permissions are requested from onResume, and a denial shows a deny fragment whose button
 * asks again. The video path and id extras survive recreation through the saved state and open the
 * player once the list fragment attaches.
 */
package com.ixverio.maker.creators.tube.activity;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.globaldelight.multimedia.model.MediaSource;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.fragments.DZMyVideosFragment;
import com.ixverio.maker.creators.tube.fragments.DZPermissionDenyFragment;
import com.ixverio.maker.creators.tube.fragments.DZVideoPreviewFragment;
import com.ixverio.maker.creators.tube.fragments.MediaConverterFragment;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.utils.DialogUtils;
import com.ixverio.maker.creators.tube.utils.EditVideoTask;
import com.ixverio.maker.creators.tube.utils.LowMemoryHandler;
import com.ixverio.maker.creators.tube.utils.MovieValidationListener;
import com.ixverio.maker.creators.tube.utils.PermissionHelper;

import java.util.ArrayList;

public class DZMyVideosActivity extends AppCompatActivity implements MediaConverterFragment.CompletionCallback, MovieValidationListener {

    private final static boolean VERBOSE = false;
    private static final String TAG = DZMyVideosActivity.class.getSimpleName();
    /**
     * Created with the activity, and this same instance is placed in the main container every time
     * the list is (re)added.
     */
    DZMyVideosFragment mMyVideosFragment = new DZMyVideosFragment();
    View mRootLayout;
    /**
     * Holds the running reveal only while it plays; both end and cancel release it, and
     * animateReveal creates a new one each time.
     */
    Animator mCircularReveal;
    /**
     * Direction of the latest reveal, read in onAnimationEnd to decide between building the screen
     * and finishing.
     */
    boolean mRevealOpen = false;
    View mMediaConverterLayout;
    /**
     * Reveal centre taken from the intent extras as whole pixels; a zero in either coordinate
     * makes onBackPressed skip the closing animation.
     */
    private int mCenterX;
    private int mCenterY;
    private View mValidationProgressLayout;
    private MediaConverterFragment mMediaConverterFragment;
    /**
     * Shared by the opening and the closing reveal, so every decision in onAnimationEnd depends on
     * mRevealOpen.
     */
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            // onCreate hides the root before the opening reveal, so it must be shown when the
            // animation starts.
            mRootLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            if (mCircularReveal != null) {
                mCircularReveal.removeAllListeners();
                mCircularReveal = null;
            }
            mRootLayout.setBackgroundColor(AppUtils.getColor(DZMyVideosActivity.this, R.color.white));
            // After opening, views are wired and the list is added only if permissions are already
            // held; otherwise the list is added later by onResume or by the permission result.
            if (mRevealOpen) {
                initViews();
                if (PermissionHelper.hasPermissions(getApplicationContext(), new String[]{})) {
                    initialize();
                }
            } else {
                // After closing, the root stays hidden and the activity finishes only once the
                // shrink animation has played out.
                mRootLayout.setVisibility(View.INVISIBLE);
                finish();
            }

        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // A cancelled reveal only releases the animator; it neither builds the screen nor
            // finishes the activity.
            if (mCircularReveal != null) {
                mCircularReveal.removeAllListeners();
                mCircularReveal = null;
            }
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };
    /**
     * Pending request to open the player. onCreate sets it when both video extras exist, and the
     * first attach of the list fragment consumes it.
     */
    private boolean mOpenPlayerFragment;
    /**
     * Clears the app-wide movie and selected videos so the given path becomes the only selection,
     * then runs EditVideoTask on the thread pool rather than AsyncTask's default serial executor.
     */
    private DZMyVideosValidationCallback mValidationCallback = new DZMyVideosValidationCallback() {
        @Override
        public void editVideo(String path) {
            DZDazzleApplication.getMovie().clearClips();
            DZDazzleApplication.getMovie().reset();
            DZDazzleApplication.clearSelectedVideo();
            DZDazzleApplication.addSelectedVideo(path);
            EditVideoTask mTask = new EditVideoTask(DZMyVideosActivity.this);
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }
    };
    private FrameLayout mPermissionDenyView;
    private DZPermissionDenyFragment mPermissionDenyFragment;
    /**
     * Once set, onResume stops requesting permissions by itself; only the deny fragment's button
     * asks again.
     */
    private boolean mPermissionDenied = false;
    private View mToolbar;

    /**
     * The direction is stored before the animator is built, so the listener reads the matching
     * value when the animation ends.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    final void animateReveal(boolean open) {
        mRevealOpen = open;
        mCircularReveal = AppUtils.createRevealAnimator(mRevealOpen, mRootLayout, mCenterX, mCenterY, mAnimatorListener, 200);
    }

    /**
     * The toolbar back button goes through onBackPressed, so it takes the same path as the
     * hardware back key. The two progress layouts stay null until this runs.
     */
    final void initViews() {

        View v = findViewById(R.id.toolbar_my_videos_back);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mValidationProgressLayout = findViewById(R.id.my_videos_progress_layout);
        mMediaConverterLayout = findViewById(R.id.my_videos_converter_progress_layout);
    }

    /**
     * replace keeps one list fragment in the container even when called again from onResume.
     * commit() throws if the activity state has already been saved.
     */
    final void initialize() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.my_videos_main_container, mMyVideosFragment);
        ft.commit();
    }

    /**
     * Same transaction as initialize, but commitAllowingStateLoss does not throw after the state
     * is saved; the change can then be lost on restore.
     */
    private void initializeOnPermissionGranted() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.my_videos_main_container, mMyVideosFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Opens the video only when both the path and the id extras are present; a single missing key
     * does nothing.
     */
    private void openPlayerIfNeeded() {
        Log.e(TAG, "openPlayerIfNeeded: ");
        final String videoPath = getIntent().getExtras().getString(
                "key_video_path", null);
        final String videoId = getIntent().getExtras().getString(
                "key_video_id", null);
        if (videoPath != null && videoId != null) {
            mMyVideosFragment.openVideo(videoPath, videoId);
        }
    }

    /**
     * Flavour info is stored before DZEditActivity starts; whatever it returns, onActivityResult
     * then closes the preview and resets the list.
     */
    private void startEditing() {
        DZDazzleApplication.setmActiveFlavourInfo(AppUtils.getFlavourInfo());
        Intent i = new Intent(getApplicationContext(), DZEditActivity.class);
        startActivityForResult(i, 15);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Pushes the view below the status bar only when the window is not fullscreen; with
     * FLAG_FULLSCREEN set, the padding is left unchanged.
     */
    private void updateFullScreenPadding(View view) {
        final boolean fullScreen = (getWindow().getAttributes().flags &
                WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        if (!fullScreen)
            view.setPadding(0, AppUtils.getStatusBarHeight(getApplicationContext()), 0, 0);
    }

    /**
     * Missing extras leave the centre at 0; float values are truncated, so 540.7 becomes 540.
     */
    private void validateIntent() {
        Bundle parmas = getIntent().getExtras();
        if (parmas != null) {
            mCenterX = (int) parmas.getFloat("xvalue", 0.0f);
            mCenterY = (int) parmas.getFloat("yvalue", 0.0f);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Posted to the root view's queue so the fragment work runs after the current message. It
        // ignores the request and result codes.
        mRootLayout.post(new Runnable() {
            @Override
            public void run() {
                if (mMyVideosFragment.isPreviewOpen()) {
                    mMyVideosFragment.closePreview();
                }
                mMyVideosFragment.resetPosition();
            }
        });

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The preview hides the toolbar; onBackPressed shows it again when the preview closes.
        if (fragment instanceof DZVideoPreviewFragment) {
            mToolbar.setVisibility(View.GONE);
            ((DZVideoPreviewFragment) fragment).setValidationCallback(mValidationCallback);
            mMyVideosFragment.updatePreviewCallback();
        } else if (fragment instanceof DZMyVideosFragment) {
            ((DZMyVideosFragment) fragment).setValidationCallback(mValidationCallback);
            if (mOpenPlayerFragment) {
                // Cleared before opening so the player opens only on the first attach of a list
                // fragment.
                mOpenPlayerFragment = false;
                openPlayerIfNeeded();
            }
        } else if (fragment instanceof DZPermissionDenyFragment) {
            ((DZPermissionDenyFragment) fragment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Re-requests permissions with request code 10; the result comes back to
                    // onRequestPermissionsResult.
                    PermissionHelper.requestPermissions(DZMyVideosActivity.this, new String[]{}, 10);
                }
            });
        }
    }


    @Override
    public void onBackPressed() {
        // Back is handled in order of precedence: a running converter is stopped and the screen
        // stays; an open preview is closed and popped through super; otherwise the activity
        // closes.
        if (null != mMediaConverterFragment && mMediaConverterFragment.isAdded()) {
            mMediaConverterFragment.stop();
        } else if (mMyVideosFragment.isPreviewOpen()) {
            mToolbar.setVisibility(View.VISIBLE);
            mMyVideosFragment.handlePreviewClose();
            super.onBackPressed();
        } else {
            // For example, a centre of (0, 300) finishes at once; overridePendingTransition(0, 0)
            // also removes the window exit animation.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || (mCenterX == 0 || mCenterY == 0)) {
                finish();
                overridePendingTransition(0, 0);
                return;
            }
            // Here finish() is deferred to onAnimationEnd of the closing reveal.
            animateReveal(false);
        }

    }

    @Override
    public void onCompletion(int resultCode) {

        // Dropping the reference stops onBackPressed from routing back presses to the removed
        // converter.
        if (mMediaConverterFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mMediaConverterFragment).commit();
            mMediaConverterFragment = null;
        }
        mMediaConverterLayout.post(new Runnable() {
            @Override
            public void run() {
                mMediaConverterLayout.setVisibility(View.GONE);
            }
        });

        // 0 opens the editor; -1 shows a converter error toast; -2 calls the low-memory handler;
        // any other code only resets the library count. Every non-zero code sets the count to 0.
        switch (resultCode) {
            case 0:

                startEditing();

                break;

            case -1:
                // runOnUiThread runs the toast at once on the main thread, or posts it there from
                // any other thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showToast(getApplicationContext(), R.string.error_converter);
                    }
                });
                DZDazzleApplication.setLibraryCount(0);
                break;

            case -2:

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Context context = getApplicationContext();
                        LowMemoryHandler.handleLowMemory(context);
                    }
                });
                DZDazzleApplication.setLibraryCount(0);
                break;

            default:
                DZDazzleApplication.setLibraryCount(0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            getIntent().getExtras().putFloat("yvalue", savedInstanceState.getFloat("yvalue"));
            getIntent().getExtras().putFloat("xvalue", savedInstanceState.getFloat("xvalue"));
            Log.e(TAG, "onCreate: " + savedInstanceState.getString("key_video_id"));
            // Only when both saved strings exist are they put back into the intent, so the check
            // at the end of onCreate reports a pending player open after recreation.
            if (savedInstanceState.getString("key_video_path") != null
                    && savedInstanceState.getString("key_video_id") != null) {
                Bundle args = new Bundle();
                args.putString("key_video_path",
                        savedInstanceState.getString("key_video_path"));
                args.putString("key_video_id",
                        savedInstanceState.getString("key_video_id"));
                getIntent().putExtras(args);
            }
        }
        // Passing null instead of the saved state stops the framework from restoring old
        // fragments, so the screen is rebuilt from the intent.
        super.onCreate(null);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        validateIntent();

        // Turns off the default entry transition, so the reveal is the only opening animation.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_my_videos);
        mRootLayout = findViewById(R.id.my_videos_root_layout);
        mToolbar = findViewById(R.id.toolbar_my_videos);

        final TextView tv = (TextView) findViewById(R.id.toolbar_my_videos_textview);
        tv.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mPermissionDenyView = (FrameLayout) findViewById(R.id.my_videos_permission_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));

            // The root stays hidden until its first layout, when its size is known. The listener
            // removes itself so the reveal starts only once. Before Lollipop, the else branch
            // builds the screen immediately.
            mRootLayout.setVisibility(View.INVISIBLE);
            ViewTreeObserver viewTreeObserver = mRootLayout.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onGlobalLayout() {
                        mRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        mRootLayout.setBackgroundColor(AppUtils.getColor(DZMyVideosActivity.this, R.color.white));
                        animateReveal(true);
                    }
                });
            }
        } else {
            initViews();
            initialize();
        }

        // Computed after the layout is set; it is consumed when the list fragment attaches.
        mOpenPlayerFragment = getIntent().getExtras().containsKey(
                "key_video_path") &&
                getIntent().getExtras().containsKey("key_video_id");
        Log.e(TAG, "onCreate: " + mOpenPlayerFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onInvalidMovie(int resId) {
        DZDazzleApplication.setLibraryCount(0);
        // A value of 2 picks the video error message; any other value shows the movie error.
        if (resId == 2)
            DialogUtils.showToast(getApplicationContext(), R.string.error_load_video);
        else
            DialogUtils.showToast(getApplicationContext(), R.string.error_load_movie);
        mValidationProgressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Counts granted entries. The request code is not checked, and an empty result array gives
        // 0 == 0, which takes the granted branch.
        int permissionGranted = 0;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                permissionGranted++;
            }
        }

        if (permissionGranted == grantResults.length) {
            initializeOnPermissionGranted();
        } else {

            // The deny fragment is created and added once; later denials only show its container
            // again.
            if (mPermissionDenyFragment == null) {
                mPermissionDenyFragment = new DZPermissionDenyFragment();
                Bundle params = new Bundle();
                params.putBoolean("CAMERA_MODE", false);
                mPermissionDenyFragment.setArguments(params);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.my_videos_permission_view, mPermissionDenyFragment);
                ft.commitAllowingStateLoss();
            }
            mPermissionDenyView.setVisibility(View.VISIBLE);
            mPermissionDenied = true;

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // With permissions held, a visible deny view means access was just granted, so the deny
        // fragment is released and the list added; otherwise the existing list is refreshed.
        if (PermissionHelper.hasPermissions(this, new String[]{})) {
            if (mPermissionDenyView.getVisibility() == View.VISIBLE) {
                if (mPermissionDenyFragment != null) {
                    mPermissionDenyFragment.release();
                }
                mPermissionDenyView.setVisibility(View.GONE);
                initialize();
            } else if (mMyVideosFragment != null) {
                mMyVideosFragment.update();
            }
        } else {
            // Without permissions, asks only while no denial has been recorded.
            if (!mPermissionDenied)
                PermissionHelper.requestPermissions(this, new String[]{}, 10);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.e("DZMyVideosFragment", "onSaveInstanceState: ");
        // Stored as floats to match the getFloat reads in onCreate and validateIntent.
        outState.putFloat("xvalue", mCenterX);
        outState.putFloat("yvalue", mCenterY);
        // Recomputed from the current intent so the saved state carries the video only when both
        // keys exist.
        mOpenPlayerFragment = getIntent().getExtras().containsKey(
                "key_video_path") &&
                getIntent().getExtras().containsKey("key_video_id");
        if (mOpenPlayerFragment) {
            Log.e("DZMyVideosFragment", "onSaveInstanceState: saving video path " + getIntent().getExtras().getString("key_video_path"));
            outState.putString("key_video_path",
                    getIntent().getExtras().getString("key_video_path"));
            outState.putString("key_video_id",
                    getIntent().getExtras().getString("key_video_id"));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStarted() {
        try {
            // Padding is applied before showing, so the overlay sits below the status bar unless
            // the window is fullscreen.
            updateFullScreenPadding(mValidationProgressLayout);
            mValidationProgressLayout.setVisibility(View.VISIBLE);
        } catch (NullPointerException ignored) {
            // the progress view may not be set up yet
        }

    }


    @Override
    public void onValidMovie(boolean allValid, ArrayList<String> invalidClips,
                             ArrayList<Boolean> videoInvalid,
                             ArrayList<Boolean> audioInvalid) {
        // When allValid is true, a converter fragment gets the loading message and the invalid
        // clip data; otherwise editing starts directly. In both cases the validation overlay is
        // hidden.
        if (allValid) {
            {
                mMediaConverterFragment = new MediaConverterFragment();
                mMediaConverterFragment.setBackgroundColor(AppUtils.getColor(getApplicationContext(), R.color.converter_overlay_color));
                mMediaConverterFragment.setOnCompletionCallback(this);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                Bundle params = new Bundle();
                params.putString("message", getString(R.string.importer_loading_videos));
                String invalidClipsArray[] = new String[invalidClips.size()];
                invalidClips.toArray(invalidClipsArray);
                params.putStringArray("INVALID_CLIPS", invalidClipsArray);
                // Bundle stores primitive arrays, so each Boolean list is copied index by index
                // into a boolean[].
                boolean[] audioFlags = new boolean[audioInvalid.size()];
                for (int i = 0; i < audioInvalid.size(); i++) {
                    audioFlags[i] = audioInvalid.get(i);
                }
                params.putBooleanArray("INVALID_AUDIO", audioFlags);
                boolean[] videoFlags = new boolean[videoInvalid.size()];
                for (int i = 0; i < videoInvalid.size(); i++) {
                    videoFlags[i] = videoInvalid.get(i);
                }
                params.putBooleanArray("INVALID_VIDEO", videoFlags);
                mMediaConverterFragment.setArguments(params);
                // The caller's lists are emptied after copying, so they hold nothing once this
                // returns.
                audioInvalid.clear();
                videoInvalid.clear();
                invalidClips.clear();
                ft.replace(mMediaConverterLayout.getId(), mMediaConverterFragment);
                ft.commitAllowingStateLoss();
                // The converter container is padded and shown only after its commit is queued.
                updateFullScreenPadding(mMediaConverterLayout);
                mMediaConverterLayout.setVisibility(View.VISIBLE);
            }
        } else {
            startEditing();
        }
        if (mValidationProgressLayout != null) {
            mValidationProgressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the list and preview fragments hand a chosen video path back to the activity, which
     * implements it in mValidationCallback.
     */
    public interface DZMyVideosValidationCallback {
        void editVideo(String path);
    }
}
