/*
 * Ties a MediaSource to an EffectTimeline, a QueueController, a PlaybackController, a
 * FilterRenderer fed through a SurfaceTexture, and an EventDispatcher that relays events to the
 * listener. A 33 ms Timer posts ticks to a main-looper handler, which reads the stored progress
 * and applies it either through the effect timeline (effect, track, clip) or through the queue,
 * depending on usePlaybackSession. Track, frame mode and clip picked from the source are pushed to
 * the renderer in renderFrame, while whole parameter maps reach it on the GL thread through queued
 * tasks. setVideoDimensions must run before prepare and renderFrame. resume starts the ticks and
 * pause or stop cancel them.
 */
package com.ixverio.maker.creators.tube_framework.player;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.globaldelight.multimedia.model.TimelineListener;
import com.globaldelight.multimedia.model.EffectTimeline;
import com.globaldelight.multimedia.model.MediaClip;
import com.globaldelight.multimedia.model.MediaSource;
import com.ixverio.maker.creators.tube_framework.convert.CodeConverter;
import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.playback.FilterRenderer;
import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render2.Orientation;
import com.ixverio.maker.creators.tube_framework.state.PlayerEvents;
import com.ixverio.maker.creators.tube_framework.state.QueueController;
import com.ixverio.maker.creators.tube.utils.EffectParams;
import com.ixverio.maker.creators.tube_framework.util.MediaUtils;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Drives playback of a clip: keeps the renderer, audio track and effects in step with the
 * playback position and forwards player events to a {@link PlaybackListener}.
 */
public final class MediaProbe implements TimelineListener, PlaybackListener, PlayerEvents {
    private static String TAG = MediaProbe.class.getSimpleName();

    final MediaSource source;
    final EffectTimeline session;
    final QueueController queue;

    private int speed;
    private int clipParam;
    private int mode;
    private int currentTrack;
    private int textureId;
    private int currentEffect;

    /**
     * Non-null only while ticking; startProgressTimer and cancelProgressTimer keep to that.
     */
    Timer progressTimer;
    private HashMap<String, Object> filterParams;

    /**
     * Texture transform read from the SurfaceTexture on each frame. Together with mvpMatrix and
     * transform, these are 4x4 matrices held as 16 floats and reused on every frame.
     */
    private final float[] texTransform = new float[16];
    private final float[] mvpMatrix = new float[16];

    /**
     * Set by onRestart and consumed once by onPlaybackStopped, which then pauses instead of
     * dispatching EVENT_STOPPED.
     */
    private final AtomicBoolean pendingRestart;
    /**
     * Latest progress, written by onProgress and seekTo. It is atomic so the main-looper progress
     * handler reads it independently of whoever calls onProgress.
     */
    private final AtomicLong progressMs;
    private final PlaybackController playback;
    private final EventDispatcher dispatcher;
    private final FrameTimer frameTimer;

    private int switchDelay;
    /**
     * Video rotation in degrees from the first clip's metadata, 0 when it is absent. It decides
     * whether displayWidth and displayHeight swap axes.
     */
    private int rotation;
    private int filterId;

    private HashMap<String, Object> currentParams;
    /**
     * Chooses the path in applyPosition: true drives the effect timeline, false drives the queue
     * controller.
     */
    private boolean usePlaybackSession;

    private GLSurfaceView view;

    /**
     * Bound to the main looper, so the ticks that ProgressTimerTask posts from the timer thread
     * are handled on the main thread.
     */
    public Handler progressHandler = new ProgressHandler(this, Looper.getMainLooper());


    /**
     * params becomes currentParams, which prepare and the audio helpers read later. The 200
     * defaults for mode and clipParam match resetModes, and switchDelay 300 is the value the
     * buffering callbacks restore.
     */
    public MediaProbe(MediaSource source, HashMap<String, Object> params, GLSurfaceView view, PlaybackListener listener) {
        this.source = source;
        this.pendingRestart = new AtomicBoolean(false);
        this.progressMs = new AtomicLong(0L);
        this.mode = 200;
        this.clipParam = 200;
        this.switchDelay = 300;
        this.ready = true;
        this.conflicted = false;
        this.usePlaybackSession = true;
        this.view = view;
        this.currentParams = params;
        this.session = new EffectTimeline(this.source, this);
        this.queue = new QueueController(this.source, this);
        this.playback = new PlaybackController(source, this);
        this.listener = listener;
        // Rotation stays 0 if the first clip's path cannot be read.
        try {
            loadRotation();
        } catch (IllegalArgumentException ignored) {
        }
        this.dispatcher = new EventDispatcher(new Handler(), listener);
        this.frameTimer = new FrameTimer();
        if (!source.isValid()) {
            throw new InvalidParameterException("Unsupported movie");
        }

    }

