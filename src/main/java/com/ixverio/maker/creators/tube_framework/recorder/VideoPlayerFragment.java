/*
 * Wraps one video file in a playback engine session and exposes it through PlayerView, turning
 * theme, filter, speed, audio and music choices into engine settings. loadMedia validates the path
 * and stores it in the fragment arguments. onAttach reads the path back to build a one-clip
 * MediaSource, onCreate creates the code converter and change handler, and onCreateView fills the
 * filter list that the setters search. Each setter converts its value to an integer code and asks
 * the change handler whether it differs from the value decoded from the session. If it does, the
 * setter applies a matching filter map or writes the session's video filter id. Once buffering
 * ends, a Timer reports elapsed seconds to the position listener every second.
 */
package com.ixverio.maker.creators.tube_framework.recorder;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.globaldelight.multimedia.model.MediaClip;
import com.globaldelight.multimedia.model.MediaSource;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube_framework.convert.CodeConverter;
import com.ixverio.maker.creators.tube_framework.error.TubeException;
import com.ixverio.maker.creators.tube_framework.listeners.ChangeHandler;
import com.ixverio.maker.creators.tube.decode.ItemLocks;
import com.ixverio.maker.creators.tube_framework.model.AudioClip;
import com.ixverio.maker.creators.tube_framework.model.AudioEffect;
import com.ixverio.maker.creators.tube_framework.model.AudioItem;
import com.ixverio.maker.creators.tube_framework.model.Effect;
import com.ixverio.maker.creators.tube_framework.model.Filter;
import com.ixverio.maker.creators.tube_framework.model.MotionEffect;
import com.ixverio.maker.creators.tube_framework.model.PlayerError;
import com.ixverio.maker.creators.tube_framework.model.Theme;
import com.ixverio.maker.creators.tube_framework.controller.PlaybackController;
import com.ixverio.maker.creators.tube_framework.editor.PlayerController;
import com.ixverio.maker.creators.tube_framework.editor.PlayerListener;
import com.ixverio.maker.creators.tube_framework.editor.PlayerView;
import com.ixverio.maker.creators.tube_framework.editor.PositionListener;
import com.ixverio.maker.creators.tube.utils.EffectParams;
import com.ixverio.maker.creators.tube_framework.util.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

/**
 * Most public methods throw TubeException(0) once released is set. released is set by an invalid
 * or missing path, an unsupported file, or onFrameStart. After that, setPlayerListener, the
 * lifecycle callbacks, releaseListener and the stop methods still run.
 */
public class VideoPlayerFragment extends EffectsPlayerFragment implements PlayerView {

    private static final String TAG = VideoPlayerFragment.class.getSimpleName();
    /**
     * Filters that setAudioTrack, setAudioEffect, setEffect and setTheme can apply by FILTER_ID.
     * It is filled in onCreateView and set to null in onDestroy, so those setters need the view
     * created and the fragment not yet destroyed.
     */
    private ArrayList<HashMap<String, Object>> filterList;
    /**
     * Records the last music value handed to setExternalMusic under CURRENT_MUSIC.
     */
    private HashMap<String, Object> currentMediaInfo;
    /**
     * True after playFile succeeds; false after clearExternalMusic or a null path in playFile.
     */
    private boolean isExternalMusic;
    private PlayerListener playerListener;
    private CodeConverter converter;
    /**
     * Drives the once-a-second position reports. Each reschedule cancels and purges the previous
     * timer first, so a new schedule replaces the old reports instead of adding to them.
     */
    private Timer progressTimer;
    /**
     * Set by hideBuffering. It lets setPositionListener start reports at once for a listener
     * attached after the player became ready.
     */
    private boolean readyToPlay;
    /**
     * Package-private so ProgressTask and SeekSafeProgressTask can read it from the Timer's
     * thread.
     */
    PositionListener positionListener;
    private ChangeHandler changeHandler;
    /**
     * Read by SeekSafeProgressTask and onPlaybackPaused, and cleared by onBufferEmpty. While it is
     * true, the seek-safe task sends no positions and each pause seeks again to
     * pendingSeekPosition.
     */
    boolean pendingSeek;
    private long pendingSeekPosition;

