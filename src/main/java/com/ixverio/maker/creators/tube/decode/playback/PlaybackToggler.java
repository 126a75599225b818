/*
 * Maps one boolean onto the wrapped control: true calls play and false calls pause.
 */
package com.ixverio.maker.creators.tube.decode.playback;

public class PlaybackToggler {

    private PlaybackControl control;

    public PlaybackToggler(PlaybackControl ctrl) {
        control = ctrl;
    }

    public void setPlaying(boolean play) {
        if (play) control.play(); else control.pause();
    }
}
