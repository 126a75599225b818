/*
 * Runs the recording screen: the camera preview sits under a sliding theme page, a filter grid and
 * a swipe-up strip of instant effects, with pinch zoom on the preview. Every theme, filter or
 * effect pick first passes isOwned; an owned item goes to the capture fragment, and an unowned one
 * shows a call to action for 3000 ms. Recording writes a timestamped file, and didStopRecording
 * turns it into the movie's only clip with any music picked here, opens the editor and finishes.
 * Theme and effect packs download one at a time through an ExportQueue whose progress map feeds
 * the theme page and effect strip. Back presses and the open and close of the screen go through
 * posted runnables and a circular reveal from the record button.
 */
package com.ixverio.maker.creators.tube.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.TextView;

import com.globaldelight.multimedia.model.MediaItem;
import com.ixverio.maker.creators.tube.InApp.store.GateKeepClass;
import com.ixverio.maker.creators.tube.InApp.store.StoreHelper.IUIStoreCallback;
import com.ixverio.maker.creators.tube.InApp.store.StoreProduct;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.adapters.FilterModeListener;
import com.ixverio.maker.creators.tube.coachmark.CoachMarkDismissListener;
import com.ixverio.maker.creators.tube.coachmark.CoachMarkManager;
import com.ixverio.maker.creators.tube.customui.CustomFrameLayout;
import com.ixverio.maker.creators.tube.customui.FilterListAdapter;
import com.ixverio.maker.creators.tube.decode.EffectsPlayer;
import com.ixverio.maker.creators.tube.fragments.FilterGridFragment;
import com.ixverio.maker.creators.tube.fragments.LivePreviewFragment;
import com.ixverio.maker.creators.tube.fragments.LiveVideoCaptureFragment;
import com.ixverio.maker.creators.tube.fragments.ThemeFilterGrid;
import com.ixverio.maker.creators.tube.fragments.DZMusicGallery;
import com.ixverio.maker.creators.tube.m.FilterSelectionListener;
import com.ixverio.maker.creators.tube.n.a.StoreMenuFragment;
import com.ixverio.maker.creators.tube.timeline.ExportListener;
import com.ixverio.maker.creators.tube.timeline.ExportQueue;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.utils.EffectParams;
import com.ixverio.maker.creators.tube.utils.MemoryAnalyser;
import com.ixverio.maker.creators.tube_framework.api.RecorderCallbacks;
import com.ixverio.maker.creators.tube_framework.download.Downloader;
import com.ixverio.maker.creators.tube_framework.model.RecordingPreset;

import java.io.File;
import java.util.HashMap;

/**
 * The recorder: the camera through the live theme; the theme page (LivePreviewFragment) slides
 * over it, the filter grid (FilterGridFragment) and the instant effects (swiped up from the
 * preview) sit on top; pinch zooms; the record button films into a file that then opens in the
 * editor. A locked theme or effect shows the purchase call to action, whose tap opens the store
 * menu; a theme pack not on the device downloads from the content server when its cell is tapped.
 */
