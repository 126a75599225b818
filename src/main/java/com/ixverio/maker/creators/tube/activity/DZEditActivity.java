/*
 * Runs the editing screen for the shared movie. A DZEffectsPlayerFragment in the video preview
 * renders and plays it, and one DZEditModeHelper fragment at a time (player, text or clip) sits in
 * the secondary overlay; the activity relays calls both ways through the player and helper
 * callbacks. Leaving for the reverse or export screen sets a pending intent, stops rendering and
 * waits for onReleaseDecoder, which releases the player, starts that intent and finishes. Locked
 * items open StoreMenuFragment, billing results pass through GateKeepClass, and the library round
 * trip snapshots the clips and flavour and restores them on return.
 */
package com.ixverio.maker.creators.tube.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.globaldelight.multimedia.model.CutSegment;
import com.globaldelight.multimedia.model.MediaClip;
import com.globaldelight.multimedia.model.MediaSource;
import com.globaldelight.multimedia.model.MediaTrack;
import com.ixverio.maker.creators.tube.InApp.store.GateKeepClass;
import com.ixverio.maker.creators.tube.InApp.store.StoreHelper.IUIStoreCallback;
import com.ixverio.maker.creators.tube.InApp.store.StoreProduct;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.coachmark.CoachMarkView;
import com.ixverio.maker.creators.tube.coachmark.FloatingMenuListener;
import com.ixverio.maker.creators.tube.floatingactionmenu.FloatingActionMenu;
import com.ixverio.maker.creators.tube.fragments.DZClipModeFragment;
import com.ixverio.maker.creators.tube.fragments.DZClipModeHelper;
import com.ixverio.maker.creators.tube.fragments.DZEditModeHelper;
import com.ixverio.maker.creators.tube.fragments.DZEffectsPlayerFragment;
import com.ixverio.maker.creators.tube.fragments.DZEffectsPlayerFragment.IReleaseDecoder;
import com.ixverio.maker.creators.tube.fragments.DZMusicGallery;
import com.ixverio.maker.creators.tube.fragments.DZPlayerCallback;
import com.ixverio.maker.creators.tube.fragments.DZPlayerFragment;
import com.ixverio.maker.creators.tube.fragments.DZPlayerModeHelper;
import com.ixverio.maker.creators.tube.fragments.DZTextFragment;
import com.ixverio.maker.creators.tube.fragments.DZTextModeHelper;
import com.ixverio.maker.creators.tube.n.a.StoreMenuFragment;
import com.ixverio.maker.creators.tube.render.EditorSettings;
import com.ixverio.maker.creators.tube.utils.EffectParams;
import com.ixverio.maker.creators.tube.utils.SelectorDrawables;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The editor: plays DZDazzleApplication's movie and swaps the helper fragment of each EditMode.
 * PLAYER is the themes and instant effects panel; locked items show the purchase call to action.
 */
