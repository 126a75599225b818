/*
 * Drives a video preview over a media source, with timed audio and video effects, cuts and
 * flavours. It ties together a playback controller, a GL renderer fed through a SurfaceTexture,
 * and a timeline and cut observer. Calls must come in this order: construct, initRenderer,
 * prepare, then play or seekTo. A 33 ms timer posts to a main-looper handler, which calls
 * getPosition(true); that call runs updatePlayback, which matches the effect ids to what the movie
 * records at that position. liveMode chooses between effect syncing and cut-observer updates.
 * Controller callbacks reach the app listener through the event dispatcher.
 */
package com.ixverio.maker.creators.tube.decode;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.globaldelight.multimedia.model.EffectTimeline;
import com.globaldelight.multimedia.model.TimelineListener;
import com.globaldelight.multimedia.model.ClipSegment;
import com.globaldelight.multimedia.model.CutSegment;
import com.globaldelight.multimedia.model.MediaClip;
import com.globaldelight.multimedia.model.MediaSource;
import com.globaldelight.multimedia.model.MediaTrack;
import com.globaldelight.multimedia.model.TimelineSegment;
import com.ixverio.maker.creators.tube.InApp.store.GateKeepClass;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.editor.CutConflictListener;
import com.ixverio.maker.creators.tube.editor.CutObserver;
import com.ixverio.maker.creators.tube.utils.AppUtils;
import com.ixverio.maker.creators.tube.utils.EffectParams;
import com.ixverio.maker.creators.tube.filters.Orientation;
import com.ixverio.maker.creators.tube.opengl.GlUtils;
import com.ixverio.maker.creators.tube.render.AudioRenderer;
import com.ixverio.maker.creators.tube.render.EditorSettings;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

@SuppressWarnings("all")
public final class EffectsPlayer implements TimelineListener, PlaybackListener, CutConflictListener {
    /**
     * Scratch 4x4 matrices reused by every drawFrame call: textureMatrix is filled from the
     * SurfaceTexture and the other two by the aspect transform.
     */
    private final float[] textureMatrix;
    private final float[] displayMatrix;
    private final float[] projectionMatrix;
    private static String tag = EffectsPlayer.class.getSimpleName();
    private final PlaybackController playbackController;
    private HashMap<String, Object> flavourParams;
    private HashMap<String, Object> filterParams;
    private SurfaceTexture surfaceTexture;
    private GLSurfaceView glView;
    private int textureId;
    MediaSource movie;
    private Timer positionTimer;
    final EffectTimeline audioController;
    final CutObserver textController;
    AudioRenderer videoRenderer;
    PlaybackListener eventCallback;
    private EditorSettings listener;
    private AspectRatioTransform glRenderer;
    private int videoEffectId;
    private int audioEffectId;
    private int videoFilterId;
    private int videoRotation;
    /**
     * Preview width and height start at 200 and go back to 200 in resetPreviewSize;
     * seekAudioEffect resets only the height.
     */
    private int previewWidth = 200;
    private int previewHeight = 200;
    /**
     * Holds 300 or 301. Only setCutSliderActive writes 301. The value goes to the cut observer on
     * every non-live update.
     */
    private int cutState = 300;
    private boolean audioLoaded;
    private boolean renderEnabled;
    private boolean effectConflict;
    private int filterId;
    private MediaClip effectItem;
    /**
     * Floor for getPosition, so a position read just after a seek is never earlier than the seek
     * target; only seekTo and prepare change it.
     */
    private long seekPosition = 0;
    /**
     * The constructor overwrites this true with false, and prepare sets false again, so effect
     * syncing stays off until setLiveMode(true).
     */
    private boolean liveMode = true;
    private final EventDispatcher eventDispatcher;
    /**
     * Bound to the main looper; PositionTimerTask posts here so position updates run on the main
     * thread and not on the timer thread.
     */
    public Handler handler = new PositionHandler(EffectsPlayer.this, Looper.getMainLooper());
    private ClipSizeResolver videoSize;