public class DZVideoEditingActivity extends AppCompatActivity implements FilterSelectionListener,
        FilterGridFragment.CustomVideoFlavourCallback, IUIStoreCallback, RecorderCallbacks, FilterModeListener,
        CoachMarkDismissListener, ExportListener {

    /**
     * Length in ms of the circular reveal that opens and closes the screen.
     */
    private static final int REVEAL_DURATION = 400;
    /**
     * How long in ms the purchase call to action stays before mHidePurchaseCta removes it.
     */
    private static final int CTA_DURATION = 3000;
    /**
     * Tells the music screen's answer apart from results that the gatekeeper handles in
     * onActivityResult.
     */
    private static final int REQUEST_MUSIC = 7001;

    CustomFrameLayout mRootView;
    LiveVideoCaptureFragment mLiveVideoCaptureFragment;
    View mFilterPortraitParent;
    View mFilterLandscapeParent;
    View nobActive;
    View nobHidden;
    View mNobActiveLandscape;
    View mNobHiddenLandscape;
    View mFilterRootLayout;
    View mTopRootLayout;
    View mAnimLayout;
    View mProgressLayout;
    TextView mPurchaseCTA;
    float mPurchaseY;
    StoreMenuFragment mStoreMenuFragment;
    View mStoreHolder;
    Animator circularReveal;
    Handler coachMarkHandler;
    Handler coachMarkHandler1;
    Runnable coachMarkRunnable;
    Runnable coachMarkRunnable1;
    boolean mCoachMArkHandler = false;
    /**
     * Carries the recording timer's runnables; stopRecording and onDestroy clear it so no tick
     * runs after recording or after the screen is gone.
     */
    Handler mRecordTimerHandler = new Handler();
    long mTimeInMilliSecond;
    TextView mToolbarText;
    SharedPreferences mSharedPreferences;
    FilterListAdapter mIAAdapter;
    /**
     * Guards popupInstantEffectLayout and hideInstantEffectLayout against a repeat; those two
     * methods change it only in their landscape branches.
     */
    boolean mInstantActionOpen = false;
    /**
     * While true, the preview's touches reach only the scale detector; the touch listener clears
     * it on the last finger's UP or CANCEL.
     */
    boolean mBlockTouch = false;
    boolean isRecording = false;
    /** 0 the theme page, 1 the camera, 2 the filter grid. */
    int currentPage = 1;
    LivePreviewFragment mLivePreviewFragment;
    FilterGridFragment mFilterGridFragment;
    private View mRecordButton;
    private View mFilterGridHolder;
    private ScaleGestureDetector mScaleDetector;
    private final MemoryAnalyser mMemoryAnalyser = new MemoryAnalyser();
    /**
     * Download progress in percent by theme or effect id, filled by mDownloads through setIdMap;
     * onUpdated reads a missing id as 0.
     */
    private final HashMap<Integer, Integer> mDownloadProgress = new HashMap<>();
    /**
     * Runs the pack downloads one at a time and reports to this screen as its ExportListener;
     * onDestroy cancels them all.
     */
    private final ExportQueue mDownloads = new ExportQueue(this);
    /** The music screen's answer (EXTERNAL_MUSIC, track_start_position): the recorded movie's music. */
    private Intent mMusicPick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a new screen starts with no instant effect active: the last screen's stays in the statics
        DZDazzleApplication.setActiveAudioFilter(null);
        DZDazzleApplication.setActiveVideoFilter(null);
        setContentView(R.layout.activity_video_editing);
        mSharedPreferences = AppUtils.getPreferences(this);
        mRootView = (CustomFrameLayout) findViewById(R.id.recorder_root);
        mTopRootLayout = findViewById(R.id.top_root_layout);
        mToolbarText = (TextView) findViewById(R.id.toolbar_text);
        mFilterRootLayout = findViewById(R.id.filter_root_layout);
        mFilterPortraitParent = findViewById(R.id.filter_portrait_parent);
        mFilterLandscapeParent = findViewById(R.id.filter_landscape_parent);
        nobActive = findViewById(R.id.nob_active);
        nobHidden = findViewById(R.id.nob_hidden);
        mNobActiveLandscape = findViewById(R.id.nob_active_landscape);
        mNobHiddenLandscape = findViewById(R.id.nob_hidden_landscape);
        mAnimLayout = findViewById(R.id.anim_layout);
        mProgressLayout = findViewById(R.id.progress_layout);
        mStoreHolder = findViewById(R.id.recorder_store_holder);
        mStoreMenuFragment = new StoreMenuFragment();
        mPurchaseCTA = (TextView) findViewById(R.id.purchase_cta);
        mPurchaseCTA.setOnClickListener(new ShareOrPurchaseClickListener(this));
        mRecordButton = findViewById(R.id.record_button);
        mFilterGridHolder = findViewById(R.id.filter_grid_holder);
        // The queue gets the progress map before any download can be enqueued, so onUpdated always
        // finds the map being filled.
        mDownloads.setIdMap(mDownloadProgress);

        findViewById(R.id.recorder_back).setOnClickListener(new BackClickListener(this));
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecording) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });
        View.OnClickListener themes = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button closes the theme page at any time but opens it only when not
                // recording.
                if (mRootView.isThemePageIn()) {
                    mRootView.slideThemePageOut();
                    currentPage = 1;
                } else if (!isRecording) {
                    mRootView.slideThemePageIn();
                    currentPage = 0;
                }
            }
        };
        findViewById(R.id.theme).setOnClickListener(themes);
        findViewById(R.id.theme_icon).setOnClickListener(themes);
        findViewById(R.id.filter_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While recording a tap can only hide the grid; otherwise it toggles, and
                // currentPage becomes 2 when shown or 1 when hidden.
                boolean show = mFilterGridHolder.getVisibility() != View.VISIBLE && !isRecording;
                mFilterGridHolder.setVisibility(show ? View.VISIBLE : View.GONE);
                mFilterGridFragment.setItemDimensionsListener(show ? new ThemeFilterGrid.ItemDimensionsListener() {
                } : null);
                currentPage = show ? 2 : 1;
            }
        });
        findViewById(R.id.music_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the music screen shows the active flavour's music: before a theme is chosen, the plain one's
                if (DZDazzleApplication.getmActiveFlavourInfo() == null) {
                    DZDazzleApplication.setmActiveFlavourInfo(AppUtils.getFlavourInfo());
                }
                // The request code lets onActivityResult keep this result in mMusicPick instead of
                // passing it to the gatekeeper.
                startActivityForResult(new Intent(DZVideoEditingActivity.this, DZMusicGallery.class), REQUEST_MUSIC);
            }
        });

        // the instant effects: swiped up from the preview, hidden by a swipe down; a tap shows or
        // hides the controls; a pinch zooms
        RecyclerView iaList = (RecyclerView) findViewById(R.id.recorder_ia_list);
        iaList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The effect list comes from EffectParams.getFilters, and each pick returns through
        // onSelectingFilter; the display width is passed to the adapter for its items.
        mIAAdapter = new FilterListAdapter(this, EffectParams.getFilters(), false);
        mIAAdapter.setListener(this);
        mIAAdapter.setViewWidth(getResources().getDisplayMetrics().widthPixels);
        iaList.setAdapter(mIAAdapter);
        // The hidden knobs (one for each orientation) bring the effect strip up, and the active
        // knob's swipe works on the open strip.
        nobHidden.setOnTouchListener(new PortraitFilterTouchListener(this));
        mNobHiddenLandscape.setOnTouchListener(new LandscapeFilterTouchListener(this));
        nobActive.setOnTouchListener(new InstantEffectSwipeListener(this, this));
        mScaleDetector = new ScaleGestureDetector(this, new ScaleListener(this));
        final InstantEffectSwipeTapListener swipeTap = new InstantEffectSwipeTapListener(this, this);
        findViewById(R.id.live_capture_touch).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The scale detector sees every event first, blocked ones too, so a pinch keeps
                // tracking while its touches are held back from the swipe and tap listener.
                mScaleDetector.onTouchEvent(event);
                if (mBlockTouch) {
                    // a pinch holds the touches until its last finger is up
                    if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                        mBlockTouch = false;
                    }
                    return true;
                }
                // A single finger gesture goes to the swipe and tap listener, which opens or hides
                // the effect strip or toggles the controls.
                return swipeTap.onTouch(v, event);
            }
        });

        mLiveVideoCaptureFragment = new LiveVideoCaptureFragment();
        mLiveVideoCaptureFragment.bindListener(this);
        mLivePreviewFragment = new LivePreviewFragment();
        mLivePreviewFragment.setOnDemandResourceDownloadCallback(this);
        mFilterGridFragment = new FilterGridFragment();
        // commitNow attaches the three fragments before onCreate goes on, so the posted runnables
        // below can use them.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.live_capture_holder, mLiveVideoCaptureFragment)
                .replace(R.id.live_preview_holder, mLivePreviewFragment)
                .replace(R.id.filter_grid_holder, mFilterGridFragment)
                .commitNow();
        mRootView.post(new HidePortraitFilterRunnable(this));

        // the fragments' views exist once the activity has started
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                mLivePreviewFragment.setLiveVideoCaptureFragment(mLiveVideoCaptureFragment, mRootView);
                mLiveVideoCaptureFragment.startPreview();
                circularRevealActivity(true);
            }
        });
        // The memory analyser runs for the screen's whole life on a main-thread handler; onDestroy
        // stops it.
        mMemoryAnalyser.start(new Handler(), new ActivityMemoryErrorCallback(this));
        // The coach marks start half a second after creation, once the first layout has had time
        // to finish.
        new Handler().postDelayed(new CoachMarkRunnable(this), 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted so the refresh runs after the resumed screen has been laid out.
        mRootView.post(new RootViewRefreshRunnable(this));
    }

    @Override
    protected void onDestroy() {
        mMemoryAnalyser.stop();
        // Clears every pending timer tick and coach mark step, then cancels downloads, before the
        // views go away.
        mRecordTimerHandler.removeCallbacksAndMessages(null);
        if (coachMarkHandler != null) {
            coachMarkHandler.removeCallbacksAndMessages(null);
        }
        if (coachMarkHandler1 != null) {
            coachMarkHandler1.removeCallbacksAndMessages(null);
        }
        mDownloads.cancelAll();
        super.onDestroy();
    }

    private boolean isLandscape() {
        // The orientation comes from the device angle the app tracks, not from the activity's
        // configuration.
        return AppUtils.isLandscape(DZDazzleApplication.getDeviceAngle());
    }

    /** Films into a new file of the app's recordings folder. */
    void startRecording() {
        // Files go to the app's external files folder as Recordings/REC_<current millis>.mp4;
        // mkdirs returning false because the folder already exists is harmless here.
        File dir = new File(getExternalFilesDir(null), "Recordings");
        dir.mkdirs();
        // The theme page and grid close and the layout locks before filming starts, so no panel
        // covers the preview during the take.
        mRootView.slideThemePageOut();
        currentPage = 1;
        mFilterGridHolder.setVisibility(View.GONE);
        mRootView.setLockLayout(true);
        isRecording = true;
        mRecordButton.setSelected(true);
        mLiveVideoCaptureFragment.beginRecording(new File(dir, "REC_" + System.currentTimeMillis() + ".mp4").getPath());
        mRecordTimerHandler.post(new RecordingTimerRunnable(this));
    }

    /** Ends the recording; the file opens in the editor once it is written (didStopRecording). */
    void stopRecording() {
        // Makes a second stop harmless, since both the record button and a back press end the
        // recording.
        if (!isRecording) {
            return;
        }
        isRecording = false;
        mRecordButton.setSelected(false);
        // Drops any tick still queued before the removal runnable is posted, so the timer cannot
        // redraw after being taken down.
        mRecordTimerHandler.removeCallbacksAndMessages(null);
        mRecordTimerHandler.post(new RemoveRecordTimerRunnable(this, mRecordTimerHandler));
        mRootView.setLockLayout(false);
        // Finishing is asynchronous; didStopRecording follows once the file is written.
        mLiveVideoCaptureFragment.finishRecording();
    }

    void startCoachMark() {
        // Registering here lets coachMarkDidDisappeared start the next coach mark in the sequence.
        CoachMarkManager.getInstance().setListener(this);
        coachMarkHandler = new Handler();
        coachMarkHandler.post(new ShowFilterCoachMarkRunnable(this));
    }

    @Override
    public void coachMarkDidDisappeared(Context context, String clickedDoneAction, String identifier) {
        // Each dismissed mark passes its identifier, so the runnable can decide which mark comes
        // next.
        mRootView.post(new CoachMarkSequenceRunnable(this, identifier));
    }

    void popupInstantEffectLayout() {
        if (mInstantActionOpen) {
            return;
        }
        if (isLandscape()) {
            mFilterLandscapeParent.animate().alpha(1f).setDuration(200).setListener(new LandscapeFilterOpenAnimatorListener(this)).start();
            mInstantActionOpen = true;
        } else {
            mFilterPortraitParent.animate().alpha(1f).setDuration(200).setListener(new PortraitFilterOpenAnimatorListener(this)).start();
        }
        // Posted so the effect list refreshes after the fade-in has started.
        mRootView.post(new NotifyAdapterRunnable(this));
    }

    void hideInstantEffectLayout() {
        if (!mInstantActionOpen) {
            return;
        }
        if (isLandscape()) {
            mFilterLandscapeParent.animate().alpha(0f).setDuration(200).setListener(new LandscapeFilterCloseAnimatorListener(this)).start();
            mInstantActionOpen = false;
        } else {
            mFilterPortraitParent.animate().alpha(0f).setDuration(200).setListener(new PortraitFilterCloseAnimatorListener(this)).start();
        }
    }

    /** A tap on the preview hides the controls, or brings them back. */
    void closeOrOpenFilteRLayout() {
        // A tap first closes an open theme page, and only a tap with it closed hides or shows the
        // controls.
        if (mRootView.isThemePageIn()) {
            mRootView.slideThemePageOut();
            currentPage = 1;
            return;
        }
        if (mFilterRootLayout.getVisibility() == View.VISIBLE) {
            // Hiding clears the top bar at once and hides the filter layout on the next frame;
            // showing makes the filter layout visible first and fades the top bar in afterwards.
            mTopRootLayout.setAlpha(0f);
            mFilterRootLayout.post(new HideFilterRootRunnable(this));
        } else {
            mFilterRootLayout.setVisibility(View.VISIBLE);
            mTopRootLayout.post(new TopRootFadeInRunnable(this));
        }
    }

    @Override
    public void onBackPressed() {
        // Posted so the press is handled after any layout or animation work already queued.
        mRootView.post(new HandleBackPressedRunnable(this));
    }

    /**
     * One layer closes per press, in this order: store menu, call to action, recording, theme
     * page, filter grid. The screen exits only when no reveal animation is running; while
     * circularReveal holds one, the press does nothing.
     */
    void handleBackPressed() {
        if (mStoreMenuFragment.isAdded()) {
            mStoreMenuFragment.dismissFragment();
        } else if (mPurchaseCTA.getVisibility() == View.VISIBLE) {
            new HidePurchaseCtaRunnable(this).run();
        } else if (isRecording) {
            stopRecording();
        } else if (mRootView.isThemePageIn()) {
            mRootView.slideThemePageOut();
            currentPage = 1;
        } else if (mFilterGridHolder.getVisibility() == View.VISIBLE) {
            mFilterGridHolder.setVisibility(View.GONE);
            currentPage = 1;
        } else if (circularReveal == null) {
            new RecordingStopRunnable(this).run();
        }
    }

    /** The screen opens (true) or closes (false) as a circle from the record button. */
    void circularRevealActivity(boolean show) {
        // Cancelling the earlier animator lets an open and a close never run on the view at once.
        if (circularReveal != null) {
            circularReveal.cancel();
        }
        // The circle's centre is the record button's centre in its parent's coordinates; for
        // example, x 490 and width 100 give cx 540.
        int cx = (int) (mRecordButton.getX() + mRecordButton.getWidth() / 2);
        int cy = (int) (mRecordButton.getY() + mRecordButton.getHeight() / 2);
        // The view's diagonal is large enough to cover the whole view from any centre inside it: a
        // 1080×1920 view gives about 2202.9.
        float radius = (float) Math.hypot(mRootView.getWidth(), mRootView.getHeight());
        // Opening grows the circle from 0 to that radius, and closing shrinks it back to 0.
        circularReveal = ViewAnimationUtils.createCircularReveal(mRootView, cx, cy, show ? 0 : radius, show ? radius : 0);
        circularReveal.setDuration(REVEAL_DURATION);
        circularReveal.addListener(new CircularRevealAnimatorListener(this, show));
        circularReveal.start();
    }

    /** The item stays on the preview only when it is owned; else the call to action offers it. */
    private boolean isOwned(HashMap<String, Object> item) {
        // Items without FLAVOUR_ID are instant effects, checked as video effects when FILTER_TYPE
        // is 1 and as audio effects otherwise. Flavour 405 is owned only when the "hiphopstatus"
        // preference is true (false by default). Flavour 400 is checked by its FILTER_VIDEO_EFFECT
        // as a filter, and every other flavour id as a theme.
        GateKeepClass gateKeep = GateKeepClass.getInstance(this);
        if (!item.containsKey("FLAVOUR_ID")) {
            int filterId = (Integer) item.get("FILTER_ID");
            return (Integer) item.get("FILTER_TYPE") == 1 ? gateKeep.isVideoIAOwned(filterId) : gateKeep.isAudioIAOwned(filterId);
        }
        int flavourId = (Integer) item.get("FLAVOUR_ID");
        if (flavourId == 405) {
            return mSharedPreferences.getBoolean("hiphopstatus", false);
        }
        return flavourId == 400 ? gateKeep.isFilterOwned((Integer) item.get("FILTER_VIDEO_EFFECT")) : gateKeep.isThemeOwned(flavourId);
    }

    private void showPurchaseCTA(HashMap<String, Object> item, String name) {
        mPurchaseCTA.setTag(item);
        mPurchaseCTA.setText(getString(R.string.unlock_item_cta, name));
        // Places the call to action just above the record button: a button at y 1600 and a 120 px
        // call to action give 1480.
        mPurchaseY = mRecordButton.getY() - mPurchaseCTA.getHeight();
        // Removing the earlier pending hide gives each new call to action its full 3000 ms instead
        // of ending on the previous one's timer.
        mPurchaseCTA.removeCallbacks(mHidePurchaseCta);
        mPurchaseCTA.post(new ShowPurchaseCtaRunnable(this));
        mPurchaseCTA.postDelayed(mHidePurchaseCta, CTA_DURATION);
    }

    /**
     * A single shared instance, so removeCallbacks in showPurchaseCTA finds the hide that was
     * posted earlier.
     */
    private final Runnable mHidePurchaseCta = new HidePurchaseCtaRunnable(this);

    /*========================================= themes and filters =========================================*/

    @Override
    public void onSelectingFlavour(HashMap<String, Object> flavour) {
        // An unowned flavour only shows the offer; an owned one clears any offer and goes to both
        // the camera and the theme page.
        if (!isOwned(flavour)) {
            showPurchaseCTA(flavour, (String) flavour.get("FLAVOUR_NAME"));
            return;
        }
        new HidePurchaseCtaRunnable(this).run();
        mLiveVideoCaptureFragment.setSettings(flavour);
        mLivePreviewFragment.reset(flavour);
    }

    @Override
    public void onFilterSelected(HashMap<String, Object> filter) {
        // Grid filters carry the same keys as flavours and take the same ownership and apply path.
        onSelectingFlavour(filter);
    }

    @Override
    public void onSelectingCustomVideoFlavour(HashMap<String, Object> info) {
        if (info != null) {
            onSelectingFlavour(info);
        }
    }

    /** An instant effect from the swiped-up list goes onto the camera at once. */
    @Override
    public void onSelectingFilter(HashMap<String, Object> item) {
        if (!isOwned(item)) {
            showPurchaseCTA(item, (String) item.get("FILTER_NAME"));
            return;
        }
        // Unlike themes, an owned instant effect is applied to the camera without resetting the
        // theme page.
        mLiveVideoCaptureFragment.applyFilterMap(item);
    }

    @Override
    public void onRemoveFilter(int filterType) {
        // Type 1 clears the video effect with filter 0; any other type puts back the settings from
        // EffectParams.getParams(100).
        if (filterType == 1) {
            mLiveVideoCaptureFragment.setFilter(0);
        } else {
            mLiveVideoCaptureFragment.applySettings(EffectParams.getParams(100));
        }
    }

    @Override
    public void changeMode(int newMode) {
        mIAAdapter.setMode(newMode);
    }

    @Override
    public void updateOnModeChanged(int currMode) {
    }

    /*========================================= pack downloads =========================================*/

    @Override
    public void onStartDownload(Downloader downloader, int flavourId) {
        // Queue entries are keyed by the id the theme page passes, so cancel, isDownloading and
        // isActiveDownload all look up that id.
        mDownloads.enqueue(downloader, flavourId);
    }

    @Override
    public void cancelDownload(int flavourId) {
        mDownloads.cancelTask(flavourId);
    }

    @Override
    public boolean isDownloading(int flavourId) {
        return mDownloads.isQueued(flavourId);
    }

    @Override
    public boolean isActiveDownload(int flavourId) {
        return mDownloads.isCurrent(flavourId);
    }

    /**
     * The queue's ids are theme ids (the theme page's cells) or sound effect ids (the instant
     * effects). The start comes on the download's thread.
     */
    @Override
    public void onStarted(final int id) {
        // updateItem is called on the calling thread, while the effect strip's reset to 0 is moved
        // to the UI thread.
        mLivePreviewFragment.updateItem(id);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIAAdapter.setDownloadProgress(0, id);
            }
        });
    }

    @Override
    public void onUpdated(int id) {
        // An id with no stored progress counts as 0, so the first update after a start shows an
        // empty bar.
        Integer stored = mDownloadProgress.get(id);
        int progress = stored == null ? 0 : stored;
        mLivePreviewFragment.updateItem(id, progress);
        mIAAdapter.setDownloadProgress(progress, id);
    }

    @Override
    public void onCompleted(int id) {
        mLivePreviewFragment.update();
        // 100 marks the effect as done; onFailed below uses -1 to mark a failure.
        mIAAdapter.setDownloadProgress(100, id);
    }

    @Override
    public void onFailed(int error, int id) {
        mLivePreviewFragment.update();
        mIAAdapter.setDownloadProgress(-1, id);
    }

    /*========================================= store =========================================*/

    @Override
    public void onPurchase(StoreProduct product) {
        // A purchase can unlock items in all three places, so the theme page, the grid and the
        // effect strip all redraw their locks.
        mLivePreviewFragment.update();
        mFilterGridFragment.update();
        mRootView.post(new NotifyAdapterRunnable(this));
    }

    @Override
    public void onError(StoreProduct product) {
    }

    @Override
    public void onFailed(StoreProduct product, int reason) {
    }

    @Override
    public void onConsumed(StoreProduct product) {
    }

    @Override
    public void onStoreInfoFetchComplete(boolean flavoursAvailable) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replaces the stored music pick; every other request code is offered to
        // the gatekeeper before the default handling.
        if (requestCode == REQUEST_MUSIC) {
            if (resultCode == RESULT_OK) {
                mMusicPick = data;
            }
        } else if (!GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*========================================= the camera =========================================*/

    /** The recorded file becomes the movie, with the music picked here, and the editor opens on it. */
    @Override
    public void didStopRecording() {
        String path = mLiveVideoCaptureFragment.getVideoPath();
        // The movie starts from the plain flavour; the picked music's path and start position are
        // added only when the music screen returned one.
        HashMap<String, Object> flavour = AppUtils.getFlavourInfo();
        if (mMusicPick != null) {
            flavour.put("EXTERNAL_MUSIC", mMusicPick.getStringExtra("EXTERNAL_MUSIC"));
            flavour.put("track_start_position", mMusicPick.getIntExtra("track_start_position", 0));
        }
        DZDazzleApplication.setmActiveFlavourInfo(flavour);
        // The previous movie is cleared, and the recording becomes the clip at index 0, with its
        // duration read from the file.
        DZDazzleApplication.setMovie(null);
        DZDazzleApplication.getMovie().addItem(new MediaItem(path, EffectsPlayer.getFileDuration(path)), 0);
        // The editor starts before the capture fragment is prepared for exit and the screen
        // finishes.
        startActivity(new Intent(this, DZEditActivity.class));
        mLiveVideoCaptureFragment.prepareForExit();
        finish();
    }

    @Override
    public void didStartRecording() {
    }

    @Override
    public void onCameraOpened() {
    }

    @Override
    public void onCameraClosed() {
    }

    @Override
    public void onCameraError() {
        // The record button stays disabled for the rest of this screen; nothing here enables it
        // again.
        mRecordButton.setEnabled(false);
    }

    @Override
    public void onFirstFrameRendered() {
        // The preview learns the camera's frame size only once frames arrive, since the size is
        // known from then on.
        mLivePreviewFragment.setCameraSize(mLiveVideoCaptureFragment.getVideoWidth(), mLiveVideoCaptureFragment.getVideoHeight());
    }

    @Override
    public void onCameraFlipped() {
    }

    @Override
    public void onCameraFlashToggled() {
    }

    @Override
    public void onFirstFrameAfterFlip() {
    }

    @Override
    public void onCameraInitialized() {
    }

    @Override
    public void onFocusFinished(boolean success) {
    }

    @Override
    public void didSwitchCameraToMode(RecordingPreset preset) {
    }
}
