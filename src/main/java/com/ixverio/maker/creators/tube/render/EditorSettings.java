package com.ixverio.maker.creators.tube.render;

/**
 * Told when an instant action (a video effect, an audio effect or a text) reaches its end.
 */
public interface EditorSettings {
    void onEndOfVideoInstantAction();

    void onEndOfAudioInstantAction();

    void onEndOfTextInstantAction();
}
