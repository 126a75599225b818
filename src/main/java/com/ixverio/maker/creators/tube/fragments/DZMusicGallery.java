/*
 * Plays a preview of the track the list fragment reports and hands it back to the caller on Done.
 * onCreate asks StartupService to refresh the music data, then attaches DZMusicListFragment. The
 * fragment reports choices through onAudioSelected and onAudioDeselected, and genre taps through
 * openGenreList. The one MediaPlayer, mPreview, and mActiveTrack are the state that every control
 * reads. Two overlays sit over the list, the genre track list and the store panel, and Back closes
 * them one at a time before leaving. The downloads of every genre adapter opened are kept until
 * onDestroy releases them.
 */
package com.ixverio.maker.creators.tube.fragments;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.ixverio.maker.creators.tube.InApp.store.GateKeepClass;
import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.adapters.AudioPlayerCallback;
import com.ixverio.maker.creators.tube.adapters.StorePurchaseAdapter;
import com.ixverio.maker.creators.tube.n.PurchaseDialogListener;
import com.ixverio.maker.creators.tube.n.a.StoreMenuFragment;
import com.ixverio.maker.creators.tube.services.StartupService;
import com.ixverio.maker.creators.tube.timeline.ClipInfo;
import com.ixverio.maker.creators.tube.utils.EffectParams;

import java.util.ArrayList;

/**
 * The music screen: the device's songs and the tracks of the music service (popular tracks and
 * genres), a preview of the active one, and Done, which returns it as the movie's music
 * (EXTERNAL_MUSIC and track_start_position); Done with no track returns no music. A genre track
 * downloads before it can be picked; one not owned opens the store instead.
 */