public class DZEditActivity extends AppCompatActivity implements View.OnClickListener, IUIStoreCallback,
        IReleaseDecoder, DZPlayerCallback, EditorSettings, FloatingMenuListener {

    private static final String TAG = DZEditActivity.class.getSimpleName();
    /**
     * Request code of the music gallery; its result is read under this code in onActivityResult.
     */
    private static final int REQUEST_MUSIC = 7001;

    DZEffectsPlayerFragment mPlayerFragment;
    DZPlayerFragment playerFragment;
    /**
     * Null until the first onPlayerSetup, which is what lets that call enter PLAYER only once.
     */
    EditMode mCurrentMode = null;
    /**
     * Set both by changeMode and by onAttachFragment, so helper fragments that the system restores
     * are wired too.
     */
    DZEditModeHelper mCurrentFragmentHelper = null;
    TextView mPurchaseCTA;
    View mClipCutOverlay;
    /**
     * Both stay -1 until onSizeUpdated; onFragmentCreated forwards the size only when the width is
     * above 0.
     */
    int mPlayerWidth = -1;
    int mPlayerHeight = -1;
    ImageButton mPlayPauseButton;
    ViewGroup mParentLayout;
    CoachMarkView coachMarkOverlay;
    Handler handler;
    /**
     * When true, the next onMediaPaused restarts the player instead of syncing the helper, and
     * clears the flag.
     */
    boolean mEnterClip = false;
    StoreMenuFragment mStoreMenuFragment;
    View mStoreHolder;
    /**
     * Screen to open once the player has released its decoder; null means onReleaseDecoder only
     * closes the editor.
     */
    Intent mActionOnPlayerRelease;
    TimelineController mTimelineController;
    /**
     * Snapshot of the clips and flavour before the library opens; onClipsAdded uses and then drops
     * it.
     */
    ArrayList<MediaClip> mClipsBeforeLibrary;
    int mFlavourBeforeLibrary;
    /**
     * Set when clip mode ends; didPlayerLoad resumes playback once and clears it.
     */
    boolean mResumeOnLoad = false;
    View mVideoPreview;
    private View mResizeablePreview;
    private View mBlockTouch;
    /**
     * True between willPlayerPause and didPlayerPause; togglePlayer ignores taps in that window.
     */
    private boolean mStatePausing = false;
    /**
     * While true, preview touches, frame refreshes and back presses are ignored;
     * onAnimationFinished clears it.
     */
    private boolean mInAnimation = false;
    private int mDisplayWidth;
    private int mDisplayHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a new screen starts with no instant effect active: the last screen's stays in the statics
        DZDazzleApplication.setActiveAudioFilter(null);
        DZDazzleApplication.setActiveVideoFilter(null);
        setContentView(R.layout.activity_edit);
        // Keeps a flavour chosen earlier; only a missing one is set to flavour 0's parameters.
        if (DZDazzleApplication.getmActiveFlavourInfo() == null) {
            DZDazzleApplication.setmActiveFlavourInfo(EffectParams.paramsForFlavour(0));
        }
        // Cached once; getScreenWidth, getScreenHeight and the clip strip offset in setClipMode
        // use these values.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mDisplayWidth = metrics.widthPixels;
        mDisplayHeight = metrics.heightPixels;
        mParentLayout = (ViewGroup) findViewById(R.id.edit_parent);
        mVideoPreview = findViewById(R.id.video_preview);
        mResizeablePreview = findViewById(R.id.resizeable_preview);
        mClipCutOverlay = findViewById(R.id.clip_cut_overlay);
        mBlockTouch = findViewById(R.id.block_touch);
        mStoreHolder = findViewById(R.id.edit_store_holder);
        mStoreMenuFragment = new StoreMenuFragment();
        mPurchaseCTA = (TextView) findViewById(R.id.purchase_cta);
        mPurchaseCTA.setOnClickListener(this);
        findViewById(R.id.edit_export).setOnClickListener(this);
        mPlayPauseButton = (ImageButton) findViewById(R.id.play_pause);
        mPlayPauseButton.setImageDrawable(SelectorDrawables.create(getApplicationContext(), R.drawable.pause_button,
                R.drawable.pause_button, R.drawable.play_button));
        mPlayPauseButton.setOnClickListener(this);
        ((FloatingActionMenu) findViewById(R.id.edit_fab_menu)).setFloatingMenuListener(this);
        findViewById(R.id.text_fab).setOnClickListener(this);
        findViewById(R.id.reverse_fab).setOnClickListener(this);
        findViewById(R.id.music_fab).setOnClickListener(this);
        findViewById(R.id.clip_fab).setOnClickListener(this);
        mTimelineController = new TimelineController(this);

        mPlayerFragment = new DZEffectsPlayerFragment();
        // commitNow adds the fragment at once, so the listener can be set on it on the next line.
        getSupportFragmentManager().beginTransaction().replace(R.id.video_preview, mPlayerFragment).commitNow();
        mPlayerFragment.setInstantActionListener(this);
        mVideoPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches reach the helper only outside animations and with a helper set;
                // returning false lets the view handle them normally.
                return !mInAnimation && mCurrentFragmentHelper != null && mCurrentFragmentHelper.onTouchPreview(event);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The helper is released before the player reference is dropped.
        if (mCurrentFragmentHelper != null) {
            mCurrentFragmentHelper.release();
        }
        mPlayerFragment = null;
        super.onDestroy();
    }

    void changeMode(EditMode mode) {
        Log.i(TAG, "changeMode: " + mode);
        // Set for every mode before the switch, so leaving TEXT turns text mode off again.
        mPlayerFragment.setTextMode(mode == EditMode.TEXT);
        switch (mode) {
            case PLAYER:
                // Each entry into PLAYER builds a new fragment; replace removes whichever helper
                // was showing.
                playerFragment = new DZPlayerFragment();
                playerFragment.setPlayerCallback(this);
                getSupportFragmentManager().beginTransaction().replace(R.id.secondary_fragment_overlay, playerFragment).commit();
                mCurrentFragmentHelper = playerFragment;
                break;
            case TEXT:
                // Text mode starts paused.
                pausePlayer();
                DZTextFragment textFragment = new DZTextFragment();
                textFragment.setPlayerCallback(this);
                getSupportFragmentManager().beginTransaction().replace(R.id.secondary_fragment_overlay, textFragment).commit();
                mCurrentFragmentHelper = textFragment;
                break;
            case CLIP:
                DZClipModeFragment clipFragment = new DZClipModeFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.secondary_fragment_overlay, clipFragment).commit();
                mCurrentFragmentHelper = clipFragment;
                break;
            // Any other mode returns before mCurrentMode changes, so the previous mode stays
            // current.
            default:
                // the export screen opens as an activity (exportVideo)
                return;
        }
        mCurrentMode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_pause:
                togglePlayer();
                break;
            case R.id.purchase_cta:
                // The tag is the item last passed to showPurchaseCTA; a null tag makes openStore
                // return.
                openStore((HashMap<String, Object>) mPurchaseCTA.getTag());
                break;
            case R.id.text_fab:
                // Posted, so the mode switch runs on a later turn of the UI queue rather than
                // inside the click.
                mParentLayout.post(new ChangeToTextModeRunnable(this));
                break;
            case R.id.reverse_fab:
                // The reverse screen opens once the player has let go of the movie (onReleaseDecoder).
                mActionOnPlayerRelease = new Intent(this, DZReverseVideoActivity.class);
                // The intent is set before rendering stops, so it is in place when
                // onReleaseDecoder runs.
                mPlayerFragment.stopRenderingVideo();
                break;
            case R.id.edit_export:
                exportVideo();
                break;
            case R.id.music_fab:
                pausePlayer();
                startActivityForResult(new Intent(this, DZMusicGallery.class), REQUEST_MUSIC);
                break;
            case R.id.clip_fab:
                mParentLayout.post(new ToggleClipModeRunnable(this));
                break;
            default:
                break;
        }
    }

    /**
     * The store menu for the locked item in the call to action; the item stays locked until bought.
     */
    private void openStore(HashMap<String, Object> item) {
        // No item in the call to action means nothing to sell, so the store does not open.
        if (item == null) {
            return;
        }
        pausePlayer();
        Bundle args = new Bundle();
        // Theme items carry FLAVOUR_ID and FLAVOUR_NAME; all other items are sold as effects by
        // FILTER_ID.
        if (item.containsKey("FLAVOUR_ID")) {
            int flavourId = (Integer) item.get("FLAVOUR_ID");
            args.putString("CATEGORY_NAME", String.valueOf(item.get("FLAVOUR_NAME")));
            args.putString("CATEGORY_TYPE", "theme");
            // Flavour 12 sells product id 12; flavour 400 sells the item's FILTER_VIDEO_EFFECT
            // instead, so 400 with effect 7 gives PURCHASE_ID 7.
            args.putInt("PURCHASE_ID", flavourId == 400 ? (Integer) item.get("FILTER_VIDEO_EFFECT") : flavourId);
        } else {
            args.putString("CATEGORY_NAME", String.valueOf(item.get("FILTER_NAME")));
            args.putString("CATEGORY_TYPE", "Effect");
            args.putInt("PURCHASE_ID", (Integer) item.get("FILTER_ID"));
        }
        // Run directly with showCTA false, so the call to action is handled before the store
        // shows.
        new PurchaseCtaRunnable(this, false, null, 0).run();
        mStoreHolder.setVisibility(View.VISIBLE);
        // The same fragment instance is reused for each open; its arguments and callback are
        // replaced every time.
        mStoreMenuFragment.setArguments(args);
        mStoreMenuFragment.setPurchaseCallback(this);
        getSupportFragmentManager().beginTransaction().replace(mStoreHolder.getId(), mStoreMenuFragment).commit();
    }

    @Override
    public void onFloatingMenuStart() {
        pausePlayer();
    }

    @Override
    public void onFloatingMenuClose() {
    }

    @Override
    public void showPurchaseCTA(boolean showCTA, String description, float y, Object item) {
        // The tag is set first, so a tap that follows reads this item.
        mPurchaseCTA.setTag(item);
        // runOnUiThread runs at once on the UI thread and posts from any other, so callers on
        // other threads are handled.
        runOnUiThread(new PurchaseCtaRunnable(this, showCTA, description, y));
    }

    @Override
    public void onBackPressed() {
        // Back does nothing mid-animation.
        if (mInAnimation) return;
        // Order matters: the open store closes first, then a shown call to action, then the mode
        // helper handles back, and only then the activity closes.
        if (mStoreMenuFragment.isAdded()) {
            mStoreMenuFragment.dismissFragment();
        } else if (mPurchaseCTA.getVisibility() == View.VISIBLE) {
            new PurchaseCtaRunnable(this, false, null, 0).run();
        } else if (mCurrentFragmentHelper != null) {
            mCurrentFragmentHelper.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 14 is the library request from addClipsFromLibrary; a result code of 14 means clips
        // were added, anything else that none were.
        if (requestCode == 14) {
            onClipsAdded(resultCode == 14);
            return;
        }
        if (requestCode == REQUEST_MUSIC) {
            if (resultCode == RESULT_OK) {
                // the pick is the movie's music: the player mixes it from the flavour info
                HashMap<String, Object> flavour = DZDazzleApplication.getmActiveFlavourInfo();
                // Assumes the gallery returns data with RESULT_OK; the track and its start offset
                // are stored on the shared flavour and applied by updateActiveFlavour.
                flavour.put("EXTERNAL_MUSIC", data.getStringExtra("EXTERNAL_MUSIC"));
                flavour.put("track_start_position", data.getIntExtra("track_start_position", 0));
                updateActiveFlavour();
            }
        } else if (!GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Every helper fragment gets this activity as its player callback, whether changeMode or a
        // restore added it.
        if (fragment instanceof DZEditModeHelper) {
            mCurrentFragmentHelper = (DZEditModeHelper) fragment;
            mCurrentFragmentHelper.setPlayerCallback(this);
        }
    }

    @Override
    public void onPlayerSetup() {
        // Later setups, such as after a restart, keep the current mode instead of rebuilding it.
        if (mCurrentMode == null) {
            // the editor opens paused: its play button shows, as after a pause
            showClipPPButton(true);
            changeMode(EditMode.PLAYER);
        }
    }

    @Override
    public void onSizeUpdated(int w, int h) {
        mPlayerWidth = w;
        mPlayerHeight = h;
        // in clip mode the player's cut observer follows the position, not the instant effects
        mPlayerFragment.setPostEditing(mCurrentMode != EditMode.CLIP);
        // Posted so the overlay resizes after the current layout pass.
        mClipCutOverlay.post(new ClipOverlayResizeRunnable(this));
        if (mCurrentFragmentHelper != null) {
            mCurrentFragmentHelper.onSizeUpdated(w, h);
        }
    }

    @Override
    public void willPlayerLoad() {
        // The touch blocker covers the screen while the movie loads; didPlayerLoad removes it.
        mBlockTouch.setVisibility(View.VISIBLE);
    }

    @Override
    public void didPlayerLoad() {
        mBlockTouch.setVisibility(View.GONE);
        // The one-shot resume from leaving clip mode runs here, after the reload has finished.
        if (mResumeOnLoad) {
            mResumeOnLoad = false;
            mParentLayout.post(new ResumePlayerRunnable(this));
        }
    }

    @Override
    public void willPlayerPause() {
        mStatePausing = true;
        if (mCurrentFragmentHelper != null) mCurrentFragmentHelper.setPausing(true);
    }

    @Override
    public void didPlayerPause() {
        mStatePausing = false;
        if (mCurrentFragmentHelper != null) mCurrentFragmentHelper.setPausing(false);
    }

    @Override
    public void onMediaPaused() {
        mVideoPreview.setKeepScreenOn(false);
        // A pending clip entry consumes the flag and restarts the player rather than syncing the
        // helper's play state.
        if (mEnterClip) {
            mEnterClip = false;
            mPlayerFragment.restartPlayer();
        } else if (mCurrentFragmentHelper != null) {
            runOnUiThread(new SyncPlayStateRunnable(this));
        }
    }

    @Override
    public void onMediaSeek() {
        if (mCurrentFragmentHelper instanceof DZClipModeHelper) ((DZClipModeHelper) mCurrentFragmentHelper).onMediaSeek();
    }

    @Override
    public void onEosReached() {
        // The movie rewinds to 0 and the play button shows, so the next play starts from the
        // beginning.
        mPlayerFragment.seekTo(0);
        if (mCurrentFragmentHelper != null) mCurrentFragmentHelper.onEosReached();
        showClipPPButton(true);
    }

    @Override
    public void onPlayerRestart() {
    }

    @Override
    public void onCutConflict() {
        if (mCurrentFragmentHelper instanceof DZClipModeHelper) ((DZClipModeHelper) mCurrentFragmentHelper).onCutConflict();
    }

    @Override
    public void onEffectConflict() {
        if (mCurrentFragmentHelper != null) mCurrentFragmentHelper.onEffectConflict();
    }

    @Override
    public void blockCutSlider() {
    }

    @Override
    public void onSeekVideo(long timestamp) {
        if (mCurrentFragmentHelper instanceof DZClipModeHelper) ((DZClipModeHelper) mCurrentFragmentHelper).onSeekVideo(timestamp);
    }

    @Override
    public void onError(String message, boolean closeActivity) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        if (closeActivity) {
            finish();
        }
    }

    @Override
    public void onReleaseDecoder() {
        // Order: the player is released first, then the pending screen starts, then the editor
        // finishes; without a pending intent it only finishes.
        mPlayerFragment.release();
        if (mActionOnPlayerRelease != null) {
            startActivity(mActionOnPlayerRelease);
        }
        finish();
    }

    @Override
    public void onEndOfVideoInstantAction() {
        if (mCurrentFragmentHelper instanceof DZPlayerModeHelper) {
            ((DZPlayerModeHelper) mCurrentFragmentHelper).onEndOfVideoInstantAction();
        }
    }

    @Override
    public void onEndOfAudioInstantAction() {
        if (mCurrentFragmentHelper instanceof DZPlayerModeHelper) {
            ((DZPlayerModeHelper) mCurrentFragmentHelper).onEndOfAudioInstantAction();
        }
    }

    @Override
    public void onEndOfTextInstantAction() {
        if (mCurrentFragmentHelper instanceof DZTextModeHelper) {
            ((DZTextModeHelper) mCurrentFragmentHelper).setTextActivated(false);
        }
    }

    @Override
    public void selectFilter(HashMap<String, Object> filterData) {
        mPlayerFragment.applyFilter(filterData);
        // Selecting a filter starts playback if stopped, so the effect is seen at once.
        if (!isPlaying()) {
            playPlayer();
        }
    }

    @Override
    public void removeFilter(int filterType) {
        mPlayerFragment.removeFilter(filterType);
    }

    @Override
    public void updateActiveFlavour() {
        mPlayerFragment.applyFlavour(DZDazzleApplication.getmActiveFlavourInfo());
    }

    @Override
    public void setMixFactor(int factor) {
        mPlayerFragment.setMixFactor(factor);
    }

    @Override
    public boolean isPlaying() {
        // Null-safe because onDestroy clears mPlayerFragment; isPaused and most other relays are
        // not.
        return mPlayerFragment != null && mPlayerFragment.isPlaying();
    }

    @Override
    public boolean isPaused() {
        return mPlayerFragment.isPaused();
    }

    @Override
    public void togglePlayer() {
        // Taps during a pause that is still in progress are dropped rather than queued.
        if (!mStatePausing) {
            if (isPlaying()) {
                pausePlayer();
            } else {
                playPlayer();
            }
        }
    }

    @Override
    public void pausePlayer() {
        // Only a playing movie is paused, and the play button then shows.
        if (isPlaying()) {
            mPlayerFragment.pausePlayer();
            showClipPPButton(true);
        }
    }

    @Override
    public void playPlayer() {
        // The screen stays on while playing; onMediaPaused turns this off.
        mVideoPreview.setKeepScreenOn(true);
        mPlayerFragment.resumePlayer();
        showClipPPButton(false);
        if (mCurrentFragmentHelper != null) {
            // The helper gets the player's real state after the resume, not an assumed true.
            mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
        }
    }

    @Override
    public void restartPlayer() {
        mPlayerFragment.restartPlayer();
    }

    @Override
    public void seekTo(long startTimeMS) {
        mPlayerFragment.seekTo(startTimeMS);
    }

    @Override
    public void refreshFrame() {
        // Frame refreshes are skipped mid-animation.
        if (!mInAnimation) {
            mPlayerFragment.refreshFrame();
        }
    }

    @Override
    public void previewVideoFrame(long timestamp, boolean updateSeekBar) {
        mPlayerFragment.previewVideoFrame(timestamp, updateSeekBar);
    }

    @Override
    public long getCurrentTimestamp() {
        return mPlayerFragment.getCurrentTimestamp();
    }

    @Override
    public void showClipPPButton(boolean show) {
        if (show) {
            // Showing is immediate and selects the button, which the player setup uses as its
            // paused look.
            mPlayPauseButton.setSelected(true);
            mPlayPauseButton.setVisibility(View.VISIBLE);
        } else if (mPlayPauseButton.getVisibility() == View.VISIBLE) {
            mPlayPauseButton.setSelected(false);
            // Hiding applies only to a visible button: it is deselected now and hidden by a
            // runnable posted to the button.
            mPlayPauseButton.post(new HidePlayPauseButtonRunnable(this));
        }
    }

    @Override
    public void onFragmentCreated() {
        // A helper created before the first size report gets its size later through onSizeUpdated.
        if (mPlayerWidth > 0 && mCurrentFragmentHelper != null) {
            mCurrentFragmentHelper.onSizeUpdated(mPlayerWidth, mPlayerHeight);
        }
        if (mCurrentFragmentHelper != null) {
            mCurrentFragmentHelper.setPlaying(isPlaying());
        }
    }

    @Override
    public void onAnimationFinished() {
        mInAnimation = false;
        mBlockTouch.setVisibility(View.GONE);
    }

    @Override
    public MediaSource getMovie() {
        return DZDazzleApplication.getMovie();
    }

    @Override
    public View getGLSurfaceView() {
        return mPlayerFragment != null ? mPlayerFragment.getSurfaceView() : null;
    }

    @Override
    public float getPlayerTop() {
        return mPlayerFragment.getPlayerTop();
    }

    @Override
    public float getPlayerTopMargin() {
        return getResources().getDimension(R.dimen.toolbar_total_height);
    }

    @Override
    public int getPreviewHeight() {
        return mResizeablePreview.getHeight();
    }

    @Override
    public int getScreenWidth() {
        return mDisplayWidth;
    }

    @Override
    public int getScreenHeight() {
        return mDisplayHeight;
    }

    @Override
    public void resizePreviewHeight(int newHeight) {
        // Assumes the preview sits in a FrameLayout; the new height takes effect on the next
        // layout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mResizeablePreview.getLayoutParams();
        layoutParams.height = newHeight;
        mResizeablePreview.setLayoutParams(layoutParams);
    }

    @Override
    public void runOnUIThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    @Override
    public void addClip(String path, int location) {
        mPlayerFragment.addClip(path, location);
    }

    @Override
    public void addCutSegment(long startTime, long endTime) {
        mPlayerFragment.addCutSegment(startTime, endTime);
    }

    @Override
    public void removeCutSegment(long startTime) {
        mPlayerFragment.removeCutSegment(startTime);
    }

    @Override
    public void endOpenCutSegment(long time) {
        mPlayerFragment.endOpenCutSegment(time);
    }

    @Override
    public void deleteClip(int position) {
        mPlayerFragment.deleteClip(position);
    }

    @Override
    public void repositionClip(int from, int to) {
        mPlayerFragment.repositionClip(from, to);
    }

    @Override
    public void selectClip(int index) {
        mPlayerFragment.selectClip(index);
    }

    @Override
    public boolean checkChangeInClip(ArrayList<CutSegment> clips) {
        return mPlayerFragment.checkForClipChange(clips);
    }

    @Override
    public void updateCutSegment(ArrayList<CutSegment> clips) {
        mPlayerFragment.updateCutSegment(clips);
    }

    @Override
    public ArrayList<CutSegment> getDuplicateCutTracks() {
        return mPlayerFragment.getDuplicateCutTracks();
    }

    @Override
    public ArrayList<MediaTrack> getDuplicateTracks() {
        // A new list of the movie's text tracks: edits to the list do not reach the movie, but the
        // tracks are shared.
        return new ArrayList<>(getMovie().getTextTracks());
    }

    @Override
    public ArrayList<MediaClip> getTextDataArray() {
        return mPlayerFragment.getTextDataArray();
    }

    @Override
    public void onFailed(StoreProduct product, int reason) {
    }

    @Override
    public void onError(StoreProduct product) {
    }

    @Override
    public void onConsumed(StoreProduct product) {
    }

    @Override
    public void onPurchase(StoreProduct product) {
        // Only a purchase refreshes the UI, and only when the player mode helper is showing;
        // failures, errors and consumes change nothing here.
        if (mCurrentFragmentHelper instanceof DZPlayerModeHelper) {
            ((DZPlayerModeHelper) mCurrentFragmentHelper).updatePurchaseUI();
        }
    }

    @Override
    public void onStoreInfoFetchComplete(boolean flavoursAvailable) {
    }

    @Override
    public void updateTextTracks(ArrayList<MediaTrack> textTracks, ArrayList<MediaClip> textDataArray) {
    }

    @Override
    public void onModeChanged(int modeID) {
    }

    @Override
    public void closeOpenAudioEffect() {
    }

    @Override
    public void closeOpenTextEffect(MediaClip currentClip) {
        // The given clip is not used; the player is always handed 200 with no clip.
        mPlayerFragment.selectText(200, null);
    }

    @Override
    public void closeOpenVideoEffect() {
    }

    /**
     * Entering, the clip strip waits below the screen for its slide up. Leaving, the cuts come out
     * of the movie, which loads again and plays.
     */
    @Override
    public void setClipMode(boolean activated) {
        // Clip mode turns post editing off; leaving turns it back on.
        mPlayerFragment.setPostEditing(!activated);
        // Entering moves the strip down by the display height, so a 1920 pixel display puts it
        // 1920 pixels down, just off the bottom.
        findViewById(R.id.secondary_fragment_overlay).setTranslationY(activated ? mDisplayHeight : 0);
        if (!activated) {
            findViewById(R.id.edit_fab_menu).setTranslationY(0);
            // Cuts are applied before the reload, so the restarted player loads the cut movie and
            // mResumeOnLoad plays it once loaded.
            getMovie().applyCuts();
            mResumeOnLoad = true;
            mPlayerFragment.restartPlayer();
        }
    }

    @Override
    public Animator getExportCloseAnimator(int actionBarHeight) {
        return null;
    }

    @Override
    public ArrayList<Animator> getTimelineControllerSlideupAnimation() {
        ArrayList<Animator> animators = new ArrayList<>();
        // the floating menu slides up out of the screen
        View menu = findViewById(R.id.edit_fab_menu);
        // A translation of minus the menu's bottom lifts its bottom edge to the top of its parent:
        // a bottom of 300 moves it up 300 pixels.
        animators.add(ObjectAnimator.ofFloat(menu, View.TRANSLATION_Y, -menu.getBottom()).setDuration(DZClipModeHelper.CLIP_ANIMATION));
        return animators;
    }

    @Override
    public Animator getObjectAnimatorForRecyclerView(float translation) {
        return ObjectAnimator.ofFloat(findViewById(R.id.secondary_fragment_overlay), View.TRANSLATION_Y, translation)
                .setDuration(DZClipModeHelper.CLIP_ANIMATION);
    }

    @Override
    public void removeAllText() {
        mPlayerFragment.removeAllText();
        if (mCurrentFragmentHelper instanceof DZTextModeHelper) {
            ((DZTextModeHelper) mCurrentFragmentHelper).deletedText();
        }
    }

    @Override
    public void setDrawText(boolean drawText) {
        mPlayerFragment.setDrawText(drawText);
    }

    @Override
    public void removeLastText() {
        mPlayerFragment.removeLastText();
        if (mCurrentFragmentHelper instanceof DZTextModeHelper) {
            ((DZTextModeHelper) mCurrentFragmentHelper).deletedText();
        }
    }

    /**
     * Ends the text going onto the movie and takes it off again, if it got on.
     */
    @Override
    public void deleteTextLastOpenSegment() {
        closeOpenTextEffect(null);
        ArrayList<MediaClip> texts = getTextDataArray();
        // Removed only when the movie's last text is this very text object of the helper, so a
        // text that never got on is not confused with an older one.
        if (mCurrentFragmentHelper instanceof DZTextModeHelper && !texts.isEmpty()
                && texts.get(texts.size() - 1) == ((DZTextModeHelper) mCurrentFragmentHelper).getTextData()) {
            removeLastText();
        }
    }

    /**
     * The text goes onto the movie from the play position on, while the movie plays or is moved on.
     */
    @Override
    public void selectTextFilter(int filterID, MediaClip clipData) {
        mPlayerFragment.selectText(filterID, clipData);
    }

    /**
     * The text at the play position takes the text mode's current one.
     */
    @Override
    public void updateCurrentTextEffect() {
        if (mCurrentFragmentHelper instanceof DZTextModeHelper) {
            mPlayerFragment.updateText(getCurrentTimestamp(), ((DZTextModeHelper) mCurrentFragmentHelper).getTextData());
        }
    }

    @Override
    public void updateTextSelected(boolean textSelected) {
        if (mCurrentFragmentHelper instanceof DZTextModeHelper) {
            ((DZTextModeHelper) mCurrentFragmentHelper).selectedText(textSelected);
        }
    }

    @Override
    public ArrayList<Animator> getParentAnimator() {
        return null;
    }

    @Override
    public void addClipsFromLibrary() {
        // Playback stops before the library opens.
        if (isPlaying()) {
            pausePlayer();
        }
        // at most 10 clips can be added from the library
        if (getMovie().getClipCount() < 10) {
            // the one-video preview clears the shared movie: its clips are kept to go back in
            mClipsBeforeLibrary = new ArrayList<>();
            // Keeps references to the clip objects, not copies, in their order.
            for (int i = 0; i < getMovie().getClipCount(); i++) {
                mClipsBeforeLibrary.add(getMovie().getClip(i));
            }
            mFlavourBeforeLibrary = getMovie().getFlavour();
            Intent intent = new Intent(this, LibraryActivity.class);
            intent.putExtra("update_movie", true);
            DZDazzleApplication.setLibraryStatus(true);
            intent.putExtra("parent_context", "main_screen");
            // Answered under code 14 in onActivityResult.
            startActivityForResult(intent, 14);
        } else {
            // Reached at 10 clips or more: 9 opens the library, 10 shows this warning.
            Toast.makeText(this, R.string.clip_editor_warinig, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The gallery added clips to the shared movie, or (added false) came back without one. Its
     * one-video preview cleared the movie first, so the clips it had go back in front of the new
     * one, or alone.
     */
    private void onClipsAdded(boolean added) {
        MediaSource movie = getMovie();
        // Restores only when a snapshot exists and its first clip is gone from the movie; if it is
        // still there the movie is left as the library left it.
        if (mClipsBeforeLibrary != null && !mClipsBeforeLibrary.isEmpty() && movie.indexOf(mClipsBeforeLibrary.get(0)) < 0) {
            if (!added) movie.clearClips();
            // Each old clip goes back at its old index ahead of the new ones: old A and B with new
            // C gives A, B, C; with nothing added the movie is cleared first and becomes A, B.
            for (int i = 0; i < mClipsBeforeLibrary.size(); i++) {
                movie.addClip(mClipsBeforeLibrary.get(i), i);
            }
            movie.setFlavour(mFlavourBeforeLibrary);
        }
        // Dropped in every case, so a later return with no library trip restores nothing.
        mClipsBeforeLibrary = null;
        if (mCurrentFragmentHelper instanceof DZClipModeHelper) {
            ((DZClipModeHelper) mCurrentFragmentHelper).onMovieUpdated();
        }
        // The player restarts so the changed clips load.
        mPlayerFragment.restartPlayer();
    }

    @Override
    public void exportVideo() {
        // the preview of the export opens once the player has let go (onReleaseDecoder)
        mActionOnPlayerRelease = new Intent(this, PreviewExportActivity.class);
        mPlayerFragment.stopRenderingVideo();
    }

    @Override
    public void onKeyboardToggled(boolean keyboardVisible) {
    }

    @Override
    public void closeOpenCut() {
    }

    @Override
    public void updateOverlay() {
    }

    @Override
    public void finishCurrentMode() {
        // Only clip mode's helper is released before the switch; text mode's helper is simply
        // replaced.
        if (mCurrentMode == EditMode.CLIP) {
            mCurrentFragmentHelper.release();
        }
        // From PLAYER nothing happens, so no new player helper is built.
        if (mCurrentMode == EditMode.TEXT || mCurrentMode == EditMode.CLIP) {
            changeMode(EditMode.PLAYER);
        }
    }

    @Override
    public void updateTextOverlay(boolean created, long timestamp) {
    }

    @Override
    public void onOverlayClicked() {
    }

    @Override
    public void removeCurrentText() {
    }

    @Override
    public void removeCurrentFilter() {
        // Type 1 is removed before type 0.
        removeFilter(1);
        removeFilter(0);
    }

    @Override
    public void onCutSegment(boolean cut) {
    }

    @Override
    public void showFab(boolean show, boolean doesHideSlider) {
        // The slider argument is not used; only the floating menu is shown or hidden.
        findViewById(R.id.edit_fab_menu).setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
