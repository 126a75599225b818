/*
 * Lets the user pick videos for a movie, either from the device or from the server's recommended
 * list. Device videos are chosen in the gallery grid or through IntermediatePlayer, which answers
 * with result 14. Recommended ones are downloaded by DZVideoDownloadFragment and then become the
 * only selection. Done runs EditVideoTask; its listener callbacks either open the editor or start
 * MediaConverterFragment, whose completion opens the editor or removes the clips this round added.
 * In update_movie mode the existing clips are kept, and the screen returns result 14 instead of
 * opening the editor.
 */
package com.ixverio.maker.creators.tube.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.globaldelight.multimedia.model.MediaSource;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.adapters.GalleryAdapter;
import com.ixverio.maker.creators.tube.adapters.RecommendedGalleryAdapter;
import com.ixverio.maker.creators.tube.adapters.VideoSelectionCallback;
import com.ixverio.maker.creators.tube.adapters.VideoSelectionListener;
import com.ixverio.maker.creators.tube.coachmark.ArrowPath;
import com.ixverio.maker.creators.tube.coachmark.CoachMarkGate;
import com.ixverio.maker.creators.tube.coachmark.CoachMarkSkipListener;
import com.ixverio.maker.creators.tube.coachmark.CoachMarkView;
import com.ixverio.maker.creators.tube.coachmark.VerticalPosition;
import com.ixverio.maker.creators.tube.fragments.DZVideoDownloadFragment;
import com.ixverio.maker.creators.tube.fragments.MediaConverterFragment;
import com.ixverio.maker.creators.tube.services.CompletionListener;
import com.ixverio.maker.creators.tube.services.SongListLoader;
import com.ixverio.maker.creators.tube.timeline.RecommendedVideo;
import com.ixverio.maker.creators.tube.timeline.VideoLibrary;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.utils.DialogUtils;
import com.ixverio.maker.creators.tube.utils.EditVideoTask;
import com.ixverio.maker.creators.tube.utils.MovieValidationListener;
import com.ixverio.maker.creators.tube.utils.PermissionHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The gallery: the device's videos (picked in order with numbered badges, or previewed one at a
 * time in IntermediatePlayer) and the server's recommended videos (downloaded, then edited).
 * Done validates the picks (EditVideoTask), converts the clips that need it, then opens the
 * editor, or with update_movie adds the clips to the current movie and returns result 14.
 */
