/*
 * Sets up the shared texture overlay for effect id 511 with the EPIC overlay and TMAP assets,
 * adding nothing of its own.
 */
package com.ixverio.maker.creators.tube_framework.overlay;

import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

class EpicOverlay extends TextureOverlay{

    EpicOverlay(RenderContext2 renderer){
        super(511, renderer, MediaAsset.EPIC_OVERLAY, MediaAsset.EPIC_TMAP);
    }

}