    public VideoPlayerFragment() {
        this.filterList = new ArrayList<>();
        this.currentMediaInfo = new HashMap<>();
        this.isExternalMusic = false;
        this.readyToPlay = false;
        this.pendingSeek = false;
        this.pendingSeekPosition = -1;
    }

    /**
     * Integer division truncates: 2999 ms from getCurrentPosition gives 2. It skips the released
     * and mediaSource checks that getCurrentSeconds makes, which is why the timer tasks call this
     * one.
     */
    final long getElapsedSeconds() {
        return getCurrentPosition() / 1000;
    }

    /**
     * Needs playerEngine to be set. This is the map that setExternalMusic edits and that
     * createController hands to each new controller.
     */
    private HashMap<String, Object> getPlaybackOptions() {
        return playerEngine.getSession().getFlavourParams();
    }

    /**
     * Falls back to 0 without an engine, but otherwise reads the theme from mediaSource rather
     * than from the session.
     */
    private int getThemeIndex() {
        return playerEngine == null ? 0 : mediaSource.getFlavour();
    }

    /**
     * Backs setFilter's previous-filter lookup; 500 without an engine, the same tile id setFilter
     * uses as its base.
     */
    private int getVideoEffectIndex() {
        return playerEngine == null ? 500 : playerEngine.getSession().getVideoEffectId();
    }

    /**
     * getCurrentEffect, setTransitionClip, setVideoClip, hasMotionEffect and the remove methods
     * all decode their current value from this one session id, so a value written through one of
     * them is what the others read back.
     */
    private int getClipIndex() {
        return playerEngine == null ? 0 : playerEngine.getSession().getVideoFilterId();
    }

    /**
     * The session filter id is decoded both as an AudioClip and as an AudioEffect, so the audio
     * track and the audio effect share one slot; 100 without an engine.
     */
    private int getFilterIndex() {
        return playerEngine == null ? 100 : playerEngine.getSession().getFilterId();
    }

    /**
     * Writes the music (a path String, a resource Integer or null) and a SEEK_VALUE into the
     * flavour params, then reloads them through loadFilters. playFile passes 100 and
     * clearExternalMusic passes 50.
     */
    private void setExternalMusic(Object data, int audioEffectsIndex) {
        if (released) {
            throw new TubeException(0);
        }
        currentMediaInfo.put("CURRENT_MUSIC", data);
        HashMap<String, Object> options = getPlaybackOptions();
        options.put("EXTERNAL_MUSIC", data);
        options.put("SEEK_VALUE", audioEffectsIndex);
        loadFilters(options);
    }

    /**
     * Returns an Effect or an AudioEffect to apply after a theme's flavour loads, or null for
     * themes with no default, in which case setTheme stops right after loadFilters.
     */
    private Object getThemeDefaultEffect(Theme theme) {
        Object effect = null;
        switch (theme) {
            case VZChaplinTheme:
                effect = Effect.VZFastForward;
                break;
            case VZHauntedTheme:
                effect = Effect.VZSlowMotion;
                break;
            case VZFunnyTalkTheme:
                effect = AudioEffect.VZChipmunkAudioEffect;
                break;
            default:
                break;
        }
        return effect;
    }

    @Override
    public AudioClip getAudioClip() {
        if (released) {
            throw new TubeException(0);
        }
        int audioClipCode = getFilterIndex();
        AudioClip clip = converter.audioClipFromCode(audioClipCode);
        // A code the converter cannot map yields VZNoAudioClip, so callers never get null here.
        return clip == null ? AudioClip.VZNoAudioClip : clip;
    }

