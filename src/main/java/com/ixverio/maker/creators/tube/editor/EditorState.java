/*
 * Base of the editor's state machine. Each state wraps the controller's session, and the
 * constructor registers the new state as the session's callback, so building the next state is
 * what reroutes player events. Commands fall into three groups. Playback commands are logged and
 * dropped here unless a subclass overrides them. Editing commands go straight to the session, the
 * movie or the controller's cut state. Player events are forwarded to holder.listener when one is
 * set. The selected clip index is class-wide, so it outlives each state object.
 */
package com.ixverio.maker.creators.tube.editor;

import android.opengl.GLSurfaceView;
import android.util.Log;

import com.globaldelight.multimedia.model.CutSegment;
import com.globaldelight.multimedia.model.MediaClip;
import com.globaldelight.multimedia.model.MediaSource;
import com.globaldelight.multimedia.model.VideoClip;
import com.ixverio.maker.creators.tube.decode.EffectsPlayer;
import com.ixverio.maker.creators.tube.decode.PlaybackListener;
import com.ixverio.maker.creators.tube.render.EditorSettings;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One state of the editor. A state attaches itself as the player's callback, so the player's
 * events reach the state the editor is in; by default they go on to the holder's listener.
 * Clip and cut edits act the same in every state; playback commands a state does not take are
 * logged and ignored.
 */
public abstract class EditorState implements PlaybackListener {
    static final String TAG = EditorState.class.getSimpleName();
    /**
     * Static, so the selection survives the state changes.
     */
    static int selectedIndex = -1;
    /**
     * Shared by all states; through it a state reaches the controller and its session and movie,
     * the listener, and setState.
     */
    final EditorStateHolder holder;

    EditorState(EditorStateHolder holder) {
        this.holder = holder;
        // Runs before holder.setState can be called with this object, so the state most recently
        // constructed is the one registered with the session.
        holder.controller.getSession().setCallback(this);
    }

    /**
     * Looked up on each call rather than cached, so it follows whatever session the controller
     * holds at that moment.
     */
    EffectsPlayer session() {
        return holder.controller.getSession();
    }

    /**
     * Only logs a warning; the command has no other effect, and callers get no sign that it was
     * dropped.
     */
    void ignored(String command) {
        Log.w(TAG, command + " ignored in " + getClass().getSimpleName());
    }

    void exitTo(EditorState next) {
    }

    void enterFrom(EditorState previous) {
    }

    // playback commands, taken by the states that allow them

    void reloadAt(long time) {
        ignored("reloadAt");
    }

    void seek(long time) {
        ignored("seek");
    }

    void play() {
        ignored("play");
    }

    void pause() {
        ignored("pause");
    }

    void reset() {
        ignored("reset");
    }

    /**
     * The ClosedState is built and set first, so it is the registered callback while stop and
     * release run. ClosedState overrides close to do nothing, so a second close neither stops nor
     * releases again.
     */
    void close() {
        holder.setState(new ClosedState(holder));
        session().stop();
        session().release();
    }

    /**
     * Among these states only PlayingState returns true; PausingState still answers false while it
     * waits for the pause.
     */
    boolean isPlaying() {
        return false;
    }

    /**
     * seekPreview, previewAt and setPlaybackTime all go through seek, so each state's seek rule
     * applies to them. A paused state seeks directly, a playing state pauses first and seeks
     * afterwards, and the other states ignore the call.
     */
    void seekPreview(long time) {
        seek(time);
    }

    void previewAt(long time) {
        seek(time);
    }

    void setPlaybackTime(long time) {
        seek(time);
    }

    /**
     * Goes through pause, so in PlayingState it also sends willPlayerPause and waits in
     * PausingState.
     */
    void stopPlayback() {
        pause();
    }

    void finishEdit() {
        close();
    }

    void refresh() {
        session().refreshPosition();
    }

    // the same in every state

    void attachView(GLSurfaceView view) {
        session().setGlView(view);
    }

    void setMovie(MediaSource movie) {
        session().setMovie(movie);
    }

    void setSettings(EditorSettings settings) {
        session().setListener(settings);
    }

    void setParams(HashMap<String, Object> params) {
        session().applyFilter(params);
    }

    boolean loadSession(HashMap<String, Object> config, boolean fromDB) {
        return session().loadFlavour(config, fromDB);
    }

    /**
     * setActiveIndex and setClipIndex only change the shared index; unlike selectClip, they do not
     * tell the cut state.
     */
    void setActiveIndex(int index) {
        selectedIndex = index;
    }

    void setClipIndex(int index) {
        selectedIndex = index;
    }

    void selectClip(int index) {
        selectedIndex = index;
        holder.controller.getCutState().selectClip(index);
    }

    /**
     * -1 means no selection, the same value the field starts with.
     */
    void clearSelection() {
        selectedIndex = -1;
    }

    int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Finds the track of the movie that lies under the player's current position and returns that
     * track's index in the movie.
     */
    int getCurrentIndex() {
        MediaSource movie = holder.controller.getMovie();
        return movie.indexOf(movie.getTrackAt(session().getCurrentPosition()));
    }

    void updateRange(int index, int start, int end) {
        ignored("updateRange");
    }

    void applyOverlay(int index, MediaClip overlay) {
        session().setCurrentEffect(index, overlay);
    }