    private void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }


    /**
     * The retriever is released even when setDataSource rejects the path.
     */
    private void loadRotation() {
        String path = source.getClip(0).getPath();
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(path);
            rotation = parseRotation(mediaMetadataRetriever);
        } catch (IllegalArgumentException ignored) {
        } finally {
            mediaMetadataRetriever.release();
        }
    }

    /**
     * Returns 0 when the rotation key is missing (parseInt on null throws NumberFormatException)
     * or not numeric.
     */
    private int parseRotation(MediaMetadataRetriever retriever) {
        int videoRotation;
        try {
            videoRotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (NumberFormatException | NullPointerException ignored) {
            return 0;
        }
        return videoRotation;
    }

    /**
     * Builds the renderer and the SurfaceTexture wrapping its texture. prepare passes both to the
     * playback controller and renderFrame draws through them, so this must run first for those
     * calls to get non-null values. Height comes before width in the parameters, and they are
     * swapped back for setRect. The rotation argument goes to the renderer's constructor, while
     * the orientation uses the metadata rotation field.
     */
    public void setVideoDimensions(int left, int top, int height, int width, int rotation) {

        renderer = new FilterRenderer(currentTrack, playback.getPlaybackInfo(), rotation);
        renderer.setCallback(renderListener);
        renderer.setOrientation(Orientation.fromDegrees(this.rotation));
        // The value from getStatus serves as the GL texture name for the SurfaceTexture and for
        // later draws.
        textureId = renderer.getStatus();
        renderer.setRect(left, top, width, height);
        surfaceTexture = new SurfaceTexture(textureId);
    }


    /**
     * Restores the 200 defaults that the constructor sets.
     */
    private void resetModes() {
        this.clipParam = 200;
        this.mode = 200;
    }

    /**
     * Pushes the track chosen by updateTrack on each frame. It is skipped until setVideoDimensions
     * has created the renderer.
     */
    private void syncTrack() {
        if (renderer != null) {
            renderer.isEnabledFor(currentTrack);
        }
    }

    public void setClip(int effect, MediaClip clip) {
        this.clipParam = effect;
        this.currentClip = clip;
    }

    public void setView(GLSurfaceView view) {
        this.view = view;
    }

    /**
     * Updates both the dispatcher, which delivers events, and the field that ProgressHandler reads
     * directly for progress callbacks.
     */
    public void setListener(PlaybackListener listener) {
        this.dispatcher.setListener(listener);
        this.listener = listener;
    }

    /**
     * Reads FILTER_ID and FILTER_TYPE as Integers, so a missing key fails on unboxing. Type 0
     * stores FILTER_ID as the filter, and type 1 uses it as the speed, so {FILTER_TYPE:1,
     * FILTER_ID:2} sets speed 2. Any other type only resyncs the position.
     */
    public void applyFilter(HashMap<String, Object> params) {
        int filter = (Integer) params.get("FILTER_ID");
        switch ((Integer) params.get("FILTER_TYPE")) {
            case 0:
                setFilterId(params);
                break;
            case 1:
                setSpeed(filter);
                break;
            default:
                break;
        }
        syncProgress();
    }

    public void setUsePlaybackSession(boolean usePlaybackSession) {
        this.usePlaybackSession = usePlaybackSession;
    }

    /**
     * Pushes the frame mode and clip chosen by updateClip during renderFrame. ready is set true in
     * the constructor.
     */
    private void applyMode() {
        if (renderer != null && ready) {
            renderer.setMode(mode);
            renderer.setSource(currentClip);
        }
    }

    /**
     * The retriever reports duration in milliseconds, so the returned value is that number times
     * 1000. Failing to open the file or to parse the value yields 0.
     */
    public static long probeDuration(String fileName) {
        long durationMs = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(fileName);
            String duration = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                durationMs = Long.parseLong(duration) * 1000;
            } catch (NumberFormatException e) {
                durationMs = 0;
            }
        } catch (Exception e) {
        } finally {
            retriever.release();
        }
        return durationMs;
    }

    /**
     * Looks the code up as a sound effect in the audio clips directory. Failing that, it takes the
     * theme music for FLAVOUR_ID from the themes directory, and it returns null when neither
     * lookup finds an asset.
     */
    private String resolvePath(int trackCode, HashMap<String, Object> tmpParams) {
        MediaAsset track = CodeConverter.soundEffectFromCode(trackCode);
        String basePath = FilePaths.getAudioClipsDirectory();
        String resolvedPath;

        if (track == null) {
            track = CodeConverter.themeMusicFromCode((Integer) tmpParams.get("FLAVOUR_ID"));
            basePath = FilePaths.getThemesDirectory();
        }

        if (track != null) {
            resolvedPath = FilePaths.resolveResourcePath(basePath, track);
        } else {
            resolvedPath = null;
        }
        return resolvedPath;
    }

    private boolean ready;

    /**
     * An EXTERNAL_MUSIC entry takes precedence and is used as a path unchanged. Otherwise the path
     * comes from resolvePath, and null is returned when nothing resolves.
     */
    private File loadAudioFile(HashMap<String, Object> tmpParams, int trackCode) {
        String fileName;
        File audioClip = null;
        if (tmpParams.get("EXTERNAL_MUSIC") != null) {
            audioClip = new File(tmpParams.get("EXTERNAL_MUSIC").toString());//Absolute path
        } else {
            fileName = resolvePath(trackCode, tmpParams);
            if (fileName != null) {
                audioClip = new File(fileName);
            }
        }
        return audioClip;
    }

    /**
     * Zeroes speed and track, then queues DefaultFilterTask so the renderer takes the flavour's
     * defaults on the GL thread. view must be non-null.
     */
    private void switchFlavour(HashMap<String, Object> tmpParams, GLSurfaceView view) {
        source.setFlavour((Integer) tmpParams.get("FLAVOUR_ID"));
        speed = 0;
        currentTrack = 0;
        view.queueEvent(new DefaultFilterTask(this));
    }

    /**
     * Scans MediaUtils.sequence in order. A match with trackCode marks the track for loading and
     * stops the scan, and a match of currentEffect with an element seen before that flags a buffer
     * flush. With sequence [a, b, c], trackCode b and currentEffect c, the scan stops at b, so no
     * flush happens. The file is resolved from currentParams, while tmpParams only feeds
     * setOptions, whose result is returned.
     */
    private boolean applyAudio(HashMap<String, Object> tmpParams, int trackCode) {
        boolean preparing = false;
        boolean revertDefault = false;

        for (int anInt : MediaUtils.sequence) {
            if (trackCode == anInt) {
                preparing = true;
                break;
            }
            if (currentEffect == anInt) {
                revertDefault = true;
            }
        }
        if (revertDefault) {
            playback.flushBuffers();
        }
        if (preparing) {
            File audioClip = loadAudioFile(currentParams, trackCode);
            playback.setSource(audioClip);
            // Remembered so that onStateChanged flushes the buffers once when state 1 is left.
            externalAudioSet = true;
        }
        // Code 50 selects track 0, code 49 selects track 2, and every other code selects track 1.
        if (trackCode == 50) {
            playback.selectTrack(0);
        } else if (trackCode == 49) {
            playback.selectTrack(2);
        } else {
            playback.selectTrack(1);
        }
        if (renderer != null) {
            renderer.prepare();
        }
        return playback.setOptions(tmpParams);
    }


    private boolean conflicted;
    private boolean externalAudioSet;

    /**
     * Effect 100 is the starting effect. filterParams and filterId both come from
     * default_filter_id, which must be present as an Integer.
     */
    private void applyDefaults(HashMap<String, Object> tmpParams) {
        currentEffect = 100;
        filterParams = EffectParams.getParams((Integer) tmpParams.get("default_filter_id"));
        filterId = (Integer) tmpParams.get("default_filter_id");
    }

    PlaybackListener listener;
    FilterRenderer renderer;

    /**
     * In session mode the effect is refreshed only while playing, while track, clip and progress
     * follow every call. In queue mode the position is multiplied by 1000 first, so 5 becomes
     * 5000.
     */
    private void applyPosition(long position) {
        if (usePlaybackSession) {
            if (isPlaying()) {
                updateEffect(position);
            }
            updateTrack(position);
            updateClip(position);
            session.updateProgress(position);
        } else {
            queue.switchItem(position * 1000, switchDelay);
            updateQueueOffset(position * 1000);
            queue.handleSeek(position * 1000);
        }
    }


    private SurfaceTexture surfaceTexture;
    private MediaClip currentClip;
    private void setFilterId(HashMap<String, Object> params) {
        filterId = (Integer) params.get("FILTER_ID");
    }

    private void updateQueueOffset(long position) {
        queue.updateOffset(position, switchDelay);
    }





    /**
     * When the source's filter at this position differs from currentEffect, the matching audio is
     * applied first. currentEffect changes only afterwards, because applyAudio compares against
     * the old effect to decide whether to flush.
     */
    private void updateEffect(long position) {
        session.updateFilter(position, filterId, null);
        if (currentEffect != source.getFilter(position)) {
            applyAudio(EffectParams.getParams(source.getFilter(position)), source.getFilter(position));
            currentEffect = source.getFilter(position);
            filterParams = EffectParams.getParams(currentEffect);
        }
    }

    /**
     * The session receives the current speed. currentTrack is then read from the source and
     * reaches the renderer through syncTrack.
     */
    private void updateTrack(long position) {
        session.updateEffect(position, speed, (String) null);
        currentTrack = source.getTrack(position);
    }

    /**
     * The session receives clipParam and the clip from the previous update before mode and
     * currentClip are refreshed from the source for applyMode.
     */
    public void updateClip(long position) {
        session.updateAudio(position, clipParam, currentClip);
        mode = source.getFrame(position);
        currentClip = source.getClipAt(position);
    }


    public int getCurrentEffect() {
        return currentEffect;
    }


    /**
     * Both buffering callbacks restore switchDelay to 300 and resync before notifying the
     * dispatcher.
     */
    @Override
    public void onBufferingStarted() {
        switchDelay = 300;
        syncProgress();
        dispatcher.dispatch(dispatcher.EVENT_START_BUFFERING, null, null);
    }

    @Override
    public void onBufferingEnded() {
        switchDelay = 300;
        syncProgress();
        dispatcher.dispatch(dispatcher.EVENT_END_BUFFERING, null, null);
    }

    /**
     * Swaps axes for 90 and 270 degrees, so a 1920x1080 frame with rotation 90 gives height 1920
     * and width 1080. Missing metadata makes parseInt throw NumberFormatException and a bad path
     * throws IllegalArgumentException, and both yield 0.
     */
    public int displayHeight() {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            String path = source.getClip(0).getPath();
            mediaMetadataRetriever.setDataSource(path);
            return rotation == 90 || rotation == 270 ? Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)) : Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (NumberFormatException e) {
            return 0;
        } catch (IllegalArgumentException e) {
            return 0;
        } finally {
            mediaMetadataRetriever.release();
        }
    }

    /**
     * Mirrors displayHeight, taking the stored height for 90 and 270 degrees and the width
     * otherwise.
     */
    public int displayWidth() {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            String path = source.getClip(0).getPath();
            mediaMetadataRetriever.setDataSource(path);
            return rotation == 90 || rotation == 270 ? Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)) : Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        } catch (NumberFormatException e) {
            return 0;
        } catch (IllegalArgumentException e) {
            return 0;
        } finally {
            mediaMetadataRetriever.release();
        }
    }

    /**
     * State 1 zeroes the speed. Any other state flushes the buffers if an external audio file was
     * set, clears that flag, and sets filterId from the FILTER_ID entry of effect 100's
     * parameters. Both branches end by resyncing.
     */
    public void onStateChanged(int state) {
        if (state == 1) {
            setSpeed(0);
        } else {
            if (this.externalAudioSet) {
                playback.flushBuffers();
                externalAudioSet = false;
            }
            setFilterId(EffectParams.getParams(100));
        }
        syncProgress();
    }

    @Override
    public void onLoopChanged(boolean looping) {
        //does nothing
    }

    /**
     * Needs the renderer created by setVideoDimensions. The rotation the decoder left unapplied is
     * mapped by frameTimer before the orientation is set.
     */
    @Override
    public void onDimensionsChanged(int width, int height, int unappliedRotationDegrees) {
        frameTimer.setDimensions(width, height, unappliedRotationDegrees);
        renderer.setOrientation(Orientation.fromDegrees(frameTimer.mapRotation(unappliedRotationDegrees)));
        dispatcher.dispatch(dispatcher.EVENT_SIZE_CHANGED, width, height);
    }


    /**
     * Only stores the value; it takes effect on the next tick or the next syncProgress call.
     */
    @Override
    public void onProgress(long position) {
        progressMs.set(position);
    }

    /**
     * Divides the stored progress by 1000 with truncation, applies it and returns it, so 12345
     * gives 12.
     */
    public long syncProgress() {
        long position = progressMs.get() / 1000;
        applyPosition(position);
        return position;
    }

    public int getWidth() {
        return renderer.getWidth();
    }

    public int getHeight() {
        return renderer.getHeight();
    }

    /**
     * syncProgress applies the position and returns it, and applyPosition then runs again with
     * that same value.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
        applyPosition(syncProgress());
    }


    /**
     * Order matters here. applyDefaults fills the filterParams that setupPlayer receives,
     * switchFlavour zeroes speed and track and queues the default filter, and resetModes restores
     * mode 200. renderer and surfaceTexture are whatever setVideoDimensions created, or null if it
     * has not run.
     */
    public void prepare() {
        lastSeek = 0;
        applyDefaults(currentParams);
        switchFlavour(currentParams, view);
        resetModes();
        playback.setupPlayer(currentParams, renderer, filterParams, surfaceTexture);
    }

    public boolean isPlaying() {
        return playback.isPlaying();
    }

    /**
     * Stops progress ticks along with playback. resume restarts them before resuming playback.
     */
    public boolean pause() {
        cancelProgressTimer();
        return playback.pausePlayback();
    }

    public boolean resume() {
        startProgressTimer();
        return playback.resumePlayback();
    }


    @Override
    public void openFile(String path) {
        dispatcher.dispatch(dispatcher.EVENT_FILE_OPENED, path, null);
    }

    @Override
    public void setMuted(boolean muted) {
        dispatcher.dispatch(dispatcher.EVENT_MUTE_CHANGED, muted, null);
    }


    public boolean stop() {
        cancelProgressTimer();
        return playback.releaseSession();
    }

    public MediaSource getSource() {
        return source;
    }

    /**
     * Clamps targets past the end, so 75000 with duration 60000 seeks to 60000. A negative target
     * or a refused transition returns false and changes nothing. lastSeek keeps getPosition from
     * reporting earlier progress until playback catches up.
     */
    public boolean seekTo(long milliseconds) {
        boolean success = false;
        if (milliseconds > source.getDuration()) {
            milliseconds = source.getDuration();
        }
        if (milliseconds >= 0 && playback.beginTransition()) {
            lastSeek = milliseconds;
            this.progressMs.set(milliseconds);
            applyPosition(milliseconds / 1000);
            // A paused player is first started at the target, then held there by pauseAtPosition,
            // whose result is returned.
            if (playback.isPaused()) {
                playback.startAt(milliseconds, true);
            }
            success = playback.pauseAtPosition(milliseconds);
        }
        return success;
    }


    /**
     * Passing through states 1 and 0 zeroes the speed, flushes any external audio and restores the
     * default filter id. The session is reset only when the flavour id changes to something other
     * than 400 or 0: going from 3 to 5 resets it, going from 3 to 400 does not. The renderer
     * receives the new map on the GL thread.
     */
    public boolean changeSource(HashMap<String, Object> newParams) {
        onStateChanged(1);
        onStateChanged(0);
        source.setFlavour((Integer) newParams.get("FLAVOUR_ID"));
        if ((((Integer) currentParams.get("FLAVOUR_ID")).intValue() != ((Integer) newParams.get("FLAVOUR_ID")).intValue()
                && (Integer) newParams.get("FLAVOUR_ID") != 400
                && (Integer) newParams.get("FLAVOUR_ID") != 0)) {
            session.reset();
        }
        currentParams = newParams;
        view.queueEvent(new ApplyFilterTask(this, newParams));
        return playback.updateOptions(newParams);
    }

    public HashMap<String, Object> getRenderParams() {
        return renderer.getParams();
    }

    /**
     * Does nothing if a timer is already running. Otherwise the first tick fires at once and then
     * every 33 ms, about 30 per second.
     */
    public void startProgressTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();
            progressTimer.scheduleAtFixedRate(new ProgressTimerTask(this), 0, 33);
        }
    }

    @Override
    public void onFrameReady() {
        // Asks the GLSurfaceView to schedule a draw pass.
        view.requestRender();
    }

    @Override
    public void onReset() {
        dispatcher.dispatch(dispatcher.EVENT_RESET, null, null, (long) 10);
    }

    @Override
    public void onReleased() {
        dispatcher.dispatch(dispatcher.EVENT_RELEASED, null, null);
    }

    @Override
    public void onResume() {
        dispatcher.dispatch(dispatcher.EVENT_RESUME, null, null);
    }

    @Override
    public void onStop() {
        // noop
    }

    /**
     * Latches the newest frame and pushes track and mode, then reads the texture transform, which
     * reflects the latest updateTexImage. When the renderer reports ready, an identity copy is
     * flipped into mvpMatrix and the texture transform is passed second. Otherwise the texture
     * transform is combined into mvpMatrix and the identity copy is passed last. A
     * NullPointerException before setup is swallowed, so that frame is skipped.
     */
    public void renderFrame() {
        try {
            surfaceTexture.updateTexImage();
            syncTrack();
            applyMode();
            surfaceTexture.getTransformMatrix(texTransform);
            if (renderer.isReady()) {
                frameTimer.copyMatrix(GlUtil.IDENTITY_MATRIX, transform);
                frameTimer.combineFlipped(transform, mvpMatrix, true);
                renderer.drawFrameWithTransform(textureId, texTransform, mvpMatrix);
            } else {
                frameTimer.copyMatrix(GlUtil.IDENTITY_MATRIX, transform);
                frameTimer.combine(texTransform, mvpMatrix);
                renderer.drawFrameWithTransform(textureId, mvpMatrix, transform);
            }
        } catch (NullPointerException e) {
            // renderer or surface texture not set up yet
        }
    }

    private final float[] transform = new float[16];



    /**
     * Returns 0 until setVideoDimensions has created the renderer.
     */
    public int getTextureId() {
        return renderer == null ? 0 : renderer.getTextureId();
    }

    /**
     * Pauses, then maps 1, 0 and 3 to the render listener's onStart, onStop and onError. Any other
     * value only pauses.
     */
    @Override
    public void onEffectConflict(int framesAdded) {
        conflicted = true;
        pause();
        if (framesAdded == 1) {
            if (renderListener != null) {
                renderListener.onStart();
            }
        } else if (framesAdded == 0) {
            if (renderListener != null) {
                renderListener.onStop();
            }
        } else if (framesAdded == 3) {
            if (renderListener != null) {
                renderListener.onError();
            }
        }
    }

    private com.ixverio.maker.creators.tube_framework.playback.PlaybackListener renderListener;

    @Override
    public void onSubtitle() {
        //noop
    }

    /**
     * Resets speed, filter and clip, applies the end-of-source position, stops ticks and seeks to
     * 0. pendingRestart is set first so that the next onPlaybackStopped pauses rather than
     * reporting a stop.
     */
    @Override
    public void onRestart() {
        pendingRestart.set(true);
        setSpeed(0);
        setFilterId(EffectParams.getParams(100));
        setClip(200, (MediaClip) null);
        applyPosition(source.getDuration() / 1000);
        cancelProgressTimer();
        seekTo(0);
        dispatcher.dispatch(dispatcher.EVENT_RESTART, null, null);
        if (renderListener != null) {
            renderListener.onStart();
            renderListener.onStop();
            renderListener.onError();
        }
    }


    @Override
    public void onPlaybackStopped() {
        // compareAndSet clears the flag atomically, so one restart absorbs exactly one stop event.
        if (pendingRestart.compareAndSet(true, false)) {
            pause();
        } else {
            dispatcher.dispatch(dispatcher.EVENT_STOPPED, null, null);
        }
    }

    @Override
    public void onQueueEmpty() {

    }

    /**
     * Target of the latest successful seek, reset to 0 by prepare.
     */
    private long lastSeek;

    @Override
    public void onIdleChanged() {

    }

    /**
     * Never reports less than the last seek target. After seeking to 30000 with progress still at
     * 12000, it returns 30000 until progress passes that value.
     */
    public long getPosition() {
        long progress = progressMs.get();
        return progress < lastSeek ? lastSeek : progress;
    }
}