public class LibraryActivity extends AppCompatActivity implements VideoSelectionListener, VideoSelectionCallback,
        DZVideoDownloadFragment.IVideoDownloadStatusCallback, MovieValidationListener,
        MediaConverterFragment.CompletionCallback, CompletionListener, CoachMarkSkipListener {

    private static final int TAB_VIDEOS = 1;
    private static final int TAB_RECOMMENDED = 2;
    /**
     * Android 13 (API 33) and later read videos with READ_MEDIA_VIDEO; earlier versions use
     * READ_EXTERNAL_STORAGE.
     */
    private static final String[] STORAGE_PERMISSION = new String[]{Build.VERSION.SDK_INT >= 33
            ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * True when clips are appended to the current movie and the caller gets result 14, instead of
     * a new movie opening in the editor.
     */
    private boolean mUpdateMovie;
    private String mParentContext;
    private int mCurrentTab = TAB_VIDEOS;
    private GalleryAdapter mGalleryAdapter;
    private RecommendedGalleryAdapter mRecommendedAdapter;
    private RecyclerView mGalleryGrid;
    private RecyclerView mRecommendedGrid;
    private TextView mVideosTab;
    private TextView mRecommendedTab;
    private View mDoneButton;
    private View mValidationProgressLayout;
    private View mMediaConverterLayout;
    private View mDownloadLayout;
    private MediaConverterFragment mMediaConverterFragment;
    private DZVideoDownloadFragment mDownloadFragment;
    private RecommendedVideo mSelectedRecommended;
    /**
     * The movie's clip count before this round of validation; a failed conversion removes clips
     * from this index onwards.
     */
    private int mMovieClipCount;
    private CoachMarkView mCoachMark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);
        mUpdateMovie = getIntent().getBooleanExtra("update_movie", false);
        mParentContext = getIntent().getStringExtra("parent_context");
        // Callers that pass no parent_context are treated as the main screen.
        if (mParentContext == null)
            mParentContext = "main_screen";
        // Each visit starts with no picked videos and a zero count left over from a previous
        // visit.
        DZDazzleApplication.clearSelectedVideo();
        DZDazzleApplication.setLibraryCount(0);

        mGalleryGrid = (RecyclerView) findViewById(R.id.library_grid);
        mRecommendedGrid = (RecyclerView) findViewById(R.id.recommended_grid);
        int columns = getResources().getInteger(R.integer.gallery_grid_num_of_column);
        mGalleryGrid.setLayoutManager(new GridLayoutManager(this, columns));
        mRecommendedGrid.setLayoutManager(new GridLayoutManager(this, columns));
        // The recommended grid starts with no items; onCompletion fills it when the list loader
        // finishes.
        mRecommendedAdapter = new RecommendedGalleryAdapter(this, this, null);
        mRecommendedGrid.setAdapter(mRecommendedAdapter);
        mVideosTab = (TextView) findViewById(R.id.library_tab_videos);
        mRecommendedTab = (TextView) findViewById(R.id.library_tab_recommended);
        mDoneButton = findViewById(R.id.library_done);
        mValidationProgressLayout = findViewById(R.id.library_progress_layout);
        mMediaConverterLayout = findViewById(R.id.converter_progress_layout);
        mDownloadLayout = findViewById(R.id.library_download_layout);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves all four buttons; any id other than the two tabs and Done,
                // that is the back button, acts as a back press.
                if (v.getId() == R.id.library_tab_videos) {
                    showTab(TAB_VIDEOS);
                } else if (v.getId() == R.id.library_tab_recommended) {
                    showTab(TAB_RECOMMENDED);
                } else if (v.getId() == R.id.library_done) {
                    onDone();
                } else {
                    onBackPressed();
                }
            }
        };
        mVideosTab.setOnClickListener(listener);
        mRecommendedTab.setOnClickListener(listener);
        mDoneButton.setOnClickListener(listener);
        findViewById(R.id.library_back).setOnClickListener(listener);

        // A caller can open a given tab with key_library_tab_id; the Videos tab is the default.
        showTab(getIntent().getIntExtra("key_library_tab_id", TAB_VIDEOS));
        // When the permission is already held, the videos load now; otherwise
        // onRequestPermissionsResult loads them after the user answers request 11.
        if (PermissionHelper.requestPermissions(this, STORAGE_PERMISSION, 11))
            loadDeviceVideos();
        new SongListLoader(this, this).execute();
        String videoUrl = getIntent().getStringExtra("recommended_video_url");
        // A passed URL jumps to the Recommended tab and starts its download at once.
        if (videoUrl != null) {
            showTab(TAB_RECOMMENDED);
            startDownload(videoUrl);
        }
    }

    private void loadDeviceVideos() {
        VideoLibrary library = new VideoLibrary();
        // The two queries (0, then 1) are joined into one list, and the adapter shows them in that
        // order.
        ArrayList<HashMap<String, Object>> videos = library.queryDeviceVideos(this, 0);
        videos.addAll(library.queryDeviceVideos(this, 1));
        mGalleryAdapter = new GalleryAdapter(this, 0, videos, this, mParentContext);
        mGalleryGrid.setAdapter(mGalleryAdapter);
        // On a first run only the first video can be picked, until the coach mark over it is
        // skipped.
        if (!videos.isEmpty() && CoachMarkGate.isCoachMarkAllowed(AppUtils.getPreferences(this))) {
            mGalleryGrid.post(new Runnable() {
                @Override
                public void run() {
                    // The first cell can be missing if the grid has not laid it out; the pick
                    // limit is then lifted at once, so no video is left unpickable.
                    RecyclerView.ViewHolder firstHolder = mGalleryGrid.findViewHolderForAdapterPosition(0);
                    if (firstHolder == null) {
                        mGalleryAdapter.setFirstItemOnly(false);
                        return;
                    }
                    mCoachMark = new CoachMarkView(LibraryActivity.this, firstHolder.itemView, false,
                            getString(R.string.onboarding_library_select), VerticalPosition.BOTTOM, 1.0f, ArrowPath.BOTTOM_TEXT_LEFT);
                    mCoachMark.setiCoachMarkOverlayInterface(LibraryActivity.this);
                    ((ViewGroup) findViewById(android.R.id.content)).addView(mCoachMark);
                }
            });
        }
    }

    @Override
    public void skipCoachMarkOverlay() {
        ((ViewGroup) mCoachMark.getParent()).removeView(mCoachMark);
        mGalleryAdapter.setFirstItemOnly(false);
    }

    private void showTab(int tab) {
        mCurrentTab = tab;
        // Only one grid is visible at a time, and the active tab is drawn in the accent colour.
        mGalleryGrid.setVisibility(tab == TAB_RECOMMENDED ? View.GONE : View.VISIBLE);
        mRecommendedGrid.setVisibility(tab == TAB_RECOMMENDED ? View.VISIBLE : View.GONE);
        mVideosTab.setTextColor(AppUtils.getColor(this, tab == TAB_RECOMMENDED ? R.color.app_text : R.color.app_accent_pink));
        mRecommendedTab.setTextColor(AppUtils.getColor(this, tab == TAB_RECOMMENDED ? R.color.app_accent_pink : R.color.app_text));
        updateDoneButton();
    }

    private void updateDoneButton() {
        // Done follows the visible tab: on Recommended it needs a chosen recommended video, and on
        // Videos at least one picked device video.
        mDoneButton.setEnabled(mCurrentTab == TAB_RECOMMENDED ? mSelectedRecommended != null
                : !DZDazzleApplication.getSelectedVideos().isEmpty());
    }

    private void onDone() {
        if (mCurrentTab == TAB_RECOMMENDED) {
            if (mSelectedRecommended != null)
                startDownload(AppUtils.serverBaseUrl + "videos/" + mSelectedRecommended.getVideoId() + ".mp4");
        } else if (!DZDazzleApplication.getSelectedVideos().isEmpty()) {
            validateSelection();
        }
    }

    private void validateSelection() {
        // A new movie is emptied and reset before validation; in update mode its clips stay and
        // the picks are added after them.
        if (!mUpdateMovie) {
            MediaSource movie = DZDazzleApplication.getMovie();
            movie.clearClips();
            movie.reset();
        }
        mMovieClipCount = DZDazzleApplication.getMovie().getClipCount();
        // Validation runs on the thread pool rather than the default serial executor; its progress
        // and result arrive through onStarted, onValidMovie and onInvalidMovie.
        new EditVideoTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    private void startDownload(String videoUrl) {
        mDownloadFragment = new DZVideoDownloadFragment();
        Bundle args = new Bundle();
        args.putString("videopath", videoUrl);
        mDownloadFragment.setArguments(args);
        // replace leaves at most one download fragment in the layout, even when a second download
        // starts.
        getSupportFragmentManager().beginTransaction().replace(R.id.library_download_layout, mDownloadFragment).commit();
        mDownloadLayout.setVisibility(View.VISIBLE);
    }

    private void removeFragment(Fragment fragment, View layout) {
        if (fragment != null)
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        layout.setVisibility(View.GONE);
    }

    private void openEditor() {
        if (mUpdateMovie) {
            // The caller receives result 14 together with the intent that opened this screen.
            setResult(14, getIntent());
        } else {
            DZDazzleApplication.setmActiveFlavourInfo(AppUtils.getFlavourInfo());
            startActivity(new Intent(this, DZEditActivity.class));
        }
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The videos load whenever the permission is now held, whatever the request code.
        if (PermissionHelper.hasPermissions(this, STORAGE_PERMISSION))
            loadDeviceVideos();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A video chosen in IntermediatePlayer comes back as result 14 for request 14 and closes
        // the library the same way Done does.
        if (requestCode == 14 && resultCode == 14)
            openEditor();
    }

    @Override
    public void onBackPressed() {
        // Back first stops a running conversion, then cancels a running download, and only then
        // leaves the screen.
        if (mMediaConverterFragment != null && mMediaConverterFragment.isAdded()) {
            mMediaConverterFragment.stop();
        } else if (mDownloadFragment != null && mDownloadFragment.isAdded()) {
            onVideoDownloadCancel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mGalleryAdapter != null)
            mGalleryAdapter.release();
        super.onDestroy();
    }

    @Override
    public void onSelectingDeselectingVideo() {
        updateDoneButton();
    }

    @Override
    public void onSelectingVideo(String videoPath, String videoDuration, String videoId, ImageView thumbnailView, Bitmap thumbnail) {
        Intent intent = new Intent(this, IntermediatePlayer.class);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("video_duration", videoDuration);
        intent.putExtra("update_movie", mUpdateMovie);
        startActivityForResult(intent, 14);
    }

    @Override
    public void onSingleClick(int position) {
        updateDoneButton();
    }

    @Override
    public void onVideoSelection(RecommendedVideo fileInfo, Bitmap thumbnail, int fileID) {
        mSelectedRecommended = fileInfo;
        updateDoneButton();
    }

    @Override
    public void onVideoDeselection() {
        mSelectedRecommended = null;
        updateDoneButton();
    }

    @Override
    public void onCompletion(ArrayList<RecommendedVideo> data) {
        if (data != null)
            mRecommendedAdapter.setItems(data);
    }

    @Override
    public void onVideoDownloadComplete(String videoPath) {
        removeFragment(mDownloadFragment, mDownloadLayout);
        mDownloadFragment = null;
        DZDazzleApplication.clearSelectedVideo();
        // The downloaded file replaces any device picks as the single selection and goes through
        // the same validation.
        DZDazzleApplication.addSelectedVideo(videoPath);
        validateSelection();
    }

    @Override
    public void onDownloadError() {
        removeFragment(mDownloadFragment, mDownloadLayout);
        mDownloadFragment = null;
        DialogUtils.showToast(getApplicationContext(), R.string.no_internet_connection);
    }

    @Override
    public void onVideoDownloadCancel() {
        removeFragment(mDownloadFragment, mDownloadLayout);
        mDownloadFragment = null;
    }

    @Override
    public void onStarted() {
        mValidationProgressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onValidMovie(boolean needsConversion, ArrayList<String> invalidClips,
                             ArrayList<Boolean> videoInvalid, ArrayList<Boolean> audioInvalid) {
        mValidationProgressLayout.setVisibility(View.GONE);
        // Clips that need no conversion go straight to the editor, or back to the caller in update
        // mode.
        if (!needsConversion) {
            openEditor();
            return;
        }
        mMediaConverterFragment = new MediaConverterFragment();
        mMediaConverterFragment.setBackgroundColor(AppUtils.getColor(this, R.color.converter_overlay_color));
        mMediaConverterFragment.setOnCompletionCallback(this);
        Bundle params = new Bundle();
        params.putString("message", getString(R.string.importer_loading_videos));
        // A Bundle has no list of booleans, so the per-clip audio and video flags are copied into
        // boolean arrays in the same order.
        params.putStringArray("INVALID_CLIPS", invalidClips.toArray(new String[invalidClips.size()]));
        boolean[] audioFlags = new boolean[audioInvalid.size()];
        for (int i = 0; i < audioFlags.length; i++)
            audioFlags[i] = audioInvalid.get(i);
        params.putBooleanArray("INVALID_AUDIO", audioFlags);
        boolean[] videoFlags = new boolean[videoInvalid.size()];
        for (int i = 0; i < videoFlags.length; i++)
            videoFlags[i] = videoInvalid.get(i);
        params.putBooleanArray("INVALID_VIDEO", videoFlags);
        mMediaConverterFragment.setArguments(params);
        getSupportFragmentManager().beginTransaction().replace(R.id.converter_progress_layout, mMediaConverterFragment).commitAllowingStateLoss();
        mMediaConverterLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onInvalidMovie(int resId) {
        mValidationProgressLayout.setVisibility(View.GONE);
        // resId 2 shows the single-video load error; every other value shows the movie load error.
        DialogUtils.showError(this, resId == 2 ? R.string.error_load_video : R.string.error_load_movie);
    }

    @Override
    public void onCompletion(int code) {
        removeFragment(mMediaConverterFragment, mMediaConverterLayout);
        mMediaConverterFragment = null;
        // Code 0 means every clip converted. Any other code removes the clips added this round,
        // one at a time at index mMovieClipCount: a count of 3 before and 5 after removes index 3
        // twice. Code -2 shows the disk-full message, and any other failure shows the converter
        // error.
        if (code == 0) {
            openEditor();
        } else {
            MediaSource movie = DZDazzleApplication.getMovie();
            while (movie.getClipCount() > mMovieClipCount)
                movie.removeClip(mMovieClipCount);
            DialogUtils.showError(this, code == -2 ? R.string.disk_full_error_msg : R.string.error_converter);
        }
    }
}
