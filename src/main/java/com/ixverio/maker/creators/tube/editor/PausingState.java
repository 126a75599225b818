package com.ixverio.maker.creators.tube.editor;

/**
 * Waits for the player's pause report, then seeks to the pending time if there is one
 * (-1 for none).
 */
class PausingState extends EditorState {
    private final long seekTime;

    PausingState(EditorStateHolder holder, long seekTime) {
        super(holder);
        this.seekTime = seekTime;
    }

    @Override
    public void onMediaPaused() {
        holder.setState(new PausedState(holder, false));
        if (holder.listener != null) {
            holder.listener.onMediaPaused();
            holder.listener.didPlayerPause();
        }
        if (seekTime >= 0)
            session().seekTo(seekTime);
    }
}
