package com.ixverio.maker.creators.tube.editor;

/**
 * Nothing loaded yet: reset or reloadAt sets the player up.
 */
public class InitialState extends EditorState {

    public InitialState(EditorStateHolder holder) {
        super(holder);
    }

    @Override
    void reset() {
        reloadAt(0L);
    }

    /**
     * The state changes before prepare, so the setup report reaches LoadingState.
     */
    @Override
    void reloadAt(long time) {
        holder.setState(new LoadingState(holder, time));
        session().prepare();
    }
}
