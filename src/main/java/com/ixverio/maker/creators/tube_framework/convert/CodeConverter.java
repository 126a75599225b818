/*
 * Translates editor options between enum constants and integer codes in both directions, and turns
 * sound and theme codes into downloadable audio assets. Each encoder has a matching decoder whose
 * cases are its exact inverse, so a value that is encoded and then decoded comes back unchanged.
 * Unmatched input gives -1 when encoding and null when decoding. Codes are unique only within one
 * category: 0 is used in the speed, theme, sticker and playback tables, and 100 in both audio
 * tables, so a code must be decoded with the method of the category that produced it. The class
 * keeps no fields, so each method's result depends only on its argument.
 */
package com.ixverio.maker.creators.tube_framework.convert;

import com.ixverio.maker.creators.tube_framework.model.AudioClip;
import com.ixverio.maker.creators.tube_framework.model.AudioEffect;
import com.ixverio.maker.creators.tube_framework.model.AudioItem;
import com.ixverio.maker.creators.tube_framework.model.Effect;
import com.ixverio.maker.creators.tube_framework.model.Filter;
import com.ixverio.maker.creators.tube_framework.model.MotionEffect;
import com.ixverio.maker.creators.tube_framework.model.Theme;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;

/**
 * Maps editor options to their numeric codes and back.
 */
public class CodeConverter {
    /**
     * Looks up the audio asset for a sound code, using the same 107 to 118 numbering as
     * audioClipCode. For example, VZKissAudioClip encodes to 115, which maps here to KISS_AUDIO.
     * Code 100, which audioClipCode gives for VZNoAudioClip, has no case here, so it returns null,
     * as does any other unlisted code.
     */
    public static MediaAsset soundEffectFromCode(int code) {
        MediaAsset item = null;
        // Every case ends in break. Without it the switch would fall through, and a later
        // assignment would overwrite the matched asset.
        switch (code) {
            case 107:
                item =  MediaAsset.APPLAUSE_AUDIO;
                break;
            case 108:
                item =  MediaAsset.BOING_AUDIO;
                break;
            case 109:
                item =  MediaAsset.FAIL_AUDIO;
                break;
            case 110:
                item = MediaAsset.CLAP_AUDIO;
                break;
            case 111:
                item =  MediaAsset.BOO_AUDIO;
                break;
            case 112:
                item =  MediaAsset.GIGGLE_AUDIO;
                break;
            case 113:
                item =  MediaAsset.LAUGH_AUDIO;
                break;
            case 114:
                item =  MediaAsset.TWANG_AUDIO;
                break;
            case 115:
                item =  MediaAsset.KISS_AUDIO;
                break;
            case 116:
                item =  MediaAsset.LOVEYOU_AUDIO;
                break;
            case 117:
                item =  MediaAsset.XMAS_AUDIO;
                break;
            case 118:
                item =  MediaAsset.HOHOHO_AUDIO;
                break;
        }

        return item;
    }

    /**
     * Looks up the music asset for a code from themeCode. Only 401, 402, 403, 406, 407 and 408
     * have assets. The 0 that themeCode gives for VZOriginalTheme, and the 404 and 405 it gives
     * for VZFunnyTalkTheme and VZHiphopTheme, all return null here, as does any other code.
     */
    public static MediaAsset themeMusicFromCode(int code) {
        MediaAsset theme = null;
        switch (code) {
            case 401:
                theme =  MediaAsset.CHARLIE_CHAPLIN_FILTER_AUDIO;
                break;
            case 402:
                theme =  MediaAsset.DAZZLE_HAUNTED_TRACK_AUDIO;
                break;
            case 403:
                theme =  MediaAsset.EIGHT_MM_AUDIO;
                break;
            case 406:
                theme =  MediaAsset.SCIFI_AUDIO;
                break;
            case 407:
                theme =  MediaAsset.LOVE_AUDIO;
                break;
            case 408:
                theme =  MediaAsset.JINGLE_BELL_AUDIO;
                break;
        }

        return theme;
    }

