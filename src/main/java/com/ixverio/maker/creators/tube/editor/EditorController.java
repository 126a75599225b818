/*
 * Fronts the video editor. It owns the EffectsPlayer session, a ClipEditor and an
 * EditorStateHolder, and passes almost every editing, playback and cut request to whichever
 * EditorState the holder currently holds. It also serves as the session's listener, as both
 * ClipEditor constructor arguments and as the cut conflict listener, so events from those objects
 * come back here; the few non-empty callbacks forward them to the current state. This class calls
 * the external PlaybackListener only through the runnables that restart and reset post.
 */
package com.ixverio.maker.creators.tube.editor;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.globaldelight.multimedia.model.CutSegment;
import com.globaldelight.multimedia.model.MediaClip;
import com.globaldelight.multimedia.model.MediaSource;
import com.globaldelight.multimedia.model.VideoClip;
import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;
import com.ixverio.maker.creators.tube.decode.EffectsPlayer;
import com.ixverio.maker.creators.tube.decode.PlaybackListener;
import com.ixverio.maker.creators.tube.render.EditorSettings;
import com.ixverio.maker.creators.tube.timeline.edit.ClipEditor;
import com.ixverio.maker.creators.tube.timeline.edit.ClipListener;

import java.util.ArrayList;
import java.util.HashMap;

public class EditorController implements PlaybackListener, ClipListener, CutConflictListener, EditorSource, CutActions {

    static final String TAG = EditorController.class.getSimpleName();
    private static final Boolean DEBUG = false;

    /**
     * Written in this class only by setMuted, as the inverse of the mute flag.
     */
    public boolean paused = false;
    EffectsPlayer session;
    EditorStateHolder stateHolder;
    ClipEditor cutObserver;
    /**
     * Bound to the main looper, so the willPlayerLoad notices posted by restart and reset run on
     * the main thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The movie given here goes only to the EffectsPlayer, which also receives this controller as
     * its last argument; getMovie answers from DZDazzleApplication instead. The holder starts in
     * InitialState.
     */
    public EditorController(MediaSource movie, HashMap<String, Object> options, PlaybackListener listener) {
        session = new EffectsPlayer(movie, options, null, this);
        stateHolder = new EditorStateHolder(this, listener);
        cutObserver = new ClipEditor(this, this);
    }

    /**
     * Any clip change reloads the state from time 0, whereas onSeek reloads at the requested time.
     */
    @Override
    public void onClipChanged() {
        stateHolder.getState().reloadAt(0L);
    }

    public void setActiveIndex(int index) {
        stateHolder.getState().setActiveIndex(index);
    }

    public void updateRange(int index, int start, int end) {
        stateHolder.getState().updateRange(index, start, end);
    }

    public void applyOverlay(int index, MediaClip ol) {
        stateHolder.getState().applyOverlay(index, ol);
    }

    @Override
    public void onSeek(long seekTime) {
        stateHolder.getState().reloadAt(seekTime);
    }

    public void setTransition(long index, MediaClip transition) {
        stateHolder.getState().setTransition(index, transition);
    }

    public void attachView(GLSurfaceView view) {
        stateHolder.getState().attachView(view);
    }

    public void setMovie(MediaSource movie) {
        stateHolder.getState().setMovie(movie);
    }

    public void setSettings(EditorSettings settings) {
        stateHolder.getState().setSettings(settings);
    }

    public void logEvent(String eventName, int value)
    {
    }

    public void setCutSegments(ArrayList<CutSegment> segs) {
        stateHolder.getState().setCutSegments(segs);
    }

    public void setClips(ArrayList<VideoClip> clips, ArrayList<MediaClip> overlays) {
        stateHolder.getState().setClips(clips, overlays);
    }

    public void setParams(HashMap<String, Object> params) {
        stateHolder.getState().setParams(params);
    }

    /**
     * mute goes straight to setLiveMode and paused becomes its inverse, so setMuted(true) leaves
     * paused false.
     */
    public void setMuted(boolean mute){
        paused = !mute;
        session.setLiveMode(mute);

    }

    /**
     * Seeks the current state and reports true whatever happens; databaseVersion does not change
     * the result.
     */
    public boolean seekForRender(long time, boolean databaseVersion)
    {
        stateHolder.getState().seek(time);
        return true;
    }

    public boolean loadSession(HashMap<String, Object> config, boolean fromDB) {
        return stateHolder.getState().loadSession(config, fromDB);
    }

    /**
     * Empty, like most player callbacks here. willPlayerLoad in particular does not reach the
     * external listener, which is told separately by the runnables posted from restart and reset.
     */
    @Override
    public void willPlayerPause() {
    }

    @Override
    public void didPlayerPause() {
    }

    @Override
    public void willPlayerLoad(boolean fromSetUrl) {

    }

    @Override
    public void didPlayerLoad() {
    }

    @Override
    public void addCutSegment(long startMs, long endMs) {
        stateHolder.getState().addCutSegment(startMs,endMs);
    }

    public long getTotalDuration() {
        return session.getPosition(false);
    }

    public void removeClip(int clipIndex) {
        stateHolder.getState().removeClip(clipIndex);
    }

    public void blockCutSliderAt(long time) {
        stateHolder.getState().blockCutSliderAt(time);
    }

    public void setRepeat(boolean repeat) {
        stateHolder.getState().setRepeat(repeat);
    }