    void setTransition(long time, MediaClip transition) {
        session().seekAudioEffect(time, transition);
    }

    void setClips(ArrayList<VideoClip> clips, ArrayList<MediaClip> overlays) {
        ignored("setClips");
    }

    /**
     * Builds a new list on each call. It holds only the movie's clips that are VideoClip
     * instances, in movie order. Positions in the result can therefore differ from movie indexes.
     * For example, a video, another kind of clip, then a video give a list of two whose second
     * entry is movie clip 2.
     */
    ArrayList<VideoClip> getClips() {
        ArrayList<VideoClip> clips = new ArrayList<>();
        MediaSource movie = holder.controller.getMovie();
        for (int i = 0; i < movie.getClipCount(); i++) {
            MediaClip clip = movie.getClip(i);
            if (clip instanceof VideoClip)
                clips.add((VideoClip) clip);
        }
        return clips;
    }

    ArrayList<MediaClip> getOverlays() {
        return session().getAudioSegments();
    }

    /**
     * Alias of deleteClip. Like the other clip and cut edits below, it is handed to the
     * controller's cut state and acts the same in every state.
     */
    void removeClip(int index) {
        deleteClip(index);
    }

    void deleteClip(int index) {
        holder.controller.getCutState().deleteClip(index);
    }

    void repositionClip(int from, int to) {
        holder.controller.getCutState().repositionClip(from, to);
    }

    void setCutSegments(ArrayList<CutSegment> cuts) {
        session().updateCuts(cuts);
    }

    ArrayList<CutSegment> getCutSegments() {
        return session().getTextSegments();
    }

    boolean validateCuts(ArrayList<CutSegment> cuts) {
        return session().addCutSegments(cuts);
    }

    void addCutSegment(long start, long end) {
        holder.controller.getCutState().addCutSegment(start, end);
    }

    void removeCutSegment(long start) {
        holder.controller.getCutState().removeCutSegment(start);
    }

    void endOpenCutSegment(long time) {
        holder.controller.getCutState().endOpenCutSegment(time);
    }

    void clearCuts() {
        holder.controller.getMovie().clearCuts();
    }

    /**
     * Fetches the segment list from the session on each call; the result is true as soon as that
     * list holds one segment.
     */
    boolean hasCuts() {
        return !getCutSegments().isEmpty();
    }

    void blockCutSliderAt(long time) {
        session().seekTextTo(time);
    }

    void setOutPoint(long time) {
        ignored("setOutPoint");
    }

    void setLoop(boolean loop) {
        ignored("setLoop");
    }

    void setRepeat(boolean repeat) {
        ignored("setRepeat");
    }

    void setPreview(boolean preview) {
        session().setRenderEnabled(preview);
    }

    // player events: passed on to the holder's listener

    @Override
    public void onVideoResolutionChanged(int width, int height, int rotation) {
        // Each forwarding event checks holder.listener for null, so an event that arrives while no
        // listener is set is dropped.
        if (holder.listener != null)
            holder.listener.onVideoResolutionChanged(width, height, rotation);
    }

    @Override
    public void onErrorFromDecoder(String message) {
        if (holder.listener != null)
            holder.listener.onErrorFromDecoder(message);
    }

    @Override
    public void onBufferingStateChanged(boolean buffering) {
        if (holder.listener != null)
            holder.listener.onBufferingStateChanged(buffering);
    }

    @Override
    public void willPlayerLoad(boolean resume) {
        if (holder.listener != null)
            holder.listener.willPlayerLoad(resume);
    }

    @Override
    public void onUpdatePosition(long position) {
        if (holder.listener != null)
            holder.listener.onUpdatePosition(position);
    }

    /**
     * Not forwarded here: LoadingState handles setup and sends the listener its own reports.
     */
    @Override
    public void onPlayerSetUp() {
    }

    @Override
    public void onPlayerReleased() {
        if (holder.listener != null)
            holder.listener.onPlayerReleased();
    }

    /**
     * Not forwarded here: PlayingState and PausingState report pauses themselves, so a pause seen
     * in any other state goes unreported.
     */
    @Override
    public void onMediaPaused() {
    }

    @Override
    public void onMediaSeek() {
        if (holder.listener != null)
            holder.listener.onMediaSeek();
    }

    @Override
    public void onEosReached() {
        if (holder.listener != null)
            holder.listener.onEosReached();
    }

    @Override
    public void onSyncFrameAvailable() {
        if (holder.listener != null)
            holder.listener.onSyncFrameAvailable();
    }

    @Override
    public void onPlayerRestart() {
        if (holder.listener != null)
            holder.listener.onPlayerRestart();
    }

    @Override
    public void blockCutSlider() {
        if (holder.listener != null)
            holder.listener.blockCutSlider();
    }

    @Override
    public void onCutConflict() {
        if (holder.listener != null)
            holder.listener.onCutConflict();
    }

    /**
     * didPlayerLoad, didPlayerLoadWithError, didPlayerPause and willPlayerPause are reports the
     * states send to the listener themselves; arriving as player callbacks, they do nothing.
     */
    @Override
    public void didPlayerLoad() {
    }

    @Override
    public void didPlayerLoadWithError() {
    }

    @Override
    public void didPlayerPause() {
    }

    @Override
    public void willPlayerPause() {
    }
}