    /**
     * Encodes a sound clip using the codes that soundEffectFromCode and audioClipFromCode read, so
     * VZBooAudioClip gives 111 and decodes back to VZBooAudioClip. A null clip throws
     * NullPointerException at the switch. A constant without a case leaves the -1 set before the
     * switch.
     */
    public int audioClipCode(AudioClip clip) {
        int code = -1;
        switch (clip) {
            case VZApplauseAudioClip:
                code = 107;
                break;
            case VZBoingAudioClip:
                code = 108;
                break;
            case VZBooAudioClip:
                code = 111;
                break;
            case VZClapsAudioClip:
                code = 110;
                break;
            case VZFailAudioClip:
                code = 109;
                break;
            case VZGiggleAudioClip:
                code = 112;
                break;
            case VZLaughAudioClip:
                code = 113;
                break;
            case VZTwangAudioClip:
                code = 114;
                break;
            case VZChristmasWishAudioClip:
                code = 117;
                break;
            case VZChristmasSantaAudioClip:
                code = 118;
                break;
            case VZKissAudioClip:
                code = 115;
                break;
            case VZLoveyouAudioClip:
                code = 116;
                break;
            // 100 marks no clip here, but audioEffectCode uses the same 100 for no effect, so the
            // number alone does not show which table it came from.
            case VZNoAudioClip:
                code = 100;
                break;
        }
        return code;
    }

    /**
     * Encodes a voice effect as 100, 101, 102, 105 or 106. These codes are not consecutive, and
     * audioEffectFromCode returns null for the gaps 103 and 104.
     */
    public int audioEffectCode(AudioEffect effect) {
        int code = -1;
        switch (effect) {
            case VZBabyAudioEffect:
                code = 102;
                break;
            case VZScaryAudioEffect:
                code = 105;
                break;
            case VZEchoAudioEffect:
                code = 106;
                break;
            case VZChipmunkAudioEffect:
                code = 101;
                break;
            case VZNoAudioEffect:
                code = 100;
                break;
        }
        return code;
    }

    /**
     * Encodes a filter in the 500 range, with 500 meaning no filter. The listed codes skip 501,
     * 504, 505, 507 and 508, and filterFromCode turns those gaps into null.
     */
    public int filterCode(Filter filter) {
        int code = -1;
        switch (filter) {
            case VZNoFilter:
                code = 500;
                break;
            case VZMemoriesFilter:
                code = 506;
                break;
            case VZOldBWFilter:
                code = 515;
                break;
            case VZSpookyFilter:
                code = 502;
                break;
            case VZVintageFilter:
                code = 516;
                break;
            case VZNostalgiaFilter:
                code = 503;
                break;
            case VZCineFilter:
                code = 514;
                break;
            case VZNoirFilter:
                code = 509;
                break;
            case VZBlockbusterFilter:
                code = 510;
                break;
            case VZEpicFilter:
                code = 511;
                break;
            case VZOldSchoolFilter:
                code = 512;
                break;
            case VZ70SFilter:
                code = 513;
                break;
        }

        return code;
    }

    /**
     * Speed codes sit beside the sticker codes 41 to 48 and share 0 with the theme, sticker and
     * playback tables. A stored speed code can therefore only be read back through speedFromCode.
     */
    public int speedCode(Effect speed) {
        int code = -1;
        switch (speed) {
            case VZNormal:
                code = 0;
                break;
            case VZFastForward:
                code = 49;
                break;
            case VZSlowMotion:
                code = 50;
                break;
        }
        return code;
    }

    /**
     * Encodes a theme, with VZOriginalTheme as 0 and the other listed themes as 401 to 408. A null
     * theme throws NullPointerException at the switch rather than returning -1.
     */
    public int themeCode(Theme theme) {
        int code = -1;
        switch (theme) {
            case VZOriginalTheme:
                code = 0;
                break;
            case VZChaplinTheme:
                code = 401;
                break;
            case VZSciFiTheme:
                code = 406;
                break;
            case VZ8MMTheme:
                code = 403;
                break;
            case VZHauntedTheme:
                code = 402;
                break;
            case VZLovestruckTheme:
                code = 407;
                break;
            case VZChristmasTheme:
                code = 408;
                break;
            case VZFunnyTalkTheme:
                code = 404;
                break;
            case VZHiphopTheme:
                code =  405;
                break;
        }
        return code;
    }

    /**
     * Encodes a sticker or animation from the AudioItem enum. Stickers use 21 to 23, 41 to 43 and
     * 47; animations use 44 to 46 and 48; VZNoSticker uses 0. stickerFromCode reverses every
     * listed case.
     */
    public int stickerCode(AudioItem item) {
        int code = -1;
        switch (item) {
            case VZSmileySticker:
                code =  22;
                break;
            case VZHeartSticker:
                code =  21;
                break;
            case VZBoomSticker:
                code =  43;
                break;
            case VZKissSticker:
                code =  23;
                break;
            case VZLoveYouSticker:
                code =  41;
                break;
            case VZBeMineSticker:
                code =  42;
                break;
            case VZChristmasWishSticker:
                code =  47;
                break;
            case VZValentineHeartAnimation:
                code =  45;
                break;
            case VZValentineWishAnimation:
                code =  44;
                break;
            case VZChristmasTreeAnimation:
                code =  46;
                break;
            case VZChristmasGiftsAnimation:
                code =  48;
                break;
            case VZNoSticker:
                code =  0;
                break;
        }
        return code;
    }

