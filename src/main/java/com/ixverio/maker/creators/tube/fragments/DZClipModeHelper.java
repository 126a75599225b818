/*
 * Joins the clip editor callbacks and the edit-mode methods, and adds a movie-updated hook.
 */
package com.ixverio.maker.creators.tube.fragments;

public interface DZClipModeHelper extends ClipEditorListener, DZEditModeHelper {
    public static final int CLIP_ANIMATION = 500;

    public void onMovieUpdated();
}