    public EffectsPlayer(MediaSource mediaSource, HashMap<String, Object> params, GLSurfaceView glView, PlaybackListener listener) {
        this.textureMatrix = new float[16];
        this.displayMatrix = new float[16];
        this.projectionMatrix = new float[16];
        this.renderEnabled = true;
        this.effectConflict = false;

        this.liveMode = false;

        this.movie = mediaSource;
        this.glView = glView;
        this.flavourParams = params;
        this.audioController = new EffectTimeline(this.movie, this);
        this.textController = new CutObserver(this.movie, this);
        this.playbackController = new PlaybackController(mediaSource, this);
        this.eventCallback = listener;

        // If reading the rotation fails, videoRotation stays 0; readVideoRotation also catches its
        // own exceptions.
        try {
            readVideoRotation();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        videoSize = new ClipSizeResolver();
        this.eventDispatcher = new EventDispatcher(new Handler(), listener);

        // The source is measured before the aspect transform is built, and the transform takes
        // height before width.
        videoSize.measure(mediaSource);
        this.glRenderer = new AspectRatioTransform(videoSize.height, videoSize.width);

        // Validity is checked last, after the controllers already exist; an invalid source throws
        // InvalidParameterException.
        if (!mediaSource.isValid()) {
            throw new InvalidParameterException("Unsupported format");
        }
    }

    /**
     * Returns the duration metadata multiplied by 1000. It returns 0 when the file cannot be
     * opened or the value is missing or not numeric, because every exception is swallowed.
     */
    public static long getFileDuration(String path) {
        long tlength = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            String string;
            try {
                retriever.setDataSource(path);
                string = retriever.extractMetadata(9);
            } finally {
                retriever.release();
            }
            try {
                tlength = Long.parseLong(string) * 1000;
            } catch (NumberFormatException ignore) {
            }
        } catch (Exception ignore) {
        }

        return tlength;
    }

    /**
     * The value is unboxed directly, so a map without FILTER_ID throws NullPointerException.
     */
    private void applyFilterFromMap(HashMap<String, Object> params) {
        this.filterId = (Integer) params.get("FILTER_ID");
    }

    /**
     * Sets the flavour on the movie and clears both video ids. It then queues a ResetFlavourTask
     * so the renderer picks up that flavour's parameters on the GL thread.
     */
    private void applyFlavour(HashMap<String, Object> map, GLSurfaceView view) {
        this.movie.setFlavour(((Integer) map.get("FLAVOUR_ID")).intValue());
        this.videoFilterId = 0;
        this.videoEffectId = 0;
        view.queueEvent(new ResetFlavourTask(this));
    }

    /**
     * True only when ItemLocks reports no locked items for the file and id list.
     */
    public static boolean isUnlocked(String fileName, ArrayList<Integer> list) {
        return ItemLocks.lockedItems(fileName, list).isEmpty();
    }

    public static ArrayList<Integer> getLockedItems(String fileName, ArrayList<Integer> list) {
        return ItemLocks.lockedItems(fileName, list);
    }

    /**
     * Sets the audio effect id to 100 and loads filterParams and filterId from default_filter_id.
     * prepare calls this before setup so filterParams is filled when it is handed to the
     * controller.
     */
    private void applyDefaultFilter(HashMap<String, Object> params) {
        this.audioEffectId = 100;
        int defaultId = (Integer) params.get("default_filter_id");
        this.filterParams = EffectParams.getParams(defaultId);
        this.filterId = (Integer) params.get("default_filter_id");
    }

    /**
     * Non-live path: passes the position and the current cutState to the cut observer.
     */
    private void updateAudio(long position) {
        this.textController.updateCut(position, this.cutState);
    }

    /**
     * Reads metadata key 24 of the source at time 0 into videoRotation. A missing or non-numeric
     * value leaves the field unchanged.
     */
    private void readVideoRotation() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            try {
                retriever.setDataSource(this.movie.getSourceAt(0L).getPath());
                try {
                    this.videoRotation = Integer.parseInt(retriever.extractMetadata(24));
                } catch (NumberFormatException | NullPointerException e) {
                    e.printStackTrace();
                }
            } finally {
                // release runs whether or not setDataSource and parsing worked.
                retriever.release();
            }
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-frame push of preview width and effect item into the renderer. It is skipped when
     * rendering is disabled or there is no renderer yet.
     */
    private void applyPreviewSize() {
        if (this.videoRenderer != null && this.renderEnabled) {
            this.videoRenderer.setPreviewWidth(this.previewWidth);
            this.videoRenderer.setEffectItem(this.effectItem);
        }
    }

    /**
     * Matches the video effect to the position. When isVideoIAOwned(videoFilterId) is false, the
     * controller switches straight to that filter and picks a frame: 50 gives 0, 49 gives 2,
     * anything else gives 1. Otherwise the effect is recorded on the timeline with a random
     * colour. In live mode the controller then follows the id the movie holds at the position, and
     * it is touched only when that id differs from videoEffectId.
     */
    private void syncVideoEffect(long position) {

        if (false == GateKeepClass.getInstance(DZDazzleApplication.getAppContext()).isVideoIAOwned(this.videoFilterId)) {

            this.playbackController.setAudioFrame(this.videoFilterId);

            if (this.videoFilterId == 50) {
                this.playbackController.seekToFrame(0);
            } else if (this.videoFilterId == 49) {
                this.playbackController.seekToFrame(2);
            } else {
                this.playbackController.seekToFrame(1);
            }

        } else {

            String audioResource = EffectParams.toColorString(DZDazzleApplication.getRandomColor());
            this.audioController.trackVideoEffect(position, this.videoFilterId, audioResource);

            if (liveMode) {

                int currentVideoEffectId = this.movie.getVideoEffectId(position);
                if (currentVideoEffectId != this.videoEffectId) {

                    videoEffectId = currentVideoEffectId;

                    if (videoEffectId == 50) {
                        this.playbackController.seekToFrame(0);
                    } else if (videoEffectId == 49) {
                        this.playbackController.seekToFrame(2);
                    } else {
                        this.playbackController.seekToFrame(1);
                    }

                    this.playbackController.setAudioFrame(videoEffectId);
                }
            }
        }
    }