    /**
     * Encodes a motion effect with codes scattered between 0 and 35 rather than running in
     * sequence. A new constant needs a code not already used in this table, and the same pairing
     * must be added to playbackFromCode to keep the two methods inverse.
     */
    public int playbackCode(MotionEffect playback) {
        int code = -1;
        switch (playback) {
            case VZNormalPlayback:
                code =  0;
                break;
            case VZBeatsAction:
                code =  12;
                break;
            case VZFluidInstantAction:
                code =  13;
                break;
            case VZLensInstantEffect:
                code =  24;
                break;
            case VZZoomPlayback:
                code =  17;
                break;
            case VZInsetPlayback:
                code =  19;
                break;
            case VZSpinInstantEffect:
                code =  25;
                break;
            case VZRGBSplitPlayback:
                code =  8;
                break;
            case VZBlackWhiteInstantEffect:
                code =  1;
                break;
            case VZPixelatePlayback:
                code =  14;
                break;
            case VZJitterPlayback:
                code =  10;
                break;
            case VZPulseInstantEffect:
                code =  11;
                break;
            case VZColorsFlickerAction:
                code =  6;
                break;
            case VZMirrorInstantEffect:
                code =  16;
                break;
            case VZShakePlayback:
                code =  18;
                break;
            case VZLineArtInstantAction:
                code =  35;
                break;
            case VZInvertInstantAction:
                code =  7;
                break;
        }
        return code;
    }

    /**
     * Decodes a code produced by playbackCode. Any number without a case, such as 2 or 20, returns
     * null instead of falling back to VZNormalPlayback.
     */
    public MotionEffect playbackFromCode(int code) {
        MotionEffect playback = null;
        switch (code) {
            case 0:
                playback =  MotionEffect.VZNormalPlayback;
                break;
            case 12:
                playback =  MotionEffect.VZBeatsAction;
                break;
            case 13:
                playback =  MotionEffect.VZFluidInstantAction;
                break;
            case 24:
                playback =  MotionEffect.VZLensInstantEffect;
                break;
            case 17:
                playback =  MotionEffect.VZZoomPlayback;
                break;
            case 19:
                playback =  MotionEffect.VZInsetPlayback;
                break;
            case 25:
                playback =  MotionEffect.VZSpinInstantEffect;
                break;
            case 8:
                playback =  MotionEffect.VZRGBSplitPlayback;
                break;
            case 1:
                playback =  MotionEffect.VZBlackWhiteInstantEffect;
                break;
            case 14:
                playback =  MotionEffect.VZPixelatePlayback;
                break;
            case 10:
                playback =  MotionEffect.VZJitterPlayback;
                break;
            case 11:
                playback =  MotionEffect.VZPulseInstantEffect;
                break;
            case 6:
                playback =  MotionEffect.VZColorsFlickerAction;
                break;
            case 16:
                playback =  MotionEffect.VZMirrorInstantEffect;
                break;
            case 18:
                playback =  MotionEffect.VZShakePlayback;
                break;
            case 35:
                playback =  MotionEffect.VZLineArtInstantAction;
                break;
            case 7:
                playback =  MotionEffect.VZInvertInstantAction;
                break;
        }
        return playback;
    }

    /**
     * Decodes a voice effect code. Here 100 means no effect, while audioClipFromCode reads the
     * same 100 as no clip.
     */
    public AudioEffect audioEffectFromCode(int code) {
        AudioEffect item = null;
        switch (code) {
            case 100:
                item =  AudioEffect.VZNoAudioEffect;
                break;
            case 101:
                item =  AudioEffect.VZChipmunkAudioEffect;
                break;
            case 102:
                item =  AudioEffect.VZBabyAudioEffect;
                break;
            case 105:
                item =  AudioEffect.VZScaryAudioEffect;
                break;
            case 106:
                item =  AudioEffect.VZEchoAudioEffect;
                break;
        }
        return item;
    }