    public boolean validateCuts(ArrayList<CutSegment> segs) {
       return stateHolder.getState().validateCuts(segs);
    }

    @Override
    public void blockCutSlider() {
       stateHolder.getState().blockCutSlider();
    }

    public ArrayList<CutSegment> getCutSegments() {
       return stateHolder.getState().getCutSegments();
    }

    public void setClipIndex(int index){
        stateHolder.getState().setClipIndex(index);
    }

    public void setOutPoint(long time) {
        stateHolder.getState().setOutPoint(time);
    }

    public void setLoop(boolean loop) {
        stateHolder.getState().setLoop(loop);
    }

    @Override
    public void onVideoResolutionChanged(final int width, final int height, final int rotation)  {
    }

    @Override
    public void onUpdatePosition(final long time)  {

    }

    @Override
    public void onSyncFrameAvailable() {

    }

    /**
     * Logs the conflict and leaves the response to the current state.
     */
    @Override
    public void onCutConflict() {
        Log.e(TAG,"conflict ");
        stateHolder.getState().onCutConflict();
    }

    @Override
    public void onEosReached() {
    }

    /**
     * Returns the application-wide movie, which need not be the one passed to the constructor.
     */
    @Override
    public MediaSource getMovie() {
        return DZDazzleApplication.getMovie();
    }

    public void seekWithLog(long time){
        // DEBUG is a constant false, so only the seek happens.
        if (DEBUG)
        {
            Log.i(TAG,"seek time stamp"+time);
        }
        stateHolder.getState().seek(time);
    }

    @Override
    public void endOpenCutSegment(long time) {
        stateHolder.getState().endOpenCutSegment(time);
    }

    @Override
    public void onPlayerSetUp() {
    }

    @Override
    public void onErrorFromDecoder(String  errorMsg) {
    }

    @Override
    public void onPlayerReleased() {
    }

    @Override
    public void didPlayerLoadWithError()  {
    }

    @Override
    public void onPlayerRestart() {
        stateHolder.getState().onPlayerRestart();
    }

    @Override
    public void onMediaPaused() {
    }

    /**
     * Returns the single ClipEditor created in the constructor, shared with anything that reaches
     * this controller through EditorSource.
     */
    @Override
    public ClipEditor getCutState() {
        return cutObserver;
    }

    @Override
    public void onBufferingStateChanged(boolean  isBuffering) {
    }

    @Override
    public void onMediaSeek() {
    }

    public void previewAt(long timestamp){
        stateHolder.getState().previewAt(timestamp);
    }

    /**
     * The load notice is posted rather than sent directly. When restart runs on the main thread,
     * the listener therefore hears willPlayerLoad(true) only after reloadAt(0) has already run on
     * the state.
     */
    public void restart(){
        mainHandler.post(new PlayerLoadRunnable(this));
        stateHolder.getState().reloadAt(0L);

    }
    public void setPlaybackTime(long startTime) {
        stateHolder.getState().setPlaybackTime(startTime);
    }

    public void play(){
        stateHolder.getState().play();

    }

    public void pause() {
        stateHolder.getState().pause();
    }

    public void stopPlayback(){
        stateHolder.getState().stopPlayback();

    }

    /**
     * Same ordering as restart: the posted willPlayerLoad(true) arrives after the state's reset,
     * and is dropped if close has detached the listener by then.
     */
    public void reset(){
        mainHandler.post(new PlayerReloadRunnable(this));
        stateHolder.getState().reset();

    }

    public ArrayList<VideoClip> getClips() {
        return stateHolder.getState().getClips();
    }

    @Override
    public EffectsPlayer getSession() {
        return session;
    }

    public void clearSelection() {
        stateHolder.getState().clearSelection();
    }

    /**
     * The state closes first and then the holder's listener is nulled. Any load notice still
     * queued by restart or reset then finds no listener and does nothing.
     */
    public void close() {
        stateHolder.getState().close();
        stateHolder.detachListener();
    }

    public void finishEdit()
    {
        stateHolder.getState().finishEdit();
    }

    public boolean isPlaying() {
        return stateHolder.getState().isPlaying();
    }

    public boolean hasCuts()  {
        return stateHolder.getState().hasCuts();
    }

    public int getCurrentIndex() {
        return stateHolder.getState().getCurrentIndex();
    }

    @Override
    public void removeCutSegment(long startTime) {
       stateHolder.getState().removeCutSegment(startTime);
    }

    public void seekPreview(long time) {
       stateHolder.getState().seekPreview(time);
    }

    @Override
    public void repositionClip(int from, int to) {
        stateHolder.getState().repositionClip(from,to);
    }

    public int getSelectedIndex() {
        return stateHolder.getState().getSelectedIndex();
    }

    public void setPreview(boolean preview) {
        stateHolder.getState().setPreview(preview);
    }

    @Override
    public void selectClip(int clipId) {
        stateHolder.getState().selectClip(clipId);
    }

    public void clearCuts()  {
        stateHolder.getState().clearCuts();
    }

    public ArrayList<MediaClip> getOverlays() {
        return stateHolder.getState().getOverlays();
    }

    public void refresh() {
        stateHolder.getState().refresh();
    }

    @Override
    public void deleteClip(int clipIndex) {
       stateHolder.getState().deleteClip(clipIndex);
    }
}