    @Override
    public void removeTransitionClip() {
        if (released) {
            throw new TubeException(0);
        }
        // The current sticker is decoded and reported before setVideoFilterId(0), since after the
        // reset the old value can no longer be read back.
        changeHandler.onAudioChanged(converter.stickerFromCode(getClipIndex()));
        playerEngine.getSession().setVideoFilterId(0);
    }

    @Override
    public void removeEffect() {
        if (released) {
            throw new TubeException(0);
        }
        changeHandler.onOverlayChanged(converter.speedFromCode(getClipIndex()));
        seek(0);
    }

    @Override
    public Effect getCurrentEffect() {
        if (released) {
            throw new TubeException(0);
        }
        Effect clip = converter.speedFromCode(getClipIndex());
        // Falls back to VZNormal whenever the shared id does not decode to a speed.
        return clip == null ? Effect.VZNormal : clip;
    }

    @Override
    public void clearExternalMusic() {
        if (released) {
            throw new TubeException(0);
        }
        setExternalMusic(null, 50);
        isExternalMusic = false;
    }

    /**
     * Builds a new controller on every call over the same mediaSource and flavour params, with
     * this fragment as its view. mediaSource exists only after onAttach has run.
     */
    @Override
    public PlayerController createController() {
        if (released) {
            throw new TubeException(0);
        } else if (mediaSource == null) {
            throw new TubeException(2);
        } else {
            PlaybackController playbackController = new PlaybackController(mediaSource);
            playbackController.setOptions(getPlaybackOptions());
            playbackController.setView(this);
            return playbackController;
        }
    }

    @Override
    public void stopPlayer() {
        // Goes straight to the superclass with no released check, so it still works after a load
        // failure.
        super.stopPlayback();
    }

    @Override
    public void setAudioTrack(AudioClip audioClip) {
        if (released) {
            throw new TubeException(0);
        }
        // Flow: shouldNotifyTransition decides whether to act. If it does, code 100 only seeks to
        // 0, and any other code applies the first filterList entry with that FILTER_ID and starts
        // playback.
        int audioClipCode = converter.audioClipCode(audioClip);
        int compareCode = converter.audioClipCode(audioClip);
        AudioClip currentTrack = converter.audioClipFromCode(getFilterIndex());
        if (changeHandler.shouldNotifyTransition(audioClip, currentTrack, compareCode)) {
            if (audioClipCode != 100) {
                Iterator<HashMap<String, Object>> it = filterList.iterator();
                while (it.hasNext()) {
                    HashMap<String, Object> filterMap = it.next();
                    // Every filterList entry must carry an Integer FILTER_ID, because it is
                    // unboxed for this comparison.
                    if (((Integer) filterMap.get("FILTER_ID")) == audioClipCode) {
                        playerEngine.getSession().applyFilter(filterMap);
                        startPlayback();
                        return;
                    }
                }
                // A code with no matching entry changes nothing and does not restart playback.
                return;
            }
            seek(0);
        }
    }

    @Override
    public void setAudioEffect(AudioEffect audioEffect) {
        if (released) {
            throw new TubeException(0);
        }
        int audioEffectCode = converter.audioEffectCode(audioEffect);
        // Same flow as setAudioTrack, and the current effect is decoded from the same filter id. A
        // new effect therefore replaces the applied audio track filter, and the reverse also
        // holds.
        AudioEffect currentEffect = converter.audioEffectFromCode(getFilterIndex());
        if (changeHandler.shouldNotifyClip(audioEffect, currentEffect, audioEffectCode)) {
            if (audioEffectCode != 100) {
                Iterator<HashMap<String, Object>> it = filterList.iterator();
                while (it.hasNext()) {
                    HashMap<String, Object> filterMap = it.next();
                    if (((Integer) filterMap.get("FILTER_ID")) == audioEffectCode) {
                        playerEngine.getSession().applyFilter(filterMap);
                        startPlayback();
                        return;
                    }
                }
                return;
            }
            // Code 100 only seeks to 0; no filter is applied here.
            seek(0);
        }
    }

