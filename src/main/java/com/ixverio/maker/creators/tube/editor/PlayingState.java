package com.ixverio.maker.creators.tube.editor;

/**
 * Playing. Pause and seek wait in PausingState for the player to stop (the player seeks only
 * when stopped, and plays on after a seek); a pause the player makes itself (the end of an
 * instant action, or of the movie) moves straight to PausedState.
 */
class PlayingState extends EditorState {

    PlayingState(EditorStateHolder holder) {
        super(holder);
    }

    @Override
    boolean isPlaying() {
        return true;
    }

    @Override
    void pause() {
        if (holder.listener != null)
            holder.listener.willPlayerPause();
        holder.setState(new PausingState(holder, -1L));
        session().pause();
    }

    @Override
    void seek(long time) {
        holder.setState(new PausingState(holder, time));
        session().pause();
    }

    @Override
    void reloadAt(long time) {
        holder.setState(new ReleasingState(holder, time));
        session().stop();
    }

    @Override
    public void onMediaPaused() {
        holder.setState(new PausedState(holder, false));
        if (holder.listener != null)
            holder.listener.onMediaPaused();
    }
}