    /**
     * Matches the audio effect to the position. The first block runs only in live mode when
     * isAudioIAOwned(filterId) is false. If the movie has no audible effect there and its id is
     * not 100, both ids fall back to 100, playback pauses and the listener is told the audio
     * action ended. Otherwise any audible effect there is ended and filterId's parameters are
     * applied.
     */
    private void syncAudioEffect(long position) {

        boolean handled = false;

        if (false == GateKeepClass.getInstance(DZDazzleApplication.getAppContext()).isAudioIAOwned(this.filterId) && liveMode) {

            boolean isEffectAudible = this.movie.getAudioEffectAt(position) != null;

            if (this.movie.getAudioEffectId(position) != 100 && !isEffectAudible) {
                this.filterId = 100;
                this.audioEffectId = 100;
                // The timer is stopped only if pause reports success.
                if (this.playbackController.pause()) {
                    stopTimer();
                }
                if (this.listener!=null) {
                    this.listener.onEndOfAudioInstantAction();
                }
            } else {
                if (isEffectAudible) {
                    this.audioController.endAudioEffect(position);
                }

                HashMap<String, Object> params = EffectParams.getParams(filterId);
                this.audioEffectId = filterId;
                this.playbackController.updateParams(params);
                handled = true;
            }
        }

        // Reached when the gate check was skipped and also after the fall-back-to-100 branch,
        // which leaves handled false; in that case the filterId tracked here is 100.
        if (!handled) {
            String audioResource  = EffectParams.toColorString(DZDazzleApplication.getRandomAudioColor());
            this.audioController.trackAudioEffect(position, this.filterId, audioResource);

            int currentAudioEffectId = this.movie.getAudioEffectId(position);
            if (audioEffectId != currentAudioEffectId) {

                HashMap<String, Object> map = EffectParams.getParams(currentAudioEffectId);

                // Outside live mode the differing id is neither applied nor stored. audioEffectId
                // keeps its old value, so the comparison runs again on later updates.
                if (liveMode) {
                    applyAudioEffect(map, currentAudioEffectId);
                    this.audioEffectId = currentAudioEffectId;

                    this.filterParams = EffectParams.getParams(this.audioEffectId);
                }
            }
        }
    }

