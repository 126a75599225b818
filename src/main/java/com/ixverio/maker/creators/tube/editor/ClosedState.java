package com.ixverio.maker.creators.tube.editor;

/**
 * The editor is closed; the player is stopped and released.
 */
class ClosedState extends EditorState {

    ClosedState(EditorStateHolder holder) {
        super(holder);
    }

    @Override
    void close() {
    }
}
