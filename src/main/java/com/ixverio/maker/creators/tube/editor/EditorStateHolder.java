/*
 * Holds the current EditorState, starting with InitialState, plus the EditorSource and listener
 * that states can reach through this holder.
 */
package com.ixverio.maker.creators.tube.editor;

import com.ixverio.maker.creators.tube.decode.PlaybackListener;

public class EditorStateHolder{

    public EditorSource controller;
    private EditorState state;

    public PlaybackListener listener;

    public EditorStateHolder(EditorSource controller, PlaybackListener ml){
        this.controller = controller;
        listener = ml;
        state = new InitialState(this);
    }

    public EditorState getState() {
        return state;
    }

    /**
     * The old state's exitTo sees its successor while it is still current; after the swap, the new
     * state's enterFrom receives the old one.
     */
    public void setState(EditorState newState) {

        state.exitTo(newState);
        EditorState old = state;
        state = newState;
        state.enterFrom(old);
    }

    void detachListener()
    {
        listener = null;
    }

}
