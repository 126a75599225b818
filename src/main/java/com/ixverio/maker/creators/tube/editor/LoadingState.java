package com.ixverio.maker.creators.tube.editor;

/**
 * The player is being set up. Once it is, it seeks to the load time and the editor is paused
 * there; the seek also clears an end of stream left from before a reload.
 */
class LoadingState extends EditorState {
    private final long startTime;

    LoadingState(EditorStateHolder holder, long startTime) {
        super(holder);
        this.startTime = startTime;
    }

    @Override
    public void onPlayerSetUp() {
        holder.setState(new PausedState(holder, false));
        session().seekTo(startTime);
        if (holder.listener != null) {
            holder.listener.onPlayerSetUp();
            holder.listener.didPlayerLoad();
        }
    }

    @Override
    public void onErrorFromDecoder(String message) {
        super.onErrorFromDecoder(message);
        if (holder.listener != null)
            holder.listener.didPlayerLoadWithError();
    }
}
