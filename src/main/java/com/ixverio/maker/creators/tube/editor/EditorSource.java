/*
 * Read access to an editor's EffectsPlayer session, MediaSource movie and ClipEditor;
 * EditorController implements it.
 */
package com.ixverio.maker.creators.tube.editor;

import com.globaldelight.multimedia.model.MediaSource;
import com.ixverio.maker.creators.tube.decode.EffectsPlayer;
import com.ixverio.maker.creators.tube.timeline.edit.ClipEditor;

public interface EditorSource {
    EffectsPlayer getSession();
    MediaSource getMovie();
    ClipEditor getCutState();
}
