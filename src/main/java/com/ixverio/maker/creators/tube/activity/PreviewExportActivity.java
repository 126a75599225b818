/*
 * Runs the export screen for the movie kept in DZDazzleApplication. A DZEffectsPlayerFragment
 * renders the preview, and a DZExportFragment overlay, reached through the DZEditModeHelper
 * interface, handles playback, watermark purchase and export. The activity is the DZPlayerCallback
 * for both fragments: most callbacks forward to the player fragment and report its play state back
 * to the current helper. Mode changes wait for onStart if the activity is stopped, and an
 * animation flag plus a touch-blocking view hold off input until onAnimationFinished. Storage
 * permission gates setup, and leaving the screen stores an intent, stops rendering and lets
 * onReleaseDecoder release the player, launch that intent and finish.
 */
package com.ixverio.maker.creators.tube.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.globaldelight.multimedia.model.CutSegment;
import com.globaldelight.multimedia.model.MediaItem;
import com.globaldelight.multimedia.model.MediaClip;
import com.globaldelight.multimedia.model.MediaSource;
import com.globaldelight.multimedia.model.MediaTrack;
import com.ixverio.maker.creators.tube.InApp.store.GateKeepClass;
import com.ixverio.maker.creators.tube.InApp.store.StoreHelper.IUIStoreCallback;
import com.ixverio.maker.creators.tube.InApp.store.StoreProduct;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.decode.EffectsPlayer;
import com.ixverio.maker.creators.tube.fragments.DZEditModeHelper;
import com.ixverio.maker.creators.tube.fragments.DZEffectsPlayerFragment;
import com.ixverio.maker.creators.tube.fragments.DZEffectsPlayerFragment.IReleaseDecoder;
import com.ixverio.maker.creators.tube.fragments.DZExportFragment;
import com.ixverio.maker.creators.tube.fragments.DZExportModeHelper;
import com.ixverio.maker.creators.tube.fragments.DZPermissionDenyFragment;
import com.ixverio.maker.creators.tube.fragments.DZPlayerCallback;
import com.ixverio.maker.creators.tube.n.a.StoreMenuFragment;
import com.ixverio.maker.creators.tube.utils.PermissionHelper;
import com.ixverio.maker.creators.tube.utils.SelectorDrawables;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * To register a new EditMode, add it to the switch statement in changeMode.
 */

