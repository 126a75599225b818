package com.ixverio.maker.creators.tube.editor;

/**
 * Loaded and not playing. Seeks go straight to the player; play after the end of the movie
 * starts again from 0.
 */
class PausedState extends EditorState {
    private boolean atEnd;

    PausedState(EditorStateHolder holder, boolean atEnd) {
        super(holder);
        this.atEnd = atEnd;
    }

    /**
     * The state changes before the player resumes, so its reports reach PlayingState; a refused
     * resume comes back here.
     */
    @Override
    void play() {
        if (atEnd)
            session().seekTo(0L);
        holder.setState(new PlayingState(holder));
        if (!session().play())
            holder.setState(new PausedState(holder, atEnd));
    }

    @Override
    void seek(long time) {
        atEnd = false;
        session().seekTo(time);
    }

    @Override
    void pause() {
    }

    @Override
    void reloadAt(long time) {
        holder.setState(new ReleasingState(holder, time));
        session().stop();
    }

    /** The end is reported, then the player's stop there as its pause. */
    @Override
    public void onEosReached() {
        atEnd = true;
        super.onEosReached();
        if (holder.listener != null)
            holder.listener.didPlayerPause();
    }
}
