package com.ixverio.maker.creators.tube.fragments;

import com.globaldelight.multimedia.model.MediaClip;

/**
 * Text-mode additions to DZEditModeHelper. Implementers supply both sets of methods.
 */
public interface DZTextModeHelper extends DZEditModeHelper {
    MediaClip getTextData();

    void setTextData(MediaClip mClip);

    void updateSeek(boolean prepareForEdit, MediaClip textData);

    void selectedText(boolean selectedText);

    void setTextActivated(boolean activated);

    void displayButtonHolder(boolean selectedText);

    void deletedText();
}
