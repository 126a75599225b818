package com.ixverio.maker.creators.tube.editor;

/**
 * Waits for the player's pause report. With a pending time (-1 for none) it then seeks there and
 * plays on, and the pause, which was only the seek's, is not reported; after a pause asked
 * meanwhile it stays paused there, and the pause is reported.
 */
class PausingState extends EditorState {
    private final long seekTime;
    private boolean playOn = true;

    PausingState(EditorStateHolder holder, long seekTime) {
        super(holder);
        this.seekTime = seekTime;
    }

    @Override
    void pause() {
        playOn = false;
    }

    @Override
    public void onMediaPaused() {
        holder.setState(new PausedState(holder, false));
        if (seekTime >= 0) {
            session().seekTo(seekTime);
            if (playOn) {
                holder.getState().play();
                return;
            }
        }
        if (holder.listener != null) {
            holder.listener.onMediaPaused();
            holder.listener.didPlayerPause();
        }
    }
}