    /**
     * Swaps the audio clip to the one for audioId. The current clip is removed when audioEffectId
     * is an entry of AUDIO_CLIP_EFFECTS other than audioId. A new clip is loaded when audioId is
     * in the array. The method ends by stopping any renderer and returns the controller's
     * updateParams result.
     */
    private boolean applyAudioEffect(HashMap<String, Object> map, int audioId) {

        boolean effectApplied = false;
        boolean willApply = false;

        int[] audioEffects = AppUtils.AUDIO_CLIP_EFFECTS;

        // The loop skips only audioId's own entry, so effectApplied sees the entries on both sides
        // of it.
        for (int i : audioEffects) {
            if (audioId == i) {
                willApply = true;
                continue;
            }

            if (audioEffectId == i) {
                effectApplied = true;
            }
        }

        // Example: array {a, b}, audioId a, audioEffectId b. Both flags become true, so b's clip
        // is removed before a's clip is added.
        if (effectApplied) {
            this.playbackController.removeAudioClip();
        }

        if (willApply) {
            File audioFile;

            try {
                // The path entry must be present: new File with a null path throws
                // NullPointerException, which this catch does not handle.
                audioFile = new File((String) map.get("FLAVOUR_AUDIO_PATH"));
                if (audioFile.exists()) {
                    long currentPosition = getPosition(false);

                    // For owned effects the effect gets a fixed span. Its end is the clip length
                    // past the current position, clamped to the movie duration and cut short at
                    // the next audio boundary, and the filter is reset at that end. Example:
                    // position 2000, clip 3000, duration 4000 give end 4000 unless a boundary
                    // comes sooner.
                    if (GateKeepClass.getInstance(DZDazzleApplication.getAppContext()).isAudioIAOwned(audioId)) {

                        long currentPositionToPlay = getFileDuration(audioFile.getAbsolutePath()) + currentPosition;

                        if (currentPositionToPlay >= this.movie.getDuration()) {
                            currentPositionToPlay = this.movie.getDuration();
                        }

                        // A result of -1 or below means no boundary, so the clamped end stays.
                        long transientPosition = this.movie.nextAudioBoundary(currentPosition, currentPositionToPlay);

                        if (transientPosition > -1) {
                            currentPositionToPlay = transientPosition;
                        }

                        resetFilter(currentPositionToPlay);

                        if (listener != null)
                            listener.onEndOfAudioInstantAction();

                        this.audioController.updatePosition(currentPositionToPlay);
                    }

                    this.playbackController.addAudioClip(audioFile);
                    this.audioLoaded = true;
                } else {
                    // Thrown only to reach the local catch, which logs it; the parameters are
                    // still updated below.
                    throw new IOException(audioFile.getAbsolutePath() + " not exists");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (this.videoRenderer != null)
            this.videoRenderer.stop();

        return this.playbackController.updateParams(map);
    }

    /**
     * The width argument is stored in previewHeight, which updateAudioPosition passes to the
     * timeline. Playback is then refreshed without the audio sync step.
     */
    public void setCurrentEffect(int width, MediaClip mediaClip) {
        this.previewHeight = width;
        this.effectItem = mediaClip;
        updatePlayback(getCurrentPosition(), false);
    }

    public int getVideoWidth() {
        return this.videoSize.width;
    }

    /**
     * The timer is stopped whatever pause returns.
     */
    public boolean pause() {
        stopTimer();
        return this.playbackController.pause();
    }

    /**
     * Builds the renderer from the videoEffectId field and the argument of the same name. The id
     * returned by createTo is wrapped in the SurfaceTexture that drawFrame and prepare use, so
     * this must run before both. The display size is passed long side first.
     */
    public void initRenderer(int shortSide, int longSide, int videoEffectId) {
        this.videoRenderer = new AudioRenderer(this.videoEffectId, this.playbackController.getPlaybackControl(), videoEffectId);
        this.videoRenderer.setListener(this.listener);
        this.videoRenderer.setOrientation(Orientation.fromDegrees(this.videoRotation));
        this.textureId = this.videoRenderer.createTo();
        this.videoRenderer.setDisplaySize(longSide, shortSide);
        this.surfaceTexture = new SurfaceTexture(this.textureId);
    }

    /**
     * Mode 1 clears the video filter. Any other mode unloads a loaded audio clip and sets filterId
     * from the parameters for id 100. Both paths end with a full position refresh.
     */
    public void selectEffectMode(int effectMode) {
        if (effectMode == 1) {
            setVideoFilterId(0);
        } else {
            if (this.audioLoaded) {
                this.playbackController.removeAudioClip();
                this.audioLoaded = false;
            }
            applyFilterFromMap(EffectParams.getParams(100));
        }
        getPosition(true);
    }

    /**
     * Resets previewHeight to 200 and then hands value and clip to the timeline.
     */
    public void seekAudioEffect(long value, MediaClip clip) {
        this.previewHeight = 200;
        this.audioController.applyClip(value, clip);
    }

    /**
     * Central refresh for a position. In live mode it syncs audio (only when enable is true), then
     * video, then the preview and effect item, then the timeline position. Otherwise it only
     * updates the cut observer with cutState.
     */
    private void updatePlayback(long position, boolean enable) {

        if (this.liveMode) {

            if (enable) syncAudioEffect(position);

            syncVideoEffect(position);
            updateAudioPosition(position);
            this.audioController.updatePosition(position);

        } else {

            this.textController.openCutAt(position, this.cutState);
            updateAudio(position);
            this.textController.blockSlider(position);
        }
    }

    public void seekAudioTo(long time) {
        this.audioController.endClip(time);
    }

    public void setGlView(GLSurfaceView view) {
        this.glView = view;
    }

    public void setVideoFilterId(int type) {
        this.videoFilterId = type;
    }

    public int getVideoFilterId() {
        return this.videoFilterId;
    }

    public int getVideoEffectId() {
        return this.videoEffectId;
    }

    public int getFilterId() {
        return this.filterId;
    }

    public HashMap<String, Object> getFlavourParams() {
        return this.flavourParams;
    }

    public void setMovie(MediaSource mediaSource) {
        this.movie = mediaSource;
    }

    public void setCallback(PlaybackListener listener) {
        this.eventDispatcher.setCallback(listener);
        this.eventCallback = listener;
    }

    public int getVideoHeight() {
        return this.videoSize.height;
    }

    public void setListener(EditorSettings listener) {
        this.listener = listener;
        if (this.videoRenderer != null) {
            this.videoRenderer.setListener(this.listener);
        }
    }

    public boolean addCutSegments(ArrayList<CutSegment> cuts) {
        return this.movie.addCuts(cuts);
    }

    /**
     * Clears every cut and then updates each given cut on the track named by its track id;
     * getTrack must find a track for every id.
     */
    public void updateCuts(ArrayList<CutSegment> cuts) {
        this.movie.clearCuts();

        for (CutSegment cut : cuts) {
            MediaTrack track = this.movie.getTrack(cut.getTrackId());
            track.updateCut(cut);
            Log.e(tag, "updateCutTrack: invalid cutSegment handle this");
        }
    }

    /**
     * Clears the segments and rebuilds them, pairing the i-th segment with clips.get(i). Every
     * segment must be a ClipSegment and clips must be at least as long as segments, or the cast or
     * the index lookup throws.
     */
    public void replaceSegments(ArrayList<TimelineSegment> segments, ArrayList<MediaClip> clips) {
        this.movie.clearSegments();

        TimelineSegment oldSegment;
        MediaTrack track;

        int index = 0;
        for (TimelineSegment segment : segments) {
            oldSegment = segment;
            track = this.movie.getTrack(oldSegment.getTrackId());
            ((ClipSegment) segment).setClip(clips.get(index));
            track.getSegmentList().update(segment);
            index++;
        }
    }

    /**
     * Both keys are unboxed, so both must be present. Type 0 clears the video filter and then sets
     * filterId from params. Type 1 sets the video filter and resets the audio side, unloading any
     * clip. Known types refresh twice (once inside selectEffectMode and once at the end); any
     * other type refreshes only once.
     */
    public void applyFilter(HashMap<String, Object> params) {

        int filterId = (Integer) params.get("FILTER_ID");
        int filterType = (Integer) params.get("FILTER_TYPE");

        switch (filterType) {
            case 0:
                selectEffectMode(1);
                applyFilterFromMap(params);
                break;
            case 1:
                setVideoFilterId(filterId);
                selectEffectMode(0);
                break;
        }

        getPosition(true);
    }

    public void setAudioTrack(int audioTrack) {
        this.playbackController.setFrameRate(audioTrack);
    }

    public void setLiveMode(boolean enable) {
        liveMode = enable;
    }

    /**
     * The timeline gets the preview height and effect item first. Only after that does live mode
     * reload preview width and effect item from the movie, so the timeline sees the values from
     * before this update.
     */
    public void updateAudioPosition(long position) {
        this.audioController.trackClip(position, this.previewHeight, this.effectItem);
        if (this.liveMode) {
            this.previewWidth = this.movie.getPreviewWidth(position);
            this.effectItem = this.movie.getClipAt(position);
        }
    }

    /**
     * If the controller refuses to begin a seek, SEEK is dispatched and false is returned without
     * moving. Otherwise the position is clamped to the range 0 to duration (-5 becomes 0, duration
     * + 10 becomes duration) and stored as the getPosition floor and the timestamp. While paused,
     * effect state and the shown frame are updated at once. The result comes from seekToTime.
     */
    public boolean seekTo(long position) {
        if (!this.playbackController.tryBeginSeek()) {
            this.eventDispatcher.dispatch(this.eventDispatcher.SEEK, null, null);
            Log.w(tag, "seekTo: failed");
            return false;
        }

        if (position > movie.getDuration()) {
            position = movie.getDuration();
        }

        if (position < 0) {
            position = 0;
        }

        this.seekPosition = position;
        this.playbackController.setTimestamp(this.seekPosition);

        if (this.playbackController.isPaused()) {
            updatePlayback(position, false);
            this.playbackController.scrubTo(position);
        }

        return this.playbackController.seekToTime(position);
    }

    public void setVideoEnabled(boolean true_false) {
        this.videoRenderer.setEnabled(true_false);
    }

    /**
     * cutState goes back to 300 before the open cut at time is closed.
     */
    public void seekTextTo(long time) {
        this.cutState = 300;
        this.textController.closeOpenCutAt(time);
    }

    /**
     * Runs mode 1 and then mode 0, which clears the video filter and any audio clip, with a
     * refresh each time. The timeline is reset only when reseAudio is true and FLAVOUR_ID is
     * neither 400 nor 0. The renderer receives params on the GL thread, and the result comes from
     * updateVideoParams.
     */
    public boolean loadFlavour(HashMap<String, Object> params, boolean reseAudio) {
        selectEffectMode(1);
        selectEffectMode(0);
        this.movie.setFlavour(((Integer) params.get("FLAVOUR_ID")).intValue());
        if (!(((Integer) params.get("FLAVOUR_ID")).intValue() == 400 || ((Integer) params.get("FLAVOUR_ID")).intValue() == 0 || !reseAudio)) {
            this.audioController.reset();
        }
        this.flavourParams = params;
        this.glView.queueEvent(new ApplyFlavourTask(this, params));

        return this.playbackController.updateVideoParams(params);
    }

    /**
     * Returns the controller position raised to at least seekPosition; for example, controller 990
     * with seek target 1000 gives 1000. With updateContent true it also runs updatePlayback, which
     * is how the timer, play and most setters trigger syncing.
     */
    public long getPosition(boolean updateContent) {
        long position = this.playbackController.getCurrentPosition();

        if (position < this.seekPosition) {
            position = this.seekPosition;
        }

        if (updateContent) {
            updatePlayback(position, true);
        }

        return position;
    }

    /**
     * Used to end an audio effect at a computed end; later syncs then see filterId 100.
     */
    public void resetFilter(long position) {
        this.filterId = 100;
        this.audioController.endAudioEffect(position);
    }

    /**
     * Video counterpart of resetFilter; updateVideo calls it at the computed end of a timed
     * effect.
     */
    public void seekAndResetVideo(long position) {
        this.videoFilterId = 0;
        this.audioController.endVideoEffect(position);
    }

    public void setVideoMirror(boolean mirror) {
        this.videoRenderer.setMirror(mirror);
    }

    /**
     * Per GL frame it latches the newest video frame, runs the video effect check, pushes preview
     * data and renders. A null renderer or SurfaceTexture, before initRenderer or after release,
     * is caught and logged, so nothing is drawn.
     */
    public void drawFrame() {
        try {
            this.surfaceTexture.updateTexImage();
            updateVideo();
            applyPreviewSize();
            this.surfaceTexture.getTransformMatrix(this.textureMatrix);
            // In the rotated path the raw texture matrix goes to render with a centred display
            // transform. In the other path the texture matrix is transformed into displayMatrix
            // and the projection is passed last.
            if (videoRenderer.isRotated()) {
                this.glRenderer.applyRotation(GlUtils.IDENTITY, this.projectionMatrix);
                this.glRenderer.applyTransformCentered(this.projectionMatrix, this.displayMatrix, true);
                this.videoRenderer.render(this.textureId, this.textureMatrix, this.displayMatrix);
            } else {
                this.glRenderer.applyRotation(GlUtils.IDENTITY, this.projectionMatrix);
                this.glRenderer.applyTransform(this.textureMatrix, this.displayMatrix);
                this.videoRenderer.render(this.textureId, this.displayMatrix, this.projectionMatrix);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Video counterpart of syncAudioEffect, run each frame. The selected filter is applied when
     * the movie's id at the position is 0 or a visual effect exists there; any such effect is
     * ended first. Otherwise the renderer falls back to videoEffectId. That fallback happens when
     * isVideoIAOwned(videoFilterId) is true, or when a different id has no visual effect, and the
     * second case also pauses and signals the end of the action.
     */
    private void updateVideo() {
        // true while the selected video filter is the one being applied
        boolean bEffectApplied = true;

        if (this.videoRenderer != null) {

            if (GateKeepClass.getInstance(DZDazzleApplication.getAppContext()).isVideoIAOwned(this.videoFilterId)) {

                bEffectApplied = false;

            } else {

                long presentationTime = getCurrentPosition();
                boolean isEffectVisual = this.movie.getVideoEffectAt(presentationTime) != null;

                if (this.movie.getVideoEffectId(presentationTime) == 0 || isEffectVisual) {

                    if (isEffectVisual) {
                        this.audioController.endVideoEffect(presentationTime);
                        this.videoEffectId = 0;
                    }

                    this.videoRenderer.setVideoEffect(this.videoFilterId);
                    this.videoRenderer.setVideoFilter(this.videoFilterId);

                } else {

                    bEffectApplied = false;

                    if (this.playbackController.pause()) {
                        stopTimer();
                    }

                    if (this.listener!=null) {
                        this.listener.onEndOfVideoInstantAction();
                    }
                }
            }

            if (!bEffectApplied) {

                boolean enabled = this.videoRenderer.setVideoEffect(this.videoEffectId);
                this.videoRenderer.setVideoFilter(this.videoEffectId);

                if (enabled) {

                    // A positive duration makes the effect timed. Its end is the position plus the
                    // duration, clamped to the movie duration and to the next video boundary, and
                    // videoFilterId is cleared there. Example: position 1000, duration 500, movie
                    // 1200 give end 1200.
                    long currentVideoEffectDuration = this.videoRenderer.getDuration();

                    if (currentVideoEffectDuration > 0) {

                        long currentPosition = getPosition(false);
                        long currentPositionToPlay = currentVideoEffectDuration + currentPosition;

                        if (currentPositionToPlay >= this.movie.getDuration()) {
                            currentPositionToPlay = this.movie.getDuration();
                        }

                        long transientPosition = this.movie.nextVideoBoundary(currentPosition, currentPositionToPlay);

                        if (transientPosition > -1) {
                            currentPositionToPlay = transientPosition;
                        }

                        seekAndResetVideo(currentPositionToPlay);

                        if (this.listener!=null) {
                            this.listener.onEndOfVideoInstantAction();
                        }

                        this.audioController.updatePosition(currentPositionToPlay);
                    }
                }
            }
        }
    }

    public boolean canRewind() {
        return this.playbackController.isPlaying();
    }

    public boolean isPlaying() {
        return this.playbackController.isPlaying();
    }

    /**
     * The timer starts first and does nothing if one is already running. Effects are refreshed
     * before the controller resumes.
     */
    public boolean play() {
        startPositionTimer();
        getPosition(true);
        return this.playbackController.resume();
    }

    /**
     * Releases the controller instead of pausing it and returns the controller's result.
     */
    public boolean stop() {
        stopTimer();
        return this.playbackController.release();
    }

    /**
     * Nulls the listener, timer, SurfaceTexture, renderer and parameter maps, and releases the
     * dispatcher. After this, drawFrame only hits its caught NullPointerException. The playback
     * controller is released by stop, not here.
     */
    public void release() {

        this.listener = null;
        stopTimer();

        if (this.eventDispatcher != null) {
            this.eventDispatcher.release();
        }

        if (this.surfaceTexture != null) {
            this.surfaceTexture.release();
            this.surfaceTexture = null;
        }

        if (this.videoRenderer != null) {
            this.videoRenderer.setListener((EditorSettings) null);
            this.videoRenderer.release();
            this.videoRenderer.setActive(false);
            this.videoRenderer = null;
        }

        this.glView = null;
        this.filterParams = null;
        this.surfaceTexture = null;
        this.flavourParams = null;
        this.effectItem = null;
    }

    /**
     * Resets the effect ids and preview state to their defaults and resets the renderer, so
     * initRenderer must have run. Both effects are then re-synced at the controller's raw
     * position, without the seekPosition floor.
     */
    public void restart() {

        long position = this.playbackController.getCurrentPosition();

        this.videoEffectId = 0;
        this.audioEffectId = 100;
        this.previewWidth = 200;
        this.effectItem = null;

        this.videoRenderer.reset();

        syncAudioEffect(position);
        syncVideoEffect(position);
        updateAudioPosition(position);

        this.audioController.updatePosition(position);
    }

    public void resetCutSlider() {
        this.cutState = 300;
    }

    public void setRenderEnabled(boolean enabled) {
        this.renderEnabled = enabled;
    }

    public ArrayList<MediaClip> getAudioSegments() {
        return this.movie.getClips();
    }

    @SuppressWarnings("unchecked")
    public ArrayList<TimelineSegment> getVideoSegments() {
        return this.movie.getSegments();
    }

    /**
     * cutState becomes 301 only here; the refresh passes it to the cut observer when not in live
     * mode.
     */
    public void setCutSliderActive() {
        this.cutState = 301;
        getPosition(true);
    }

    /**
     * Synchronized with stopTimer so only one thread at a time creates or cancels the timer. A
     * second call while the timer runs does nothing. It ticks every 33 ms starting now.
     */
    public synchronized void startPositionTimer() {

        if (positionTimer == null) {
            positionTimer = new Timer();
            positionTimer.scheduleAtFixedRate(new PositionTimerTask(this), 0, 33);
        }
    }

    /**
     * cancel stops future ticks, but a message already posted to the handler still runs.
     */
    private synchronized void stopTimer() {

        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
    }

    /**
     * Throws InvalidParameterException for an invalid movie. It resets the mode and the seek floor
     * and applies the default filter and flavour from the constructor params. It then sets up the
     * controller with the renderer, filterParams and the SurfaceTexture, which initRenderer must
     * already have created.
     */
    public void prepare() {

        if (!this.movie.isValid()) {
            Log.e(tag, "DZEffectsPlayer: invalid movie");
            throw new InvalidParameterException("Unsupported movie");
        }

        this.liveMode = false;
        this.seekPosition = 0;

        this.applyDefaultFilter(this.flavourParams);
        this.applyFlavour(this.flavourParams, this.glView);
        this.resetPreviewSize();

        this.videoRenderer.prepare();
        this.playbackController.setup(this.flavourParams, this.videoRenderer, this.filterParams, this.surfaceTexture);
    }

    private void resetPreviewSize() {
        this.previewHeight = 200;
        this.previewWidth = 200;
    }

    public long getCurrentPosition() {
        return getPosition(false);
    }

    public void refreshPosition() {
        getPosition(true);
    }

    /**
     * Clears both the video filter and the audio filter at the controller's current position,
     * ending their timeline effects there.
     */
    public void syncState() {
        long position = this.playbackController.getCurrentPosition();
        seekAndResetVideo(position);
        resetFilter(position);
    }

    public ArrayList<CutSegment> getTextSegments() {
        return this.movie.getCuts();
    }

    /**
     * Controller callbacks are relayed to the app through the dispatcher; callbacks with empty
     * bodies below are not relayed.
     */
    @Override
    public void onPlayerRestart() {
        this.eventDispatcher.dispatch(this.eventDispatcher.RESTART, null, null);
    }

    @Override
    public void willPlayerLoad(boolean resume) {

    }

    @Override
    public void onErrorFromDecoder(String error) {
        this.eventDispatcher.dispatch(this.eventDispatcher.ERROR, error, null);
    }

    @Override
    public void onMediaSeek() {
        this.eventDispatcher.dispatch(this.eventDispatcher.SEEK, null, null);
    }

    @Override
    public void onMediaPaused() {
        this.eventDispatcher.dispatch(this.eventDispatcher.PAUSED, null, null);
    }

    @Override
    public void willPlayerPause() {

    }

    @Override
    public void onBufferingStateChanged(boolean started) {
        this.eventDispatcher.dispatch(this.eventDispatcher.BUFFERING, Boolean.valueOf(started), null);
    }

    @Override
    public void didPlayerLoadWithError() {

    }

    @Override
    public void didPlayerLoad() {

    }

    @Override
    public void didPlayerPause() {

    }

    @Override
    public void onPlayerSetUp() {
        // SETUP and RELEASED are dispatched with an extra argument (10 and 20) that the other
        // events leave out.
        this.eventDispatcher.dispatch(this.eventDispatcher.SETUP, null, null, 10);
    }

    @Override
    public void onPlayerReleased() {
        this.eventDispatcher.dispatch(this.eventDispatcher.RELEASED, null, null, 20);
    }

    @Override
    public void onUpdatePosition(long l) {

    }

    /**
     * At end of stream it clears the video filter, audio filter, preview and cut state, then does
     * updatePlayback's work at the movie duration with audio syncing included. It then raises a
     * cut conflict, which refreshes again, stops the timer, ends all three instant actions on the
     * listener and dispatches EOS.
     */
    @Override
    public void onEosReached() {

        setVideoFilterId(0);
        applyFilterFromMap(EffectParams.getParams(100));
        setCurrentEffect(200, null);
        resetCutSlider();

        long presentationTime = this.movie.getDuration();

        if (this.liveMode) {
            syncAudioEffect(presentationTime);
            syncVideoEffect(presentationTime);
            updateAudioPosition(presentationTime);
            this.audioController.updatePosition(presentationTime);

        } else {
            this.textController.openCutAt(presentationTime, this.cutState);
            updateAudio(presentationTime);
            this.textController.blockSlider(presentationTime);
        }

        onCutConflict();

        stopTimer();

        if (this.listener!=null) {
            this.listener.onEndOfVideoInstantAction();
            this.listener.onEndOfAudioInstantAction();
            this.listener.onEndOfTextInstantAction();
        }

        this.eventDispatcher.dispatch(this.eventDispatcher.EOS, null, null);
    }

    /**
     * Every newly available decoded frame requests a render pass from the GL view.
     */
    @Override
    public void onSyncFrameAvailable() {
        this.glView.requestRender();
    }

    /**
     * The aspect transform may adjust the rotation. The renderer receives the adjusted degrees
     * plus the transform's rotation, and the new size is then dispatched as RESOLUTION.
     */
    @Override
    public void onVideoResolutionChanged(int width, int height, int rotation) {
        this.glRenderer.setContentSize(width, height, rotation);
        int newRotation = this.glRenderer.setRotationDegrees(rotation);
        this.videoRenderer.setOrientation(Orientation.fromDegrees(newRotation), this.glRenderer.getRotation());
        this.eventDispatcher.dispatch(this.eventDispatcher.RESOLUTION, Integer.valueOf(width), Integer.valueOf(height));
    }

    /**
     * Resets cutState and refreshes before dispatching, so the observer has the closed state
     * before listeners hear of it.
     */
    @Override
    public void blockCutSlider() {
        this.cutState = 300;
        getPosition(true);
        this.eventDispatcher.dispatch(this.eventDispatcher.BLOCK_SLIDER, null, null);
    }

    @Override
    public void onCutConflict() {
        this.cutState = 300;
        getPosition(true);
        this.eventDispatcher.dispatch(this.eventDispatcher.CUT_CONFLICT, null, null);
    }

    /**
     * Always pauses, then notifies the listener by type: 1 ends the video action, 0 the audio
     * action and 3 the text action; any other value only pauses.
     */
    @Override
    public void onEffectConflict(int type) {

        this.effectConflict = true;

        pause();

        if (type == 1) {
            if (this.listener != null) {
                this.listener.onEndOfVideoInstantAction();
            }
        } else if (type == 0) {
            if (this.listener != null) {
                this.listener.onEndOfAudioInstantAction();
            }
        } else if (type == 3) {
            if (this.listener != null) {
                this.listener.onEndOfTextInstantAction();
            }
        }
    }
}