    @Override
    public void setFilter(Filter filter) {
        if (released) {
            throw new TubeException(0);
        }
        int filterCode = converter.filterCode(filter);
        // The previous filter comes from the video effect id, not from the filter id that the
        // audio setters share.
        Filter previousFilter = converter.filterFromCode(getVideoEffectIndex());
        if (changeHandler.shouldNotifyTrack(filter, previousFilter, filterCode)) {
            HashMap themeMap = EffectParams.getFilterTile(filterCode);
            // Copying tile 500 keeps the put below from changing the map EffectParams returned.
            // The result is tile 500 with only FILTER_VIDEO_EFFECT taken from the chosen filter's
            // tile.
            HashMap videoOptions = new HashMap(EffectParams.getFilterTile(500));
            videoOptions.put("FILTER_VIDEO_EFFECT", themeMap.get("FILTER_VIDEO_EFFECT"));
            loadFilters(videoOptions);
        }
    }

    @Override
    public void setEffect(Effect effect) {
        if (released) {
            throw new TubeException(0);
        }
        int speedCode = converter.speedCode(effect);
        Effect previous = converter.speedFromCode(getClipIndex());
        if (changeHandler.shouldNotifyOverlay(effect, previous, speedCode)) {
            // Normal speed (code 0) takes the speed off the video filter index, where the engine
            // keeps it; other codes must match a filter in filterList.
            if (speedCode != 0) {
                Iterator<HashMap<String, Object>> it = filterList.iterator();
                while (it.hasNext()) {
                    HashMap<String, Object> filterMap = it.next();
                    if (((Integer) filterMap.get("FILTER_ID")) == speedCode) {
                        playerEngine.getSession().applyFilter(filterMap);
                        startPlayback();
                        return;
                    }
                }
                // A speed with no filterList entry leaves the session untouched.
                return;
            }
            playerEngine.getSession().setVideoFilterId(0);
        }
    }

