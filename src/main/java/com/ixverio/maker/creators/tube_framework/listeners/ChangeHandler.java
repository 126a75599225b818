/*
 * Decides, for each kind of editor item, whether a new selection should be reported. It also
 * accepts change notices for four item kinds, and all of them funnel into one private hook with an
 * empty body. Every shouldNotify method applies the same rule to its own type: a null selection
 * gives false; a selection that is the same reference as the previous one calls the hook and gives
 * false; any other selection gives true only when id is not -1. No fields are kept, so the methods
 * can be called in any order.
 */
package com.ixverio.maker.creators.tube_framework.listeners;

import com.ixverio.maker.creators.tube_framework.model.AudioClip;
import com.ixverio.maker.creators.tube_framework.model.AudioEffect;
import com.ixverio.maker.creators.tube_framework.model.AudioItem;
import com.ixverio.maker.creators.tube_framework.model.Effect;
import com.ixverio.maker.creators.tube_framework.model.Filter;
import com.ixverio.maker.creators.tube_framework.model.MotionEffect;
import com.ixverio.maker.creators.tube_framework.model.Theme;

public class ChangeHandler {
    /**
     * The argument is never read; each of the four on...Changed methods only forwards to the hook.
     */
    public void onClipChanged(AudioEffect clip) {
        onChanged();
    }

    public void onOverlayChanged(Effect effect) {
        onChanged();
    }

    public void onAudioChanged(AudioItem item) {
        onChanged();
    }

    public void onStickerChanged(MotionEffect sticker) {
        onChanged();
    }

    private void onChanged() {
        // Intentionally empty
    }

    /**
     * References are compared with ==, not equals, so a distinct object with the same content
     * counts as new. Example: select a, previous b, id 3 gives true; id -1 gives false; select a,
     * previous a gives false for any id.
     */
    public boolean shouldNotifyTransition(AudioClip select, AudioClip previous, int id) {
        if(select != null){
            if(select == previous){
                onChanged();
                return false;
            }
            if(id != -1) {
                return true;
            }
        }
        return false;
    }

    public boolean shouldNotifyClip(AudioEffect select, AudioEffect previous, int id) {
        if(select != null){
            if(select == previous){
                onChanged();
                return false;
            }
            if(id != -1) {
                return true;
            }
        }
        return false;
    }

    public boolean shouldNotifyTrack(Filter select, Filter previous, int id) {
        if(select != null){
            if(select == previous){
                onChanged();
                return false;
            }
            if(id != -1) {
                return true;
            }
        }
        return false;
    }

    public boolean shouldNotifyOverlay(Effect select, Effect previous, int id) {
        if(select != null){
            if(select == previous){
                onChanged();
                return false;
            }
            if(id != -1) {
                return true;
            }
        }
        return false;
    }

    public boolean shouldNotifyText(Theme select, Theme previous, int id) {
        if(select != null){
            if(select == previous){
                onChanged();
                return false;
            }
            if(id != -1) {
                return true;
            }
        }
        return false;
    }

    public boolean shouldNotifyAudio(AudioItem select, AudioItem previous, int id) {
        if(select != null){
            if(select == previous){
                onChanged();
                return false;
            }
            if(id != -1) {
                return true;
            }
        }
        return false;
    }

    public boolean shouldNotifySticker(MotionEffect select, MotionEffect previous, int id) {
        if(select != null){
            if(select == previous){
                onChanged();
                return false;
            }
            if(id != -1) {
                return true;
            }
        }
        return false;
    }
}