public class DZMusicGallery extends AppCompatActivity implements AudioPlayerCallback,
        DZMusicListFragment.DZMusicListCallback, PurchaseDialogListener, View.OnClickListener {
    private static final String TAG = DZMusicGallery.class.getSimpleName();

    /** What the music list tells its screen. */
    public interface MusicSelectionCallback {
        /**
         * Hides with INVISIBLE rather than GONE, so the button keeps its place in the layout.
         */
        void showController(boolean show);

        /**
         * The gallery calls this once its list exists, so the play button's state matches the
         * preview.
         */
        void onGalleryCreated();
    }

    DZMusicListFragment mListFragment;
    RecyclerView mGenreList;
    StorePurchaseAdapter mGenreAdapter;
    /**
     * Genre adapters replaced by openGenreList; onDestroy releases their downloads.
     */
    ArrayList<StorePurchaseAdapter> mClosedGenreAdapters = new ArrayList<>();
    View mStoreHolder;
    StoreMenuFragment mStoreFragment;
    View mPlayPause;
    MediaPlayer mPreview;
    ClipInfo mActiveTrack;
    /**
     * What isViztunesSelected reports to the list fragment; it starts true, so the service's
     * tracks count as selected until the device tab is tapped.
     */
    boolean mViztunesSelected = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_gallery);
        // the cloud keys, then each genre's track list
        Intent update = new Intent(this, StartupService.class);
        update.putExtra("key_init_music_update", true);
        update.putExtra("key_init_keys_update", true);
        update.putExtra("key_init_genre_list_update", EffectParams.getGenreNames());
        startService(update);

        mPreview = new MediaPlayer();
        mGenreList = (RecyclerView) findViewById(R.id.music_genre_list);
        mGenreList.setLayoutManager(new LinearLayoutManager(this));
        mStoreHolder = findViewById(R.id.music_store_holder);
        mPlayPause = findViewById(R.id.music_play_pause);
        mPlayPause.setOnClickListener(this);
        findViewById(R.id.action_done).setOnClickListener(this);
        findViewById(R.id.music_tab_device).setOnClickListener(this);
        findViewById(R.id.music_tab_genres).setOnClickListener(this);

        mListFragment = new DZMusicListFragment();
        mListFragment.setAudioSelectionCallback(this);
        mListFragment.setMusicSelectionCallback(new MusicSelectionCallback() {
            @Override
            public void showController(boolean show) {
                mPlayPause.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onGalleryCreated() {
                updateMusicControls();
            }
        });
        mListFragment.setGenreCallback(this);
        // commitNow attaches the list before onCreate returns, so its callbacks above are in place
        // when it first reports.
        getSupportFragmentManager().beginTransaction().replace(R.id.music_list_holder, mListFragment).commitNow();
    }

    @Override
    protected void onPause() {
        // The preview stops when the screen leaves the foreground, and it is not resumed on
        // return.
        pausePlayer();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mGenreAdapter != null) {
            mGenreAdapter.releaseDownloads();
        }
        for (StorePurchaseAdapter adapter : mClosedGenreAdapters) {
            adapter.releaseDownloads();
        }
        // The player is released last; after this it must not be used, so nothing here may call
        // isPlaying or pausePlayer again.
        mPreview.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The order matters: the store panel closes first, then the genre list, and only when
        // neither is shown does Back leave the screen.
        if (mStoreHolder.getVisibility() == View.VISIBLE) {
            hidePurchaseDialog();
        } else if (mGenreList.getVisibility() == View.VISIBLE) {
            mGenreList.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_tab_device:
                // The device tab also closes the genre list; the genres tab leaves it as it is.
                mViztunesSelected = false;
                mGenreList.setVisibility(View.GONE);
                mListFragment.setLibraryAdapter();
                break;
            case R.id.music_tab_genres:
                mViztunesSelected = true;
                mListFragment.setViztuneAdapter();
                break;
            case R.id.music_play_pause:
                // Without an active track nothing starts, but the button and the list are still
                // told the current state.
                if (isPlaying()) {
                    pausePlayer();
                } else if (mActiveTrack != null) {
                    mPreview.start();
                }
                updateMusicControls();
                mListFragment.onTogglePlayPause(isPlaying());
                break;
            case R.id.action_done:
                donePicking();
                break;
            default:
                break;
        }
    }

    private void donePicking() {
        // A track with a thumbnail path is treated as a store track. Unless GateKeepClass owns its
        // index, Done opens the store with its title and index and the screen stays open.
        if (mActiveTrack != null && mActiveTrack.getThumbnailPath() != null
                && !GateKeepClass.getInstance(this).isViztuneOwned(mActiveTrack.getIndex())) {
            showPurchaseDialog(mActiveTrack.getTitle(), mActiveTrack.getIndex());
            return;
        }
        Intent result = new Intent();
        // With no active track the result is still RESULT_OK but carries no extras, which the
        // caller reads as no music.
        if (mActiveTrack != null) {
            result.putExtra("EXTERNAL_MUSIC", mActiveTrack.getSource());
            // The value of getRotation is sent as the start position.
            result.putExtra("track_start_position", mActiveTrack.getRotation());
        }
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void openGenreList(String cat) {
        // the previous list's downloads go on; they are released with the screen
        if (mGenreAdapter != null) {
            mClosedGenreAdapters.add(mGenreAdapter);
        }
        mGenreAdapter = new StorePurchaseAdapter(this, this, EffectParams.loadGenreTracks(this, cat), this);
        mGenreList.setAdapter(mGenreAdapter);
        mGenreList.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isViztunesSelected() {
        return mViztunesSelected;
    }

    @Override
    public void onAudioSelected(ClipInfo item) {
        mActiveTrack = item;
        try {
            // reset lets one player take a new source on every selection. prepare runs
            // synchronously, and any failure is only logged, so the track stays active even if it
            // cannot play.
            mPreview.reset();
            mPreview.setDataSource(item.getSource());
            mPreview.prepare();
            mPreview.start();
        } catch (Exception e) {
            Log.e(TAG, "onAudioSelected: " + e.getMessage());
        }
        updateMusicControls();
    }

    @Override
    public void onAudioDeselected() {
        mActiveTrack = null;
        pausePlayer();
        updateMusicControls();
    }

    @Override
    public void updateMusicControls() {
        // The selected state of the button mirrors whether the preview is playing.
        mPlayPause.setSelected(isPlaying());
    }

    @Override
    public void pausePlayer() {
        if (isPlaying()) {
            mPreview.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return mPreview.isPlaying();
    }

    /** The movie's music, or "" for none. */
    @Override
    public String getActivePath() {
        // Read from the active flavour map in DZDazzleApplication; toString is used, so any
        // non-null value becomes a path string.
        Object music = DZDazzleApplication.getmActiveFlavourInfo().get("EXTERNAL_MUSIC");
        return music != null ? music.toString() : "";
    }

    /** The store's offer for the track, over the list. */
    @Override
    public void showPurchaseDialog(String message, int errorCode) {
        // While the store panel is already shown, further requests are ignored, so only one store
        // fragment exists at a time.
        if (mStoreHolder.getVisibility() == View.VISIBLE) {
            return;
        }
        pausePlayer();
        Bundle args = new Bundle();
        args.putString("CATEGORY_NAME", message);
        args.putString("CATEGORY_TYPE", "music");
        // From donePicking, message is the track title and errorCode is its index, which the store
        // uses as the purchase id.
        args.putInt("PURCHASE_ID", errorCode);
        mStoreFragment = new StoreMenuFragment();
        mStoreFragment.setArguments(args);
        mStoreHolder.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.music_store_holder, mStoreFragment).commit();
    }

    @Override
    public void hidePurchaseDialog() {
        // The visibility guard keeps remove from running when no store fragment was added.
        if (mStoreHolder.getVisibility() == View.VISIBLE) {
            mStoreHolder.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().remove(mStoreFragment).commit();
        }
    }
}