    @Override
    public void setTheme(Theme theme) {
        if (released) {
            throw new TubeException(0);
        }
        int flavorCode = converter.themeCode(theme);
        // The current theme is read from mediaSource's flavour, which loadFilters is expected to
        // update.
        Theme previousTheme = converter.themeFromCode(getThemeIndex());
        if (changeHandler.shouldNotifyText(theme, previousTheme, flavorCode)) {
            // Only the first flavour whose FLAVOUR_ID equals the code is loaded; with no match the
            // theme stays as it was.
            Iterator<HashMap<String, Object>> it = EffectParams.getFlavours().iterator();
            while (it.hasNext()) {
                HashMap<String, Object> flavourMap = it.next();
                if (((Integer) flavourMap.get("FLAVOUR_ID")) == flavorCode) {
                    loadFilters(flavourMap);
                    // Example: VZHauntedTheme loads its flavour, then applies the filterList entry
                    // whose FILTER_ID is speedCode(VZSlowMotion). Unlike the other setters,
                    // startPlayback is not called.
                    Object clip = getThemeDefaultEffect(theme);
                    if (clip == null) {
                        return;
                    }
                    if (clip instanceof Effect) {
                        int filterCode = converter.speedCode((Effect) clip);
                        Iterator<HashMap<String, Object>> it2 = filterList.iterator();
                        while (it2.hasNext()) {
                            HashMap<String, Object> filterMap = it2.next();
                            if (((Integer) filterMap.get("FILTER_ID")) == filterCode) {
                                playerEngine.getSession().applyFilter(filterMap);
                                return;
                            }
                        }
                        return;
                    } else if (clip instanceof MotionEffect) {
                        return;
                    } else {
                        if (clip instanceof AudioClip) {
                            return;
                        }
                        if (clip instanceof AudioItem) {
                            return;
                        }
                        if (clip instanceof AudioEffect) {
                            int filterCode2 = converter.audioEffectCode((AudioEffect) clip);
                            Iterator<HashMap<String, Object>> it3 = filterList.iterator();
                            while (it3.hasNext()) {
                                HashMap<String, Object> filterMap2 = it3.next();
                                if (((Integer) filterMap2.get("FILTER_ID")) == filterCode2) {
                                    playerEngine.getSession().applyFilter(filterMap2);
                                    return;
                                }
                            }
                            return;
                        }
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void setTransitionClip(AudioItem item) {
        if (released) {
            throw new TubeException(0);
        }
        int transitionCode = converter.stickerCode(item);
        AudioItem currentSticker = converter.stickerFromCode(getClipIndex());
        if (changeHandler.shouldNotifyAudio(item, currentSticker, transitionCode)) {
            // Writes the code straight into the shared video filter id with no filterList lookup,
            // so it replaces any motion effect set through setVideoClip.
            playerEngine.getSession().setVideoFilterId(transitionCode);
            startPlayback();
        }
    }

    @Override
    public void setVideoClip(MotionEffect motionEffect) {
        if (released) {
            throw new TubeException(0);
        }
        int playbackCode = converter.playbackCode(motionEffect);
        MotionEffect currentPlayback = converter.playbackFromCode(getClipIndex());
        if (changeHandler.shouldNotifySticker(motionEffect, currentPlayback, playbackCode)) {
            // Same path as setTransitionClip but with a playback code; whichever of the two runs
            // last owns the id.
            playerEngine.getSession().setVideoFilterId(playbackCode);
            startPlayback();
        }
    }

    @Override
    public void setPlayerListener(PlayerListener listener) {
        // No released check here. If loading already failed, the new listener is told at once,
        // with the stored filterChain error or VZUnknownError.
        playerListener = listener;
        if (released && playerListener != null) {
            if (filterChain != null) {
                playerListener.moviePlayerLoadFailedWithError(filterChain);
            } else {
                playerListener.moviePlayerLoadFailedWithError(PlayerError.VZUnknownError);
            }
        }
    }

    @Override
    public void setPositionListener(PositionListener listener) {
        if (released) {
            throw new TubeException(0);
        }
        positionListener = listener;
        // When the player is already ready, reporting starts now with a plain ProgressTask;
        // otherwise hideBuffering starts it later with a SeekSafeProgressTask. Setting null leaves
        // a running timer firing with no listener to call.
        if (readyToPlay && positionListener != null) {
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer.purge();
                progressTimer = null;
            }
            ProgressTask progressTask = new ProgressTask(this);
            progressTimer = new Timer();
            // Delay 0, then every 1000 ms on the Timer's own background thread, so onPosition is
            // not called on the UI thread.
            progressTimer.scheduleAtFixedRate(progressTask, 0, 1000);
        }
    }

    @Override
    public void loadMedia(String mediaPath) {
        if (mediaPath == null) {
            // Each path failure marks the fragment released before throwing, so later calls fail
            // with TubeException(0).
            released = true;
            throw new TubeException(3);
        } else if (!new File(mediaPath).exists()) {
            released = true;
            throw new TubeException(3);
        } else {
            boolean valid = true;
            // Feature codes 0, 1 and 3 mark the file as unplayable
            Iterator<Integer> it = ItemLocks.lockedItems(mediaPath, DZDazzleApplication.getUnSupportedFeatures()).iterator();
            while (true) {
                if (it.hasNext()) {
                    int feature = it.next();
                    if (feature == 0 || feature == 1 || feature == 3) {
                        valid = false;
                    }
                } else {
                    break;
                }
            }
            // An unsupported file is reported and stored in filterChain instead of thrown, so a
            // listener set later still learns of it through setPlayerListener.
            if (!valid) {
                if (playerListener != null) {
                    playerListener.moviePlayerLoadFailedWithError(PlayerError.VZUnsupportedFileError);
                }
                released = true;
                Log.e(TAG, "Player Invalid Video");
                filterChain = PlayerError.VZUnsupportedFileError;
                return;
            }
            // The path travels in the arguments Bundle under MOVIE_LIST, where onAttach reads it,
            // so loadMedia must run before the fragment attaches.
            Bundle bundle = new Bundle();
            bundle.putString("MOVIE_LIST", mediaPath);
            setArguments(bundle);
        }
    }

    @Override
    public void showToast(String valueOf) {
        super.showToast(valueOf);
    }

    @Override
    public void setBufferingVisible(boolean on) {
        super.setBufferingVisible(on);
    }

    @Override
    public void onPositionUpdate(long position) {
        super.onPositionUpdate(position);
    }

    @Override
    public void playFile(String path) {
        if (released) {
            throw new TubeException(0);
        } else if (path == null) {
            isExternalMusic = false;
            throw new TubeException(1);
        } else if (!path.startsWith("android.resource://") && !new File(path).exists()) {
            released = true;
            throw new TubeException(3);
        } else {
            Object music = path;
            String bgPath = null;
            // Raw resources are passed on by their numeric id
            if (path.startsWith("android.resource://")) {
                bgPath = path.substring(path.lastIndexOf("/") + 1);
            }
            if (bgPath != null) {
                music = Integer.parseInt(bgPath);
            }
            setExternalMusic(music, 100);
            isExternalMusic = true;
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        super.onLoadingChanged(isLoading);
        // The listener hears moviePlayerWillStartLoading on every change, whether isLoading is
        // true or false.
        if (playerListener != null) {
            playerListener.moviePlayerWillStartLoading();
        }
    }

    @Override
    public boolean isReady() {
        if (!released) {
            // Ready here means the engine reports that it is playing.
            return playerEngine.isPlaying();
        }
        throw new TubeException(0);
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    public void fitSurface() {
        restart();
    }

    @Override
    public long getCurrentSeconds() {
        if (released) {
            throw new TubeException(0);
        } else if (mediaSource == null) {
            throw new TubeException(2);
        } else {
            // Truncating division, as in getElapsedSeconds: 61500 ms gives 61.
            return getCurrentPosition() / 1000;
        }
    }

    @Override
    public void startPlayback() {
        if (released) {
            throw new TubeException(0);
        }
        // Resumes and then notifies the listener. The setters call this after applying a filter so
        // the change is played.
        resume();
        if (playerListener != null) {
            playerListener.moviePlayerDidStartPlayback();
        }
    }

    @Override
    public void onResumeFrame() {
        super.onResumeFrame();
    }

    @Override
    public void onSurfaceReady() {
        Log.i(TAG, "onPlayerReleased: ");
        super.onSurfaceReady();
    }

    @Override
    public void onPlaybackPaused() {
        super.onPlaybackPaused();
        // The pending seek is issued again on every pause until onBufferEmpty clears the flag.
        if (pendingSeek) {
            seek((int) pendingSeekPosition);
        }
        if (playerListener != null) {
            playerListener.moviePlayerDidPausePlayback();
        }
    }

    @Override
    public void onAttach(Context context) {
        // A released fragment attaches without reading arguments or building a media source.
        if (released) {
            super.onAttach(context);
            return;
        }
        videoPath = getArguments().getString("MOVIE_LIST");
        if (videoPath == null) {
            released = true;
            throw new TubeException(3);
        }
        // One clip at index 0 whose length comes from MediaUtils.getDurationUs; getDuration later
        // reads it back through mediaSource.
        mediaSource = new MediaSource();
        long duration = MediaUtils.getDurationUs(videoPath);
        MediaClip video = new MediaClip(videoPath, duration);
        mediaSource.addClip(video, 0);
        super.onAttach(context);
        // Muting follows super.onAttach, so it acts on the engine the superclass has set up by
        // then.
        playerEngine.setMuted(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // converter and changeHandler live from here until onDestroy nulls them. Every setter and
        // remove method uses them, so those work only between the two calls.
        converter = new CodeConverter();
        changeHandler = new ChangeHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // filterList is appended to on each call, so recreating the view adds the same filters
        // again; the setters stop at the first match.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The setters search only this list, so only FILTER_TYPE 0 filters and the speeds (type 1,
        // video effects to the engine) can be applied by id.
        for (HashMap<String, Object> filter : EffectParams.getFilters()) {
            if (((Integer) filter.get("FILTER_TYPE")) == 0 || converter.speedFromCode((Integer) filter.get("FILTER_ID")) != null) {
                filterList.add(filter);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops the position timer first, so no task keeps reporting for a fragment that is being
        // torn down.
        releaseListener();
        super.onDestroy();
        if (filterList != null) {
            filterList.clear();
            filterList = null;
        }
        converter = null;
        changeHandler = null;
    }

    @Override
    public void onSeekRequest() {
        super.onSeekRequest();
        // This callback reaches the listener as moviePlaybackDidReachEnd.
        if (playerListener != null) {
            playerListener.moviePlaybackDidReachEnd();
        }
    }

    @Override
    public void onBufferEmpty() {
        super.onBufferEmpty();
        // Clearing pendingSeek lets SeekSafeProgressTask resume reports and stops onPlaybackPaused
        // from seeking again; the listener hears this as the seek finishing.
        pendingSeek = false;
        if (playerListener != null) {
            playerListener.moviePlayerSeekDidFinish();
        }
    }

    @Override
    public void hideBuffering() {
        super.hideBuffering();
        // Marks the player ready, then restarts reporting with the seek-safe task, replacing any
        // ProgressTask timer that setPositionListener started.
        readyToPlay = true;
        if (positionListener != null) {
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer.purge();
                progressTimer = null;
            }
            SeekSafeProgressTask task = new SeekSafeProgressTask(this);
            progressTimer = new Timer();
            progressTimer.scheduleAtFixedRate(task, 0, 1000);
        }
        if (playerListener != null) {
            playerListener.moviePlayerReadyToPlay();
        }
    }

    @Override
    public void onFrameStart() {
        // Treated as a load failure. released is set before the super call and the listener
        // notice, so released-checked methods called from them throw TubeException(0).
        released = true;
        Log.e(TAG, "Player Load Error");
        super.onFrameStart();
        if (playerListener != null) {
            playerListener.moviePlayerLoadFailedWithError(PlayerError.VZUnknownError);
        }
    }

    @Override
    public void play() {
        if (released) {
            throw new TubeException(0);
        }
        // Resumes without the moviePlayerDidStartPlayback notice that startPlayback sends.
        resume();
    }

    @Override
    public void releaseListener() {
        positionListener = null;
        if (progressTimer != null) {
            // cancel stops future runs and purge drops the cancelled tasks from the timer's queue;
            // onDestroy relies on this.
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
    }

    @Override
    public void removeAudioEffect() {
        if (released) {
            throw new TubeException(0);
        }
        // Reports the effect decoded from the shared filter id, then seeks to 0 while leaving the
        // id itself as it is.
        changeHandler.onClipChanged(converter.audioEffectFromCode(getFilterIndex()));
        seek(0);
    }

    @Override
    public long getDuration() {
        // Divides the media source's duration by 1000 with no released check, unlike
        // getCurrentSeconds.
        return mediaSource.getDuration() / 1000;
    }

    /**
     * A motion effect is on while the engine's video filter index is not 0 (normal playback).
     */
    public boolean hasMotionEffect() {
        return getClipIndex() != 0;
    }

    public void stopMovie() {
        // Stops the engine directly, bypassing the superclass stopPlayback that stopPlayer uses.
        playerEngine.stopPlayback();
    }

    @Override
    public void removeVideoClip() {
        if (released) {
            throw new TubeException(0);
        }
        // Reports the playback mode decoded from the shared id, then resets the id to 0, which
        // also clears a transition clip set through the same id.
        changeHandler.onStickerChanged(converter.playbackFromCode(getClipIndex()));
        playerEngine.getSession().setVideoFilterId(0);
    }
}