public class PreviewExportActivity extends AppCompatActivity implements View.OnClickListener, IUIStoreCallback, IReleaseDecoder,
        DZPlayerCallback {
    /**
     * Storage permissions checked in onResume, onAttachFragment and onFragmentCreated and
     * requested with code 14; onRequestPermissionsResult proceeds only when both come back
     * granted.
     */
    static final String[] STORAGE_PERMISSION = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * In changeMode only EXPORT builds a fragment; PLAYER, TEXT and CLIP go through the switch
     * without action and just become the current mode.
     */
    enum EditMode {PLAYER, TEXT, CLIP, EXPORT}
    private static final boolean VERBOSE = false;
    private static String TAG = PreviewExportActivity.class.getSimpleName();
    /**
     * Internal product id handed to StoreMenuFragment under PURCHASE_ID and matched in onPurchase
     * to refresh the export helper's store items.
     */
    private static final int REMOVE_WATER_MARK_PURCHASE_ID = 1;

    /**
     * Display size in pixels, read once in onCreate from the default display and returned by
     * getScreenHeight and getScreenWidth.
     */
    private int mDisplayHeight;
    private int mDisplayWidth;
    /**
     * Player fragment created in onCreate; nearly every player operation in this class forwards to
     * it, and onDestroy drops the reference.
     */
    DZEffectsPlayerFragment mPlayerFragment;
    private View mVideoPreview;
    /**
     * Intent launched by onReleaseDecoder after the player is released; when null the activity
     * only finishes. onExport points it at the saving screen, finishCurrentMode at DZEditActivity,
     * and onClosePlayer clears it.
     */
    Intent mActionOnPlayerRelease;
    /**
     * Container whose height is set by resizePreviewHeight and whose top margin is switched by
     * onKeyboardToggled.
     */
    private View mResizeablePreview;
    /**
     * Last size from onSizeUpdated; -1 until then, so onFragmentCreated forwards a size only once
     * one has arrived (width above 0).
     */
    private int mPlayerWidth = -1;
    private int mPlayerHeight = -1;
    /**
     * Store overlay fragment and its host view, shown by onRemoveWaterMark and dismissed through
     * onBackPressed.
     */
    StoreMenuFragment mStoreMenuFragment;
    View mStoreHolder;
    /**
     * Current overlay helper, set both by createExportFragment and by onAttachFragment; many
     * callbacks call it directly, so they expect the export fragment to be in place.
     */
    DZEditModeHelper mCurrentFragmentHelper = null;
    ImageButton mPlayPauseButton;
    /**
     * Null until changeMode runs while the activity is started; onSeekVideo, onPurchase,
     * onMediaPaused and finishCurrentMode act only when it is EXPORT.
     */
    private EditMode mCurrentMode = null;
    private EditMode mInitialMode = EditMode.EXPORT;
    /**
     * Holds a mode requested while the activity was stopped; onStart replays it and clears it.
     */
    private EditMode mWaitingForMode = null;
    /**
     * True between willPlayerPause and didPlayerPause; togglePlayer ignores taps while it is set.
     */
    private boolean mStatePausing = false;
    /**
     * When true, onMediaPaused restarts the player once and clears it instead of updating the
     * helper.
     */
    private boolean mEnterClip = false;

    /**
     * True from changeMode until onAnimationFinished; while set, preview touches are not consumed,
     * back presses and frame refreshes are skipped, and onMediaPaused leaves the helper alone.
     */
    boolean mInAnimation = false;
    /**
     * Overlay shown during player loading and mode changes; didPlayerLoad makes it INVISIBLE and
     * onAnimationFinished makes it GONE.
     */
    private View mBlockTouch;
    /**
     * True between onStart and onStop; changeMode defers any mode request while it is false.
     */
    private boolean mPlayerActive = false;
    /**
     * Container and fragment shown after a refused storage request; the fragment's click
     * re-requests the permission.
     */
    private FrameLayout mPermissionDenyView;
    private DZPermissionDenyFragment mPermissionDenyFragment;
    /**
     * Set after a refusal so onResume stops asking again; only the refusal path writes it.
     */
    private boolean mPermissionDenied = false;

    @Override
    protected void onDestroy() {
        // Undoes the fullscreen flag set in onCreate and drops the player fragment and pending
        // intent references before the base teardown.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if(mPlayerFragment != null){
            mPlayerFragment = null;
        }
        if(mActionOnPlayerRelease != null){
            mActionOnPlayerRelease = null;
        }
        super.onDestroy();
    }

    /**
     * Applies a mode only while the activity is started; otherwise parks it for onStart. Applying
     * shows the touch blocker, sets mInAnimation and turns off the player's text mode first, and
     * these stay on until onAnimationFinished. Example: onPlayerSetup arriving before onStart
     * stores EXPORT, and onStart calls back in with EXPORT and then clears the slot.
     */
    private void changeMode(EditMode mode){
        Log.i(TAG, "changeMode: "+ mode);
        if(VERBOSE) Log.d(TAG, "changeMode: "+mode);
        if(!mPlayerActive) {
            mWaitingForMode = mode;
        }
        else {
            mBlockTouch.setVisibility(View.VISIBLE);
            mInAnimation = true;
            mPlayerFragment.setTextMode(false);
            switch (mode) {
                case PLAYER:
                    break;
                case TEXT:
                    break;
                case CLIP:
                    break;
                case EXPORT:
                    createExportFragment();
                    break;
            }
            // Recorded after the switch, so createExportFragment runs while mCurrentMode still
            // holds the previous mode.
            mCurrentMode = mode;
        }
    }
    /**
     * Only stops rendering; leaving the screen happens in onReleaseDecoder, which uses whatever
     * mActionOnPlayerRelease holds at that point.
     */
    final void closePlayer() {
        mPlayerFragment.stopRenderingVideo();
    }

    /**
     * Builds the export overlay, wires its listener, places it in secondary_fragment_overlay and
     * makes it the current helper with this activity as its player callback.
     */
    private void createExportFragment(){
        DZExportFragment fragment = new DZExportFragment();
        fragment.setExportListener(new DZExportFragment.IExportListener() {
            @Override
            public void onExport(ActivityInfo resInfo, boolean withEffects) {
                if (VERBOSE) Log.d(TAG, "playTapped");
                // The saving screen gets the chosen target app's package and activity names when
                // one was picked, and the effects choice under the addToBackStack key.
                mActionOnPlayerRelease = new Intent(PreviewExportActivity.this, DZSavingVideoActivity.class);
                if (resInfo != null){
                    mActionOnPlayerRelease.putExtra("packageName", resInfo.packageName);
                    mActionOnPlayerRelease.putExtra("activityName", resInfo.name);
                }
                mActionOnPlayerRelease.putExtra("addToBackStack", withEffects);
                // Starts the exit; onReleaseDecoder later launches the intent built above.
                mPlayerFragment.stopRenderingVideo();
            }

            @Override
            public void onClosePlayer() {
                // With the intent cleared, the later onReleaseDecoder only finishes the activity.
                mActionOnPlayerRelease = null;
                closePlayer();
            }

            @Override
            public void onRemoveWaterMark() {
                // Pauses playback, shows the store holder and loads the reused store fragment with
                // the watermark product id; the outcome comes back through onPurchase, onFailed or
                // onError.
                pausePlayer();
                mStoreHolder.setVisibility(View.VISIBLE);
                Bundle bundle = new Bundle();
                bundle.putInt("PURCHASE_ID", REMOVE_WATER_MARK_PURCHASE_ID);
                mStoreMenuFragment.setArguments(bundle);
                mStoreMenuFragment.setPurchaseCallback(PreviewExportActivity.this);
                FragmentTransaction pt = getSupportFragmentManager().beginTransaction();
                pt.replace(mStoreHolder.getId(), mStoreMenuFragment);
                pt.commit();
            }

        });
        FragmentTransaction pt = getSupportFragmentManager().beginTransaction();
        pt.replace(R.id.secondary_fragment_overlay, fragment);
        pt.commit();
        // Assigned here as well as in onAttachFragment; commit is scheduled rather than immediate,
        // so this makes the helper reachable before the fragment attaches.
        mCurrentFragmentHelper = fragment;
        mCurrentFragmentHelper.setPlayerCallback(this);
    }

    /**
     * Puts the player fragment into video_preview and routes preview touches to the current
     * helper; during a mode animation the listener returns false, so the touch is not consumed.
     */
    private void createVideoFragment(){
        mPlayerFragment = new DZEffectsPlayerFragment();
        FragmentTransaction pt = getSupportFragmentManager().beginTransaction();
        pt.replace(R.id.video_preview, mPlayerFragment);
        pt.commit();
        mVideoPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !mInAnimation && mCurrentFragmentHelper.onTouchPreview(event);
            }
        });

    }
    /**
     * Shared setup once storage access is confirmed: turns off text drawing when the movie has no
     * text tracks, clears the instant action listener and the app-wide audio and video filters,
     * then re-binds and notifies the helper. Reached from onAttachFragment,
     * onRequestPermissionsResult and onResume.
     */
    private void onPermissionsGranted() {
        if (getMovie().getTextTracks().size() == 0) {
            mPlayerFragment.setDrawText(false);
        }
        mPlayerFragment.setInstantActionListener(null);
        DZDazzleApplication.setActiveAudioFilter(null);
        DZDazzleApplication.setActiveVideoFilter(null);
        mCurrentFragmentHelper.setPlayerCallback(this);
        mCurrentFragmentHelper.onPermissionsGranted();
    }
    private void setupViews() {
        mPlayPauseButton = (ImageButton) findViewById(R.id.play_pause);
        // The play/pause image is a SelectorDrawables drawable built from the pause and play
        // images, so its look follows the button's state.
        Drawable d = SelectorDrawables.create(getApplicationContext(), R.drawable.pause_button,
                R.drawable.pause_button, R.drawable.play_button);
        mPlayPauseButton.setImageDrawable(d);
        mPlayPauseButton.setOnClickListener(this);
        // Starts collapsed at scale 0; showClipPPButton grows it when asked to show.
        mPlayPauseButton.setScaleX(0);
        mPlayPauseButton.setScaleY(0);
        mStoreHolder = findViewById(R.id.edit_store_holder);
        // Created once and reused for every store opening; onBackPressed checks isAdded on this
        // same instance.
        mStoreMenuFragment = new StoreMenuFragment();
    }
    @Override
    public void addClip(String inputPath, int loc) {
        if(VERBOSE)Log.d(TAG, "addClip: ");
        mPlayerFragment.addClip(inputPath, loc);
    }

    /**
     * Pauses playback first, then opens LibraryActivity in update mode and marks the library as
     * active in DZDazzleApplication. Example: with 9 clips the library opens; with 10 the warning
     * toast shows instead.
     */
    @Override
    public void addClipsFromLibrary() {
        if(VERBOSE)Log.d(TAG, "addClipsFromLibrary: ");
        {

            if (isPlaying())
            {
                pausePlayer();
            }

            // at most 10 clips can be added from the library
            if (getMovie().getClipCount() < 10) {
                Intent intent = new Intent(this, LibraryActivity.class);
                intent.putExtra("update_movie",true);
                DZDazzleApplication.setLibraryStatus(true);
                intent.putExtra("parent_context", "main_screen");
                // Request code 14 is also the permission request code; the two arrive through
                // separate callbacks, and this result goes to onActivityResult.
                startActivityForResult(intent, 14);
            } else {
                Toast.makeText(this,com.ixverio.maker.creators.tube.R.string.clip_editor_warinig,Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void addCutSegment(long currentTimestamp, long tailTimestamp) {
        if(VERBOSE)Log.d(TAG, "addCutSegment: ");
        mPlayerFragment.addCutSegment(currentTimestamp, tailTimestamp);
    }

    @Override
    public void blockCutSlider() {
        if(VERBOSE)Log.d(TAG, "blockCutSlider: ");
    }

    @Override
    public boolean checkChangeInClip(ArrayList<CutSegment> tracks) {
        if(VERBOSE)Log.d(TAG, "checkChangeInClip: ");
        return mPlayerFragment.checkForClipChange(tracks);
    }

    @Override
    public void closeOpenAudioEffect() {
        //Not supported yet
    }

    @Override
    public void closeOpenCut() {
        if(VERBOSE)Log.d(TAG, "closeOpenCut: ");
        // Not supported yet
    }

    @Override
    public void closeOpenTextEffect(MediaClip txtClp) {
        if(VERBOSE)Log.d(TAG, "closeOpenTextEffect: ");
        // Not supported yet
    }

    @Override
    public void closeOpenVideoEffect() {
        if(VERBOSE)Log.d(TAG, "closeOpenVideoEffect: ");
        // Not supported yet
    }

    @Override
    public void deleteClip(int item) {
        if(VERBOSE)Log.d(TAG, "deleteClip: ");
        mPlayerFragment.deleteClip(item);
        DZDazzleApplication.setLibraryCount(DZDazzleApplication.getLibraryCount() - 1);
    }
    @Override
    public void deleteTextLastOpenSegment() {
        if(VERBOSE)Log.d(TAG, "deleteTextLastOpenSegment: ");
        // Not supported yet.
    }

    @Override
    public void didPlayerLoad()
    {
        if(VERBOSE)Log.d(TAG, "didPlayerLoad: ");
        // Ends the touch block started by willPlayerLoad; INVISIBLE keeps the view's layout space,
        // unlike GONE in onAnimationFinished.
        mBlockTouch.setVisibility(View.INVISIBLE);

    }
    @Override
    public void didPlayerPause() {
        if(VERBOSE)Log.d(TAG, "didPlayerPause: ");
        // Closes the pausing window so togglePlayer accepts taps again, and tells the helper the
        // same.
        mStatePausing = false;
        mCurrentFragmentHelper.setPausing(false);
    }
    @Override
    public void endOpenCutSegment(long time) {
        if(VERBOSE)  Log.d(TAG, "endOpenCutSegment: ");
        mPlayerFragment.endOpenCutSegment(time);
    }

    @Override
    public void exportVideo()
    {
    }
    @Override
    public void finishCurrentMode() {
        if(VERBOSE)  Log.d(TAG, "finishCurrentMode: ");
        // In export mode this sends the exit to DZEditActivity; in any other mode, including null
        // before changeMode has run, it does nothing.
        if(mCurrentMode == EditMode.EXPORT){
            mActionOnPlayerRelease = new Intent(this, DZEditActivity.class);
            closePlayer();
        }
    }
    @Override
    public long getCurrentTimestamp() {
        return mPlayerFragment.getCurrentTimestamp();
    }

    @Override
    public ArrayList<CutSegment> getDuplicateCutTracks() {
        if(VERBOSE)  Log.d(TAG, "getDuplicateCutTracks: ");
        return mPlayerFragment.getDuplicateCutTracks();
    }

    @Override
    public ArrayList<MediaTrack> getDuplicateTracks() {
        if(VERBOSE)  Log.d(TAG, "getDuplicateTracks: ");
        return mPlayerFragment.getDuplicateTracks();
    }

    @Override
    public Animator getExportCloseAnimator(int viewHeight) {
        return null;
    }

    @Override
    public View getGLSurfaceView() {
        // Null when the player fragment is absent, as after onDestroy has dropped it.
        return mPlayerFragment != null ? mPlayerFragment.getSurfaceView() : null;
    }

    @Override
    public MediaSource getMovie() {
        // The movie lives app-wide in DZDazzleApplication rather than in this activity, so edits
        // made here are seen by the other screens.
        return DZDazzleApplication.getMovie();
    }

    @Override
    public Animator getObjectAnimatorForRecyclerView(float toYDelta) {
        if(VERBOSE)  Log.d(TAG, "getObjectAnimatorForRecyclerView: ");
        return null;
    }
    @Override
    public ArrayList<Animator> getParentAnimator() {
        // Logs at error level on every call and returns null.
        Log.e(TAG, "getParentAnimator: returning null" );
        return null;
    }

    @Override
    public float getPlayerTop() {
        if(VERBOSE)  Log.d(TAG, "getPlayerTop: ");
        return mPlayerFragment.getPlayerTop();
    }

    @Override
    public float getPlayerTopMargin() {
        // Same toolbar height dimension that onKeyboardToggled restores as the preview's top
        // margin.
        return getResources().getDimension(R.dimen.toolbar_total_height);
    }

    @Override
    public int getPreviewHeight(){
        // Measured height of the resizeable container, which is 0 before the first layout pass.
        return mResizeablePreview.getHeight();
    }

    @Override
    public int getScreenHeight() {
        return mDisplayHeight;
    }

    @Override
    public int getScreenWidth() {
        return mDisplayWidth;
    }
    @Override
    public ArrayList<MediaClip> getTextDataArray() {
        if(VERBOSE) Log.d(TAG, "getTextDataArray: ");
        return mPlayerFragment.getTextDataArray();
    }
    @Override
    public ArrayList<Animator> getTimelineControllerSlideupAnimation() {
        // Logs at error level on every call and returns null.
        Log.e(TAG, "getTimelineControllerSlideupAnimation: returning null" );
        return null;
    }

    @Override
    public boolean isPaused() {
        return mPlayerFragment.isPaused();
    }
    @Override
    public boolean isPlaying() {
        if(VERBOSE) Log.d(TAG, "isPlaying: ");
        return mPlayerFragment.isPlaying();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(VERBOSE) Log.d(TAG, "onActivityResult: code: "+resultCode);
        // GateKeepClass gets first claim on every result, including store purchase flows; only
        // results it does not handle reach the base class.
        if(GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data)){
            // do nothing since this has already been handled
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }
    @Override
    public void onAnimationFinished() {
        if(VERBOSE)Log.d(TAG, "onAnimationFinished: ");
        // Ends the state begun in changeMode: preview touches, back presses and frame refreshes
        // work again.
        mInAnimation = false;
        mBlockTouch.setVisibility(View.GONE);
    }
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof DZPermissionDenyFragment) {
            ((DZPermissionDenyFragment) fragment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PermissionHelper.requestPermissions(PreviewExportActivity.this, STORAGE_PERMISSION,
                            14);
                }
            });
        }
        if (fragment instanceof DZEditModeHelper) {
            mCurrentFragmentHelper = (DZEditModeHelper) fragment;
            mCurrentFragmentHelper.setPlayerCallback(this);
        }
        if (PermissionHelper.hasPermissions(this, STORAGE_PERMISSION) && fragment instanceof DZEditModeHelper) {
            onPermissionsGranted();
        }
    }
    @Override
    public void onBackPressed() {
        if(VERBOSE) Log.d(TAG, "onBackPressed: ");
        // Ignored during a mode animation; otherwise an open store overlay closes first, and only
        // without one does the helper handle back.
        if (mInAnimation) return;
        if (mStoreMenuFragment.isAdded()) {
            mStoreMenuFragment.dismissFragment();
        } else {
            if (mCurrentFragmentHelper != null) {
                mCurrentFragmentHelper.onBackPressed();
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.play_pause:
                if(VERBOSE)Log.d(TAG, "onClick: ");
                togglePlayer();
                break;
            default:
                break;
        }
    }
    @Override
    public void onConsumed(StoreProduct product) {
        // don't care.
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate: ");

        // Always starts in export mode, with the player counted as inactive until onStart.
        mInitialMode = EditMode.EXPORT;
        mPlayerActive = false;

        setContentView(R.layout.activity_preview_export);

        // Fullscreen is set here and cleared again in onDestroy.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        mDisplayWidth = metrics.widthPixels;
        mDisplayHeight = metrics.heightPixels;

        mPermissionDenyView = (FrameLayout) findViewById(R.id.player_permission_view);
        mVideoPreview = findViewById(R.id.video_preview);
        mResizeablePreview = findViewById(R.id.resizeable_preview);

        mBlockTouch = findViewById(R.id.block_touch);
        // mVideoPreview is assigned before this call because createVideoFragment attaches its
        // touch listener to it.
        createVideoFragment();

        setupViews();

        // After recreation, the clip paths and music flag saved by onSaveInstanceState are copied
        // into the intent, where onResume and onRequestPermissionsResult read them.
        if(savedInstanceState != null){
            getIntent().putExtra("SAVE_MOVIE", savedInstanceState.getStringArray("SAVE_MOVIE"));
            getIntent().putExtra("MUSIC_OPENED",savedInstanceState.getBoolean("MUSIC_OPENED"));
        }

    }

    @Override
    public void onCutConflict() {
        // no-op
    }

    @Override
    public void onCutSegment(boolean active) {
    }

    @Override
    public void onEffectConflict() {
        if(VERBOSE)  Log.d(TAG, "onEffectConflict: ");
        mCurrentFragmentHelper.onEffectConflict();
    }

    @Override
    public void onEosReached() {
        if(VERBOSE)  Log.d(TAG, "onEosReached: ");
        // At end of stream the player rewinds to 0, the helper is told, and onSeekVideo(0) moves
        // the export helper to the start as well.
        mPlayerFragment.seekTo(0);
        mCurrentFragmentHelper.onEosReached();
        onSeekVideo(0);
    }

    @Override
    public void onError(StoreProduct product) {
    }

    @Override
    public void onError(String message, boolean closeActivity) {
        // Shows the message; when closeActivity is true the activity finishes directly, without
        // going through onReleaseDecoder.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        if (closeActivity){
            finish();
        }
    }

    @Override
    public void onFailed(StoreProduct product, int reason) {
        // Do nothing.
    }

    @Override
    public void onFragmentCreated()
    {
        if(VERBOSE) Log.d(TAG, "onFragmentCreated: ");

        // Runs only with storage permission: pushes any known player size, syncs the export
        // helper's play state, then plays all of the helper's start animators together. Example:
        // if onSizeUpdated already gave 1280x720, the helper gets that size now; with the initial
        // -1 nothing is sent.
        if(PermissionHelper.hasPermissions(this, STORAGE_PERMISSION)){
            if (mPlayerWidth > 0) {
                mCurrentFragmentHelper.onSizeUpdated(mPlayerWidth, mPlayerHeight);
            }

            AnimatorSet set = new AnimatorSet();
            ArrayList<Animator> animatorArrayList = new ArrayList<>();

            if(mCurrentMode == EditMode.EXPORT){
                mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
            }
            animatorArrayList.addAll(mCurrentFragmentHelper.getStartAnimators());
            set.playTogether(animatorArrayList);
            set.start();
        }
    }

    @Override
    public void onKeyboardToggled(boolean visible) {
        // With the keyboard showing the preview moves up to margin 0; when it hides, the
        // toolbar-height margin comes back.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mResizeablePreview.getLayoutParams();
        if (visible) {
            layoutParams.topMargin = 0;
        }else{
            layoutParams.topMargin = (int) getResources().getDimension(R.dimen.toolbar_total_height);
        }
        mResizeablePreview.setLayoutParams(layoutParams);
    }

    @Override
    public void onMediaPaused() {
        if(VERBOSE) Log.d(TAG, "onMediaPaused: ");
        // Drops keep-screen-on. A pending clip entry restarts the player once; otherwise, in
        // export mode and outside an animation, the helper's play state is refreshed through
        // runOnUiThread so the view update happens on the main thread.
        mVideoPreview.setKeepScreenOn(false);
        if (mEnterClip) {
            mPlayerFragment.restartPlayer();
            mEnterClip = false;
        } else if(!mInAnimation && mCurrentMode == EditMode.EXPORT) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
                }
            });

        }
    }
    @Override
    public void onMediaSeek() {
        // No actions
    }

    @Override
    public void onModeChanged(int newMode) {
    }

    @Override
    public void onOverlayClicked() {
        if(VERBOSE) Log.d(TAG, "onOverlayClicked: COMING MAGIC 8");
    }

    @Override
    public void onPlayerRestart() {
        // no-op
    }

    @Override
    public void onPlayerSetup() {
        if(VERBOSE) Log.d(TAG, "onPlayerSetup: ");
        // Player readiness starts the initial mode, EXPORT; if the activity is stopped, changeMode
        // defers it to onStart.
        changeMode(mInitialMode);
    }

    @Override
    public void onPurchase(StoreProduct product) {
        // Only a purchase of the watermark product while in export mode refreshes the store items;
        // the cast expects the export helper to be current in that mode.
        if(mCurrentMode == EditMode.EXPORT){
            if(product.getInternalIdentifier() == REMOVE_WATER_MARK_PURCHASE_ID){
                ((DZExportModeHelper)mCurrentFragmentHelper).onRefreshStoreItems();   // trigger the removal of the water mark
            }
        }
    }
    @Override
    public void onReleaseDecoder() {
        // Final exit step: releases the player, launches the pending intent if there is one,
        // finishes and cross-fades. Every path that sets mActionOnPlayerRelease leaves the screen
        // through here.
        if(VERBOSE) Log.d(TAG, "onReleaseDecoder: ");
        mVideoPreview.setKeepScreenOn(false);
        mPlayerFragment.release();
        if(mActionOnPlayerRelease != null) {
            startActivity(mActionOnPlayerRelease);
        }
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only request code 14 and counts granted results, requiring all of them. Example:
        // 2 results with 1 granted goes to the deny path, 2 of 2 goes on to setup.
        switch (requestCode) {
            case 14: {
                int noOfPermissionsGranted = 0;
                for (int resultCode : grantResults) {
                    if (resultCode == PackageManager.PERMISSION_GRANTED) {
                        noOfPermissionsGranted++;
                    }
                }
                // an interrupted request delivers empty results and grants nothing
                if (grantResults.length > 0 && noOfPermissionsGranted == grantResults.length) {
                    // Saved clip paths rebuild the shared movie: it is reset and cleared, then
                    // each path is added as an item with the file duration EffectsPlayer reads.
                    String[] movieToSave = getIntent().getStringArrayExtra("SAVE_MOVIE");
                    if(movieToSave != null){
                        DZDazzleApplication.setMovie(null);
                        MediaSource movie = DZDazzleApplication.getMovie();
                        movie.clear();
                        for(String clip : movieToSave){
                            long fileDuration = EffectsPlayer.getFileDuration(clip);
                            MediaItem item = new MediaItem(clip, fileDuration);
                            movie.addItem(item, 0);
                        }
                    }

                    // Hides the deny view, then starts the player fragment before running the
                    // shared setup.
                    mPermissionDenyView.setVisibility(View.GONE);
                    mPlayerFragment.onPermissionsGranted();
                    onPermissionsGranted();
                } else {
                    // permissions were not accepted
                    if (mPermissionDenyFragment  == null) {
                        mPermissionDenyFragment =  new DZPermissionDenyFragment();
                        Bundle args = new Bundle();
                        args.putBoolean("CAMERA_MODE", false);
                        mPermissionDenyFragment.setArguments(args);
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.player_permission_view, mPermissionDenyFragment);
                        ft.commitAllowingStateLoss();
                    }
                    mPermissionDenyView.setVisibility(View.VISIBLE);
                    // Keeps onResume from asking again when the app comes back to the foreground.
                    mPermissionDenied = true;

                }
                break;
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(VERBOSE)Log.d(TAG, "onResume: ");
        // With permission held: releases any deny fragment and, if the deny view is still visible
        // from an earlier refusal, rebuilds the movie and runs setup as in
        // onRequestPermissionsResult. Without it: asks again unless music was opened or a refusal
        // was recorded.
        if(PermissionHelper.hasPermissions(this, STORAGE_PERMISSION)){
            if(mPermissionDenyFragment != null){
                mPermissionDenyFragment.release();
            }
            if (mPermissionDenyView.getVisibility() == View.VISIBLE) {
                String[] movieToSave = getIntent().getStringArrayExtra("SAVE_MOVIE");
                if(movieToSave != null){
                    DZDazzleApplication.setMovie(null);
                    MediaSource movie = DZDazzleApplication.getMovie();
                    movie.clear();
                    for(String clip : movieToSave){
                        long fileDuration = EffectsPlayer.getFileDuration(clip);
                        MediaItem item = new MediaItem(clip, fileDuration);
                        movie.addItem(item, 0);
                    }
                }

                mPermissionDenyView.setVisibility(View.GONE);
                mPlayerFragment.onPermissionsGranted();
                onPermissionsGranted();
            }
        }else{
            if(getIntent().getBooleanExtra("MUSIC_OPENED", false) || mPermissionDenied){
                return;
            }else{
                PermissionHelper.requestPermissions(this, STORAGE_PERMISSION,
                        14);
            }
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(VERBOSE)Log.d(TAG, "onSaveInstanceState: ");
        // Saves each clip's path in clip order plus the music flag, which onCreate puts back into
        // the intent after recreation; a movie with 3 clips gives a 3-element path array.
        MediaSource movie = DZDazzleApplication.getMovie();
        if(movie != null){
            String[] clips = new String[movie.getClipCount()];
            for(int i=0; i < movie.getClipCount(); i++){
                clips[i] = movie.getItem(i).getPath();
            }
            outState.putStringArray("SAVE_MOVIE", clips);

        }
        outState.putBoolean("MUSIC_OPENED",getIntent().getBooleanExtra("MUSIC_OPENED", false));
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onSeekVideo(long seekTimestamp) {
        if(VERBOSE) Log.d(TAG, "onSeekVideo: ");
        // Seeks are forwarded only in export mode, and then only to the export helper.
        if(mCurrentMode == EditMode.EXPORT){
            ((DZExportModeHelper)mCurrentFragmentHelper).onSeekVideo(seekTimestamp);
        }
    }
    @Override
    public void onSizeUpdated(int w, int h) {
        if(VERBOSE)  Log.d(TAG, "onSizeUpdated: ");
        // Stores the size for helpers attached later, marks the player as post-editing, passes the
        // size to any current helper and redraws the frame unless an animation is running.
        mPlayerWidth = w;
        mPlayerHeight = h;
        mPlayerFragment.setPostEditing(true);
        if (mCurrentFragmentHelper != null) {
            mCurrentFragmentHelper.onSizeUpdated(mPlayerWidth, mPlayerHeight);
        }
        refreshFrame();
    }

    @Override
    protected  void onStart() {
        if(VERBOSE) Log.d(TAG, "onStart: ");
        super.onStart();
        // Marks the activity as active and replays a mode that changeMode parked while it was
        // stopped.
        mPlayerActive = true;
        if(mWaitingForMode != null) {
            changeMode(mWaitingForMode);
            mWaitingForMode = null;
        }

    }
    @Override
    protected void onStop() {
        if(VERBOSE)  Log.d(TAG, "onStop: ");
        super.onStop();
        // From here on, changeMode requests wait for the next onStart.
        mPlayerActive = false;
    }
    @Override
    public void onStoreInfoFetchComplete(boolean flavoursAvailable) {
        //Not supported yet.
    }
    @Override
    public void pausePlayer() {
        if(VERBOSE) Log.d(TAG, "pausePlayer: ");
        // Acts only while playing, then reports the resulting state to the helper, so a second
        // call in a row does nothing.
        if (mPlayerFragment.isPlaying()) {
            mPlayerFragment.pausePlayer();
            mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
        }
    }
    @Override
    public void playPlayer() {
        if(VERBOSE)  Log.d(TAG, "playPlayer: ");
        // Keeps the screen on and resumes after 50 ms on the main looper; the null check covers
        // the fragment reference being dropped by onDestroy in that interval.
        mVideoPreview.setKeepScreenOn(true);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPlayerFragment != null){
                    mPlayerFragment.resumePlayer();
                    mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
                }
            }
        }, 50);

    }
    @Override
    public void previewVideoFrame(long positionInMillis, boolean updateSeekBar) {
        if(VERBOSE) Log.d(TAG, "previewVideoFrame: ");
        mPlayerFragment.previewVideoFrame(positionInMillis, updateSeekBar);
    }
    @Override
    public void refreshFrame() {
        if(VERBOSE) Log.d(TAG, "refreshFrame: ");
        // Skipped during a mode animation, so a size change reported mid-animation does not
        // redraw.
        if (!mInAnimation)
        {
            mPlayerFragment.refreshFrame();
        }
    }
    @Override
    public void removeAllText() {
        if(VERBOSE) Log.d(TAG, "removeAllText: ");
        //Not supported yet.
    }
    @Override
    public void removeCurrentFilter() {
        if(VERBOSE) Log.d(TAG, "removeCurrentFilter: ");
        //Not supported yet.
    }
    @Override
    public void removeCurrentText() {
        if(VERBOSE) Log.d(TAG, "removeCurrentText: ");
    }
    @Override
    public void removeCutSegment(long p) {
        if(VERBOSE)Log.d(TAG, "removeCutSegment: ");
        mPlayerFragment.removeCutSegment(p);
    }
    @Override
    public void removeFilter(int position) {
        if(VERBOSE) Log.d(TAG, "removeFilter: ");
    }
    @Override
    public void removeLastText() {
        if(VERBOSE) Log.d(TAG, "removeLastText: ");
    }
    @Override
    public void repositionClip(int item, int position) {
        if(VERBOSE) Log.d(TAG, "repositionClip: ");
        mPlayerFragment.repositionClip(item, position);
    }
    @Override
    public void resizePreviewHeight(int targetHeight) {
        if(VERBOSE)  Log.d(TAG, "resizePreviewHeight: ");
        // Sets an absolute pixel height on the container; the top margin is left to
        // onKeyboardToggled.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mResizeablePreview.getLayoutParams();
        layoutParams.height = targetHeight;
        mResizeablePreview.setLayoutParams(layoutParams);
    }
    @Override
    public void restartPlayer() {
        if(VERBOSE)  Log.d(TAG, "restartPlayer: ");
        // After the restart, onSeekVideo(0) also moves the export helper back to the start.
        mPlayerFragment.restartPlayer();
        onSeekVideo(0);
    }
    @Override
    public void runOnUIThread(Runnable r) {
        if(VERBOSE) Log.d(TAG, "runOnUIThread: ");
        // The callback interface's spelling of the method, passed straight to the activity's own
        // runOnUiThread.
        runOnUiThread(r);
    }
    @Override
    public void seekTo(long seekValue)
    {
        if(VERBOSE)   Log.d(TAG, "seekTo: ");
        mPlayerFragment.seekTo(seekValue);
    }
    @Override
    public void selectClip(int clip) {
        if(VERBOSE)  Log.d(TAG, "selectClip: ");
        mPlayerFragment.selectClip(clip);
    }

    @Override
    public void selectFilter(HashMap<String, Object> params) {
        if(VERBOSE) Log.d(TAG, "selectFilter: ");
    }

    @Override
    public void selectTextFilter(int position, MediaClip textClip) {
        if(VERBOSE) Log.d(TAG, "selectTextFilter: ");
    }
    @Override
    public void setClipMode(boolean isClipMode) {
        if(VERBOSE) Log.d(TAG, "setClipMode: ");
    }


    @Override
    public void setDrawText(boolean drawText) {
        if(VERBOSE) Log.d(TAG, "setDrawText: ");
    }

    @Override
    public void setMixFactor(int factor)
    {
        if(VERBOSE)    Log.d(TAG, "setMixFactor: ");
        mPlayerFragment.setMixFactor(factor);
    }
    @Override
    public void showClipPPButton(boolean show) {
        if(VERBOSE)  Log.d(TAG, "showClipPPButton: ");
        // The selected state doubles as "shown": show grows the button from scale 0 at half alpha
        // to full over 500 ms; hide fades it out while scaling to 1.5 and then sets GONE. Repeated
        // calls with the same value do nothing.
        if (show) {
            if (!mPlayPauseButton.isSelected()) {
                mPlayPauseButton.setSelected(true);
                mPlayPauseButton.setVisibility(View.VISIBLE);
                mPlayPauseButton.setAlpha(0.5f);
                mPlayPauseButton.setScaleX(0);
                mPlayPauseButton.setScaleY(0);
                mPlayPauseButton.animate()
                        .alpha(1f)
                        .scaleX(1)
                        .scaleY(1)
                        .setDuration(500)
                        .start();
            }
        }else {
            if (mPlayPauseButton.isSelected()) {
                mPlayPauseButton.setSelected(false);
                mPlayPauseButton.setVisibility(View.VISIBLE);
                mPlayPauseButton.setAlpha(1f);
                mPlayPauseButton.setScaleX(1);
                mPlayPauseButton.setScaleY(1);
                mPlayPauseButton.animate()
                        .alpha(0f)
                        .scaleX(1.5f)
                        .scaleY(1.5f)
                        .setDuration(500)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // Resets alpha and scale after hiding so the view is left in a
                                // known state for the next show.
                                mPlayPauseButton.setVisibility(View.GONE);
                                mPlayPauseButton.setAlpha(1f);
                                mPlayPauseButton.setScaleX(1);
                                mPlayPauseButton.setScaleY(1);
                            }
                        })
                        .start();
            }
        }
    }

    @Override
    public void showFab(boolean show, boolean anchor) {
        if(VERBOSE) Log.d(TAG, "showFab: ");
    }

    @Override
    public void showPurchaseCTA(boolean visible, String storeImageUrl, float offset, Object cta)
    {
    }

    @Override
    public void togglePlayer() {
        if(VERBOSE)  Log.d(TAG, "togglePlayer: ");
        // Taps during a pause in progress, between willPlayerPause and didPlayerPause, are
        // dropped; otherwise plays or pauses according to the fragment's current state.
        if (!mStatePausing) {
            if (mPlayerFragment.isPlaying()) {
                pausePlayer();
            }else {
                playPlayer();
            }
        }

    }

    @Override
    public void updateActiveFlavour() {
        if(VERBOSE) Log.d(TAG, "updateActiveFlavour: ");
        //Not supported yet.
    }
    @Override
    public void updateCurrentTextEffect() {
        if(VERBOSE)    Log.d(TAG, "updateCurrentTextEffect: ");
        //Not supported yet.
    }

    @Override
    public void updateCutSegment(ArrayList<CutSegment> copy) {
        if(VERBOSE) Log.d(TAG, "updateCutSegment: ");
        mPlayerFragment.updateCutSegment(copy);
    }

    @Override
    public void updateOverlay() {
        if(VERBOSE)  Log.d(TAG, "updateOverlay: ");
        //Not supported yet.
    }
    @Override
    public void updateTextOverlay(boolean b, long duration) {
        if(VERBOSE) Log.d(TAG, "updateTextOverlay: ");
        //Not supported yet.
    }
    @Override
    public void updateTextSelected(boolean showOverlay) {
        if(VERBOSE)Log.d(TAG, "updateTextSelected: ");
        //Not supported yet.
    }
    @Override
    public void updateTextTracks(ArrayList<MediaTrack> mMediaClipTrack, ArrayList<MediaClip> textDataArray) {
        if(VERBOSE) Log.d(TAG, "updateTextTracks: ");
        //Not supported yet.
    }
    @Override
    public void willPlayerLoad() {
        if(VERBOSE)  Log.d(TAG, "willPlayerLoad: ");
        // Blocks touches until didPlayerLoad hides the view again.
        mBlockTouch.setVisibility(View.VISIBLE);
    }
    @Override
    public void willPlayerPause() {
        if(VERBOSE)  Log.d(TAG, "willPlayerPause: ");
        // Opens the pausing window that togglePlayer respects, and tells the helper the same.
        mStatePausing = true;
        mCurrentFragmentHelper.setPausing(true);
    }
}
