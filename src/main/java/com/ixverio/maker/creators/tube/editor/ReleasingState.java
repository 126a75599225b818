package com.ixverio.maker.creators.tube.editor;

/**
 * The player is released to load the changed movie again; once released it is set up anew and
 * loaded at the given time.
 */
class ReleasingState extends EditorState {
    private final long reloadTime;

    ReleasingState(EditorStateHolder holder, long reloadTime) {
        super(holder);
        this.reloadTime = reloadTime;
    }

    @Override
    public void onPlayerReleased() {
        super.onPlayerReleased();
        holder.setState(new LoadingState(holder, reloadTime));
        session().prepare();
    }
}
