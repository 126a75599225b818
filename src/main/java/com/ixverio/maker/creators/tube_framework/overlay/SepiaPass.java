package com.ixverio.maker.creators.tube_framework.overlay;

import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

class SepiaPass extends TextureOverlay {

    SepiaPass(RenderContext2 renderer) {
        // Pass 515 uses the sepia overlay with no tone-map asset, hence null.
        super(515, renderer, MediaAsset.SEPIA_OVERLAY, null);
    }
}