    /**
     * Decodes a sticker code. 0 is a real value here, giving VZNoSticker, so only numbers without
     * a case produce null.
     */
    public AudioItem stickerFromCode(int code) {
        AudioItem item = null;
        switch (code) {
            case 22:
                item =  AudioItem.VZSmileySticker;
                break;
            case 21:
                item =  AudioItem.VZHeartSticker;
                break;
            case 43:
                item =  AudioItem.VZBoomSticker;
                break;
            case 23:
                item =  AudioItem.VZKissSticker;
                break;
            case 41:
                item =  AudioItem.VZLoveYouSticker;
                break;
            case 42:
                item =  AudioItem.VZBeMineSticker;
                break;
            case 47:
                item =  AudioItem.VZChristmasWishSticker;
                break;
            case 45:
                item =  AudioItem.VZValentineHeartAnimation;
                break;
            case 44:
                item =  AudioItem.VZValentineWishAnimation;
                break;
            case 46:
                item =  AudioItem.VZChristmasTreeAnimation;
                break;
            case 48:
                item =  AudioItem.VZChristmasGiftsAnimation;
                break;
            case 0:
                item =  AudioItem.VZNoSticker;
                break;
        }
        return item;
    }

    /**
     * Decodes a speed code. For example, 49 gives VZFastForward, while 51 has no case and gives
     * null.
     */
    public Effect speedFromCode(int code) {
        Effect speed = null;
        switch (code) {
            case 0:
                speed =  Effect.VZNormal;
                break;
            case 49:
                speed =  Effect.VZFastForward;
                break;
            case 50:
                speed =  Effect.VZSlowMotion;
                break;
        }
        return speed;
    }

    /**
     * Decodes a theme code over 0 and the full 401 to 408 range. This is wider than the set of
     * codes for which themeMusicFromCode has music.
     */
    public Theme themeFromCode(int code) {
        Theme theme = null;
        switch (code) {
            case 0:
                theme =  Theme.VZOriginalTheme;
                break;
            case 401:
                theme =  Theme.VZChaplinTheme;
                break;
            case 402:
                theme =  Theme.VZHauntedTheme;
                break;
            case 403:
                theme =  Theme.VZ8MMTheme;
                break;
            case 404:
                theme =  Theme.VZFunnyTalkTheme;
                break;
            case 405:
                theme =  Theme.VZHiphopTheme;
                break;
            case 406:
                theme =  Theme.VZSciFiTheme;
                break;
            case 407:
                theme =  Theme.VZLovestruckTheme;
                break;
            case 408:
                theme =  Theme.VZChristmasTheme;
                break;
        }
        return theme;
    }

    /**
     * Decodes a filter code. The cases are in ascending code order rather than filterCode's
     * listing order, but they pair one to one, for example 515 with VZOldBWFilter.
     */
    public Filter filterFromCode(int code) {
        Filter filter = null;
        switch (code) {
            case 500:
                filter =  Filter.VZNoFilter;
                break;
            case 502:
                filter =  Filter.VZSpookyFilter;
                break;
            case 503:
                filter =  Filter.VZNostalgiaFilter;
                break;
            case 506:
                filter =  Filter.VZMemoriesFilter;
                break;
            case 509:
                filter =  Filter.VZNoirFilter;
                break;
            case 510:
                filter =  Filter.VZBlockbusterFilter;
                break;
            case 511:
                filter =  Filter.VZEpicFilter;
                break;
            case 512:
                filter =  Filter.VZOldSchoolFilter;
                break;
            case 513:
                filter =  Filter.VZ70SFilter;
                break;
            case 514:
                filter =  Filter.VZCineFilter;
                break;
            case 515:
                filter =  Filter.VZOldBWFilter;
                break;
            case 516:
                filter =  Filter.VZVintageFilter;
                break;
        }
        return filter;
    }

    /**
     * Decodes a clip code. Unlike soundEffectFromCode, it has a case for 100 that returns
     * VZNoAudioClip, so this method can tell no clip apart from an unknown code, which returns
     * null.
     */
    public AudioClip audioClipFromCode(int code) {
        AudioClip item = null;
        switch (code) {
            case 100:
                item =  AudioClip.VZNoAudioClip;
                break;
            case 107:
                item =  AudioClip.VZApplauseAudioClip;
                break;
            case 108:
                item =  AudioClip.VZBoingAudioClip;
                break;
            case 109:
                item =  AudioClip.VZFailAudioClip;
                break;
            case 110:
                item = AudioClip.VZClapsAudioClip;
                break;
            case 111:
                item =  AudioClip.VZBooAudioClip;
                break;
            case 112:
                item =  AudioClip.VZGiggleAudioClip;
                break;
            case 113:
                item =  AudioClip.VZLaughAudioClip;
                break;
            case 114:
                item =  AudioClip.VZTwangAudioClip;
                break;
            case 115:
                item =  AudioClip.VZKissAudioClip;
                break;
            case 116:
                item =  AudioClip.VZLoveyouAudioClip;
                break;
            case 117:
                item =  AudioClip.VZChristmasWishAudioClip;
                break;
            case 118:
                item =  AudioClip.VZChristmasSantaAudioClip;
                break;
        }
        return item;
    }
}
